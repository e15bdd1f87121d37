package cz.garrolix.android.repository

import cz.garrolix.android.repository.base.BaseRepository
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Recordings; pvrChangedMessage emits when recordings cached under the PVR keys change.
 */
@Singleton
class PvrRepository @Inject constructor(baseRepository: BaseRepository) {
    val pvrChangedMessage = baseRepository.createKeyUpdateMessage<Any?>(KEY_PVR)

    private companion object {
        const val KEY_PVR = "pvr*"
    }
}
