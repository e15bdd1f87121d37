/*
 * Tests of the settings, about and debug screens. The RestartWrapper is replaced by one that only
 * records each call's endProcess flag in restarts. setUp pairs the device, stores the app config
 * and builds the activity. show() adds a fragment synchronously, and row() finds a settings row by
 * its title under the content view. The tests click rows, switches and buttons, then check
 * Preferences, dialogs, bus events and the recorded restarts.
 */
package cz.garrolix.android.screens.settings

import android.Manifest
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import cz.garrolix.android.BackendTest
import cz.garrolix.android.HiltTestActivity
import cz.garrolix.android.R
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.idleUntil
import cz.garrolix.android.row
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.RestartWrapper
import cz.garrolix.android.repository.MiscRepository
import cz.garrolix.android.repository.app_config.AppUpdateCheckUtil
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.screenmanager.screens.AboutScreenFactory
import cz.garrolix.android.screenmanager.screens.DebugScreenFactory
import cz.garrolix.android.screenmanager.screens.SettingsScreenFactory
import dagger.hilt.android.testing.BindValue
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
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
import org.robolectric.shadows.ShadowAlertDialog

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest : BackendTest() {
    /**
     * The endProcess flag of each restart call, in call order.
     */
    private val restarts = mutableListOf<Boolean>()

    @BindValue
    val restartWrapper: RestartWrapper = object : RestartWrapper(ApplicationProvider.getApplicationContext()) {
        override fun restart(endProcess: Boolean) {
            restarts += endProcess
        }
    }

    @Inject lateinit var preferences: Preferences
    @Inject lateinit var stringProvider: StringProvider
    @Inject lateinit var mainRxBus: MainRxBus
    @Inject lateinit var miscRepository: MiscRepository
    @Inject lateinit var appUpdateCheckUtil: AppUpdateCheckUtil
    @Inject lateinit var settingsScreenFactory: SettingsScreenFactory
    @Inject lateinit var aboutScreenFactory: AboutScreenFactory
    @Inject lateinit var debugScreenFactory: DebugScreenFactory

    private lateinit var activity: HiltTestActivity

    @Before
    fun setUp() {
        hilt.inject()
        pairDevice()
        // The app config is stored before any screen is built, as in the other backend tests.
        appUpdateCheckUtil.appConfig = runBlocking { miscRepository.getAppConfig().getOrThrow() }
        activity = Robolectric.buildActivity(HiltTestActivity::class.java).setup().get()
    }

    private fun show(fragment: Fragment) =
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

    /**
     * Looks under the content view, so it finds rows of whichever screen show() added.
     */
    private fun row(title: String) = activity.findViewById<View>(android.R.id.content)!!.row(title)

    @Test
    fun aSettingNeedingRestartAsksFirst() {
        show(settingsScreenFactory.create().retrieveFragmentInstance())
        val unavailable = preferences.showUnavailableChannels
        // The click on this row's switch does not change the setting yet.
        row(stringProvider.translate(Translation.SHOW_UNAVAILABLE_CHANNELS)).findViewById<CompoundButton>(R.id.option)!!.performClick()
        // The value holds until the restart dialog is confirmed.
        assertEquals(unavailable, preferences.showUnavailableChannels)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals(stringProvider.translate(Translation.RESTART_REQUIRED), org.robolectric.Shadows.shadowOf(dialog).title)
        // Confirming restarts once with endProcess true and only then flips the setting.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { restarts == listOf(true) }
        assertEquals(!unavailable, preferences.showUnavailableChannels)
    }

    @Test
    fun pushNotificationsChangeOnlyWhileNotificationsAreAllowed() {
        val settings = settingsScreenFactory.create().retrieveFragmentInstance()
        show(settings)
        // Its view made again, as on a return from a back stack.
        activity.supportFragmentManager.beginTransaction().detach(settings).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(settings).commitNow()
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        var sheets = 0
        // Counts each request to show the permission sheet.
        mainRxBus.showPermissionBottomSheetEvent.subscribe { sheets++ }
        fun toggle() = row(stringProvider.translate(Translation.NOTIFICATIONS)).findViewById<CompoundButton>(R.id.option)!!.performClick()

        // With notifications blocked, the toggle shows the permission sheet instead of turning
        // pushes off.
        notifications.setNotificationsEnabled(false)
        toggle()
        idleUntil { sheets == 1 }
        assertTrue(preferences.pushNotificationsEnabled)
        // The sheet's turn-on row asks the system.
        mainRxBus.turnOnPermissionBottomSheetEvent.post()
        idleUntil { shadowOf(activity).lastRequestedPermission != null }
        // The permission the system is asked for is POST_NOTIFICATIONS alone.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission?.requestedPermissions?.toList())

        // Once notifications are allowed, the same toggle turns pushes off.
        notifications.setNotificationsEnabled(true)
        toggle()
        idleUntil { !preferences.pushNotificationsEnabled }
    }

    @Test
    fun aboutShowsVersionAndUserAndTenTapsEnableDebugMode() {
        show(aboutScreenFactory.create().retrieveFragmentInstance())
        val version = activity.findViewById<TextView>(R.id.version)!!
        assertEquals("2.81.147 645 j-1737", version.text.toString())
        assertEquals("viewer", activity.findViewById<TextView>(R.id.userName)!!.text)
        // Nine taps leave debug mode off. The tenth turns it on and causes one restart with
        // endProcess false.
        repeat(9) { version.performClick() }
        assertFalse(preferences.isDebugModeEnabled)
        version.performClick()
        assertTrue(preferences.isDebugModeEnabled)
        assertEquals(listOf(false), restarts)
    }

    @Test
    fun debugButtonSetsTheRateDialogForTheNextStart() {
        show(debugScreenFactory.create().retrieveFragmentInstance())
        // The button sets the stored start count to 9.
        row("Show rate dialog on next app start").findViewById<View>(R.id.button)!!.performClick()
        assertEquals(9, preferences.startCount)
        // A rejected start count gives way to the stored one.
        fun startCount() = row("Start count").findViewById<EditText>(R.id.input)!!
        idleUntil { startCount().text.toString() == "9" }
        // Empty text confirmed with done is the rejected value, so the field must show 9 again.
        startCount().apply { setText("") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idleUntil { startCount().text.toString() == "9" }
    }
}
