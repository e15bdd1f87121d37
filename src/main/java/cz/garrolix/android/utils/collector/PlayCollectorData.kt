package cz.garrolix.android.utils.collector

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Where the user started a playback from (statistics).
 */
enum class SourcePlay {
    HOME_SCREEN, CHANNEL_LIST, EPG, PVR, VOD, SEARCH, LINK, BOOKMARK, MARKETING_MESSAGE, RECOMMENDATION, SIMILAR_SHOW;

    val id: String get() = name.lowercase()
}

enum class CollectorPlayAction {
    PLAY, CONTINUE_PLAYING, PLAY_FIRST_EPISODE, PLAY_FROM_BEGINNING, NOTIFY, CONTINUE_PLAYING_SERIES, PLAY_LIVE;

    val id: String get() = name.lowercase()
}

/**
 * What the user did with a marketing message.
 */
enum class MarketingMessageAction {
    READ, DISCARDED;

    val id: String get() = name.lowercase()
}

sealed class PlayCollectorData : Parcelable {
    @Parcelize
    data class SourcePlayCollectorData @JvmOverloads constructor(
        val sourcePlay: SourcePlay,
        val sourceId: String?,
        val mdbTitleID: Long? = null,
        val recommId: String? = null,
        val homeScreenPlayCollectorData: HomeScreenPlayCollectorData? = null
    ) : PlayCollectorData()

    /**
     * A play from the home screen: the item, its row (category) and positions, and the
     * CollectorPlayAction id.
     */
    @Parcelize
    data class HomeScreenPlayCollectorData(
        val eventId: String,
        val categoryId: String,
        val rowNumber: Int,
        val categoryNumber: Int,
        var action: String
    ) : PlayCollectorData()
}
