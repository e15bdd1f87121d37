/*
 * Translates permission-screen actions into MainRxBus events and reports whether each permission
 * option should appear checked. notificationPermissionOnClick and allPermissionsGranted both post
 * turnOnPermissionBottomSheetEvent, and closeOptionSelected posts hidePermissionBottomSheetEvent.
 * The checked states come from the application context's permission helpers.
 */
package cz.garrolix.android.screens.permission

import android.content.Context
import androidx.lifecycle.ViewModel
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.util.isExactAlarmPermissionEnabled
import cz.garrolix.android.util.isNotificationPermissionEnabled
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

@HiltViewModel
class PermissionViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    val mainRxBus: MainRxBus,
    val stringProvider: StringProvider,
) : ViewModel() {

    fun notificationPermissionOnClick() {
        mainRxBus.turnOnPermissionBottomSheetEvent.post()
    }

    fun allPermissionsGranted() {
        mainRxBus.turnOnPermissionBottomSheetEvent.post()
    }

    fun closeOptionSelected() {
        mainRxBus.hidePermissionBottomSheetEvent.post()
    }

    fun isOptionNotificationChecked(): Boolean {
        return appContext.isNotificationPermissionEnabled()
    }

    /**
     * In GENERAL context the exact-alarm option always reports checked without querying the
     * system. Only ALARM context asks the application context for the real permission state.
     */
    fun isOptionExactAlarmChecked(permissionContext: PermissionContext): Boolean {
        return when (permissionContext) {
            PermissionContext.GENERAL -> true
            PermissionContext.ALARM -> appContext.isExactAlarmPermissionEnabled()
        }
    }

}
