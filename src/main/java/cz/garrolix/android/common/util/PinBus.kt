package cz.garrolix.android.common.util

import cz.garrolix.android.common.rx.RxBusEvent
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Tells the screens that the parental PIN unlocked the session.
 */
@Singleton
class PinBus @Inject constructor() {
    val pinUnlockedEvent = RxBusEvent()
}
