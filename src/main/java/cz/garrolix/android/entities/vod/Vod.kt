/*
 * VOD catalogue entities. A VodEntry carries its events, with trailers marked by a flag, and its
 * orders, each pointing to a price-list item. database and parent are var, so they can be set
 * after parsing. VOD is the only VodDatabase value.
 */
package cz.garrolix.android.entities.vod

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

enum class VodDatabase(val dbName: String) { VOD("vod") }

/**
 * database is var and defaults to VOD when the JSON omits it.
 */
@Parcelize
data class VodCategory(val id: String, val name: String = "", var database: VodDatabase = VodDatabase.VOD) : Parcelable

data class VodCategoryGroup(val id: Long, val name: String = "")

data class VodCategoryWithEntries(val category: VodCategory, val entries: List<VodEntry> = emptyList())

@Parcelize
data class VodEntry(
    val id: Long,
    val name: String = "",
    val description: String? = null,
    val poster: String? = null,
    val locked: Boolean = false,
    val hasCategories: Boolean = false,
    val events: List<VodEvent> = emptyList(),
    var database: VodDatabase = VodDatabase.VOD,
    var parent: Long? = null,
    val orders: List<VodOrder> = emptyList()
) : Parcelable {
    /**
     * For example, id 42 gives "vod:42". VodPlayable uses this as its content id.
     */
    fun getContentId(): String = "vod:$id"
}

data class VodEntryFull(val vodEntry: VodEntry)

@Parcelize
data class VodEvent(val id: Long, val name: String? = null, val trailer: Boolean = false) : Parcelable

/**
 * drm is null for a stream without DRM.
 */
data class VodEventStream(val url: String, val drm: String? = null)

/**
 * One way to buy an entry: the subscription of a price-list item (a shopping item id).
 */
@Parcelize
data class VodOrder(val subscription: Subscription) : Parcelable {
    @Parcelize
    data class Subscription(val priceListItem: Long, val price: String? = null) : Parcelable
}
