package cz.garrolix.android.activity

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import cz.garrolix.android.ChromecastHandler
import cz.garrolix.android.R
import cz.garrolix.android.auth.AccountInfo
import cz.garrolix.android.collector.CollectorApi
import cz.garrolix.android.common.extensions.setGone
import cz.garrolix.android.common.extensions.setVisible
import cz.garrolix.android.common.media.controller.MediaController
import cz.garrolix.android.databinding.ActivityMainBinding
import cz.garrolix.android.fragment.CrashDialogFragment
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.preferences.CollectorPreferences
import cz.garrolix.android.repository.messages.HeartBeatManager
import cz.garrolix.android.screenmanager.MainActivityMenuManager
import cz.garrolix.android.screenmanager.screens.AddDeviceScreen
import cz.garrolix.android.screenmanager.screens.DetailContentScreen
import cz.garrolix.android.screenmanager.screens.EpgScreenFactory
import cz.garrolix.android.screenmanager.screens.MarketingMessagesScreen
import cz.garrolix.android.screenmanager.screens.MarketingMessagesScreenFactory
import cz.garrolix.android.screenmanager.screens.OldDetailScreen
import cz.garrolix.android.screenmanager.screens.OrderStatusScreenFactory
import cz.garrolix.android.screenmanager.screens.PinCheckScreen
import cz.garrolix.android.screenmanager.screens.ProfilesScreen
import cz.garrolix.android.screenmanager.screens.VoucherScreen
import cz.garrolix.android.screenmanager.screens.WebViewDialogScreen
import cz.garrolix.android.screens.calendar.CalendarSheetManager
import cz.garrolix.android.screens.detail_old.adapter.ActionButtonsAdapter
import cz.garrolix.android.screens.menu.MenuSheetManager
import cz.garrolix.android.screens.permission.PermissionSheetManager
import cz.garrolix.android.screens.video.VideoFragment
import cz.garrolix.android.util.CollectorPlaybackUtil
import cz.garrolix.android.util.ConfigUtil
import cz.garrolix.android.util.HwResourcesInfoFormatter
import cz.garrolix.android.util.MessageHandler
import cz.garrolix.android.util.NotificationPermissionUtil
import cz.garrolix.android.util.NotificationUtils
import cz.garrolix.android.utils.netinfo.NetInfo
import cz.garrolix.android.vast.fullscreen.VastFullscreenChangedManager
import cz.garrolix.android.vast.mute.VastMuteChangedManager
import cz.garrolix.android.vast.nielsen.NielsenCollector
import dagger.hilt.android.AndroidEntryPoint
import eu.moderntv.androidmvp.PresenterRetainer
import eu.moderntv.androidmvp.PresenterRetainerActivity
import javax.inject.Inject
import timber.log.Timber

// This file shows one part of the MainActivity class. This part handles back and key
// presses, Chromecast switching, the bottom sheets and the injected dependencies.
// Members used here that are declared in other parts:
//   val pinLockManager: PinLockManager
//   val screenManager: MainActivityScreenManager
//   val ratingSheetManager: RatingSheetManager
//   private val viewModel: MainActivityViewModel
//   private fun loadProfileIcon()
//   fun toggleNewEpgFragmentVisibility()
@AndroidEntryPoint
class MainActivity : AppCompatActivity(), PresenterRetainerActivity {

    @Inject
    lateinit var accountInfo: AccountInfo
    @Inject
    lateinit var actionButtonsAdapter: ActionButtonsAdapter
    /**
     * Stays null until setUpOptionsBottomSheet runs. The ?. calls before that change only the
     * scrim.
     */
    private var actionButtonsBottomSheet: BottomSheetBehavior<View>? = null
    lateinit var binding: ActivityMainBinding
    @Inject
    lateinit var calendarSheetManager: CalendarSheetManager
    @Inject
    lateinit var chromecastHandler: ChromecastHandler
    @Inject
    lateinit var collectorApi: CollectorApi
    @Inject
    lateinit var collectorPreferences: CollectorPreferences
    @Inject
    lateinit var configUtil: ConfigUtil
    @Inject
    lateinit var epgScreenFactory: EpgScreenFactory
    @Inject
    lateinit var fullscreenChangedManager: VastFullscreenChangedManager
    @Inject
    lateinit var heartBeatManager: HeartBeatManager
    @Inject
    lateinit var hwResourcesInfoFormatter: HwResourcesInfoFormatter
    @Inject
    lateinit var mainRxBus: MainRxBus
    @Inject
    lateinit var marketingMessagesScreenFactory: MarketingMessagesScreenFactory
    @Inject
    lateinit var menuManager: MainActivityMenuManager
    @Inject
    lateinit var menuSheetManager: MenuSheetManager
    @Inject
    lateinit var messageHandler: MessageHandler
    @Inject
    lateinit var muteChangedManager: VastMuteChangedManager
    @Inject
    lateinit var netInfo: NetInfo
    @Inject
    lateinit var notificationPermissionUtil: NotificationPermissionUtil<Unit>
    @Inject
    lateinit var notificationUtils: NotificationUtils
    @Inject
    lateinit var nielsenCollector: NielsenCollector
    @Inject
    lateinit var orderStatusScreenFactory: OrderStatusScreenFactory
    @Inject
    lateinit var permissionSheetManager: PermissionSheetManager

