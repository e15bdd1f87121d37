/*
 * Declares the VOD screens, from the category list down to an order's status, all on BackScreen,
 * so each has a back arrow, GO_BACK and a locked left drawer. The title given to BackScreen is the
 * category, entry or item name, or null, which BackScreen turns into an empty title. Each screen
 * keeps its arguments and hands them to a new fragment on every newFragmentInstance call, and each
 * has an injectable factory whose create just calls the constructor.
 */
package cz.garrolix.android.screenmanager.screens

import android.os.Bundle
import cz.garrolix.android.entities.vod.VodCategory
import cz.garrolix.android.entities.vod.VodEntry
import cz.garrolix.android.mobile.core.entity.VodShoppingItem
import cz.garrolix.android.mobile.core.event.VodCategoryClickedEvent
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.mobile.vod.viewmodels.VodEntriesViewModel
import cz.garrolix.android.screens.vod.all_categories.VodAllCategoriesFragment
import cz.garrolix.android.screens.vod.order.OrderStatusFragment
import cz.garrolix.android.screens.vod.shopping.VodShoppingItemFragment
import cz.garrolix.android.screens.vod.shopping.VodShoppingItemsFragment
import cz.garrolix.android.screens.vod.vod_entries.VodEntriesFragment
import javax.inject.Inject

class VodAllCategoriesScreen : BackScreen<VodAllCategoriesFragment>(null) {
    override fun getTag() = ScreenType.VOD_CATEGORIES

    override fun newFragmentInstance() = VodAllCategoriesFragment()
}

class VodAllCategoriesScreenFactory @Inject constructor() {
    fun create() = VodAllCategoriesScreen()
}

/**
 * The entries of one category, opened from the left drawer or the all-categories screen.
 */
class VodEntriesScreen(source: VodCategoryClickedEvent.Source, private val vodCategory: VodCategory) :
    BackScreen<VodEntriesFragment>(vodCategory.name) {
    override fun getTag() = ScreenType.VOD_ENTRIES

    /**
     * A new Bundle each time: the CATEGORY type marks the list as a category's entries, and the
     * category goes in as a Parcelable.
     */
    override fun newFragmentInstance() = VodEntriesFragment.newInstance(Bundle().apply {
        putSerializable(VodEntriesFragment.TYPE_KEY, VodEntriesViewModel.Type.CATEGORY)
        putParcelable(VodEntriesFragment.VOD_CATEGORY_KEY, vodCategory)
    })
}

class VodEntriesScreenFactory @Inject constructor() {
    fun create(source: VodCategoryClickedEvent.Source, vodCategory: VodCategory) = VodEntriesScreen(source, vodCategory)
}

/**
 * What an entry can be bought with.
 */
class VodShoppingItemsScreen(private val vodEntry: VodEntry) : BackScreen<VodShoppingItemsFragment>(vodEntry.name) {
    override fun getTag() = ScreenType.VOD_SHOPPING_ITEMS

    /**
     * Only the entry's id goes to the fragment; the name serves just as the title.
     */
    override fun newFragmentInstance() = VodShoppingItemsFragment.newInstance(vodEntry.id)
}

class VodShoppingItemsScreenFactory @Inject constructor() {
    fun create(vodEntry: VodEntry) = VodShoppingItemsScreen(vodEntry)
}

class VodShoppingItemScreen(private val item: VodShoppingItem) : BackScreen<VodShoppingItemFragment>(item.shoppingItem.name) {
    override fun getTag() = ScreenType.VOD_SHOPPING_ITEM

    /**
     * The whole item goes into the Bundle as a Parcelable under VOD_SHOPPING_ITEM.
     */
    override fun newFragmentInstance(): VodShoppingItemFragment =
        VodShoppingItemFragment.newInstance(Bundle().apply { putParcelable(VodShoppingItemFragment.VOD_SHOPPING_ITEM, item) })
}

class VodShoppingItemScreenFactory @Inject constructor() {
    fun create(item: VodShoppingItem) = VodShoppingItemScreen(item)
}

/**
 * An order's state; continuing returns to returnTo.
 */
class OrderStatusScreen(private val returnTo: ScreenType, private val orderId: Long) : BackScreen<OrderStatusFragment>(null) {
    override fun getTag() = ScreenType.ORDER_STATUS

    /**
     * returnTo and orderId are handed to the fragment as given; the screen itself does not read
     * them.
     */
    override fun newFragmentInstance() = OrderStatusFragment.newInstance(returnTo, orderId)
}

class OrderStatusScreenFactory @Inject constructor() {
    fun create(returnTo: ScreenType, orderId: Long) = OrderStatusScreen(returnTo, orderId)
}
