package cz.garrolix.android.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.View
import cz.garrolix.android.BackendTest
import cz.garrolix.android.R
import cz.garrolix.android.idleUntil
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screenmanager.MainActivityScreenManager
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/**
 * The main shell with the real graph against the stub back end, a job a test.
 */
@HiltAndroidTest
@Config(application = HiltTestApplication::class, qualifiers = "w400dp-h800dp")
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : BackendTest() {
    @Inject lateinit var mainRxBus: MainRxBus

    private lateinit var activity: MainActivity
    private val screens: MainActivityScreenManager get() = activity.screenManager

    @Before
    fun setUp() {
        hilt.inject()
        resetComposeMainDispatcher()
        pairDevice()
    }

    private fun start(intent: Intent? = null): MainActivity {
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        activity = controller.setup().get()
        idleUntil { activity.binding.mainToolbar.menu.findItem(R.id.action_epg) != null }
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
        idleUntil { shadowOf(activity).nextStartedActivity?.component?.className == EntryActivity::class.java.name }
        assertEquals(0, accountManager.getAccountsByType("cz.garrolix.account").size)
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
}

/**
 * Compose binds its main-thread dispatcher to the Choreographer of the first test that composed,
 * while Robolectric gives each test a new one: each test gets a dispatcher on its own.
 */
fun resetComposeMainDispatcher() {
    val cls = Class.forName("androidx.compose.ui.platform.AndroidUiDispatcher")
    val constructor = cls.getDeclaredConstructor(Choreographer::class.java, Handler::class.java).apply { isAccessible = true }
    val dispatcher = constructor.newInstance(Choreographer.getInstance(), Handler(Looper.getMainLooper()))
    val main = (dispatcher as CoroutineContext) + (cls.getMethod("getFrameClock").invoke(dispatcher) as CoroutineContext)
    val field = cls.getDeclaredField("Main\$delegate")
    val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
    unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), lazyOf(main))
}