    @Inject
    lateinit var collectorPlaybackUtil: CollectorPlaybackUtil
    @Inject
    lateinit var mediaController: MediaController

    private var screenLocked = false

    private val presenterRetainer: PresenterRetainer = PresenterRetainer()

    override fun getPresenterRetainer() = presenterRetainer

    /**
     * Returning the retainer keeps presenters alive across configuration changes. super is not
     * called, which is why MissingSuperCall is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Deprecated("Deprecated in Java")
    override fun onRetainCustomNonConfigurationInstance() = presenterRetainer

    /**
     * Every touch restarts the PIN lock timer before normal dispatch, even when a child consumes
     * the touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        pinLockManager.tickle()
        return super.dispatchTouchEvent(ev)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // While the screen is locked, back never navigates. The press is handed to mainFrame's
        // touch handler with a null event instead.
        if (screenLocked) {
            binding.mainFrame.onTouchEvent(null)
        } else if (binding.drawerLayout.isDrawerOpen(GravityCompat.START) || binding.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            binding.drawerLayout.closeDrawers()
        } else if (screenManager.isScreenOnTop(ScreenType.ADD_DEVICE)) {
            // The cast holds because isScreenOnTop was checked just above. The fragment's
            // onBackPressed returns true when it consumed the press itself. The screen is popped
            // only when it returns false.
            val screen = screenManager.topScreen as AddDeviceScreen
            if (!screen.retrieveFragmentInstance().onBackPressed()) {
                screenManager.goBack()
            }
        } else if (screenManager.isScreenOnTop(ScreenType.OLD_DETAIL)) {
            val screen = screenManager.topScreen as OldDetailScreen
            if (!screen.retrieveFragmentInstance().onBackPressed()) {
                screenManager.goBack()
            }
        } else if (screenManager.isScreenOnTop(ScreenType.DETAIL)) {
            val screen = screenManager.topScreen as DetailContentScreen
            if (!screen.retrieveFragmentInstance().onBackPressed()) {
                screenManager.goBack()
            }
        } else if (screenManager.isScreenOnTop(ScreenType.MARKETING_MESSAGES)) {
            val screen = screenManager.topScreen as MarketingMessagesScreen
            if (!screen.retrieveFragmentInstance().onBackPressed()) {
                screenManager.goBack()
            }
        } else if (screenManager.isScreenOnTop(ScreenType.PROFILES)) {
            val screen = screenManager.topScreen as ProfilesScreen
            if (!screen.retrieveFragmentInstance().onBackPressed()) {
                screenManager.goBack()
            }
        } else if (screenManager.isScreenOnTop(ScreenType.PIN_CHECK)) {
            val screen = screenManager.topScreen as PinCheckScreen
            if (!screen.retrieveFragmentInstance().onBackPressed()) {
                screenManager.goBack()
            }
        } else if (screenManager.isScreenOnTop(ScreenType.VOUCHER)) {
            val screen = screenManager.topScreen as VoucherScreen
            if (!screen.retrieveFragmentInstance().onBackPressed()) {
                screenManager.goBack()
            }
        } else if (screenManager.isScreenOnTop(ScreenType.WEB_VIEW)) {
            // The web view's own history is unwound first. The dialog screen is popped only once
            // canGoBack() is false.
            val screen = screenManager.topScreen as WebViewDialogScreen
            with(screen.retrieveFragmentInstance()) {
                if (canGoBack()) {
                    goBack()
                } else {
                    screenManager.goBack()
                }
            }
        } else if (screenManager.isScreenOnTop(ScreenType.EPG)) {
            // On the EPG screen, back toggles the EPG fragment's visibility instead of popping a
            // screen.
            toggleNewEpgFragmentVisibility()
        } else if (isVideoOnTop && videoFragment.isAudioSubtitlesVisible()) {
            videoFragment.hideSubtitleAudioFragment()
        } else {
            // screenManager.goBack() returns false when it has no screen to pop. Only then does
            // the system back run, which can finish the activity.
            if (!screenManager.goBack()) super.onBackPressed()
        }
    }

    /**
     * While locked, volume and menu key-downs are swallowed. All other keys still reach the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (screenLocked) {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_MENU -> return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Only the menu key needs swallowing on key-up as well. Otherwise the up event alone could
     * still open the menu.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (screenLocked) {
            when (keyCode) {
                KeyEvent.KEYCODE_MENU -> return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * The menu is inflated and updated before loadProfileIcon runs, so the icon is set on the
     * current items.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        menuManager.updateMenu(menu)
        loadProfileIcon()
        return super.onCreateOptionsMenu(menu)
    }

    private fun switchToChromecast() {
        if (isVideoOnTop) {
            videoFragment.viewModel.switchToChromecast()
        }
    }

    /**
     * Playback is paused before it moves back to the main player. If the video screen is not on
     * top, nothing would show the player, so it is released.
     */
    private fun switchFromChromecast() {
        Timber.d("switchFromChromecast")
        mediaController.pause()
        mediaController.changeToMainPlayer()
        if (!isVideoOnTop) {
            mediaController.releasePlayer()
        }
    }

