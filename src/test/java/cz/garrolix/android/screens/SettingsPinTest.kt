/*
 * Drives SettingsViewModel and DebugOptionsViewModel in a HiltTestActivity. @BindValue replaces
 * RestartWrapper in the Hilt graph with a fake that records each restart request in restarts
 * instead of restarting. setUp pairs the device and stores the server's app config in
 * AppUpdateCheckUtil before the activity is built. until is used to wait for options loaded
 * asynchronously. The tests cover a stream quality being stored and applied by a restart, a
 * language accepted by the server triggering a process-ending restart, a refused language causing
 * no restart, and a debug toggle.
 */
package cz.garrolix.android.screens

import android.os.Looper
import androidx.activity.viewModels
import androidx.test.core.app.ApplicationProvider
import cz.garrolix.android.HiltTestActivity
import cz.garrolix.android.BackendTest
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.mobile.core.util.RestartWrapper
import cz.garrolix.android.repository.MiscRepository
import cz.garrolix.android.repository.app_config.AppUpdateCheckUtil
import cz.garrolix.android.repository.preferences.PrefKey
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.screens.debug.DebugOptionsViewModel
import cz.garrolix.android.screens.settings.SettingsViewModel
import cz.garrolix.android.screens.settings.data.OptionWrapper
import dagger.hilt.android.testing.BindValue
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import java.time.Duration
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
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

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class SettingsPinTest : BackendTest() {
    /** Records the restarts asked for instead of ending the test JVM. */
    private val restarts = mutableListOf<Boolean>()

    /**
     * The fake's restart call records endProcess instead of restarting, so tests can assert how
     * many restarts were asked for and of which kind.
     */
    @BindValue
    val restartWrapper: RestartWrapper = object : RestartWrapper(ApplicationProvider.getApplicationContext()) {
        override fun restart(endProcess: Boolean) {
            restarts += endProcess
        }
    }

    @Inject lateinit var preferences: Preferences
    @Inject lateinit var miscRepository: MiscRepository
    @Inject lateinit var appUpdateCheckUtil: AppUpdateCheckUtil
    @Inject lateinit var stringProvider: StringProvider

    private lateinit var activity: HiltTestActivity

    @Before
    fun setUp() {
        hilt.inject()
        pairDevice()
        // The config is set before the activity, and so before any view model, is created.
        appUpdateCheckUtil.appConfig = runBlocking { miscRepository.getAppConfig().getOrThrow() }
        // The view models in the tests are lazy delegates scoped to this activity.
        activity = Robolectric.buildActivity(HiltTestActivity::class.java).setup().get()
    }

    /**
     * Each round checks the condition, advances the main looper by 250 ms of Robolectric time, and
     * sleeps 20 ms of real time so background threads can run; it fails with "timed out" after the
     * given real seconds.
     */
    private fun until(seconds: Long = 10, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(20)
        }
    }

    /**
     * Returns null while options are not loaded yet or when no multi option has the key's id.
     */
    private fun SettingsViewModel.multiOption(key: PrefKey): OptionWrapper.MultiOption? =
        options.value?.filterIsInstance<OptionWrapper.MultiOption>()?.firstOrNull { it.id == key.id }

    @Test
    fun qualityChosenIsStoredAndAppliedByRestart() {
        val vm: SettingsViewModel by activity.viewModels()
        vm.loadOptions()
        // The quality option is ready once all 3 choices are loaded, and it starts as "High".
        until { vm.multiOption(PrefKey.WIFI_STREAM_QUALITIES)?.options?.size == 3 }
        assertEquals("High", vm.multiOption(PrefKey.WIFI_STREAM_QUALITIES)!!.description)

        // Choosing "20" must trigger a restart, store "20" in preferences, and change the
        // description to "Medium".
        vm.onMultiOptionDialogConfirmed(PrefKey.WIFI_STREAM_QUALITIES.id, "20")
        until { restarts.isNotEmpty() }
        assertEquals("20", preferences.wifiStreamQuality)
        until { vm.multiOption(PrefKey.WIFI_STREAM_QUALITIES)?.description == "Medium" }
    }

    @Test
    fun languageIsSetOnServerThenRestarts() {
        val vm: SettingsViewModel by activity.viewModels()
        vm.loadOptions()
        // The language option starts at the translated DEFAULT text.
        until { vm.multiOption(PrefKey.APP_LANG_MOBILE)?.description == stringProvider.translate(Translation.DEFAULT) }
        vm.onMultiOptionDialogConfirmed(PrefKey.APP_LANG_MOBILE.id, "cs")
        // Exactly one restart, with endProcess set to true.
        until { restarts == listOf(true) }
        assertEquals("cs", preferences.appLang)
    }

    @Test
    fun languageTheServerRefusesDoesNotRestart() {
        val vm: SettingsViewModel by activity.viewModels()
        // "xx" is refused by the server, and options are never loaded here.
        vm.onMultiOptionDialogConfirmed(PrefKey.APP_LANG_MOBILE.id, "xx")
        // Idling the looper, sleeping in real time for background work, then idling again, only
        // shows that no restart was asked for within this window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(restarts.isEmpty())
    }

    @Test
    fun debugToggleIsStored() {
        val vm: DebugOptionsViewModel by activity.viewModels()
        // The preference is written synchronously, so it is checked without waiting.
        vm.refreshSingleOptions(PrefKey.DEBUG_LOGS.id, true)
        assertTrue(preferences.debugLogs)
        // The options list refreshes asynchronously, so the test waits for the checked option.
        until { vm.options.value?.any { it is OptionWrapper.SingleOption && it.id == PrefKey.DEBUG_LOGS.id && it.isChecked } == true }
    }
}
