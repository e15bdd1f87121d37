package cz.garrolix.android.repository

import cz.garrolix.android.entities.vod.VodCategory
import cz.garrolix.android.entities.vod.VodDatabase
import cz.garrolix.android.entities.vod.VodEntry
import cz.garrolix.android.repository.base.BaseRepository
import cz.garrolix.android.repository.base.Repository
import cz.garrolix.androidapi.Api
import dagger.Reusable
import io.reactivex.Single
import javax.inject.Inject

/**
 * The VOD catalogue: categories per database (cached) and entries.
 */
@Reusable
class VodRepository @Inject constructor(
    private val baseRepository: BaseRepository,
    private val api: Api
) : Repository {

    fun getCategories(database: VodDatabase): Single<List<VodCategory>> =
        baseRepository.cachedSingle("$KEY_CATEGORIES:$database", api.getAllVodCategories(database, null))

    /** The entry a Chromecast session plays, always fresh. */
    fun getVodEntryChromecast(id: Long): Single<VodEntry> =
        baseRepository.uncachedSingle(api.getVodEntry(id, VodDatabase.VOD, null)).map { it.vodEntry }

    override fun clearCache() = baseRepository.clearKeys("$KEY_CATEGORIES*")

    companion object {
        private const val KEY_CATEGORIES = "vod-categories"
    }
}
