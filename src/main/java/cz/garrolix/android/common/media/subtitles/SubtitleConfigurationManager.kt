/*
 * Builds one SubtitleConfiguration from four subtitle preferences, once at construction and again
 * on each update call. Callers keep seeing the old configuration until update runs.
 */
package cz.garrolix.android.common.media.subtitles

import android.graphics.Color
import cz.garrolix.android.repository.preferences.Preferences
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The subtitle look the player uses, taken from the subtitle preferences.
 */
@Singleton
class SubtitleConfigurationManager @Inject constructor(private val preferences: Preferences) {

    data class SubtitleConfiguration(val textColor: Int, val backgroundColor: Int, val textSizeFraction: Float, val onTop: Boolean)

    var configuration = read()
        private set

    /** Reads the preferences again after one of them changed. */
    fun update() {
        configuration = read()
    }

    /**
     * Any value not matched here falls back to white text, a transparent background, size 0.0533f
     * and bottom placement. For example, "medium" or null gives 0.0533f.
     */
    private fun read() = SubtitleConfiguration(
        textColor = if (preferences.subtitlesColor == "yellow") Color.YELLOW else Color.WHITE,
        backgroundColor = if (preferences.subtitlesBackgroundColor == "black") Color.BLACK else Color.TRANSPARENT,
        textSizeFraction = when (preferences.subtitlesTextSize) { "small" -> 0.04f; "large" -> 0.07f; else -> 0.0533f },
        onTop = preferences.subtitlesPosition == "top"
    )
}
