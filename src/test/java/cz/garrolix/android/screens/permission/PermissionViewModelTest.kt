package cz.garrolix.android.screens.permission

import android.app.NotificationManager
import androidx.activity.viewModels
import cz.garrolix.android.BackendTest
import cz.garrolix.android.HiltTestActivity
import cz.garrolix.android.idleUntil
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager

/**
 * The permission sheet's rows: asking for a permission, and what counts as granted in each
 * context (its Compose content is left out: only one Compose test can run per JVM here).
 */
@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class PermissionViewModelTest : BackendTest() {

    @Test
    fun asksForThePermissionAndSeesBothGranted() {
        hilt.inject()
        val activity = Robolectric.buildActivity(HiltTestActivity::class.java).setup().get()
        val viewModel: PermissionViewModel by activity.viewModels()
        var asked = 0
        var hidden = 0
        viewModel.mainRxBus.turnOnPermissionBottomSheetEvent.subscribe { asked++ }
        viewModel.mainRxBus.hidePermissionBottomSheetEvent.subscribe { hidden++ }

        viewModel.notificationPermissionOnClick()
        idleUntil { asked == 1 }

        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        notifications.setNotificationsEnabled(false)
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        assertFalse(viewModel.isOptionNotificationChecked())
        // The general sheet asks for notifications only; the alarm sheet for exact alarms too.
        assertTrue(viewModel.isOptionExactAlarmChecked(PermissionContext.GENERAL))
        assertFalse(viewModel.isOptionExactAlarmChecked(PermissionContext.ALARM))

        notifications.setNotificationsEnabled(true)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        assertTrue(viewModel.isOptionNotificationChecked() && viewModel.isOptionExactAlarmChecked(PermissionContext.ALARM))
        viewModel.allPermissionsGranted()
        idleUntil { asked == 2 }

        viewModel.closeOptionSelected()
        idleUntil { hidden == 1 }
    }
}
