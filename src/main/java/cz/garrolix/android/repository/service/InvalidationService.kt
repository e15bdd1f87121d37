package cz.garrolix.android.repository.service

import cz.garrolix.android.common.rx.RxBusEvent
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Tells screens that what they show is out of date (e.g. after a purchase or a profile switch).
 */
@Singleton
class InvalidationService @Inject constructor() {
    val homeScreenInvalidation = RxBusEvent()
}
