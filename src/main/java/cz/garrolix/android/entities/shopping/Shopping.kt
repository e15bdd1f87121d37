package cz.garrolix.android.entities.shopping

data class ShoppingItem(val id: Long, val name: String? = null, val price: String? = null, val data: Data? = null) {
    data class Data(val content: Content? = null)
    data class Content(val svod: List<Long>? = null, val channelPackage: List<String>? = null)
}

data class ShoppingOrderStatus(val orderId: Long? = null, val paid: Boolean = false, val items: List<Long> = emptyList())