    private fun showMobileDataDialog() {
        if (isVideoOnTop) {
            videoFragment.viewModel.showMobileDataDialog()
        }
    }

    /**
     * Casts the top screen's fragment without a check. It throws ClassCastException unless
     * isVideoOnTop is true, so every caller here checks that first.
     */
    private val videoFragment: VideoFragment
        get() {
            val topFragment = screenManager.topScreen.retrieveFragmentInstance()
            return topFragment as VideoFragment
        }

    private val isVideoOnTop: Boolean
        get() = screenManager.isScreenOnTop(ScreenType.VIDEO)

    /**
     * Does nothing unless the cast session already has remote media info. In that case playback of
     * that media is requested while no video screen is shown.
     */
    private fun initCastOutsideVideo() {
        chromecastHandler.chromecastPlayer.remoteMediaClient?.mediaInfo?.let {
            viewModel.requestChromecastPlayback(it)
        }
    }

    /**
     * The flag is cleared before the dialog is shown, so each recorded crash produces at most one
     * dialog.
     */
    private fun handleCollectorCrashReport() {
        if (!collectorPreferences.isCrash()) return

        Timber.d("CrashDialogFragment")
        collectorPreferences.setCrash(false)
        val ft = supportFragmentManager.beginTransaction()
        val dialog: DialogFragment = CrashDialogFragment()
        dialog.show(ft, CrashDialogFragment.TAG)
    }

    /**
     * Does nothing when the activity has no window.
     */
    private fun setTransparentNavigationBar(set: Boolean) {
        window?.let {
            if (set)
                it.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            else
                it.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }

    private fun setUpScrim() {
        binding.scrim.setOnClickListener {
            hideBottomSheets()
        }
    }

    /**
     * Every sheet is told to hide, whether or not it is showing, so a scrim tap always leaves none
     * open.
     */
    private fun hideBottomSheets() {
        menuSheetManager.hideSheet()
        calendarSheetManager.hideSheet()
        ratingSheetManager.hideSheet()
        permissionSheetManager.hideSheet()
        hideActionButtonsBottomSheet()
    }

    /**
     * Hideable plus skipCollapsed makes the sheet move straight between expanded and hidden. It
     * starts hidden.
     */
    private fun setUpOptionsBottomSheet() {
        actionButtonsBottomSheet = BottomSheetBehavior.from<View>(binding.bottomSheetOptions.bottomSheetOptionsRoot).apply {
            isHideable = true
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Any change to hidden, including a user swipe, is reported to the view model so its sheet
        // state stays in step.
        actionButtonsBottomSheet?.addBottomSheetCallback(object : BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> viewModel.hideButtonsSheet()
                    else -> {}
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        with(binding.bottomSheetOptions.bottomSheetOptionsList) {
            layoutManager = LinearLayoutManager(context)
            adapter = actionButtonsAdapter
        }
    }

    /**
     * The scrim is shown together with the sheet. A tap on it then hides all sheets.
     */
    private fun showActionButtonsBottomSheet() {
        with(binding) {
            binding.scrim.setVisible()
            actionButtonsBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun hideActionButtonsBottomSheet() {
        with(binding) {
            binding.scrim.setGone()
            actionButtonsBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    private fun checkForNotificationPermission() {
    }

    private fun showNoSupportDialogIfNeeded() {
    }
}
