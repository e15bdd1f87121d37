package cz.garrolix.android.utils.collector

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Where the user started a playback from (statistics).
 */
enum class SourcePlay {
    HOME_SCREEN, CHANNEL_LIST, EPG, PVR, VOD, SEARCH, LINK, BOOKMARK, MARKETING_MESSAGE, RECOMMENDATION, SIMILAR_SHOW
}

sealed class PlayCollectorData : Parcelable {
    @Parcelize
    data class SourcePlayCollectorData @JvmOverloads constructor(
        val sourcePlay: SourcePlay,
        val sourceId: String?,
        val mdbTitleID: String? = null,
        val recommId: String? = null,
        val homeScreenPlayCollectorData: String? = null
    ) : PlayCollectorData()
}
