package cz.garrolix.android.screens.vod

import android.os.Bundle
import cz.garrolix.android.BackendTest
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.databinding.FragmentVodShoppingItemBinding
import cz.garrolix.android.entities.vod.VodCategory
import cz.garrolix.android.entities.vod.VodEntry
import cz.garrolix.android.idleUntil
import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.mobile.core.entity.VodShoppingItem
import cz.garrolix.android.mobile.core.event.VodCategoryClickedEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.mobile.vod.viewmodels.VodEntriesViewModel
import cz.garrolix.android.repository.VodRepository
import cz.garrolix.android.screens.vod.all_categories.VodAllCategoriesFragment
import cz.garrolix.android.screens.vod.order.OrderStatusFragment
import cz.garrolix.android.screens.vod.shopping.VodShoppingItemFragment
import cz.garrolix.android.screens.vod.shopping.VodShoppingItemsFragment
import cz.garrolix.android.screens.vod.vod_entries.VodEntriesFragment
import cz.garrolix.android.showFragment
import cz.garrolix.android.text
import cz.garrolix.android.texts
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Exercises the VOD screens by showing their fragments and collecting the events they post on
 * MainRxBus. The first test lists a category's entries and opens entries. It also checks that each
 * return of the network reloads the all-categories screen exactly once, and clicks a category. The
 * second test lists shopping items, opens one with its tabs and price, and places an order. It
 * then follows the order's status before and after the server marks it paid. Subscribers fill the
 * lists before the clicks that post, and idleUntil waits for them.
 */
