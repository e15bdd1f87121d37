/*
 * Serves the stream qualities the user can pick through BaseRepository's cache under one key and,
 * as a Repository, drops that key on clearCache, so the next request goes to the API again.
 */
package cz.garrolix.android.repository

import cz.garrolix.android.entities.StreamQuality
import cz.garrolix.android.repository.base.BaseRepository
import cz.garrolix.android.repository.base.Repository
import cz.garrolix.androidapi.Api
import io.reactivex.Single
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The stream qualities the user can pick, cached until the cache is cleared.
 */
@Singleton
class SettingsRepository @Inject constructor(
    private val api: Api,
    private val baseRepository: BaseRepository
) : Repository {

    /**
     * Cached under KEY_STREAM_QUALITIES; clearCache removes exactly this key.
     */
    fun getStreamQualities(): Single<List<StreamQuality>> =
        baseRepository.cachedSingle(KEY_STREAM_QUALITIES, api.getStreamQualities())

    override fun clearCache() = baseRepository.clearKeys(KEY_STREAM_QUALITIES)

    private companion object {
        const val KEY_STREAM_QUALITIES = "stream-qualities"
    }
}
