package cz.garrolix.android.mobile.core.entity

import android.os.Parcelable
import cz.garrolix.android.entities.shopping.ShoppingItem
import cz.garrolix.android.entities.vod.VodOrder
import kotlinx.parcelize.Parcelize

/**
 * A shopping item that sells a VOD entry, with the entry's order (subscription) for it.
 */
@Parcelize
data class VodShoppingItem(val shoppingItem: ShoppingItem, val vodOrder: VodOrder) : Parcelable
