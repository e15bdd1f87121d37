/*
 * Passes the API's PIN check and forgotten-PIN request through baseRepository.uncachedSingle, and
 * returns the resulting Singles to callers.
 */
package cz.garrolix.android.repository.profile

import cz.garrolix.android.entities.profile.ForgottenPinResponse
import cz.garrolix.android.repository.base.BaseRepository
import cz.garrolix.androidapi.Api
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The user's PIN: checking it and sending it again when forgotten.
 */
@Singleton
class ProfileRepository @Inject constructor(
    private val api: Api,
    private val baseRepository: BaseRepository
) {
    fun verifyPin(pin: String): Single<Boolean> = baseRepository.uncachedSingle(api.verifyPin(pin))

    /**
     * The second argument of api.applyForgottenMethod is always passed as null from here.
     */
    fun applyForgottenMethod(methodId: String): Single<ForgottenPinResponse> =
        baseRepository.uncachedSingle(api.applyForgottenMethod(methodId, null))
}
