package cz.garrolix.android.activity

import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.view.MenuItem
import android.view.Surface
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import cz.garrolix.android.R
import cz.garrolix.android.common.extensions.setGone
import cz.garrolix.android.common.media.controller.PlayerState
import cz.garrolix.android.common.media.model.Playback
import cz.garrolix.android.common.util.transferDeepLinkInto
import cz.garrolix.android.common.util.FcmDataKeys
import cz.garrolix.android.common.util.FcmTarget
import cz.garrolix.android.entities.playable.Playable
import cz.garrolix.android.entities.playbase.IpProgram
import cz.garrolix.android.media.PipAction
import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.mobile.core.event.DetailEvent
import cz.garrolix.android.mobile.core.event.ShowMobileDataDialogEvent
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screenmanager.MainActivityScreenManager
import cz.garrolix.android.screenmanager.Screen
import cz.garrolix.android.screenmanager.screens.AddDeviceScreen
import cz.garrolix.android.screenmanager.screens.MarketingMessagesScreen
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import dagger.hilt.android.AndroidEntryPoint
import eu.moderntv.androidmvp.PresenterRetainerActivity
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), PresenterRetainerActivity {

    companion object {
        /**
         * Builds an intent that brings the existing MainActivity to the front, clearing activities
         * above it, and copies any deep-link data from the given intent.
         */
        fun getIntent(context: Context, intent: Intent): Intent {
            return Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.transferDeepLinkInto(this)
            }
        }
    }

    @Inject
    lateinit var screenManager: MainActivityScreenManager

    private var actionButtonsBottomSheet: BottomSheetBehavior<View>? = null

    private val viewDisposables = CompositeDisposable()

    private var screenOrientationLocked = false

    private var justCreated = false

    private val soundOutputReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                // Pauses playback when audio output is about to switch to the speaker, for example
                // when headphones are unplugged.
                mediaController_2.pause()
            }
        }
    }

    override fun onUserLeaveHint() {
        // Picture-in-picture needs API 26+. If entering it throws, runCatching records the mode as
        // false instead of crashing.
        if (isVideoOnTop() && videoFragment.canEnterPipMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && viewModel.isPictureInPictureEnabled()) {
            viewModel.isInPipMode().value = kotlin.runCatching {
                enterPictureInPictureMode(refreshPictureInPictureActions())
            }.getOrDefault(false)
        }
    }

    override fun onStart() {
        Timber.d("onStart")

        super.onStart()

        // While justCreated is set, onStart skips login and playlist refresh. onStop clears the
        // flag, so later starts always run them.
        if (justCreated) {
            return
        }

        sessionData.run {
            Timber.d("isLoggedIn: $isLoggedIn isLoggingIn: $isLoggingIn")
            if (!isLoggedIn && !isLoggingIn) {
                attemptLogin()
            }
        }

        refreshPlaylist()
        mainRxBus.pipActionsRefreshEvent.post()
    }

    override fun onStop() {
        // Clearing this lets the next onStart call attemptLogin again, since attemptLogin returns
        // early while isLoggingIn is true.
        sessionData.isLoggingIn = false
        super.onStop()
        justCreated = false
    }

    override fun onDestroy() {
        Timber.d("onDestroy")
        super.onDestroy()
        notificationResult = null
        menuSheetManager.clear()
        calendarSheetManager.clear()
        ratingSheetManager.clear()
        permissionSheetManager.clear()
        actionButtonsBottomSheet = null
        // unregisterReceiver throws if soundOutputReceiver was not registered, so this relies on
        // it having been registered.
        unregisterReceiver(soundOutputReceiver)
        muteChangedManager.unregister(this)
        chromecastHandler.onChromecastTerminated()
        viewDisposables.clear()
        pinLockManager.clear()
        collectorPlaybackUtil.sendShutDownToCollector()
        heartBeatManager.clear()
        nielsenCollector.release()
    }

    private var notificationResult: ActivityResultLauncher<String>? = null

    private fun onHomeButtonSelected(item: MenuItem) {
        Timber.i("Home button selected by user")
        item.isVisible = false
        mainRxBus.homeButtonEvent.post()
        screenManager.goHome()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val isChildLocked = viewModel.getActiveProfileOrNull()?.pinBlock ?: false

        val menuItem = item.itemId

        // With no active profile the user counts as not child-locked. A locked item asks for a PIN
        // and returns false, so the item is not handled here.
        return if (isChildLocked && Screen.TOOLBAR_ICONS_CHILD_LOCKED.contains(menuItem)) {
            val pinArgs = PinArgs.ChildLock(menuItem)
            mainRxBus.showPinDialogEvent.post(pinArgs)
            false
        } else {
            openMenuItem(menuItem, item)
        }
    }

    private fun openMenuItem(menuItemId: Int, item: MenuItem?): Boolean {
        return when {
            // Home needs the MenuItem because selecting it hides that item.
            menuItemId == R.id.action_home && item != null -> {
                onHomeButtonSelected(item)
                true
            }
            menuItemId == R.id.action_epg -> {
                toggleNewEpgFragmentVisibility()
                true
            }
            menuItemId == R.id.action_menu -> {
                menuSheetManager.showSheet()
                true
            }
            // A null item with an unknown id is reported as not handled.
            item != null -> super.onOptionsItemSelected(item)
            else -> false
        }
    }

    @Deprecated("")
    private fun attemptLogin() {
        sessionData.run {
            // Guards against starting a second login while one is in progress.
            if (isLoggingIn) {
                return
            }
            isLoggingIn = true
        }

        Timber.d("attempt login")
        if (accountInfo.isUserCached) {
            viewModel.processUserLogin(sessionData)
        } else {
            Timber.d("onNotLogged")
            restartWrapper.restart(false)
        }
    }

    private fun refreshPlaylist() {
        Timber.d("refreshPlaylist")
        viewModel.onPlaylistParsed()
        handleDeepLink(intent)
    }

    private fun handleDeepLink(intent: Intent?, checkOnly: Boolean = false): Boolean {
        if (intent == null) return false

        val addDevice = intent.getStringExtra("PAIR_CODE")
        val playLink = intent.getStringExtra("SHARE_ID")
        val target = intent.getStringExtra(FcmDataKeys.TARGET.id)

        // Only one link per intent is acted on, checked in this order: marketing target, then pair
        // code, then share ID. With checkOnly, this only reports whether one is present.
        return when {
            target == FcmTarget.MARKETING_MESSAGE.id -> {
                if (!checkOnly) {
                    // A missing or non-numeric notification ID is reported as -1. A missing
                    // campaign ID stays null.
                    val notificationId = intent.getStringExtra(FcmDataKeys.NOTIFICATION_ID.id)
                        ?.toIntOrNull() ?: -1
                    val customerId = intent.getStringExtra(FcmDataKeys.CAMPAIGN_ID.id)?.toIntOrNull()
                    pushNotificationReporter.report(notificationId, customerId, target)

                    val screenId = intent.getStringExtra(FcmDataKeys.TARGET_ID.id)?.toLongOrNull()
                    screenManager.addScreen(MarketingMessagesScreen(screenId))
                }
                true
            }
            !addDevice.isNullOrEmpty() -> {
                if (!checkOnly) {
                    screenManager.addScreen(AddDeviceScreen(addDevice))
                }
                true
            }
            !playLink.isNullOrEmpty() -> {
                if (!checkOnly) {
                    // SHARE_TYPE true opens the share dialog. Otherwise the share ID is opened as
                    // a program detail.
                    if (intent.getBooleanExtra("SHARE_TYPE", false)) {
                        viewModel.requestShareDialogData(playLink)
                    } else {
                        val program = IpProgram(playLink)
                        val playCollectorData = PlayCollectorData.SourcePlayCollectorData(SourcePlay.LINK, playLink)

                        mainRxBus.openDetailEvent.post(
                            DetailEvent(program.getContentId(), playCollectorData)
                        )
                    }
                }
                true
            }
            else -> false
        }
    }

    private fun hasDeepLink(): Boolean {
        // Only checks for a deep link and does not act on it.
        return handleDeepLink(intent, checkOnly = true)
    }

    fun toggleNewEpgFragmentVisibility() {
        when {
            screenManager.isScreenOnTop(ScreenType.EPG) -> {
                // hide epg if epg is on top
                screenManager.suspendTopScreen()
            }
            // wakeScreen returning false or null falls through to creating a new EPG screen.
            screenManager.wakeScreen(ScreenType.EPG) == true -> {
                // epg is in screen manager but it's not on top, it was woken up
            }
            else -> {
                // epg is not in screen manager yet, add it
                val epgScreen = epgScreenFactory.create()
                screenManager.addScreen(epgScreen)
            }
        }
    }

    /**
     * Casting and subscriptions are stopped before the view model logs out. The screen manager is
     * destroyed only after EntryActivity has been started.
     */
    private fun performLogout() {
        chromecastHandler.onChromecastTerminated()
        viewDisposables.clear()
        viewModel.doOnLogout()
        startActivity(Intent(this@MainActivity, EntryActivity::class.java))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        screenManager.destroy()
        finish()
    }

    private var networkAvailabilityCheckJob: Job? = null

    private fun onNetworkChange(isConnected: Boolean) {
        Timber.d("MainActivity.onNetworkChange(): isConnected = $isConnected")
        if (isConnected) {
            if (netInfo.isOnMobileData()) {
                // The dialog appears only when the network type actually changes. If
                // wasOnMobileData is still null, no dialog is shown either way.
                if (viewModel.wasOnMobileData.value == false) {
                    viewModel.wasOnMobileData.postValue(true)
                    viewModel.canDisplayMobileDataWarningDialog.value = true
                    showMobileDataDialog()
                }
            } else {
                if (viewModel.wasOnMobileData.value == true) {
                    viewModel.wasOnMobileData.value = false
                    showMobileDataDialog()
                }
            }
            if (sessionData.isLoggedIn) {
                viewModel.getPlaylists()
            }

            // Once connected, any polling job is no longer needed.
            networkAvailabilityCheckJob?.cancel()
        } else {
            // Cancel first so at most one poller runs.
            networkAvailabilityCheckJob?.cancel()
            // poll the connection state every second until it comes back
            networkAvailabilityCheckJob =
                lifecycleScope.launch {
                    while (isActive) {
                        delay(1000)
                        // Calling onNetworkChange(true) cancels this same job, so the loop ends
                        // after the first successful check.
                        if (netInfo.isConnected()) onNetworkChange(true)
                    }
                }
        }

        // The overlay is visible exactly while disconnected.
        viewModel.isDisconnectedOverlayVisible()
            .postValue(!isConnected)
    }

    private fun lockScreenOrientation() {
        // Once locked, later calls do nothing, because the flag is never cleared in this class.
        if (screenOrientationLocked) {
            return
        }

        val currentOrientation = resources.configuration.orientation

        // Rotations 0 and 90 map to normal portrait or landscape, and 180 and 270 to the reversed
        // forms. For example, landscape at ROTATION_270 gives REVERSE_LANDSCAPE. An undefined
        // orientation leaves requestedOrientation unchanged but still sets the flag.
        when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_0, Surface.ROTATION_90 -> when (currentOrientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                Configuration.ORIENTATION_LANDSCAPE -> {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
            Surface.ROTATION_180, Surface.ROTATION_270 -> when (currentOrientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                }
                Configuration.ORIENTATION_LANDSCAPE -> {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                }
            }
        }

        screenOrientationLocked = true
    }

    private fun closeDrawerWithDelay() {
        lifecycleScope.launch {
            // Closes the drawers 300 ms after the call.
            delay(300)
            binding.drawerLayout.closeDrawers()
        }
    }

    private fun refreshPictureInPictureActions(): PictureInPictureParams {
        val playback: Playback? = mediaController_2.playback
        var action: PipAction? = null
        // actions are offered only while the mobile data warning is hidden
        if (playback != null && binding.mobileDataWarningPipView.root.visibility == View.GONE) {
            val currentPlayback: Playback? = mediaController_2.playback
            when (mediaController_2.state) {
                PlayerState.PLAYING -> {
                    val playable: Playable? = currentPlayback?.playable
                    // A playing item that cannot be resumed is offered Stop instead of Pause.
                    action = if (playable != null && playable.canBeResumed) {
                        PipAction.Pause(this)
                    } else {
                        PipAction.Stop(this)
                    }
                }
                // Any other player state falls back to the Disabled action.
                PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PAUSED_LIVE -> {
                    action = PipAction.Play(this)
                }
                else -> {}
            }
        }
        // The PiP window always gets exactly one action, which is Disabled when there is no
        // playback or the warning is shown.
        val pipAction = action ?: PipAction.Disabled(this)
        val actions = ArrayList<RemoteAction>()
        actions.add(pipAction.remoteAction)
        return PictureInPictureParams.Builder().setActions(actions).build()
    }

    private val pipActionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "cz.garrolix.android.PIP_PLAY" -> {
                    mainRxBus.pipPlayActionReceivedEvent.post()
                }
                "cz.garrolix.android.PIP_PAUSE" -> {
                    mainRxBus.pipPauseActionReceivedEvent.post()
                }
                "cz.garrolix.android.PIP_STOP" -> {
                    mainRxBus.pipStopActionReceivedEvent.post()
                }
            }
        }
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        if (isInPictureInPictureMode) {
            Timber.d("#pip registered")
            val filter = IntentFilter().apply {
                addAction("cz.garrolix.android.PIP_PLAY")
                addAction("cz.garrolix.android.PIP_PAUSE")
                addAction("cz.garrolix.android.PIP_STOP")
            }
            // Registered only while in picture-in-picture, and not exported to other apps.
            ContextCompat.registerReceiver(
                this,
                pipActionReceiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } else {
            try {
                Timber.d("#pip unregistered")
                viewModel.isInPipMode().value = false
                // A mobile-data warning shown inside the PiP window is replaced by the full
                // dialog, which can resume playback.
                if (binding.mobileDataWarningPipView.root.visibility == LinearLayout.VISIBLE) {
                    binding.mobileDataWarningPipView.root.setGone()
                    showMobileDataDialogEvent(
                        ShowMobileDataDialogEvent(
                            onResumePlayback = {
                                mainRxBus.resumePlaybackEvent.post()
                            }
                        )
                    )
                }
                // unregisterReceiver throws IllegalArgumentException if the receiver was never
                // registered. The catch only logs that case.
                unregisterReceiver(pipActionReceiver)
            } catch (e: IllegalArgumentException) {
                Timber.e(e)
            }
        }
    }

}