@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class VodTest : BackendTest() {
    @Inject lateinit var mainRxBus: MainRxBus
    @Inject lateinit var vodRepository: VodRepository
    @Inject lateinit var stringProvider: StringProvider

    @Before
    fun setUp() {
        hilt.inject()
        pairDevice()
    }

    /**
     * Takes the fragment view's texts as strings, in the order texts returns them.
     */
    private fun names(fragment: androidx.fragment.app.Fragment) = fragment.requireView().texts().map { it.text.toString() }

    @Test
    fun aCategoryListsItsEntriesAndAnEntryOpensItsDetailOrThePin() {
        val details = mutableListOf<VodEntry>()
        val pins = mutableListOf<PinArgs>()
        // Subscribing before any click means no posted detail or PIN event is missed.
        mainRxBus.openFallbackDetailEvent.subscribe { details += it }
        mainRxBus.showPinDialogEvent.subscribe { pins += it }
        // The arguments select the CATEGORY type and category "1".
        val films = showFragment(VodEntriesFragment.newInstance(Bundle().apply {
            putSerializable(VodEntriesFragment.TYPE_KEY, VodEntriesViewModel.Type.CATEGORY)
            putParcelable(VodEntriesFragment.VOD_CATEGORY_KEY, VodCategory("1", "Films"))
        }))
        idleUntil { names(films).isNotEmpty() }
        assertEquals(listOf("The Long Road", "Night Train"), names(films))
        // Between them, this click and the later click on Midnight Stories must yield exactly one
        // detail event, for id 12, and one parental-lock PIN request.
        films.requireView().text("Night Train").performClick()

        val all = showFragment(VodAllCategoriesFragment())
        // Six names: two category names, each followed by its two entries, as asserted below.
        idleUntil { names(all).size == 6 }
        // Each return of the network reloads the categories once.
        fun loads() = backend.server.requests().count { "get-category-entries?view=" in it }
        // The baseline is taken after the first load, so only reloads caused by the posts below
        // are counted.
        val loaded = loads()
        repeat(3) { i ->
            mainRxBus.networkChangeEvent.post(true)
            // Each post must add a load before the next post, and the list must be back to six
            // names; for i = 0 the count must reach loaded + 1.
            idleUntil { loads() >= loaded + i + 1 && names(all).size == 6 }
        }
        // A reload too many would arrive within the next second.
        var ticks = 0
        // The condition turns true only on its eleventh check, which gives a surplus reload time
        // to arrive before the count is checked.
        idleUntil { ++ticks > 10 }
        // Three posts must give exactly three reloads, no more.
        assertEquals(loaded + 3, loads())
        assertEquals(listOf("Films", "The Long Road", "Night Train", "Series", "Forest Friends", "Midnight Stories"), names(all))
        all.requireView().text("Midnight Stories").performClick()
        // Subscribed after the Midnight Stories click, so only the Series click is collected.
        val clicked = mutableListOf<VodCategoryClickedEvent>()
        mainRxBus.vodCategoryClickedEvent.subscribe { clicked += it }
        all.requireView().text("Series").performClick()

        idleUntil { details.isNotEmpty() && pins.isNotEmpty() && clicked.isNotEmpty() }
        assertEquals(12L, details.single().id)
        assertEquals(ScreenType.DETAIL, (pins.single() as PinArgs.ParentalLock.Content).screenType)
        // The event must carry category "2" and the ALL_CATEGORIES source.
        assertEquals(VodCategoryClickedEvent(VodCategory("2", "Series"), VodCategoryClickedEvent.Source.ALL_CATEGORIES), clicked.single())
    }

    @Test
    fun theShoppingItemShowsMoviesAndChannelsAndItsOrderStaysUnpaidUntilPaid() {
        val picked = mutableListOf<VodShoppingItem>()
        mainRxBus.vodShoppingItemClickedEvent.subscribe { picked += it }
        // The argument 14 is passed to newInstance unchanged.
        val items = showFragment(VodShoppingItemsFragment.newInstance(14))
        idleUntil { names(items).size == 2 }
        assertEquals(listOf("Cinema package (199 CZK)", "Stories (49 CZK)"), names(items))
        items.requireView().text("Cinema package (199 CZK)").performClick()
        idleUntil { picked.isNotEmpty() }

        // The picked item goes back in as a parcelable argument of the item's own screen.
        val fragment = showFragment(VodShoppingItemFragment.newInstance(Bundle().apply { putParcelable(VodShoppingItemFragment.VOD_SHOPPING_ITEM, picked.single()) }))
        val binding = FragmentVodShoppingItemBinding.bind(fragment.requireView())
        // Tab titles in order: the translated MOVIES, then CHANNELS_PLURAL.
        assertEquals(listOf(Translation.MOVIES, Translation.CHANNELS_PLURAL).map(stringProvider::translate),
            (0 until binding.viewPagerTab.tabCount).map { binding.viewPagerTab.getTabAt(it)!!.text.toString() })
        // containsAll is used because the page also shows other texts besides these titles.
        idleUntil { names(fragment).containsAll(listOf("The Long Road", "Night Train", "Midnight Stories", "Cinema Night")) }
        assertEquals("Order for 199 CZK", binding.buyButton.text.toString())

        val orders = mutableListOf<Long>()
        mainRxBus.orderStatusChangedEvent.subscribe { orders += it }
        binding.buyButton.performClick()
        idleUntil { orders.isNotEmpty() }
        // The order-status event carries the order id, which the status screen is opened with.
        val status = showFragment(OrderStatusFragment.newInstance(ScreenType.OLD_DETAIL, orders.single()))
        idleUntil { names(status).isNotEmpty() }
        assertEquals(listOf("Order ${orders.single()} waits for payment"), names(status))

        // payOrder reports true when the server marked the order paid; a new status fragment is
        // then shown for the same order.
        assertTrue(backend.server.payOrder(orders.single()))
        val paid = showFragment(OrderStatusFragment.newInstance(ScreenType.OLD_DETAIL, orders.single()))
        // Two texts once paid: the status and the Continue button.
        idleUntil { names(paid).size == 2 }
        val returned = mutableListOf<ScreenType>()
        mainRxBus.continueFromCompletedOrderEvent.subscribe { returned += it }
        paid.requireView().text("Continue").performClick()
        idleUntil { returned.isNotEmpty() }
        // Continue must post back the ScreenType the status fragment was created with.
        assertEquals(ScreenType.OLD_DETAIL, returned.single())
    }
}
