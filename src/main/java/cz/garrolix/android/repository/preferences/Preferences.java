package cz.garrolix.android.repository.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.joda.time.DateTime;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.hilt.android.qualifiers.ApplicationContext;

/**
 * The app's settings and state, in the default shared preferences under the PrefKey ids.
 */
@Singleton
public class Preferences {
    private final SharedPreferences prefs;

    @Inject
    public Preferences(@ApplicationContext Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private String getString(PrefKey key) {
        return prefs.getString(key.getId(), null);
    }

    private void putString(PrefKey key, String value) {
        prefs.edit().putString(key.getId(), value).apply();
    }

    private Integer getInteger(PrefKey key) {
        return prefs.contains(key.getId()) ? prefs.getInt(key.getId(), 0) : null;
    }

    /**
     * The server the app talks to instead of the built-in one (the base-URL switch).
     */
    public String getCustomApiUrl() {
        return getString(PrefKey.CUSTOM_API_URL);
    }

    public void setCustomApiUrl(String url) {
        putString(PrefKey.CUSTOM_API_URL, url);
    }

    public String getCustomApiUnit() {
        return getString(PrefKey.CUSTOM_API_UNIT);
    }

    public void setCustomApiUnit(String unit) {
        putString(PrefKey.CUSTOM_API_UNIT, unit);
    }

    public boolean getShowUnavailableChannels() {
        return prefs.getBoolean(PrefKey.SHOW_UNAVAILABLE_CHANNELS_MOBILE.getId(), false);
    }

    public void setShowUnavailableChannels(boolean show) {
        prefs.edit().putBoolean(PrefKey.SHOW_UNAVAILABLE_CHANNELS_MOBILE.getId(), show).apply();
    }

    public Integer getDebugPlaylistCacheTtlSeconds() {
        return getInteger(PrefKey.DEBUG_PLAYLIST_CACHE_TTL_S);
    }

    public DateTime getLastUpdateCheckDateTime() {
        long millis = prefs.getLong(PrefKey.LAST_UPDATE_CHECK.getId(), -1);
        return millis < 0 ? null : new DateTime(millis);
    }

    public void setLastUpdateCheckDateTime(DateTime time) {
        prefs.edit().putLong(PrefKey.LAST_UPDATE_CHECK.getId(), time.getMillis()).apply();
    }

    public Integer getAppUpdateCheckIntervalMinutes() {
        return getInteger(PrefKey.APP_UPDATE_CHECK_INTERVAL_MIN);
    }
}
