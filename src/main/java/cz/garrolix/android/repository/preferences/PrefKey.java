package cz.garrolix.android.repository.preferences;

/**
 * Keys of the app's preferences; settings screens use them as option keys too.
 */
public enum PrefKey {
    CUSTOM_API_URL("custom_api_url"),
    CUSTOM_API_UNIT("custom_api_unit"),
    SHOW_UNAVAILABLE_CHANNELS_MOBILE("show_unavailable_channels"),
    DEBUG_PLAYLIST_CACHE_TTL_S("debug_playlist_cache_ttl_s"),
    LAST_UPDATE_CHECK("last_update_check"),
    APP_UPDATE_CHECK_INTERVAL_MIN("app_update_check_interval_min");

    private final String id;

    PrefKey(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
