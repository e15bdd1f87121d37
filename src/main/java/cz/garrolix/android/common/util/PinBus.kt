package cz.garrolix.android.common.util

import cz.garrolix.android.common.rx.RxBusEvent
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Posts when the parental PIN has been unlocked.
 */
@Singleton
class PinBus @Inject constructor() {
    val pinUnlockedEvent = RxBusEvent()
}
