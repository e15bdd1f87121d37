/*
 * Reads the VOD catalogue and its shop through BaseRepository. Only the category lists use
 * cachedSingle, with one entry per database; entries, shopping items and order calls use
 * uncachedSingle. The shopping helpers build on the catalogue calls: package entries, for example,
 * are found by scanning the entries of every category for orders of one price-list item.
 * clearCache drops all cached category lists at once.
 */
package cz.garrolix.android.repository

import cz.garrolix.android.entities.shopping.ShoppingOrderStatus
import cz.garrolix.android.entities.vod.VodCategory
import cz.garrolix.android.entities.vod.VodCategoryWithEntries
import cz.garrolix.android.entities.vod.VodDatabase
import cz.garrolix.android.entities.vod.VodEntry
import cz.garrolix.android.mobile.core.entity.VodShoppingItem
import cz.garrolix.android.repository.base.BaseRepository
import cz.garrolix.android.repository.base.Repository
import cz.garrolix.androidapi.Api
import cz.garrolix.androidapi.model.PosterSize
import dagger.Reusable
import io.reactivex.Observable
import io.reactivex.Single
import javax.inject.Inject

/**
 * The VOD catalogue: categories per database (cached) and entries; and its shop.
 */
@Reusable
class VodRepository @Inject constructor(
    private val baseRepository: BaseRepository,
    private val api: Api
) : Repository {

    /**
     * The key embeds the database's string form, so each database gets its own cache entry.
     */
    fun getCategories(database: VodDatabase): Single<List<VodCategory>> =
        baseRepository.cachedSingle("$KEY_CATEGORIES:$database", api.getAllVodCategories(database, null))

    /**
     * Not cached, so getShoppingPackageEntries sees the current orders each time it runs.
     */
    fun getCategoriesWithEntries(database: VodDatabase): Single<List<VodCategoryWithEntries>> =
        baseRepository.uncachedSingle(api.getAllVodCategoriesWithEntries(database, null))

    fun getCategoryEntries(vodCategory: VodCategory): Single<List<VodEntry>> =
        baseRepository.uncachedSingle(api.getVodEntries(PosterSize.SMALL, vodCategory))

    /** The entry a Chromecast session plays, always fresh. */
    fun getVodEntryChromecast(id: Long): Single<VodEntry> =
        baseRepository.uncachedSingle(api.getVodEntry(id, VodDatabase.VOD, null)).map { it.vodEntry }

    /**
     * The entries a price-list item (a shopping package) sells.
     */
    fun getShoppingPackageEntries(priceListItem: Long): Single<List<VodEntry>> =
        getCategoriesWithEntries(VodDatabase.VOD).map { categories ->
            categories.flatMap { it.entries }.distinctBy { it.id }
                .filter { entry -> entry.orders.any { it.subscription.priceListItem == priceListItem } }
        }

    /**
     * The shopping items that sell the entry, one per order of it.
     */
    fun getShoppingItems(vodEntry: VodEntry): Single<List<VodShoppingItem>> =
        baseRepository.uncachedSingle(Observable.fromIterable(vodEntry.orders)
            .concatMap { order -> api.getShoppingItemDetail(order.subscription.priceListItem).map { VodShoppingItem(it, order) } }
            .toList().toObservable())

    /**
     * Puts the item into the user's open order; the order id.
     */
    fun addShoppingOrderItem(itemId: Long): Single<Long> = baseRepository.uncachedSingle(api.addShoppingOrderItem(itemId))

    /**
     * The status of the user's open order, fetched fresh on each call.
     */
    fun getShoppingOrderStatus(): Single<ShoppingOrderStatus> = baseRepository.uncachedSingle(api.getShoppingOrderStatus())

    /**
     * The key is matched with a * pattern rather than given as one key, because getCategories
     * caches one entry per database.
     */
    override fun clearCache() = baseRepository.clearKeys("$KEY_CATEGORIES*")

    companion object {
        private const val KEY_CATEGORIES = "vod-categories"
    }
}
