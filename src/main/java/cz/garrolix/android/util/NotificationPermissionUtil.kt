/*
 * Decides, on each call, between running a permission-gated action and asking for notification
 * permissions, and it remembers the data of the action that is waiting. The first request for some
 * data stores it and shows the app's bottom-sheet intro through the bus. A repeated request for
 * equal data on Android 13+ launches the system POST_NOTIFICATIONS dialog instead.
 * subscribeOnIntroPermission hands the stored data to an action when the bus reports the intro was
 * accepted, and discardPendingData clears it.
 */
package cz.garrolix.android.util

import android.Manifest
import android.app.Activity
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.screens.permission.PermissionContext
import cz.garrolix.android.screens.permission.PermissionFragment
import io.reactivex.disposables.Disposable
import javax.inject.Inject

class NotificationPermissionUtil<T : Any> @Inject constructor(private val mainRxBus: MainRxBus) {

    /**
     * Compared with ==, so equal contents count as the same waiting request; null means nothing
     * waits.
     */
    private var pendingNotificationData: T? = null

    fun requestNotificationPermissionIfNeeded(
        activity: Activity?,
        permissionContext: PermissionContext,
        pendingData: T,
        onAllGranted: (T) -> Unit,
        result: ActivityResultLauncher<String>?
    ) {
        PermissionFragment.setPermissionBottomSheetContext(activity, permissionContext)
        // ALARM also needs exact-alarm access; a null activity leaves this null, which is treated
        // as not granted.
        val isPermissionEnabled = when (permissionContext) {
            PermissionContext.GENERAL -> activity?.isNotificationPermissionEnabled()
            PermissionContext.ALARM -> activity?.isPlannedNotificationPermissionsEnabled()
        }

        if (isPermissionEnabled == true) { //All Permissions Granted
            mainRxBus.hidePermissionBottomSheetEvent.post()
            onAllGranted(pendingData)
        } else {
            // Below Android 13, or for data different from the stored data, the bottom sheet is
            // shown again and the new data replaces the old.
            if (this.pendingNotificationData == pendingData && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                //System (taskbar) Dialog
                result?.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                //Intro Screen (bottom sheet) Dialog
                this.pendingNotificationData = pendingData
                mainRxBus.showPermissionBottomSheetEvent.post()
            }
        }
    }

    fun subscribeOnIntroPermission(action: (T) -> Unit): Disposable =
        mainRxBus.turnOnPermissionBottomSheetEvent.subscribe {
            // Nothing happens if no data is waiting, for example after discardPendingData.
            pendingNotificationData?.let { action(it) }
        }

    fun discardPendingData() {
        this.pendingNotificationData = null
    }
}
