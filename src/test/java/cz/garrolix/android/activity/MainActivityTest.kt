/*
 * Robolectric tests of the main activity as the app itself starts it. Each test goes through entry
 * and pairing-code log-in against TestBackend's stub server. It then drives the activity through
 * the toolbar, the right-sheet menu, the drawers and MainRxBus events, and checks which screen
 * MainActivityScreenManager has on top. start() makes the shadow network cellular with internet,
 * so playback first shows the mobile-data warning unless a test turns warnings off. idleUntil
 * polls while the looper clock moves, because the server answers on background threads.
 */
package cz.garrolix.android.activity

import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import cz.garrolix.android.ACCOUNT_TYPE
import cz.garrolix.android.R
import cz.garrolix.android.TestBackend
import cz.garrolix.android.chromecast.StandInCastSessions
import cz.garrolix.android.chromecast.StandInRemoteMediaClient
import cz.garrolix.android.common.media.TestPlayer
import cz.garrolix.android.common.media.model.LivePlayback
import cz.garrolix.android.common.media.model.TsPlayback
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.entities.context.PlayContext
import cz.garrolix.android.entities.playable.LivePlayable
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.entities.pvr.PvrItem
import cz.garrolix.android.entities.vod.VodCategory
import cz.garrolix.android.fragment.MobileDataDialogFragment
import cz.garrolix.android.idleUntil
import cz.garrolix.android.mobile.core.event.DetailEvent
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.mobile.core.event.VodCategoryClickedEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.resetComposeMainDispatcher
import cz.garrolix.android.row
import cz.garrolix.android.screenmanager.MainActivityScreenManager
import cz.garrolix.android.screenmanager.screens.VoucherScreen
import cz.garrolix.android.screens.left_drawer.LeftDrawerFragment
import cz.garrolix.android.screens.menu.adapter.MenuItem
import cz.garrolix.android.screens.menu.adapter.MenuItemsAdapter
import cz.garrolix.android.screens.search.SearchViewModel
import cz.garrolix.android.text
import cz.garrolix.android.texts
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import eu.okatrych.rightsheet.RightSheetBehavior
import java.net.URL
import java.time.Duration
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/**
 * The main shell as the app starts it (the real application and graph, entry and log-in by a
 * pairing code confirmed on the stub server), a job a test.
 */
