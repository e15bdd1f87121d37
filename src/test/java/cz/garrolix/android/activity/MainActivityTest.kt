package cz.garrolix.android.activity

import android.accounts.AccountManager
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import cz.garrolix.android.ACCOUNT_TYPE
import cz.garrolix.android.R
import cz.garrolix.android.TestBackend
import cz.garrolix.android.entities.context.PlayContext
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.idleUntil
import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.mobile.core.event.DetailEvent
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import cz.garrolix.android.resetComposeMainDispatcher
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screenmanager.MainActivityScreenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowChoreographer

/**
 * The main shell as the app starts it (the real application and graph, entry and log-in by a
 * pairing code confirmed on the stub server), a job a test.
 */
@Config(qualifiers = "w400dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val backend = TestBackend()

    private lateinit var activity: MainActivity
    private val screens: MainActivityScreenManager get() = activity.screenManager
    private val mainRxBus: MainRxBus get() = activity.mainRxBus

    @Before
    fun setUp() {
        resetComposeMainDispatcher()
        // Frames run as the test's clock moves on: the loading indicators animate for ever.
        ShadowChoreographer.setPaused(true)
    }

    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** The activity the app starts next (the host's part). */
    private fun next(): Intent {
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        var intent: Intent? = null
        idleUntil { app.nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /** Entry, log-in with the code confirmed on the server, then the main activity it opens. */
    private fun start(extras: Intent = Intent()): MainActivity {
        launch(Intent(ApplicationProvider.getApplicationContext(), EntryActivity::class.java).putExtras(extras))
        val code = launch(next()).requireViewById<TextView>(R.id.loginPairingCode)
        idleUntil { code.text.isNotEmpty() }
        assertTrue(backend.server.confirmPairing(code.text.toString().replace(" ", "")))
        activity = launch(next()) as MainActivity
        idleUntil { screens.topScreen != null }
        return activity
    }

    @Test
    fun startsOnTheHomeScreenAndTogglesTheEpgFromTheToolbar() {
        start()
        assertTrue(screens.isScreenOnTop(ScreenType.HOME))
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_epg))
        assertTrue(screens.isScreenOnTop(ScreenType.EPG))
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_epg))
        assertTrue(screens.isScreenOnTop(ScreenType.HOME))
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_epg))
        assertTrue(screens.isScreenOnTop(ScreenType.EPG))
    }

    @Test
    fun logOutRemovesTheAccountAndReturnsToTheEntryScreen() {
        start()
        mainRxBus.userLogoutEvent.post()
        assertEquals(EntryActivity::class.java.name, next().component!!.className)
        assertEquals(0, AccountManager.get(activity).getAccountsByType(ACCOUNT_TYPE).size)
    }

    @Test
    fun theOfflineOverlayFollowsTheNetwork() {
        start()
        val overlay = activity.binding.viewOverlayConnectionLoading.disconnectedOverlayRoot
        mainRxBus.networkChangeEvent.post(false)
        idleUntil { overlay.visibility == View.VISIBLE }
        mainRxBus.networkChangeEvent.post(true)
        idleUntil { overlay.visibility == View.GONE }
    }

    @Test
    fun aPairCodeDeepLinkOpensAddDevice() {
        start(Intent().putExtra("PAIR_CODE", "123456"))
        idleUntil { screens.isScreenOnTop(ScreenType.ADD_DEVICE) }
    }

    @Test
    fun aDetailRequestOpensTheContentDetailAndAPlaybackRequestTheVideo() {
        start()
        mainRxBus.openDetailEvent.post(DetailEvent("ct1:1", PlayCollectorData.SourcePlayCollectorData(SourcePlay.HOME_SCREEN, "ct1:1")))
        idleUntil { screens.isScreenOnTop(ScreenType.DETAIL) }
        activity.preferences.isMobileDataWarnings = false
        val playable = activity.playableFactory.createLivePlayable(Channel("ct1", name = "Channel One"))
        mainRxBus.requestPlaybackEvent.post(RequestPlaybackEvent(playable, PlayContext.BROADCAST_EVENT,
            PlayCollectorData.SourcePlayCollectorData(SourcePlay.HOME_SCREEN, "ct1")))
        idleUntil { screens.isScreenOnTop(ScreenType.VIDEO) }
    }

    @Test
    fun aChildLockedMenuAsksForThePin() {
        start()
        mainRxBus.showPinDialogEvent.post(PinArgs.ChildLock(R.id.action_menu))
        idleUntil { screens.isScreenOnTop(ScreenType.PIN_CHECK) }
    }
}
