/*
 * Gives the programs just before and just after a given program, read from the shared
 * ServerDataContainer program guide and returned in an already-completed Single.
 */
package cz.garrolix.android.screens.video

import cz.garrolix.android.common.media.queue.AdjacentProgramsProvider
import cz.garrolix.android.common.model.AdjacentItems
import cz.garrolix.android.entities.playbase.Program
import cz.garrolix.android.mobile.core.containers.ServerDataContainer
import io.reactivex.Single
import javax.inject.Inject

class AdjacentProgramsProviderImpl @Inject constructor() : AdjacentProgramsProvider {

    override fun getAdjacentPrograms(program: Program): Single<AdjacentItems<Program>> {
        // Both guide lookups run now, when getAdjacentPrograms is called, not later when the
        // Single is subscribed.
        return Single.just(AdjacentItems(
            ServerDataContainer.programGuide.getPreviousProgram(program),
            ServerDataContainer.programGuide.getNextProgram(program)))
    }
}
