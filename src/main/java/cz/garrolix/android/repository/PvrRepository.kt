package cz.garrolix.android.repository

import cz.garrolix.android.entities.pvr.Pvr
import cz.garrolix.android.repository.base.BaseRepository
import cz.garrolix.androidapi.Api
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Recordings; pvrChangedMessage emits when recordings cached under the PVR keys change.
 */
@Singleton
class PvrRepository @Inject constructor(private val baseRepository: BaseRepository, private val api: Api) {
    val pvrChangedMessage = baseRepository.createKeyUpdateMessage<Any?>(KEY_PVR)

    fun getPvr(): Single<Pvr> = baseRepository.uncachedSingle(api.getPvr(null))

    fun deleteRecord(recordId: Long): Single<Boolean> = baseRepository.uncachedSingle(api.deleteRecord(recordId))

    /**
     * Deletes a series rule; cascade deletes its recorded episodes too.
     */
    fun deleteRule(ruleId: Long, cascade: Boolean): Single<Boolean> = baseRepository.uncachedSingle(api.deleteRule(ruleId, cascade))

    private companion object {
        const val KEY_PVR = "pvr*"
    }
}
