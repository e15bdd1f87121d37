package cz.garrolix.android.entities.shopping

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ShoppingItem(val id: Long, val name: String? = null, val price: String? = null, val data: Data? = null) : Parcelable {
    @Parcelize
    data class Data(val content: ShoppingItemDataContent? = null) : Parcelable
}

/**
 * What a shopping item sells: VOD entries (svod) and channels (channelPackage, channel ids).
 */
@Parcelize
data class ShoppingItemDataContent(val svod: List<Long>? = null, val channelPackage: List<String>? = null) : Parcelable

data class ShoppingOrderStatus(val orderId: Long? = null, val paid: Boolean = false, val items: List<Long> = emptyList())
