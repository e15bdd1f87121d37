/*
 * Wraps the default SharedPreferences in typed getters and setters, one pair per PrefKey, each
 * getter supplying its own default when the key is absent. Setters write with apply, so a new
 * value is visible to getters at once and reaches disk in the background. The nullable Integer
 * accessors use contains() to tell an unset key from a stored 0. resetPreferences clears
 * everything except the custom server settings.
 */
package cz.garrolix.android.repository.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cz.garrolix.android.BuildConfig;
import cz.garrolix.android.common.util.MiscUtils;

import org.joda.time.DateTime;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.hilt.android.qualifiers.ApplicationContext;

/**
 * The app's settings and state, in the default shared preferences under the PrefKey ids.
 */
@Singleton
public class Preferences {
    /**
     * The single store behind every accessor; all keys live in this one file, so clear() in
     * resetPreferences wipes them all.
     */
    private final SharedPreferences prefs;

    @Inject
    public Preferences(@ApplicationContext Context context) {
        // The default SharedPreferences of the application context, the file preference screens
        // write to by default, so values set there are read here under the same ids.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The server the app talks to instead of the built-in one (the base-URL switch).
     */
    public String getCustomApiUrl() {
        // Null when no custom server has been set.
        return prefs.getString(PrefKey.CUSTOM_API_URL.getId(), null);
    }

    public void setCustomApiUrl(String value) {
        // Passing null removes the key, as putString with null does in SharedPreferences.
        prefs.edit().putString(PrefKey.CUSTOM_API_URL.getId(), value).apply();
    }

    public String getCustomApiUnit() {
        // Kept together with the custom URL by resetPreferences.
        return prefs.getString(PrefKey.CUSTOM_API_UNIT.getId(), null);
    }

    public void setCustomApiUnit(String value) {
        prefs.edit().putString(PrefKey.CUSTOM_API_UNIT.getId(), value).apply();
    }

    public boolean getShowUnavailableChannels() {
        // False by default, so unavailable channels stay hidden until the user turns this on.
        return prefs.getBoolean(PrefKey.SHOW_UNAVAILABLE_CHANNELS_MOBILE.getId(), false);
    }

    public void setShowUnavailableChannels(boolean value) {
        prefs.edit().putBoolean(PrefKey.SHOW_UNAVAILABLE_CHANNELS_MOBILE.getId(), value).apply();
    }

    public boolean getPrefGrid() {
        return prefs.getBoolean(PrefKey.CHANNELS_GRID.getId(), false);
    }

    public void setPrefGrid(boolean value) {
        prefs.edit().putBoolean(PrefKey.CHANNELS_GRID.getId(), value).apply();
    }

    public boolean isPlaybackOnWifiOnly() {
        return prefs.getBoolean(PrefKey.WIFI_ONLY.getId(), false);
    }

    public void setPlaybackOnWifiOnly(boolean value) {
        prefs.edit().putBoolean(PrefKey.WIFI_ONLY.getId(), value).apply();
    }

    public boolean isMobileDataWarnings() {
        // The only boolean setting here besides first start and push notifications that defaults
        // to true.
        return prefs.getBoolean(PrefKey.MOBILE_DATA_WARNINGS.getId(), true);
    }

    public void setMobileDataWarnings(boolean value) {
        prefs.edit().putBoolean(PrefKey.MOBILE_DATA_WARNINGS.getId(), value).apply();
    }

    public boolean isPipEnabled() {
        // The default comes from the build configuration, so builds can differ in whether PIP
        // starts enabled.
        return prefs.getBoolean(PrefKey.PIP.getId(), BuildConfig.PIP_ENABLED_BY_DEFAULT);
    }

    public void setPipEnabled(boolean value) {
        prefs.edit().putBoolean(PrefKey.PIP.getId(), value).apply();
    }

    public boolean isH265Enabled() {
        return prefs.getBoolean(PrefKey.H265.getId(), false);
    }

    public void setH265Enabled(boolean value) {
        prefs.edit().putBoolean(PrefKey.H265.getId(), value).apply();
    }

    public String getLastH265() {
        // Null until a value is stored.
        return prefs.getString(PrefKey.LAST_H265.getId(), null);
    }

    public void setLastH265(String value) {
        prefs.edit().putString(PrefKey.LAST_H265.getId(), value).apply();
    }

    public boolean isNeverRate() {
        return prefs.getBoolean(PrefKey.NEVER_RATE.getId(), false);
    }

    public void setNeverRate(boolean value) {
        prefs.edit().putBoolean(PrefKey.NEVER_RATE.getId(), value).apply();
    }

    public boolean isFirstStart() {
        // True until setFirstStart(false) is written; resetPreferences makes it true again.
        return prefs.getBoolean(PrefKey.FIRST_START.getId(), true);
    }

    public void setFirstStart(boolean value) {
        prefs.edit().putBoolean(PrefKey.FIRST_START.getId(), value).apply();
    }

    public int getStartCount() {
        // Starts at 0 and returns to 0 after resetPreferences.
        return prefs.getInt(PrefKey.START_COUNT.getId(), 0);
    }

    public void setStartCount(int value) {
        prefs.edit().putInt(PrefKey.START_COUNT.getId(), value).apply();
    }

    public boolean getPushNotificationsEnabled() {
        // Defaults to true. FirebaseMessagingRepository registers a token only while this is true.
        return prefs.getBoolean(PrefKey.PUSH_NOTIFICATIONS_ENABLED.getId(), true);
    }

    public void setPushNotificationsEnabled(boolean value) {
        prefs.edit().putBoolean(PrefKey.PUSH_NOTIFICATIONS_ENABLED.getId(), value).apply();
    }

    public String getScreenOrientation() {
        // The default orientation comes from the build configuration.
        return prefs.getString(PrefKey.ORIENTATION.getId(), BuildConfig.DEFAULT_SCREEN_ORIENTATION);
    }

    public void setScreenOrientation(String value) {
        prefs.edit().putString(PrefKey.ORIENTATION.getId(), value).apply();
    }

    public String getWifiStreamQuality() {
        // Stored as a string. TimeShiftRepository parses it with toIntOrNull, so the default "40"
        // is sent as 40 and a non-numeric value is sent as null.
        return prefs.getString(PrefKey.WIFI_STREAM_QUALITIES.getId(), "40");
    }

    public void setWifiStreamQuality(String value) {
        prefs.edit().putString(PrefKey.WIFI_STREAM_QUALITIES.getId(), value).apply();
    }

    public String getMobileDataStreamQuality() {
        // Mobile data has its own default of "20", kept apart from the Wi-Fi and Chromecast
        // values.
        return prefs.getString(PrefKey.MOBILE_DATA_STREAM_QUALITIES.getId(), "20");
    }

    public void setMobileDataStreamQuality(String value) {
        prefs.edit().putString(PrefKey.MOBILE_DATA_STREAM_QUALITIES.getId(), value).apply();
    }

    public String getChromecastStreamQuality() {
        return prefs.getString(PrefKey.CHROMECAST_STREAM_QUALITIES.getId(), "40");
    }

    public void setChromecastStreamQuality(String value) {
        prefs.edit().putString(PrefKey.CHROMECAST_STREAM_QUALITIES.getId(), value).apply();
    }

    public String getAppLang() {
        // The literal "default" is the unset value; getDesiredLanguageCode resolves it to the
        // system language.
        return prefs.getString(PrefKey.APP_LANG_MOBILE.getId(), "default");
    }

    public void setAppLang(String value) {
        prefs.edit().putString(PrefKey.APP_LANG_MOBILE.getId(), value).apply();
    }

    public String getLastAppLangFlag() {
        return prefs.getString(PrefKey.LAST_APP_LANG_FLAG.getId(), null);
    }

    public void setLastAppLangFlag(String value) {
        prefs.edit().putString(PrefKey.LAST_APP_LANG_FLAG.getId(), value).apply();
    }

    public String getAudioLang() {
        // Also "default" when unset; this getter does not resolve it.
        return prefs.getString(PrefKey.AUDIO_LANGUAGE.getId(), "default");
    }

    public void setAudioLang(String value) {
        prefs.edit().putString(PrefKey.AUDIO_LANGUAGE.getId(), value).apply();
    }

    public String getSubtitlesColor() {
        // Subtitle settings default to white text of normal size on a transparent background, at
        // the bottom.
        return prefs.getString(PrefKey.SUBTITLES_COLOR.getId(), "white");
    }

    public void setSubtitlesColor(String value) {
        prefs.edit().putString(PrefKey.SUBTITLES_COLOR.getId(), value).apply();
    }

    public String getSubtitlesTextSize() {
        return prefs.getString(PrefKey.SUBTITLES_TEXT_SIZE.getId(), "normal");
    }

    public void setSubtitlesTextSize(String value) {
        prefs.edit().putString(PrefKey.SUBTITLES_TEXT_SIZE.getId(), value).apply();
    }

    public String getSubtitlesBackgroundColor() {
        return prefs.getString(PrefKey.SUBTITLES_BACKGROUND_COLOR.getId(), "transparent");
    }

    public void setSubtitlesBackgroundColor(String value) {
        prefs.edit().putString(PrefKey.SUBTITLES_BACKGROUND_COLOR.getId(), value).apply();
    }

    public String getSubtitlesPosition() {
        return prefs.getString(PrefKey.SUBTITLES_POSITION.getId(), "bottom");
    }

    public void setSubtitlesPosition(String value) {
        prefs.edit().putString(PrefKey.SUBTITLES_POSITION.getId(), value).apply();
    }

    public boolean getEpgNeedsFullPurge() {
        // False unless set; resetPreferences returns it to false.
        return prefs.getBoolean(PrefKey.EPG_NEEDS_FULL_PURGE.getId(), false);
    }

    public void setEpgNeedsFullPurge(boolean value) {
        prefs.edit().putBoolean(PrefKey.EPG_NEEDS_FULL_PURGE.getId(), value).apply();
    }

    public boolean isDebugModeEnabled() {
        // Every debug and display flag from here on defaults to false.
        return prefs.getBoolean(PrefKey.DEBUG_MODE.getId(), false);
    }

    public void setDebugModeEnabled(boolean value) {
        prefs.edit().putBoolean(PrefKey.DEBUG_MODE.getId(), value).apply();
    }

    public boolean isDisplayResourcesInfo() {
        return prefs.getBoolean(PrefKey.DISPLAY_RESOURCES_INFO.getId(), false);
    }

    public void setDisplayResourcesInfo(boolean value) {
        prefs.edit().putBoolean(PrefKey.DISPLAY_RESOURCES_INFO.getId(), value).apply();
    }

    public boolean isDisplayMemoryDetails() {
        return prefs.getBoolean(PrefKey.DISPLAY_MEMORY_DETAILS.getId(), false);
    }

    public void setDisplayMemoryDetails(boolean value) {
        prefs.edit().putBoolean(PrefKey.DISPLAY_MEMORY_DETAILS.getId(), value).apply();
    }

    public boolean getDebugDisplayVideoInfo() {
        return prefs.getBoolean(PrefKey.DEBUG_DISPLAY_VIDEO_INFO.getId(), false);
    }

    public void setDebugDisplayVideoInfo(boolean value) {
        prefs.edit().putBoolean(PrefKey.DEBUG_DISPLAY_VIDEO_INFO.getId(), value).apply();
    }

    public boolean getDebugLogs() {
        return prefs.getBoolean(PrefKey.DEBUG_LOGS.getId(), false);
    }

    public void setDebugLogs(boolean value) {
        prefs.edit().putBoolean(PrefKey.DEBUG_LOGS.getId(), value).apply();
    }

    public boolean getDebugPlayerLogging() {
        return prefs.getBoolean(PrefKey.PLAYER_LOGGING.getId(), false);
    }

    public void setDebugPlayerLogging(boolean value) {
        prefs.edit().putBoolean(PrefKey.PLAYER_LOGGING.getId(), value).apply();
    }

    public boolean getDisplayPersonigoIds() {
        return prefs.getBoolean(PrefKey.DISPLAY_PERSONIGO_IDS.getId(), false);
    }

    public void setDisplayPersonigoIds(boolean value) {
        prefs.edit().putBoolean(PrefKey.DISPLAY_PERSONIGO_IDS.getId(), value).apply();
    }

    public String getProxyHost() {
        // Null when no proxy host is stored.
        return prefs.getString(PrefKey.PROXY_HOST.getId(), null);
    }

    public void setProxyHost(String value) {
        prefs.edit().putString(PrefKey.PROXY_HOST.getId(), value).apply();
    }

    public Integer getProxyPort() {
        // getInt needs a default, so contains() decides first: an absent key returns null and a
        // stored 0 returns 0.
        return prefs.contains(PrefKey.PROXY_PORT.getId()) ? prefs.getInt(PrefKey.PROXY_PORT.getId(), 0) : null;
    }

    public void setProxyPort(Integer value) {
        // Null removes the key, so the getter reports null again instead of a number.
        if (value == null) prefs.edit().remove(PrefKey.PROXY_PORT.getId()).apply();
        else prefs.edit().putInt(PrefKey.PROXY_PORT.getId(), value).apply();
    }

    public boolean getDebugCollectorSendImmediately() {
        return prefs.getBoolean(PrefKey.DEBUG_COLLECTOR_SEND_IMMEDIATELY.getId(), false);
    }

    public void setDebugCollectorSendImmediately(boolean value) {
        prefs.edit().putBoolean(PrefKey.DEBUG_COLLECTOR_SEND_IMMEDIATELY.getId(), value).apply();
    }

    public String getDebugCollectorHttpsUrl() {
        // Unlike the other string settings, this one defaults to an empty string, not null.
        return prefs.getString(PrefKey.DEBUG_COLLECTOR_HTTPS_URL.getId(), "");
    }

    public void setDebugCollectorHttpsUrl(String value) {
        prefs.edit().putString(PrefKey.DEBUG_COLLECTOR_HTTPS_URL.getId(), value).apply();
    }

    public Integer getDebugCollectorReportPeriodS() {
        // Same absent-to-null pattern as the proxy port: no stored value gives null, and a stored
        // 30 gives 30.
        return prefs.contains(PrefKey.DEBUG_COLLECTOR_REPORT_PERIOD_S.getId()) ? prefs.getInt(PrefKey.DEBUG_COLLECTOR_REPORT_PERIOD_S.getId(), 0) : null;
    }

    public void setDebugCollectorReportPeriodS(Integer value) {
        // Null clears the override by removing the key.
        if (value == null) prefs.edit().remove(PrefKey.DEBUG_COLLECTOR_REPORT_PERIOD_S.getId()).apply();
        else prefs.edit().putInt(PrefKey.DEBUG_COLLECTOR_REPORT_PERIOD_S.getId(), value).apply();
    }

    public Integer getDebugCollectorPlaybackTimeoutPeriodS() {
        return prefs.contains(PrefKey.DEBUG_COLLECTOR_PLAYBACK_TIMEOUT_PERIOD_S.getId()) ? prefs.getInt(PrefKey.DEBUG_COLLECTOR_PLAYBACK_TIMEOUT_PERIOD_S.getId(), 0) : null;
    }

    public void setDebugCollectorPlaybackTimeoutPeriodS(Integer value) {
        if (value == null) prefs.edit().remove(PrefKey.DEBUG_COLLECTOR_PLAYBACK_TIMEOUT_PERIOD_S.getId()).apply();
        else prefs.edit().putInt(PrefKey.DEBUG_COLLECTOR_PLAYBACK_TIMEOUT_PERIOD_S.getId(), value).apply();
    }

    public Integer getDebugPlaylistCacheTtlSeconds() {
        // Null when the key is absent, otherwise the stored number of seconds; this class has no
        // setter for it.
        return prefs.contains(PrefKey.DEBUG_PLAYLIST_CACHE_TTL_S.getId()) ? prefs.getInt(PrefKey.DEBUG_PLAYLIST_CACHE_TTL_S.getId(), 0) : null;
    }

    public Integer getAppUpdateCheckIntervalMinutes() {
        // Null when absent, so callers can tell that no interval is stored apart from any stored
        // value.
        return prefs.contains(PrefKey.APP_UPDATE_CHECK_INTERVAL_MIN.getId()) ? prefs.getInt(PrefKey.APP_UPDATE_CHECK_INTERVAL_MIN.getId(), 0) : null;
    }

    /**
     * Whether the first notification request has been shown; the rate prompt comes after it.
     */
    public boolean getBaseNotificationRequestDisplayFlag() {
        return prefs.getBoolean(PrefKey.INTRO_NOTIFICATION_REQUEST_DISPLAYED.getId(), false);
    }

    public DateTime getLastUpdateCheckDateTime() {
        // -1 marks an absent key.
        long millis = prefs.getLong(PrefKey.LAST_UPDATE_CHECK.getId(), -1);
        // Any negative value reads as null, so only times from the epoch onward come back as
        // stored.
        return millis < 0 ? null : new DateTime(millis);
    }

    public void setLastUpdateCheckDateTime(DateTime time) {
        // The time must be non-null; it is stored as epoch milliseconds.
        prefs.edit().putLong(PrefKey.LAST_UPDATE_CHECK.getId(), time.getMillis()).apply();
    }

    public void setIntroNotificationRequestAsDisplayed() {
        // Only ever sets the flag to true; resetPreferences is what makes it false again.
        prefs.edit().putBoolean(PrefKey.INTRO_NOTIFICATION_REQUEST_DISPLAYED.getId(), true).apply();
    }

    /**
     * The language the app asks the server for: the chosen one, or the system's for "default".
     */
    public String getDesiredLanguageCode() {
        String lang = getAppLang();
        // Null or "default" falls back to the system language from MiscUtils; any other stored
        // code, for example "de", is returned unchanged.
        return lang == null || lang.equals("default") ? MiscUtils.getSystemLanguageIso639() : lang;
    }

    /**
     * Back to the defaults, keeping the server switch (e.g. on log-out).
     */
    public void resetPreferences() {
        // Read before clearing, since clear() drops them along with everything else.
        String url = getCustomApiUrl();
        String unit = getCustomApiUnit();
        // apply updates memory at once, so the two setters below write into the cleared store and
        // their values survive. A null url or unit stays absent, because putString with null
        // removes the key.
        prefs.edit().clear().apply();
        setCustomApiUrl(url);
        setCustomApiUnit(unit);
    }
}
