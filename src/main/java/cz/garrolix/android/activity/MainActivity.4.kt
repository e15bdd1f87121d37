package cz.garrolix.android.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.cast.framework.CastState
import cz.garrolix.android.R
import cz.garrolix.android.common.extensions.setVisible
import cz.garrolix.android.common.rx.Rx
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.common.util.transferDeepLinkInto
import cz.garrolix.android.fragment.MobileDataDialogFragment
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.mobile.core.event.ShowMessageEvent
import cz.garrolix.android.mobile.core.event.ShowMobileDataDialogEvent
import cz.garrolix.android.screenmanager.MainActivityScreenManager
import cz.garrolix.android.screenmanager.screens.VideoScreen
import cz.garrolix.android.screens.permission.PermissionContext
import dagger.hilt.android.AndroidEntryPoint
import eu.moderntv.androidmvp.PresenterRetainerActivity
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), PresenterRetainerActivity {

    companion object {
        fun getIntent(context: Context, intent: Intent): Intent {
            val newIntent = Intent(context, MainActivity::class.java)
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            // CLEAR_TOP reuses an existing MainActivity and removes activities above it. The deep
            // link is copied from the incoming intent.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.transferDeepLinkInto(newIntent)
            return newIntent
        }
    }

    @Inject
    lateinit var screenManager: MainActivityScreenManager

    private val viewDisposables = CompositeDisposable()
    private var isLaunchedFromAudioNotification = false

    private lateinit var notificationResult: ActivityResultLauncher<String>
    private var hwMonitorJob: Job? = null
    private var networkAvailabilityCheckJob: Job? = null

    override fun onResume() {
        Timber.d("onResume")
        super.onResume()
        // Set here and cleared in onPause, so a device login error triggers logout only while
        // resumed.
        userService.setDeviceLoginErrorHandler { performLogout() }

        setOrientation()

        viewModel.isResumed = true

        // A pending logout is consumed once, and the early return skips the rest of the resume
        // work: no network check, cast teardown, monitors, heartbeat or EPG updates are started.
        if (viewModel.logoutOnResume) {
            viewModel.logoutOnResume = false
            mainRxBus.userLogoutEvent.post()
            return
        }

        onNetworkChange(netInfo.isConnected)

        // A launch from the audio notification skips the cast teardown for this one resume only.
        // The flag is reset, so the next resume tears down again.
        if (isLaunchedFromAudioNotification) {
            isLaunchedFromAudioNotification = false
        } else {
            // With no cast context, local playback is always restored. With one, it is restored
            // only when the cast state is NOT_CONNECTED.
            if (chromecastHandler.castContext != null) {
                if (chromecastHandler.castContext?.castState == CastState.NOT_CONNECTED) {
                    switchFromChromecast()
                    chromecastHandler.chromecastPlayer.setRemoteMediaClient(null)
                }
            } else {
                switchFromChromecast()
                chromecastHandler.chromecastPlayer.setRemoteMediaClient(null)
            }
        }

        viewModel.syncTime()
        binding.resourcesInfoText.isVisible = preferences.isDisplayResourcesInfo

        if (preferences.isDisplayResourcesInfo) {
            // Cancels any earlier loop so that repeated resumes never run two monitors at once.
            // onPause cancels it too.
            hwMonitorJob?.cancel()
            hwMonitorJob = lifecycleScope.launch {
                while (isActive) {
                    // The delay comes first, so the text first updates one second after resume.
                    // Example text: "12% (8 cores)" followed by the memory line.
                    delay(1000)
                    val observable = Observable.fromCallable {
                        val cpuInfo = hwResourcesInfoFormatter.formatCpuInfo(viewModel.cpuUsageInfo)
                        val memInfo = hwResourcesInfoFormatter.formatMemoryInfo(viewModel.memoryInfo, preferences.isDisplayMemoryDetails)
                        "$cpuInfo (${viewModel.cpuCoreCount} cores)\n$memInfo"
                    }
                    // Each tick adds a new subscription to viewDisposables.
                    Rx.subscribeObservable(
                        observable,
                        onNext = {
                            binding.resourcesInfoText.text = it
                        },
                        onError = {
                            Timber.e(it)
                        },
                        compositeDisposable = viewDisposables
                    )
                }
            }
        }

        volumeChangedObserver.startObserving()

        heartBeatManager.start()
        nielsenCollector.onSessionStart()

        viewModel.scheduleEpgUpdates()
    }

    override fun onPause() {
        mainRxBus.lockScreenEvent.post(false)
        // isInPictureInPictureMode exists only from API 26. A pause caused by entering PiP keeps
        // the PiP flag set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !isInPictureInPictureMode) {
            viewModel.isInPipMode().value = false
        }
        viewModel.isResumed = false
        hwMonitorJob?.cancel()
        hwMonitorJob = null
        networkAvailabilityCheckJob?.cancel()
        networkAvailabilityCheckJob = null
        volumeChangedObserver.stopObserving()
        userService.clearDeviceLoginErrorHandler()
        heartBeatManager.clear()

        viewModel.stopEpgUpdates()
        // The parent's onPause runs last, after all resume-time work is stopped.
        super.onPause()
    }

    internal fun requestNotificationPermissionIfNeeded() {
        notificationPermissionUtil.requestNotificationPermissionIfNeeded(
            activity = this,
            permissionContext = PermissionContext.GENERAL,
            data = Unit,
            onGranted = { viewModel.onInitNotificationPermissionGranted() },
            permissionResult = notificationResult
        )
    }

    private fun restorePlaybackState() {
        // Does nothing when there is no stored playback.
        mediaController_2.playback?.let {
            val player = videoScreenFactory.create()
            screenManager.addScreen(player)

            val viewModel = player.retrieveFragmentInstance().viewModel
            viewModel.restorePlayback(it)
        }
    }

    private fun showMobileDataDialogEvent(event: ShowMobileDataDialogEvent) {
        // Only an explicit true shows the dialog. Null counts as not allowed.
        if (viewModel.canDisplayMobileDataWarningDialog.value == true) {
            val listener = event.onBeforeDialogDisplayedListener
            listener?.invoke()

            val mobileDataDialog = MobileDataDialogFragment().apply {
                setOnOkClickListener {
                    viewModel.canDisplayMobileDataWarningDialog.value = false
                    event.okButtonOnClickListener()
                }
            }

            // In PiP mode the dialog is not shown. The inline warning view is made visible
            // instead, and the PiP actions are refreshed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                isInPictureInPictureMode) {
                val pipBinding = binding.mobileDataWarningPipView.root
                pipBinding.setVisible()
                mainRxBus.pipActionsRefreshEvent.post()
            } else {
                screenManager.showDialog(mobileDataDialog, MobileDataDialogFragment.TAG)
            }
        }
    }

    private fun loadProfileIcon() {
        // Returns silently when the menu item or active profile is missing.
        val item = binding.mainToolbar
            .menu
            .findItem(R.id.action_menu) ?: return
        val profile = viewModel.getActiveProfileOrNull() ?: return

        val size = resources.getDimension(R.dimen.profile_image_size_menu).toInt()
        // Glide.with can throw, for example on an already destroyed activity. The failure is only
        // logged, and the menu icon stays unchanged.
        runCatching {
            Glide.with(this)
        }.onSuccess { glide ->
            glide.asBitmap()
                .load(profile.avatar)
                .apply(RequestOptions().override(size, size))
                .transform(CircleCrop())
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        setProfileIcon(resource, item)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) = Unit
                })
        }.onFailure {
            Timber.e(it)
        }
    }

    /**
     * Draws the dot into the given bitmap itself. Canvas(icon) needs a mutable bitmap. A null
     * message count is treated as zero, so no dot is drawn.
     */
    private fun setProfileIcon(icon: Bitmap, menuItem: MenuItem) {
        val messageCount = heartBeatManager.messageCount.value
        if (messageCount != null && messageCount > 0) {
            val circleX = resources.getDimension(R.dimen.profile_image_dot_position_horizontal)
            val circleY = resources.getDimension(R.dimen.profile_image_dot_position_vertical)
            val circleRadius = resources.getDimension(R.dimen.profile_image_dot_radius)

            val canvas = Canvas(icon)
            val paint = Paint()
            paint.color = ContextCompat.getColor(this, R.color.error500)

            canvas.drawCircle(circleX, circleY, circleRadius, paint)
        }

        menuItem.icon = BitmapDrawable(resources, icon)
    }

    private fun requestPlaybackEvent(event: RequestPlaybackEvent) {
        val playable = event.playable
        // The Wi-Fi-only rule wins over the mobile data warning. Playback is not started, and only
        // a warning message is posted.
        if (preferences.isPlaybackOnWifiOnly && netInfo.isOnMobileData) {
            mainRxBus.showMessageEvent.post(
                ShowMessageEvent(
                    type = ShowMessageEvent.Type.WARNING,
                    text = stringProvider.tr(Translation.NO_WIFI_CONNECTION_DETECTED)
                )
            )
        } else if (viewModel.canDisplayMobileDataWarningDialog.value == true &&
            netInfo.isOnMobileData && preferences.isMobileDataWarnings) {
            // Pressing OK sets canDisplayMobileDataWarningDialog to false before reposting the
            // same event. The repost therefore passes this branch and plays.
            mainRxBus.showMobileDataDialogEvent.post(
                ShowMobileDataDialogEvent(okButtonOnClickListener = {
                    mainRxBus.requestPlaybackEvent.post(event)
                })
            )
        } else {
            // A video screen already on top is reused, so no second player is stacked.
            val player = if (isVideoOnTop()) {
                screenManager.getTopScreen() as VideoScreen
            } else {
                videoScreenFactory.create().also {
                    screenManager.addScreen(it)
                }
            }

            player.retrieveFragmentInstance().viewModel.play(
                playable,
                event.playContext,
                event.playCollectorData
            )

            // Both delayed jobs run in lifecycleScope, so they are dropped if the activity is
            // destroyed first.
            lifecycleScope.launch {
                delay(300L)
                binding.drawerLayout.closeDrawers()
            }

            if (event.forceFullscreen) {
                lifecycleScope.launch {
                    delay(1000L)
                    mainRxBus.forceFullscreenModeInVideoEvent.post()
                }
            }
        }
    }
}
