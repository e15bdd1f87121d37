/*
 * Fetches the program's time shift off the main thread and stores it on the live playback. It then
 * rebuilds ad data and refreshes the free-seek, pre-roll and ad managers from that value.
 */
package cz.garrolix.android.common.media.controller

import cz.garrolix.android.common.media.model.LivePlayback
import cz.garrolix.android.entities.playbase.Program
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext

internal suspend fun initializeLivePlayback(playback: LivePlayback, controller: MediaController, program: Program) {
    // Failures are swallowed and the playback is marked as initialized either way; a cancelled
    // caller is cancelled here too.
    runCatching {
        val timeShiftSingle = controller.timeShiftRepository.getEventTimeShift(program)
        // The repository single is awaited on the IO dispatcher. The steps after it resume on the
        // caller's dispatcher.
        val timeShift = withContext(Dispatchers.IO) {
            timeShiftSingle.await()
        }
        playback.timeShift = timeShift
        // Mobile and TV build ad data differently, and only the TV path takes the program.
        if (controller.isMobile) {
            controller.updateVastDataMobile(playback)
        } else {
            controller.updateVastDataTv(program, playback)
        }
        // Free-seek reads the time shift just assigned, so it must run after the assignment. A
        // null time shift passes null seconds.
        controller.vastFreeSeek.update(playback.playable, playback.timeShift?.freeSeekSeconds)
        controller.vastPreRoll.update(playback.playable)
        controller.vastManager.updateAds(force = true)
    }.onFailure { if (it is CancellationException) throw it }
    playback.isTimeShiftInitialized = true
}
