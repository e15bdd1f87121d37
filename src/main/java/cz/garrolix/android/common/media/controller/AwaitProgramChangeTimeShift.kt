/*
 * Suspends until the Rx single emits its time shift and returns it, rethrowing any error.
 */
package cz.garrolix.android.common.media.controller

import cz.garrolix.android.entities.playbase.TimeShift
import io.reactivex.SingleSource
import kotlinx.coroutines.rx2.await

internal suspend fun awaitProgramChangeTimeShift(timeShiftSingle: SingleSource<TimeShift>): TimeShift {
    return timeShiftSingle.await()
}
