/*
 * Lists the preference keys, each with the exact string its value is stored under. Preferences
 * looks every value up by getId. A constant can therefore be renamed without touching stored data,
 * but changing an id string leaves values stored under the old string unread.
 */
package cz.garrolix.android.repository.preferences;

/**
 * Keys of the app's preferences; settings screens use them as option keys too.
 */
public enum PrefKey {
    /**
     * This key and CUSTOM_API_UNIT are the only ones resetPreferences writes back after clearing.
     */
    CUSTOM_API_URL("custom_api_url"),
    CUSTOM_API_UNIT("custom_api_unit"),
    SHOW_UNAVAILABLE_CHANNELS_MOBILE("show_unavailable_channels_mobile"),
    CHANNELS_GRID("channels_grid"),
    WIFI_ONLY("wifi_only"),
    MOBILE_DATA_WARNINGS("mobile_data_warnings"),
    PIP("pip"),
    H265("h265"),
    LAST_H265("last_h265"),
    NEVER_RATE("never_rate"),
    FIRST_START("first_start"),
    /**
     * Stored as an int that starts at 0.
     */
    START_COUNT("start_count"),
    PUSH_NOTIFICATIONS_ENABLED("push_notifications_enabled"),
    ORIENTATION("orientation"),
    /**
     * All three stream-quality keys hold strings, not ints.
     */
    WIFI_STREAM_QUALITIES("wifi_stream_qualities"),
    MOBILE_DATA_STREAM_QUALITIES("mobile_data_stream_qualities"),
    CHROMECAST_STREAM_QUALITIES("chromecast_stream_qualities"),
    APP_LANG_MOBILE("app_lang_mobile"),
    LAST_APP_LANG_FLAG("last_app_lang_flag"),
    AUDIO_LANGUAGE("audio_language"),
    SUBTITLES_COLOR("subtitles_color"),
    SUBTITLES_TEXT_SIZE("subtitles_text_size"),
    SUBTITLES_BACKGROUND_COLOR("subtitles_background_color"),
    SUBTITLES_POSITION("subtitles_position"),
    /**
     * Read and written as a boolean that defaults to false.
     */
    EPG_NEEDS_FULL_PURGE("epg_needs_full_purge"),
    DEBUG_MODE("debug_mode"),
    DISPLAY_RESOURCES_INFO("display_resources_info"),
    DISPLAY_MEMORY_DETAILS("display_memory_details"),
    DEBUG_DISPLAY_VIDEO_INFO("debug_display_video_info"),
    DEBUG_LOGS("debug_logs"),
    PLAYER_LOGGING("player_logging"),
    DISPLAY_PERSONIGO_IDS("display_personigo_ids"),
    PROXY_HOST("proxy_host"),
    /**
     * Stored as an int. Preferences reads an absent key as null and removes the key when given
     * null.
     */
    PROXY_PORT("proxy_port"),
    DEBUG_COLLECTOR_SEND_IMMEDIATELY("debug_collector_send_immediately"),
    DEBUG_COLLECTOR_HTTPS_URL("debug_collector_https_url"),
    /**
     * This key, the next one and DEBUG_PLAYLIST_CACHE_TTL_S follow the same absent-means-null int
     * pattern.
     */
    DEBUG_COLLECTOR_REPORT_PERIOD_S("debug_collector_report_period_s"),
    DEBUG_COLLECTOR_PLAYBACK_TIMEOUT_PERIOD_S("debug_collector_playback_timeout_period_s"),
    DEBUG_PLAYLIST_CACHE_TTL_S("debug_playlist_cache_ttl_s"),
    APP_UPDATE_CHECK_INTERVAL_MIN("app_update_check_interval_min"),
    INTRO_NOTIFICATION_REQUEST_DISPLAYED("intro_notification_request_displayed"),
    /**
     * Holds epoch milliseconds as a long; a missing key reads as null.
     */
    LAST_UPDATE_CHECK("last_update_check");

    /**
     * The stored key string returned by getId.
     */
    private final String id;

    PrefKey(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
