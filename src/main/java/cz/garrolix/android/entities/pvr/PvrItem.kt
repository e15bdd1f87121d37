package cz.garrolix.android.entities.pvr

import android.os.Parcelable
import cz.garrolix.android.entities.playable.Playable
import cz.garrolix.android.entities.playbase.Channel
import kotlinx.parcelize.Parcelize

/**
 * A row of the recordings lists: a recorded film, a recorded series (its rule) or an episode of it.
 */
sealed class PvrItem {
    abstract val channel: Channel?

    data class OfMovie(val record: Record, val playable: Playable, override val channel: Channel?) : PvrItem()

    data class OfSeries(val series: PvrSeriesInfo, override val channel: Channel?) : PvrItem()

    data class OfEpisode(val episode: PvrEpisode, override val channel: Channel?) : PvrItem()
}

/**
 * A recorded series: its rule and how many episodes it holds.
 */
@Parcelize
data class PvrSeriesInfo(val ruleId: Long, val title: String, val episodeCount: Int) : Parcelable

data class PvrEpisode(val record: Record, val playable: Playable)
