package cz.garrolix.android.common.media.queue

import cz.garrolix.android.common.model.AdjacentItems
import cz.garrolix.android.entities.playbase.Program
import io.reactivex.Single
import javax.inject.Inject

/**
 * The programmes before and after a programme on its channel.
 */
interface AdjacentProgramsProvider {
    fun getAdjacentPrograms(program: Program): Single<AdjacentItems<Program>>
}

/**
 * What plays before and after the current programme (previous/next in the player).
 */
class PlaybackQueue @Inject constructor(private val adjacentProgramsProvider: AdjacentProgramsProvider) {
    fun adjacentTo(program: Program): Single<AdjacentItems<Program>> = adjacentProgramsProvider.getAdjacentPrograms(program)
}
