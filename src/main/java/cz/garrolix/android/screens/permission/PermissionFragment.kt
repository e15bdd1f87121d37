/*
 * Shows a Compose bottom-sheet screen of permission options (notifications and exact alarms) and
 * tracks whether each one is checked. Callers store a PermissionContext in permissionContextArg
 * through the companion helper. A showPermissionBottomSheetEvent on the view model's Rx bus then
 * copies that value into composed state, which rebuilds the option list. The checked flags come
 * from the view model. They are read again when the bus reports a permission change or the
 * exact-alarm settings screen returns. Once both flags are true, the fragment waits 1.5 seconds
 * and then tells the view model that all permissions are granted.
 */
package cz.garrolix.android.screens.permission

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import cz.garrolix.android.activity.MainActivity
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.screens.permission.screens.PermissionScreen
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint(Fragment::class)
class PermissionFragment : Hilt_PermissionFragment() {

    /**
     * Plain field with no observers. The composition reads it at first composition and again on
     * each showPermissionBottomSheetEvent, so setting it alone does not change the screen.
     */
    var permissionContextArg = PermissionContext.GENERAL

    companion object {
        /**
         * Does nothing when the activity is null, is not a MainActivity, or has a null binding.
         * Otherwise it sets the field on the PermissionFragment held by the bottom-sheet
         * container.
         */
        fun setPermissionBottomSheetContext(activity: Activity?, permissionContext: PermissionContext) {
            (activity as? MainActivity)?.binding?.let { binding ->
                val permissionFragment = binding.bottomSheetPermission.bottomSheetPermissionContent.getFragment<PermissionFragment>()
                permissionFragment.permissionContextArg = permissionContext
            }
        }
    }

    private val viewModel: PermissionViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        // Ties disposal to the view tree's lifecycle owner, so a recreated fragment view starts
        // from fresh remembered state.
        setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        setContent {
            var permissionContext by remember {
                // Captures the field once. After that, it changes only through the bus
                // subscription that assigns permissionContextArg.
                mutableStateOf(permissionContextArg)
            }

            var isOptionNotificationChecked by remember {
                mutableStateOf(viewModel.isOptionNotificationChecked())
            }

            // Keyed on permissionContext, so a context change recomputes the exact-alarm flag for
            // the new context instead of keeping the old value.
            var isOptionExactAlarmChecked by remember(permissionContext) {
                mutableStateOf(viewModel.isOptionExactAlarmChecked(permissionContext))
            }
            val settingsLauncher =
                rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.StartActivityForResult()
                ) {
                    // The activity result itself is ignored. Returning from the settings screen
                    // only triggers a fresh read of the exact-alarm state.
                    isOptionExactAlarmChecked = viewModel.isOptionExactAlarmChecked(permissionContext)
                }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .wrapContentHeight()
                    .padding(bottom = 32.dp),
            ) {
                // The item list is rebuilt on each recomposition, so it always reflects the
                // current context and flags.
                PermissionScreen(
                    viewModel.stringProvider,
                    permissionContext,
                    createPermissionItems(
                        settingsLauncher,
                        permissionContext,
                        isOptionNotificationChecked,
                        isOptionExactAlarmChecked
                    ),
                    { viewModel.closeOptionSelected() }
                )
            }

            val lifecycleOwner = LocalLifecycleOwner.current
            // Both subscriptions live only while this effect does. They are cleared when it leaves
            // composition or the lifecycle owner or the context (and with it the exact-alarm
            // state) changes.
            DisposableEffect(lifecycleOwner, permissionContext) {
                val disposables = CompositeDisposable(
                    viewModel.mainRxBus.anyPermissionStatusChanged.subscribe {
                        isOptionNotificationChecked = viewModel.isOptionNotificationChecked()
                        isOptionExactAlarmChecked = viewModel.isOptionExactAlarmChecked(permissionContext)
                    },
                    viewModel.mainRxBus.showPermissionBottomSheetEvent.subscribe {
                        // Assigning state here re-keys the exact-alarm remember and the
                        // DisposableEffect below, so both subscriptions are recreated for the new
                        // context.
                        permissionContext = permissionContextArg
                    },
                )

                onDispose {
                    disposables.clear()
                }
            }


            // Runs again whenever either flag changes. The delayed call is launched in the
            // fragment's lifecycleScope, not the effect's scope, so it still fires if the effect
            // restarts within the 1.5 seconds.
            LaunchedEffect(key1 = isOptionNotificationChecked, key2 = isOptionExactAlarmChecked) {
                if (isOptionNotificationChecked && isOptionExactAlarmChecked) {
                    lifecycleScope.launch {
                        delay(1500)
                        viewModel.allPermissionsGranted()
                    }
                }
            }
        }
    }

    private fun createPermissionItems(
        launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
        permissionContext: PermissionContext,
        isNotificationOptionChecked: Boolean,
        isOptionExactAlarmChecked: Boolean
    ): List<PermissionItem> {
        val notificationOption = PermissionItem(
            title = tr(viewModel.stringProvider, Translation.NOTIFICATION_OPTION_GENERAL),
            isChecked = isNotificationOptionChecked,
            onClick = viewModel::notificationPermissionOnClick
        )

        val eventOption = PermissionItem(
            title = tr(viewModel.stringProvider, Translation.NOTIFICATION_OPTION_EVENT),
            isChecked = isOptionExactAlarmChecked,
            onClick = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM exists only from API 31 (S). On
                    // older versions this click does nothing, though the version switch below
                    // never offers this item there.
                    val intent = Intent()
                    intent.action = Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
                    launcher.launch(intent)
                }
            }
        )

        // Chooses items by API level. On API 33 or higher with GENERAL, only the notification item
        // appears; any other context adds the event item. API 31–32 shows only the event item.
        // Below 31 the list is empty.
        return when(Build.VERSION.SDK_INT) {
            in Build.VERSION_CODES.TIRAMISU .. Int.MAX_VALUE -> {
                if (permissionContext == PermissionContext.GENERAL) {
                    listOf(notificationOption)
                } else {
                    listOf(notificationOption, eventOption)
                }
            }
            in Build.VERSION_CODES.S..Build.VERSION_CODES.S_V2 -> listOf(eventOption)
            else -> listOf()
        }
    }

}