@Config(qualifiers = "w400dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * There is no HiltAndroidRule here. TestBackend alone starts the server and sets the base URL
     * before each test, and the activities use the app's own graph.
     */
    @get:Rule
    val backend = TestBackend()

    private lateinit var activity: MainActivity
    /**
     * Both getters read through activity, so they work only after start() has set it.
     */
    private val screens: MainActivityScreenManager get() = activity.screenManager
    private val mainRxBus: MainRxBus get() = activity.mainRxBus

    @Before
    fun setUp() {
        // This must run before anything in the test composes.
        resetComposeMainDispatcher()
        // Frames run as the test's clock moves on: the loading indicators animate for ever.
        ShadowChoreographer.setPaused(true)
    }

    /**
     * Holds the controller of the most recent launch, which tests use to replay lifecycle steps on
     * the main activity.
     */
    private lateinit var launched: ActivityController<Activity>

    /**
     * Builds the class named by the Intent, with that Intent, runs it through setup to resumed,
     * and records its controller.
     */
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().also { launched = it }.get()

    /** The activity the app starts next (the host's part). */
    private fun next(): Intent {
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        var intent: Intent? = null
        // Pops the next recorded start, so successive calls return successive activities.
        idleUntil { app.nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /** Entry, log-in with the code confirmed on the server, then the main activity it opens. */
    private fun start(extras: Intent = Intent()): MainActivity {
        // Robolectric's mobile network lacks the internet capability a connected one has.
        val connectivity = ApplicationProvider.getApplicationContext<Application>().getSystemService(ConnectivityManager::class.java)!!
        // The capabilities are attached to the current active network, so NetInfo.isConnected and
        // isOnMobileData both read true.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        // extras go on the entry Intent. aPairCodeDeepLinkOpensAddDevice relies on its PAIR_CODE
        // reaching the main screen.
        launch(Intent(ApplicationProvider.getApplicationContext(), EntryActivity::class.java).putExtras(extras))
        val code = launch(next()).requireViewById<TextView>(R.id.loginPairingCode)
        idleUntil { code.text.isNotEmpty() }
        // The shown code contains spaces, which the server does not take.
        assertTrue(backend.server.confirmPairing(code.text.toString().replace(" ", "")))
        activity = launch(next()) as MainActivity
        // Waits for both a top screen and a laid-out drawer layout before the drawer below is
        // closed.
        idleUntil { screens.topScreen != null && activity.binding.drawerLayout.isLaidOut }
        // The first start opens the left drawer; Robolectric draws no frames, so an animated close
        // would never settle.
        activity.binding.drawerLayout.closeDrawer(GravityCompat.START, false)
        return activity
    }

    private val menuList get() = activity.binding.rightSheetOptions.rightSheetMenuList
    /**
     * The rows as the menu adapter currently lists them, including rows whose id is View.NO_ID.
     */
    private fun menu(): List<MenuItem> = (menuList.adapter as MenuItemsAdapter).currentList

    /** Opens the right menu from the toolbar and clicks the row of the entry. */
    private fun clickMenu(id: Int) {
        // Each round measures and lays out the list by hand at a tall 20000-pixel height so the
        // wanted row gets bound. While the row is missing, indexOfFirst gives -1 and
        // findViewHolderForAdapterPosition returns null, so the loop keeps waiting.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_menu))
        var row: View? = null
        idleUntil {
            menuList.measure(0, 0); menuList.layout(0, 0, 1080, 20000)
            row = menuList.findViewHolderForAdapterPosition(menu().indexOfFirst { it.id == id })?.itemView
            row != null
        }
        row!!.performClick()
    }

    /**
     * The top screen's fragment view. It fails when no screen is on top.
     */
    private val fragmentView: View get() = screens.topScreen!!.retrieveFragmentInstance().requireView()

    @Test
    fun startsOnTheHomeScreenAndTogglesTheEpgFromTheToolbar() {
        start()
        assertTrue(screens.isScreenOnTop(ScreenType.HOME))
        // The first start's drawer, closed, leaves the drawer button, light toolbar texts and no scrim.
        val toolbar = activity.binding.mainToolbar
        assertEquals(R.drawable.ic_menu_grey600_24dp, shadowOf(toolbar.navigationIcon).createdFromResId)
        // Luminance above 0.5 means a light colour, e.g. white gives 1.0 and black 0.
        assertTrue(Color.luminance(toolbar.text("TV guide").currentTextColor) > 0.5f)
        activity.binding.drawerLayout.closeDrawers()
        // closeDrawers animates, so the test steps the drawer's scroller ten times with 100 ms of
        // looper time each, one second in all, before checking the scrim.
        repeat(10) { activity.binding.drawerLayout.computeScroll(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertEquals(View.GONE, activity.binding.scrim.visibility)
        // action_epg toggles, so three presses go to the EPG, back home, then to the EPG again.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_epg))
        assertTrue(screens.isScreenOnTop(ScreenType.EPG))
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_epg))
        assertTrue(screens.isScreenOnTop(ScreenType.HOME))
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_epg))
        assertTrue(screens.isScreenOnTop(ScreenType.EPG))
    }

    @Test
    fun theMenusLogOutRemovesTheAccountAndReturnsToTheEntryScreen() {
        start()
        // The start's loads are over (one answering "not logged" after the pairing is gone logs out again).
        var last = emptyList<String>()
        var quiet = 0
        // quiet counts successive polls with an unchanged request log. Five unchanged polls, at
        // least half a second of looper time, count as settled.
        idleUntil { backend.server.requests().let { quiet = if (it == last) quiet + 1 else 0; last = it }; quiet >= 5 }
        // A pairing the server could not delete keeps the user in and says why.
        backend.server.setDown(true)
        // With the server down the pairing cannot be deleted, so a toast appears and no activity
        // starts.
        clickMenu(R.id.action_logout)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(null, shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity)
        backend.server.setDown(false)
        clickMenu(R.id.action_logout)
        val entry = next()
        assertEquals(EntryActivity::class.java.name, entry.component!!.className)
        // No account of the app's type remains after the log-out.
        assertEquals(0, AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE).size)
        launch(entry)
        // Entry without an account routes to log-in again.
        assertEquals(LoginActivity::class.java.name, next().component!!.className)
    }

    @Test
    fun theOfflineOverlayFollowsTheNetwork() {
        start()
        val overlay = activity.binding.viewOverlayConnectionLoading.disconnectedOverlayRoot
        // Posting on the bus directly acts as NetInfo's callback would.
        mainRxBus.networkChangeEvent.post(false)
        idleUntil { overlay.visibility == View.VISIBLE }
        mainRxBus.networkChangeEvent.post(true)
        idleUntil { overlay.visibility == View.GONE }
    }

    @Test
    fun aPairCodeDeepLinkOpensAddDevice() {
        // A PAIR_CODE extra on the entry Intent ends with the add-device screen on top.
        start(Intent().putExtra("PAIR_CODE", "123456"))
        idleUntil { screens.isScreenOnTop(ScreenType.ADD_DEVICE) }
    }

    @Test
    fun aDetailRequestOpensTheContentDetailAndAPlaybackRequestTheVideoAfterTheMobileDataWarning() {
        start()
        // A DetailEvent for the series opens the detail screen.
        mainRxBus.openDetailEvent.post(DetailEvent("series:ct1:1", PlayCollectorData.SourcePlayCollectorData(SourcePlay.HOME_SCREEN, "series:ct1:1")))
        idleUntil { screens.isScreenOnTop(ScreenType.DETAIL) }
        val playable = activity.playableFactory.createLivePlayable(Channel("ct1", name = "Channel One"))
        mainRxBus.requestPlaybackEvent.post(RequestPlaybackEvent(playable, PlayContext.BROADCAST_EVENT,
            PlayCollectorData.SourcePlayCollectorData(SourcePlay.HOME_SCREEN, "ct1")))
        // Robolectric's network is mobile data: the playback waits for the warning's OK.
        var warning: MobileDataDialogFragment? = null
        // The dialog fragment is looked up by its tag until it has been added.
        idleUntil { (activity.supportFragmentManager.findFragmentByTag(MobileDataDialogFragment.TAG) as MobileDataDialogFragment?)?.also { warning = it } != null }
        // The detail stays on top while the warning waits.
        assertTrue(screens.isScreenOnTop(ScreenType.DETAIL))
        (warning!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button lets the playback go on to the video screen.
        idleUntil { screens.isScreenOnTop(ScreenType.VIDEO) }
    }

    @Test
    fun aPlaybacksRightDrawerListsItsChannelsProgrammesAndItsControlsToggleFullscreen() {
        start()
        // With warnings off, the playback starts without the dialog.
        activity.preferences.isMobileDataWarnings = false
        // The channel's stream is served by the stub server under its base URL.
        val playable = activity.playableFactory.createLivePlayable(Channel("news24", name = "News 24", url = backend.server.baseUrl() + "stream/news24.m3u8"))
        mainRxBus.requestPlaybackEvent.post(RequestPlaybackEvent(playable, PlayContext.BROADCAST_EVENT,
            PlayCollectorData.SourcePlayCollectorData(SourcePlay.CHANNEL_LIST, "news24"), forceFullscreen = true))
        // The request asks for fullscreen: no toolbar, both drawers locked; the toggle leaves it.
        val drawers = activity.binding.drawerLayout
        // forceFullscreen hides the toolbar and locks the right drawer closed.
        idleUntil { screens.isScreenOnTop(ScreenType.VIDEO) && activity.binding.mainToolbar.visibility == View.GONE }
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawers.getDrawerLockMode(GravityCompat.END))
        // The video fragment's fullscreen button leaves fullscreen, which shows the toolbar and
        // unlocks the right drawer.
        fragmentView.requireViewById<View>(R.id.video_fullscreen).performClick()
        idleUntil { activity.binding.mainToolbar.isShown && drawers.getDrawerLockMode(GravityCompat.END) == DrawerLayout.LOCK_MODE_UNLOCKED }
        // The right drawer lists the day's programmes of News 24; a tap opens the programme's detail.
        val list = activity.binding.rightDrawerProgramsWrapper.getChildAt(0) as RecyclerView
        // The list is laid out by hand, as in clickMenu.
        idleUntil {
            list.measure(0, 0); list.layout(0, 0, 1080, 20000)
            list.childCount > 0
        }
        // Any of the three programme titles is accepted as the first row.
        assertTrue(list.getChildAt(0).findViewById<TextView>(R.id.title)!!.text in listOf("News Hour", "Business Report", "Weather"))
        list.getChildAt(0).performClick()
        // A programme tapped in the right drawer opens the OLD_DETAIL screen type.
        idleUntil { screens.isScreenOnTop(ScreenType.OLD_DETAIL) }
    }

    @Test
    fun anotherProfileTappedInTheMenusProfilesBecomesTheActiveOne() {
        start()
        clickMenu(R.id.action_profiles)
        // runCatching turns the exception thrown by text(), which uses first, into a failure while
        // the profiles are still loading.
        idleUntil { screens.isScreenOnTop(ScreenType.PROFILES) && runCatching { fragmentView.text("Guest") }.isSuccess }
        fragmentView.text("Guest").performClick()
        // The active profile is shown with a check mark before its name.
        idleUntil { runCatching { fragmentView.text("✓ Guest") }.isSuccess }
        assertEquals("Guest", ViewModelProvider(activity)[MainActivityViewModel::class.java].getActiveProfileOrNull()?.name)
        // The playlist (the profile's channel order) is fetched again under it.
        idleUntil { backend.server.requests().indexOfLast { "api/playlist" in it } > backend.server.requests().indexOfFirst { "switch-profile" in it } }
    }

    @Test
    fun aChildLockedMenuAsksForThePinRightAfterTheFirstLogIn() {
        // The operator's site has locked the profile before the app's first log-in.
        backend.server.setChildLock(true)
        start()
        val menu = RightSheetBehavior.from(activity.binding.rightSheetOptions.rightSheetMenuRoot)
        // Opening the menu of a child-locked profile shows the PIN check instead of the sheet.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_menu))
        idleUntil { screens.isScreenOnTop(ScreenType.PIN_CHECK) }
        val pin = fragmentView.findViewById<TextView>(R.id.fakePinInput)!!
        // 9999 is refused. The error shows, the PIN check stays on top and the menu stays hidden.
        pin.text = "9999"
        idleUntil { fragmentView.findViewById<View>(R.id.error)!!.visibility == View.VISIBLE }
        assertTrue(screens.isScreenOnTop(ScreenType.PIN_CHECK))
        assertEquals(RightSheetBehavior.STATE_HIDDEN, menu.state)
        // 1234 is accepted and the menu expands.
        pin.text = "1234"
        idleUntil { menu.state == RightSheetBehavior.STATE_EXPANDED }
    }

    @Test
    fun theMenuShowsItsItemsByUserInfoAndDebugMode() {
        // With marketing messages off on the server, their row is missing from the menu.
        backend.server.setMarketingMessagesEnabled(false)
        start()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_menu))
        assertEquals(View.VISIBLE, activity.binding.rightSheetOptions.rightSheetMenuRoot.visibility)
        // No playback to share, vouchers off, no messages, no debug.
        val items = listOf(R.id.action_profiles, R.id.action_about, View.NO_ID, R.id.action_add_device, R.id.action_preferences, View.NO_ID, R.id.action_logout)
        // The ids must match in order. The two View.NO_ID entries sit between groups of rows.
        idleUntil { menu().map { it.id } == items }
        activity.preferences.isDebugModeEnabled = true
        // The debug flag takes effect only once refreshMenuItems rebuilds the list, which adds a
        // NO_ID row and the debug entry at the end.
        activity.menuSheetManager.refreshMenuItems()
        idleUntil { menu().map { it.id } == items + View.NO_ID + R.id.action_debug }
        clickMenu(R.id.action_add_device)
        idleUntil { screens.isScreenOnTop(ScreenType.ADD_DEVICE) }
    }

    @Test
    fun aSettingChangedFromTheMenu() {
        start()
        clickMenu(R.id.action_preferences)
        idleUntil { screens.isScreenOnTop(ScreenType.SETTINGS) }
        // The setting is read before the click so the flip can be checked.
        val grid = activity.preferences.prefGrid
        // The row is found by its translated title, so the test follows whatever text the
        // translations give.
        fragmentView.row(activity.stringProvider.translate(Translation.SHOW_CHANNELS_IN_GRID))
            .findViewById<CompoundButton>(R.id.option)!!.performClick()
        assertEquals(!grid, activity.preferences.prefGrid)
    }

    @Test
    fun theMenuBadgeCountsUnreadMessagesAndOpensThem() {
        // One unread message on the server before start gives a badge of "1".
        backend.server.addMessage("Sport weekend", "Two matches live on Saturday", false, null)
        start()
        // singleOrNull gives null when the messages row is absent, and the badge then reads as
        // null too.
        fun badge() = (menu().singleOrNull { it.id == R.id.action_marketing_messages } as MenuItem.Item?)?.badge
        idleUntil { badge() == "1" }
        clickMenu(R.id.action_marketing_messages)
        idleUntil { screens.isScreenOnTop(ScreenType.MARKETING_MESSAGES) }
        idleUntil { runCatching { fragmentView.text("Sport weekend") }.isSuccess }
        (fragmentView.text("Sport weekend").parent as View).performClick()
        // Opening the message marks it read, and the badge disappears.
        idleUntil { badge() == null }
        // The detail's close button leads back to the list, the list's out.
        fun close() = fragmentView.findViewById<Toolbar>(R.id.toolbar)!!.run { (0 until childCount).map(::getChildAt).first { it is ImageButton } }.performClick()
        // close() clicks the toolbar's first ImageButton child.
        close()
        idleUntil { fragmentView.findViewById<Toolbar>(R.id.toolbar)!!.title == "Notifications" }
        close()
        idleUntil { screens.isScreenOnTop(ScreenType.HOME) }
    }

    @Test
    fun searchOpensAResultsDetailAndBackReturnsToIt() {
        start()
        // openSearchEvent opens the search screen.
        mainRxBus.openSearchEvent.post()
        idleUntil { screens.isScreenOnTop(ScreenType.SEARCH) }
        fragmentView.findViewById<EditText>(R.id.search_query)!!.setText("night")
        // The result text joins the title and the duration with two spaces, as the list shows it.
        idleUntil { runCatching { fragmentView.text("Midnight Stories  45 min") }.isSuccess }
        // A result's detail, as a tapped result opens it (of a content the stub details).
        ViewModelProvider(screens.topScreen!!.retrieveFragmentInstance())[SearchViewModel::class.java].openDetail(Content(id = "series:ct1:1"))
        idleUntil { screens.isScreenOnTop(ScreenType.DETAIL) }
        // Back from the detail returns to search.
        activity.onBackPressed()
        // The detail's back action has run: the search it returns to keeps its results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(screens.isScreenOnTop(ScreenType.SEARCH))
        // text() throws if the result is gone, so this line is the check.
        fragmentView.text("Midnight Stories  45 min")
    }

    @Test
    fun aVodCategoryInTheLeftDrawerOpensItsEntries() {
        start()
        val drawer = screens.leftDrawerFragment
        // With animation off, the drawer opens at once.
        activity.binding.drawerLayout.openDrawer(GravityCompat.START, false)
        // showTab switches the drawer to the VOD category list.
        drawer.showTab(LeftDrawerFragment.Tab.VOD)
        val list = drawer.requireView().findViewById<RecyclerView>(R.id.vodCategoryList)!!
        var row: View? = null
        idleUntil {
            list.measure(0, 0); list.layout(0, 0, 1080, 20000)
            // Each row of the category list is a TextView, and the Films row is picked by its
            // text.
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { (it as TextView).text == "Films" }
            row != null
        }
        row!!.performClick()
        idleUntil { screens.isScreenOnTop(ScreenType.VOD_ENTRIES) }
        // The drawer closed, the toolbar keeps the entries' title and back button.
        activity.binding.drawerLayout.closeDrawer(GravityCompat.START, false)
        idleUntil { activity.binding.mainToolbar.title == "Films" }
        // The navigation icon's resource is back_arrow rather than the menu icon seen on the home
        // screen.
        assertEquals(R.drawable.back_arrow, shadowOf(activity.binding.mainToolbar.navigationIcon).createdFromResId)
    }

    @Test
    fun aFilmBoughtFromItsDetailReturnsToTheDetailWhichThenPlaysIt() {
        start()
        activity.preferences.isMobileDataWarnings = false
        // tap waits for the screen and the text together, then clicks the text. If the text never
        // shows, idleUntil times out.
        fun tap(screen: ScreenType, text: String) {
            idleUntil { screens.isScreenOnTop(screen) && runCatching { fragmentView.text(text) }.isSuccess }
            fragmentView.text(text).performClick()
        }
        // Posts category 1, Films, as the left drawer would.
        mainRxBus.vodCategoryClickedEvent.post(VodCategoryClickedEvent(VodCategory("1", "Films"), VodCategoryClickedEvent.Source.LEFT_DRAWER))
        tap(ScreenType.VOD_ENTRIES, "Night Train")
        tap(ScreenType.OLD_DETAIL, activity.stringProvider.translate(Translation.PURCHASE))
        tap(ScreenType.VOD_SHOPPING_ITEMS, "Cinema package (199 CZK)")
        tap(ScreenType.VOD_SHOPPING_ITEM, "Order for 199 CZK")
        var order: Long? = null
        // The order number is the first run of digits in any shown text, e.g. a text "Order 42"
        // gives 42.
        idleUntil { screens.isScreenOnTop(ScreenType.ORDER_STATUS) && fragmentView.texts().firstNotNullOfOrNull { Regex("\\d+").find(it.text)?.value?.toLong() }.also { order = it } != null }
        // Paid at the operator's shop; back in the app the order status offers to go on.
        assertTrue(backend.server.payOrder(order!!))
        // The pause and resume are needed before the order status offers Continue for the paid
        // order.
        launched.pause().resume()
        tap(ScreenType.ORDER_STATUS, "Continue")
        tap(ScreenType.OLD_DETAIL, "Play")
        idleUntil { screens.isScreenOnTop(ScreenType.VIDEO) }
    }

    @Test
    fun theVoucherOfATypedCodeShowsAndBackLeavesItStepByStep() {
        start()
        // VoucherScreen is pushed directly onto the screen manager.
        screens.addScreen(VoucherScreen())
        idleUntil { screens.topScreen!!.retrieveFragmentInstance().view != null }
        val view = fragmentView
        // The single Button is clicked once before and once after the code is typed.
        view.texts().filterIsInstance<Button>().single().performClick()
        view.findViewById<EditText>(R.id.voucher_code)!!.setText("freemonth")
        view.texts().filterIsInstance<Button>().single().performClick()
        // The expected text starts with the code and the package name and ends on a numeric day.
        // month. year line.
        idleUntil { view.texts().any { it.text.startsWith("freemonth\nCinema package") && it.text.contains(Regex("\n\\d+\\. \\d+\\. \\d{4}$")) } }
        // Two backs stay on the voucher screen; the third returns home.
        repeat(2) {
            activity.onBackPressed()
            assertTrue(screens.isScreenOnTop(ScreenType.VOUCHER))
        }
        activity.onBackPressed()
        assertTrue(screens.isScreenOnTop(ScreenType.HOME))
    }

    @Test
    fun aResumeLeavesTheLocalPlaybackAndARunningCastAsTheyWere() {
        start()
        val local = TestPlayer()
        // TestPlayer becomes the controller's player before a live playback of ct1 starts.
        activity.mediaController.setPlayer(local)
        activity.mediaController.play(LivePlayback(LivePlayable(Channel("ct1", name = "Channel One")), "http://s/ct1.m3u8"))
        // A full stop and restart cycle leaves the local player playing.
        launched.pause().stop().restart().start().resume()
        assertTrue(local.isPlaying())

        val handler = activity.chromecastHandler
        (handler.castContext as StandInCastSessions).start(StandInRemoteMediaClient())
        // With a cast session started, the same cycle leaves the app casting.
        launched.pause().stop().restart().start().resume()
        assertTrue(handler.isCasting())
    }

    @Test
    fun aCastSessionsLiveOrPastProgrammePlaysThroughTheApp() {
        start()
        activity.preferences.isMobileDataWarnings = false
        val sessions = activity.chromecastHandler.castContext as StandInCastSessions
        // Minutes since the epoch at the start of yesterday in the Europe/Prague zone. The id
        // ct1:<minutes> names a past programme of ct1.
        val yesterday = DateTime.now(DateTimeZone.forID("Europe/Prague")).withTimeAtStartOfDay().minusDays(1).millis / 60000
        // Custom data with type 0 and a channel id should give a LivePlayback. Type 1 with
        // channel:minutes should give a TsPlayback.
        listOf(0 to "ct1", 1 to "ct1:$yesterday").forEach { (type, id) ->
            val client = StandInRemoteMediaClient()
            client.load(MediaInfo.Builder("http://cast/$id").setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setCustomData(JSONObject().put("type", type).put("id", id)).build(), MediaLoadOptions.Builder().build())
            // Starting a session whose client has loaded media makes the app play that media
            // through its own controller.
            sessions.start(client)
            idleUntil { activity.mediaController.playback?.let { if (type == 0) it is LivePlayback else it is TsPlayback } == true }
            assertTrue(activity.chromecastHandler.isCasting())
            sessions.end()
            // Backs out of the video screen so the next round starts from the screen underneath.
            while (screens.isScreenOnTop(ScreenType.VIDEO)) activity.onBackPressed()
        }
    }

    @Test
    fun thePermissionSheetAsksForNotificationsAndClosesOnceGranted() {
        val notifications = shadowOf(ApplicationProvider.getApplicationContext<Application>().getSystemService(NotificationManager::class.java))
        // Turning notifications off before start makes the permission sheet appear.
        notifications.setNotificationsEnabled(false)
        start()
        val sheet = activity.binding.bottomSheetPermission.bottomSheetPermissionRoot
        idleUntil { sheet.visibility == View.VISIBLE }
        // The sheet's notification row.
        mainRxBus.turnOnPermissionBottomSheetEvent.post()
        // The activity's shadow records the permission request.
        idleUntil { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        notifications.setNotificationsEnabled(true)
        shadowOf(activity).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Robolectric does not call back with the result itself, so the test delivers the granted
        // result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idleUntil { sheet.visibility == View.GONE && activity.binding.scrim.visibility == View.GONE }
    }

    @Test
    fun thePermissionSheetsCloseButtonHidesIt() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>().getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        start()
        val sheet = activity.binding.bottomSheetPermission.bottomSheetPermissionRoot
        idleUntil { sheet.visibility == View.VISIBLE }
        // Finds the Compose roots under a view by walking the view hierarchy.
        fun View.composeRoots(): List<ViewRootForTest> =
            if (this is ViewRootForTest) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).composeRoots() } }.orEmpty()
        // Searches the semantics tree depth-first for a node whose Text includes the given string.
        fun SemanticsNode.find(text: String): SemanticsNode? =
            if (config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }) this else children.firstNotNullOfOrNull { it.find(text) }
        var close = sheet.composeRoots().single().semanticsOwner.rootSemanticsNode.find("Close")!!
        // The text node may have no click action, so its ancestors are climbed until one has it.
        while (close.config.getOrNull(SemanticsActions.OnClick) == null) close = close.parent!!
        // Invoking the click action acts as a tap on Close.
        close.config[SemanticsActions.OnClick].action!!.invoke()
        idleUntil { sheet.visibility == View.GONE }
    }

    @Test
    fun aRecordingsMoreSheetShowsOverTheDrawerAndActsOnItsOwnRow() {
        start()
        // A film and a series recorded on the server, e.g. from another device of the user.
        val session = backend.server.requests().last { "session=" in it }.substringAfter("session=").substringBefore("&")
        // Minutes since the epoch at the start of yesterday, in the same form as the event ids of
        // the cast test.
        val midnight = DateTime.now(DateTimeZone.forID("Europe/Prague")).withTimeAtStartOfDay().minusDays(1).millis / 60000
        listOf("record-event?eventId=ct1:$midnight", "create-rule-mdb?channel=ct1&mdbTitleId=1011").forEach {
            // Plain URL reads call the stub's API without going through the app.
            URL("${backend.server.baseUrl()}api/$it&session=$session").readText()
        }
        val drawer = screens.leftDrawerFragment
        activity.binding.drawerLayout.openDrawer(GravityCompat.START, false)
        drawer.showTab(LeftDrawerFragment.Tab.RECORDINGS)
        fun rows() = drawer.requireView().findViewById<RecyclerView>(R.id.list)?.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }.orEmpty()
        val sheet = activity.binding.bottomSheetOptions
        val remove = activity.stringProvider.translate(Translation.REMOVE_RECORDED)
        val cancel = activity.stringProvider.translate(Translation.CANCEL)
        fun shown() = BottomSheetBehavior.from(sheet.root).state != BottomSheetBehavior.STATE_HIDDEN
        // Two rows are expected, one from record-event and one from create-rule-mdb.
        idleUntil { rows().size == 2 }
        // The film's row is told apart by its PvrItem.OfMovie tag.
        rows().first { it.tag is PvrItem.OfMovie }.findViewById<View>(R.id.more_info)!!.performClick()
        idleUntil { shown() && sheet.root.texts().size == 3 }
        // Drawn over the open drawer, not in the content under it.
        assertFalse(generateSequence<View>(sheet.root) { it.parent as? View }.contains(activity.binding.drawerLayout))
        // A row's action closes the sheet, as do its Cancel row and a tap on the overlay beside it.
        sheet.root.text(remove).performClick()
        // Removing leaves one row and hides both the sheet and the overlay.
        idleUntil { rows().size == 1 && !shown() && !activity.binding.viewOverlay.isShown }
        // Cancel and a tap on the overlay each close the sheet, which is reopened before each of
        // them.
        for (close in listOf({ sheet.root.text(cancel).performClick() }, { activity.binding.viewOverlay.performClick() })) {
            rows().single().findViewById<View>(R.id.more_info)!!.performClick()
            // The remaining row's sheet shows only Remove and Cancel.
            idleUntil { shown() && sheet.root.texts().map { it.text } == listOf(remove, cancel) }
            close()
            idleUntil { !shown() && !activity.binding.viewOverlay.isShown }
        }
        rows().single().findViewById<View>(R.id.more_info)!!.performClick()
        idleUntil { shown() }
        sheet.root.text(remove).performClick()
        // The last removal leaves the server with no recorded event ids.
        idleUntil { backend.server.recordedEventIds().isEmpty() }
    }
}
