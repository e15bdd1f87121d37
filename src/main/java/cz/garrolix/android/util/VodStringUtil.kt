package cz.garrolix.android.util

import cz.garrolix.android.mobile.core.entity.VodShoppingItem
import javax.inject.Inject

class VodStringUtil @Inject constructor() {
    /**
     * The price of the item's subscription, else of the item.
     */
    fun createSubscriptionPriceString(item: VodShoppingItem): String =
        item.vodOrder.subscription.price ?: item.shoppingItem.price.orEmpty()
}
