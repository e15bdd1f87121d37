package cz.garrolix.android.repository.profile

import cz.garrolix.android.common.rx.RxBusMessage
import cz.garrolix.android.entities.profile.Profile
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Tells who listens that the active profile has changed.
 */
@Singleton
class ProfileBus @Inject constructor() {
    val activeProfileMessage = RxBusMessage<Profile>()
}
