/*
 * Runs the app's main window: a drawer layout with a toolbar, two side drawers, several bottom
 * sheets and a stack of screens kept by MainActivityScreenManager. Input comes from two routes set
 * up in onCreate: LiveData on MainActivityViewModel, observed in observeData, and RxBus events,
 * subscribed in subscribeBusEvents. Both end in screen pushes, toolbar and drawer changes, dialogs
 * or playback requests. onResume and onPause start and stop the polling jobs, heartbeats, volume
 * observation and EPG updates, and onDestroy releases the receivers, sheets and subscriptions.
 * Playback requests pass Wi-Fi-only and mobile-data checks first. Picture-in-picture, Chromecast
 * and screen locking each change toolbar, drawer, orientation or media controller state through
 * shared flags such as justCreated, screenLocked and screenOrientationLocked.
 */
package cz.garrolix.android.activity

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.GravityCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.cast.framework.CastState
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import cz.garrolix.android.BaseApplication
import cz.garrolix.android.ChromecastHandler
import cz.garrolix.android.R
import cz.garrolix.android.auth.AccountInfo
import cz.garrolix.android.collector.CollectorApi
import cz.garrolix.android.collector.reporter.PushNotificationReporter
import cz.garrolix.android.common.error.ErrorResponseCode
import cz.garrolix.android.common.extensions.onNextLayoutChange
import cz.garrolix.android.common.extensions.setGone
import cz.garrolix.android.common.extensions.setVisible
import cz.garrolix.android.common.media.controller.MediaController
import cz.garrolix.android.common.media.controller.MediaController.State as PlayerState
import cz.garrolix.android.common.media.model.Playback
import cz.garrolix.android.common.media.model.VodPlayback
import cz.garrolix.android.common.model.optional.Optional
import cz.garrolix.android.common.rx.Rx
import cz.garrolix.android.common.testing.TestingTag
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.common.util.FcmDataKeys
import cz.garrolix.android.common.util.FcmTarget
import cz.garrolix.android.common.util.PinBus
import cz.garrolix.android.common.util.transferDeepLinkInto
import cz.garrolix.android.databinding.ActivityMainBinding
import cz.garrolix.android.entities.context.DetailContext
import cz.garrolix.android.entities.playable.Playable
import cz.garrolix.android.entities.playable.PlayableFactory
import cz.garrolix.android.entities.playable.VodTrailerPlayable
import cz.garrolix.android.entities.playbase.IpProgram
import cz.garrolix.android.fragment.CrashDialogFragment
import cz.garrolix.android.fragment.MobileDataDialogFragment
import cz.garrolix.android.fragment.NotAllowedDialogFragment
import cz.garrolix.android.fragment.ShareDialogFragment
import cz.garrolix.android.media.PipAction
import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.mobile.core.entity.SessionData
import cz.garrolix.android.mobile.core.event.DetailEvent
import cz.garrolix.android.mobile.core.event.OpenWebPageEvent
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.mobile.core.event.ShowMessageEvent
import cz.garrolix.android.mobile.core.event.ShowMobileDataDialogEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.RestartWrapper
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.preferences.CollectorPreferences
import cz.garrolix.android.repository.messages.HeartBeatManager
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.repository.profile.ProfileBus
import cz.garrolix.android.repository.service.PinLockManager
import cz.garrolix.android.repository.service.UserService
import cz.garrolix.android.screenmanager.MainActivityMenuManager
import cz.garrolix.android.screenmanager.MainActivityScreenManager
import cz.garrolix.android.screenmanager.Screen
import cz.garrolix.android.screenmanager.screens.AddDeviceScreen
import cz.garrolix.android.screenmanager.screens.CategoryOverviewScreen
import cz.garrolix.android.screenmanager.screens.DetailContentScreen
import cz.garrolix.android.screenmanager.screens.EpgScreen
import cz.garrolix.android.screenmanager.screens.EpgScreenFactory
import cz.garrolix.android.screenmanager.screens.MarketingMessagesScreen
import cz.garrolix.android.screenmanager.screens.MarketingMessagesScreenFactory
import cz.garrolix.android.screenmanager.screens.OldDetailScreen
import cz.garrolix.android.screenmanager.screens.OrderStatusScreenFactory
import cz.garrolix.android.screenmanager.screens.PinCheckScreen
import cz.garrolix.android.screenmanager.screens.PinCheckScreenFactory
import cz.garrolix.android.screenmanager.screens.SearchScreen
import cz.garrolix.android.screenmanager.screens.ProfilesScreen
import cz.garrolix.android.screenmanager.screens.VideoScreen
import cz.garrolix.android.screenmanager.screens.VideoScreenFactory
import cz.garrolix.android.screenmanager.screens.VodAllCategoriesScreenFactory
import cz.garrolix.android.screenmanager.screens.VodEntriesScreenFactory
import cz.garrolix.android.screenmanager.screens.VodShoppingItemScreenFactory
import cz.garrolix.android.screenmanager.screens.VodShoppingItemsScreenFactory
import cz.garrolix.android.screenmanager.screens.VoucherScreen
import cz.garrolix.android.screenmanager.screens.WebViewDialogScreen
import cz.garrolix.android.screenmanager.screens.WebViewDialogScreenFactory
import cz.garrolix.android.screens.calendar.CalendarSheetManager
import cz.garrolix.android.screens.detail_old.adapter.ActionButtonsAdapter
import cz.garrolix.android.screens.menu.MenuSheetManager
import cz.garrolix.android.screens.permission.PermissionContext
import cz.garrolix.android.screens.permission.PermissionSheetManager
import cz.garrolix.android.screens.rate_app.RatingSheetManager
import cz.garrolix.android.screens.video.VideoFragment
import cz.garrolix.android.util.CollectorPlaybackUtil
import cz.garrolix.android.util.ConfigUtil
import cz.garrolix.android.util.HwResourcesInfoFormatter
import cz.garrolix.android.util.MessageHandler
import cz.garrolix.android.util.NotificationPermissionUtil
import cz.garrolix.android.util.NotificationUtils
import cz.garrolix.android.util.ToolbarTitle
import cz.garrolix.android.util.extensions.showMessage
import cz.garrolix.android.util.isTablet
import cz.garrolix.android.util.registerDefaultPermissionResult
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import cz.garrolix.android.utils.netinfo.NetInfo
import cz.garrolix.android.vast.fullscreen.VastFullscreenChangedManager
import cz.garrolix.android.vast.mute.VastMuteChangedManager
import cz.garrolix.android.vast.nielsen.NielsenCollector
import cz.garrolix.android.vast.volume.VolumeChangedObserver
import cz.garrolix.androidapi.exception.ErrorResponseException
import dagger.hilt.android.AndroidEntryPoint
import eu.moderntv.androidmvp.PresenterRetainer
import eu.moderntv.androidmvp.PresenterRetainerActivity
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity(), PresenterRetainerActivity {

    companion object {
        /**
         * Builds an intent that opens this activity without an animation. FLAG_ACTIVITY_CLEAR_TOP
         * removes any activities stacked above an existing instance in the task.
         * transferDeepLinkInto copies the deep-link data of the given intent into the new one, so
         * handleDeepLink can later read it from the activity's intent.
         */
        fun getIntent(context: Context, intent: Intent): Intent {
            return Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.transferDeepLinkInto(this)
            }
        }
    }

    /**
     * Obtained through viewModels(), so it outlives configuration changes. It holds the LiveData
     * this activity observes and flags such as logout, logoutOnResume and isResumed that carry
     * state between callbacks.
     */
    private val viewModel: MainActivityViewModel by viewModels()

    @Inject
    lateinit var calendarSheetManager: CalendarSheetManager

    @Inject
    lateinit var mainRxBus: MainRxBus

    @Inject
    lateinit var stringProvider: StringProvider

    @Inject
    lateinit var screenManager: MainActivityScreenManager

    @Inject
    lateinit var menuManager: MainActivityMenuManager

    @Inject
    lateinit var menuSheetManager: MenuSheetManager

    @Inject
    lateinit var permissionSheetManager: PermissionSheetManager

    @Inject
    lateinit var ratingSheetManager: RatingSheetManager

    @Inject
    lateinit var fullscreenChangedManager: VastFullscreenChangedManager

    @Inject
    lateinit var muteChangedManager: VastMuteChangedManager

    @Inject
    lateinit var actionButtonsAdapter: ActionButtonsAdapter

    @Inject
    lateinit var userService: UserService

    @Inject
    lateinit var messageHandler: MessageHandler

    @Inject
    lateinit var hwResourcesInfoFormatter: HwResourcesInfoFormatter

    @Inject
    lateinit var preferences: Preferences

    @Inject
    lateinit var configUtil: ConfigUtil

    @Inject
    lateinit var notificationUtils: NotificationUtils

    @Inject
    lateinit var notificationPermissionUtil: NotificationPermissionUtil<Unit>

    @Inject
    lateinit var heartBeatManager: HeartBeatManager

    @Inject
    lateinit var collectorApi: CollectorApi

    @Inject
    lateinit var collectorPreferences: CollectorPreferences

    @Inject
    lateinit var netInfo: NetInfo

    @Inject
    lateinit var collectorPlaybackUtil: CollectorPlaybackUtil

    @Inject
    lateinit var nielsenCollector: NielsenCollector

    @Inject
    lateinit var volumeChangedObserver: VolumeChangedObserver

    @Inject
    lateinit var profileBus: ProfileBus

    @Inject
    lateinit var accountInfo: AccountInfo

    @Inject
    lateinit var pinBus: PinBus

    @Inject
    lateinit var restartWrapper: RestartWrapper

    @Inject
    lateinit var pinLockManager: PinLockManager

    @Inject
    lateinit var chromecastHandler: ChromecastHandler

    @Inject
    lateinit var pushNotificationReporter: PushNotificationReporter

    @Inject
    lateinit var mediaController: MediaController

    @Inject
    lateinit var videoScreenFactory: VideoScreenFactory

    @Inject
    lateinit var pinCheckScreenFactory: PinCheckScreenFactory

    @Inject
    lateinit var vodAllCategoriesScreenFactory: VodAllCategoriesScreenFactory

    @Inject
    lateinit var vodEntriesScreenFactory: VodEntriesScreenFactory

    @Inject
    lateinit var vodShoppingItemsScreenFactory: VodShoppingItemsScreenFactory

    @Inject
    lateinit var vodShoppingItemScreenFactory: VodShoppingItemScreenFactory

    @Inject
    lateinit var orderStatusScreenFactory: OrderStatusScreenFactory

    @Inject
    lateinit var marketingMessagesScreenFactory: MarketingMessagesScreenFactory

    @Inject
    lateinit var epgScreenFactory: EpgScreenFactory

    @Inject
    lateinit var webViewDialogScreenFactory: WebViewDialogScreenFactory

    @Inject
    lateinit var playableFactory: PlayableFactory

    /**
     * Assigned first thing in onCreate. Every view access in this class goes through it, so
     * touching it before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityMainBinding
    /**
     * Null until setUpOptionsBottomSheet runs in onCreate, and null again after onDestroy. Callers
     * use safe calls, so showing or hiding the sheet does nothing outside that window.
     */
    private var actionButtonsBottomSheet: BottomSheetBehavior<View>? = null
    /**
     * Set once the toggle is built in onCreate. onPostCreate uses it to sync the indicator again,
     * and the drawer callbacks use it to switch the hamburger indicator off and back on.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null

    /**
     * Registered in onCreate because ActivityResult launchers must be registered before the
     * activity is started. Dropped in onDestroy.
     */
    private var notificationResult: ActivityResultLauncher<String>? = null

    /**
     * True from onCreate until the first onStop. The onStart that directly follows onCreate checks
     * it and skips its login retry and playlist refresh, because onCreate has already called
     * attemptLogin.
     */
    private var justCreated = false

    /**
     * Restarted in each onResume when resource info display is on, and cancelled in onPause. The
     * old job is cancelled before a new one starts, so at most one monitor loop runs.
     */
    private var hwMonitorJob: Job? = null
    /**
     * Polls the connection while offline. Set by onNetworkChange(false) and cancelled when the
     * connection returns or in onPause.
     */
    private var networkAvailabilityCheckJob: Job? = null
    /**
     * Runs the per-minute subtitle clock. Each new toolbar title cancels it before deciding
     * whether to start it again.
     */
    private var refreshToolbarTitleJob: Job? = null

    /**
     * Mirrors the last lockScreenEvent value. While it is true, onBackPressed, onKeyDown and
     * onKeyUp swallow back, volume and menu input.
     */
    private var screenLocked = false
    /**
     * True when orientation is pinned, either by preference values 2 or 3 in setOrientation or by
     * lockScreenOrientation. lockScreenOrientation returns at once when it is already true.
     */
    private var screenOrientationLocked = false

    /**
     * Read from the "audioNotification" extra in onNewIntent. The next onResume consumes it and
     * skips the Chromecast disconnect check for that one resume.
     */
    private var isLaunchedFromAudioNotification = false

    /**
     * Returned both from getPresenterRetainer and as the non-configuration instance, so presenters
     * held in it can be handed across a configuration change.
     */
    private val presenterRetainer = PresenterRetainer()

    /**
     * Collects every bus subscription from subscribeBusEvents plus each resource-info
     * subscription. It is cleared both in onDestroy and in performLogout, after which no bus event
     * reaches this activity.
     */
    private val viewDisposables = CompositeDisposable()

    // Handles play/pause/stop actions from the picture-in-picture controls
    private val pipActionReceiver = object : BroadcastReceiver() {
        // Registered only while the activity is in picture-in-picture mode (see
        // onPictureInPictureModeChanged). A null intent or an unknown action is ignored. PAUSE and
        // STOP both call pause, so a stop tap in the PiP window leaves the playback paused rather
        // than released.
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.apply {
                when (action) {
                    "cz.garrolix.android.PIP_PLAY" -> {
                        Timber.d("#pip Should resume")
                        mediaController.resume()
                    }

                    "cz.garrolix.android.PIP_PAUSE",
                    "cz.garrolix.android.PIP_STOP" -> {
                        Timber.d("#pip Should pause")
                        mediaController.pause()
                    }
                }
            }
        }
    }

    /**
     * Read from the application on every access, so all readers share one SessionData object. The
     * isLoggingIn and isLoggedIn flags it carries gate attemptLogin and onStart.
     */
    private val sessionData: SessionData
        get() = (application as BaseApplication).sessionData

    /**
     * Setup order matters. The binding is inflated and the result launcher registered before
     * anything else. Bus subscriptions and LiveData observers are attached before the content view
     * is set, and the sheet managers get their binding views before setContentView. The screen
     * manager is initialised before login starts, so screens pushed by login or deep-link results
     * have a stack to land on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("onCreate")
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)

        // Must run in onCreate, since launchers cannot be registered once the activity is started.
        notificationResult = registerDefaultPermissionResult(mainRxBus, stringProvider, this)

        viewModel.init()

        subscribeBusEvents()
        observeData()
        setupChromecast()

        // Lets the onStart that follows this onCreate skip its re-login and playlist refresh
        // block.
        justCreated = true

        setOrientation()

        // Each sheet manager shares the same scrim view. That is why hideBottomSheets can hide
        // them all together.
        menuSheetManager.init(this, binding.rightSheetOptions, binding.scrim, screenManager)
        calendarSheetManager.init(binding.bottomSheetEpgCalendar, binding.scrim)
        ratingSheetManager.init(binding.bottomSheetRateApp, binding.scrim)
        permissionSheetManager.init(binding.bottomSheetPermission, binding.scrim)

        setContentView(binding.root)
        setSupportActionBar(binding.mainToolbar)
        binding.mainToolbar.setTitle(R.string.app_name)
        // The toolbar tag tracks MENU_CLOSED or MENU_OPENED so UI tests can tell whether the
        // navigation drawer is open.
        binding.mainToolbar.tag = TestingTag.MENU_CLOSED.id
        binding.mainFrame.mainRxBus = mainRxBus

        // Drawer callbacks handle the scrim only for drawers other than drawer_navigation. They
        // also swap the toolbar between the drawer state and the top screen's own title and icon.
        val toggle = object : ActionBarDrawerToggle(this, binding.drawerLayout, binding.mainToolbar, R.string.open_desc, R.string.close_desc) {

            init {
                // Aligns the hamburger indicator with the drawer's current state as soon as the
                // toggle exists. onPostCreate syncs it again after state restore.
                syncState()
            }

            // Scrim alpha follows the slide offset, which runs from 0 to 1. A drawer other than
            // the navigation drawer opened halfway gives a scrim alpha of 0.5.
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                super.onDrawerSlide(drawerView, slideOffset)
                if (drawerView.id != binding.drawerNavigation.id) {
                    binding.scrim.visibility = View.VISIBLE
                    binding.scrim.alpha = slideOffset
                }
            }

            // Replaces the hamburger with a close icon and sets the title to menu_options. The
            // MENU_OPENED test tag is set only when the opened drawer is drawer_navigation.
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                if (drawerView.id != binding.drawerNavigation.id) {
                    binding.scrim.visibility = View.VISIBLE
                    binding.scrim.alpha = 1f
                }
                // From here on a scrim tap runs closeSides instead of the hideBottomSheets
                // listener set in setUpScrim.
                binding.scrim.setOnClickListener { closeSides() }
                drawerToggle?.isDrawerIndicatorEnabled = false
                supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
                binding.mainToolbar.run {
                    setTag(if (drawerView.id == R.id.drawer_navigation) TestingTag.MENU_OPENED.id else TestingTag.MENU_CLOSED.id)
                    setTitle(R.string.menu_options)
                }
            }

            // Closing any drawer restores the toolbar through closeSides.
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                closeSides()
            }

            // Hides the scrim. Only when a support action bar exists does it also restore the
            // hamburger indicator, the closed test tag and the app title.
            private fun closeSides() {
                binding.scrim.visibility = View.GONE
                supportActionBar?.let {
                    it.setHomeAsUpIndicator(null)
                    drawerToggle?.isDrawerIndicatorEnabled = true
                    binding.mainToolbar.run {
                        setTag(TestingTag.MENU_CLOSED.id)
                        setTitle(R.string.app_name)
                    }
                    // The top screen's own title and navigation button come back.
                    mainRxBus.toolbarTitleChangedEvent.post()
                    // Assigning the current value back to itself makes LiveData dispatch it again.
                    // That re-runs the observer in handleToolbarNavigationButtonChange, which puts
                    // back the top screen's icon over the one the drawer toggle set.
                    viewModel.toolbarNavigationButtonIcon.run { value = value }
                }
            }
        }
        drawerToggle = toggle
        // Without this listener the toggle would not see drawer slides, so neither the scrim nor
        // the toolbar swap would happen.
        binding.drawerLayout.addDrawerListener(toggle)

        screenManager.initialize()
        // The mute manager is unregistered in onDestroy.
        muteChangedManager.register(this)
        fullscreenChangedManager.register(this)

        // Guarded by sessionData.isLoggingIn, so a login already running elsewhere is not started
        // twice.
        attemptLogin()
        configUtil.checkPreferences()

        // Shows the crash dialog at most once per recorded crash, because the flag is cleared
        // before the dialog opens.
        handleCollectorCrashReport()

        chromecastHandler.onChromecastResumed()

        showNoSupportDialogIfNeeded()

        // ACTION_AUDIO_BECOMING_NOISY fires when audio output is about to switch back to the
        // speaker, for example when headphones are unplugged. The receiver pauses playback then
        // and is unregistered in onDestroy.
        registerReceiver(soundOutputReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))

        setUpScrim()

        setUpOptionsBottomSheet()

        nielsenCollector.init(this)

        notificationUtils.createChannels()

        lifecycleScope.launch { checkForNotificationPermission() }
    }

    /**
     * Hides every bottom sheet, the action-buttons sheet included, before the new configuration is
     * applied.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        hideBottomSheets()
        super.onConfigurationChanged(newConfig)
    }

    /**
     * The flag is read before the deep link is handled. This call acts on the new intent's extras,
     * but refreshPlaylist and hasDeepLink read the activity's intent property, which onNewIntent
     * leaves unchanged.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        isLaunchedFromAudioNotification = intent.getBooleanExtra("audioNotification", false)
        handleDeepLink(intent)
    }

    /**
     * Every observer is bound to this activity's lifecycle, so events arrive only while it is at
     * least started. The toolbar, fullscreen and PiP observers are attached by the helper calls in
     * the middle.
     */
    private fun observeData() {
        viewModel.shareDialogEvent.observe(this) {
            ShareDialogFragment.newInstance(it).show(supportFragmentManager, null)
        }
        viewModel.chromecastTerminatedEvent.observe(this) {
            chromecastHandler.onChromecastTerminated()
        }
        viewModel.logoutEvent.observe(this) {
            performLogout()
        }
        viewModel.showMessageEvent.observe(this) {
            messageHandler.handle(it)
        }
        viewModel.requestPlaybackEvent.observe(this) {
            requestPlaybackEvent(it)
        }
        viewModel.timedDataError.observe(this) {
            // Only the INACTIVE and DISABLED error codes produce a toast. Any other timed-data
            // error returns without showing anything.
            val text = if (it.message == ErrorResponseCode.INACTIVE.id) {
                stringProvider.tr(Translation.USER_ACCOUNT_IS_NOT_ACTIVATED)
            } else if (it.message == ErrorResponseCode.DISABLED.id) {
                stringProvider.tr(Translation.DEVICE_IS_DISABLED)
            } else {
                return@observe
            }
            Toast.makeText(this, text, Toast.LENGTH_LONG).show()
        }
        // Logout is the default outcome. Example: while resumed, NETWORK_NOT_ALLOWED shows a toast
        // and still logs out. NOT_ALLOWED shows the dialog, clears logout and sets logoutOnResume,
        // so the logout happens on the next onResume. When the activity is not resumed, or the
        // error is not an ErrorResponseException, every playlist error posts userLogoutEvent.
        viewModel.playlistsErrorEvent.observe(this) { error ->
            viewModel.logout = true

            Timber.w(error, "cannot get playlist")
            if (error is ErrorResponseException && viewModel.isResumed) {
                when (error.message) {
                    ErrorResponseCode.NETWORK_NOT_ALLOWED.id -> Toast.makeText(
                        this, stringProvider.tr(Translation.YOU_ARE_NOT_IN_A_PARTNER_NETWORK), Toast.LENGTH_LONG).show()
                    ErrorResponseCode.NOT_ALLOWED.id -> {
                        viewModel.logout = false
                        viewModel.logoutOnResume = true
                        NotAllowedDialogFragment().show(supportFragmentManager, "not_allowed_dialog")
                    }
                }
            }

            if (viewModel.logout) {
                mainRxBus.userLogoutEvent.post()
            }
        }
        // refreshPlaylist also re-runs deep-link handling on the activity's intent.
        viewModel.playlistRefreshedEvent.observe(this) {
            refreshPlaylist()
        }
        viewModel.timedDataSuccess.observe(this) {
            // Successful timed data makes the left drawer reload its VOD categories.
            screenManager.leftDrawerFragment.activityViewModel.updateVodCategories()
        }
        // Each openable flag maps to a drawer lock mode for its own side: START for left, END for
        // right.
        viewModel.isLeftDrawerOpenable.observe(this) {
            handleDrawerOpenableChange(it, Gravity.START)
        }
        viewModel.isRightDrawerOpenable.observe(this) {
            handleDrawerOpenableChange(it, Gravity.END)
        }
        viewModel.isToolbarDisplayed.observe(this) {
            binding.mainToolbar.visibility = if (it) View.VISIBLE else View.GONE
        }
        // An empty list hides the sheet before clearing the adapter. A non-empty list is submitted
        // first, and the sheet opens only after the RecyclerView has laid out the new rows.
        viewModel.actionButtons.observe(this) {
            if (it.isEmpty()) {
                hideActionButtonsBottomSheet()
                actionButtonsAdapter.submitList(it)
            } else {
                actionButtonsAdapter.submitList(it)
                // Show the bottom sheet once the list has been laid out with the new buttons
                binding.bottomSheetOptions.bottomSheetOptionsList.onNextLayoutChange {
                    actionButtonsBottomSheet?.let { behavior ->
                        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        binding.viewOverlay.visibility = View.VISIBLE
                        onBottomSheetStateChanged(BottomSheetBehavior.STATE_COLLAPSED)
                    }
                }
            }
        }
        // Playback from mediaController is restored only when the launch intent carries no deep
        // link, so a deep link takes priority over resuming the previous video.
        viewModel.restorePlayback.observe(this) {
            if (!hasDeepLink()) {
                restorePlaybackState()
            }
        }
        handleToolbarTitleChange()
        handleToolbarNavigationButtonChange()
        handleToolbarNavigationButtonActionChange()
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, which rebuilds the icons
        // through menuManager and reloads the profile icon.
        viewModel.toolbarIcons.observe(this) {
            invalidateOptionsMenu()
        }
        handleToolbarOverlappingChange()
        // The offline overlay stays hidden while a video screen is on top, even without a
        // connection.
        viewModel.isDisconnectedOverlayVisible.observe(this) { isVisible ->
            binding.viewOverlayConnectionLoading.disconnectedOverlayTitle.text =
                stringProvider.translate(Translation.NO_INTERNET_CONNECTION)
            binding.viewOverlayConnectionLoading.disconnectedOverlayRoot.visibility =
                if (isVisible && isVideoOnTop().not()) View.VISIBLE else View.GONE
        }
        handleFullscreenModeChange()
        handlePipModeChange()
        // Each new unread-message count redraws the profile icon, which shows a dot when the count
        // is above zero, and refreshes the menu items. The collection runs in lifecycleScope until
        // the activity is destroyed.
        heartBeatManager.messageCount
            .onEach {
                loadProfileIcon()
                menuSheetManager.refreshMenuItems()
            }
            .launchIn(lifecycleScope)
    }

    /**
     * userService reports device-login errors through performLogout only while resumed; onPause
     * clears the handler.
     */
    override fun onResume() {
        Timber.d("onResume")
        super.onResume()
        userService.setDeviceLoginErrorHandler { performLogout() }

        // Orientation is re-applied on every resume, so a preference changed elsewhere takes
        // effect on return.
        setOrientation()

        viewModel.isResumed = true

        // A logout deferred by the NOT_ALLOWED playlist error happens here. The early return also
        // skips the network check, the monitors, the heartbeat and EPG scheduling for this resume.
        if (viewModel.logoutOnResume) {
            viewModel.logoutOnResume = false
            mainRxBus.userLogoutEvent.post()
            return
        }

        // Passes in the current connection state. If offline, this starts the one-second reconnect
        // poll and shows the disconnected overlay.
        onNetworkChange(netInfo.isConnected)

        // Playback is switched back to the local player when there is no cast context at all, or
        // when its state is NOT_CONNECTED. A resume caused by the audio notification skips this
        // check once.
        if (isLaunchedFromAudioNotification) {
            isLaunchedFromAudioNotification = false
        } else {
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

        // Once a second, a one-shot observable builds text such as "<cpu> (8 cores)\n<memory>",
        // and the updater and error handler receive its result. Each subscription is added to
        // viewDisposables.
        if (preferences.isDisplayResourcesInfo) {
            // Cancelled before relaunching, so repeated resumes never leave two monitor loops
            // writing the same text view.
            hwMonitorJob?.cancel()
            hwMonitorJob = lifecycleScope.launch {
                while (isActive) {
                    delay(1000)
                    val observable = Observable.fromCallable {
                        val cpuInfo = hwResourcesInfoFormatter.formatCpuInfo(viewModel.getCpuUsageInfo())
                        val memInfo = hwResourcesInfoFormatter.formatMemoryInfo(viewModel.getMemoryInfo(), preferences.isDisplayMemoryDetails)
                        "$cpuInfo (${viewModel.getCpuCoreCount()} cores)\n$memInfo"
                    }
                    Rx.subscribeObservable(
                        observable,
                        onNext = ResourcesInfoTextUpdater(this@MainActivity),
                        onError = ResourcesInfoErrorHandler(this@MainActivity),
                        compositeDisposable = viewDisposables
                    )
                }
            }
        }

        volumeChangedObserver.startObserving()

        // The heartbeat starts here and is cleared in onPause, so unread-message polling runs only
        // in the foreground.
        heartBeatManager.start()
        nielsenCollector.onSessionStart()

        viewModel.scheduleEpgUpdates()
    }

    /**
     * Posting lockScreenEvent(false) first unlocks the screen and re-applies the orientation
     * preference whenever the activity leaves the foreground. On API 26 and up, isInPipMode is
     * reset only when the pause is not due to entering PiP, so PiP keeps its state.
     */
    override fun onPause() {
        mainRxBus.lockScreenEvent.post(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !isInPictureInPictureMode) {
            viewModel.isInPipMode.value = false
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
        super.onPause()
    }

    /**
     * Requests the notification permission through the launcher registered in onCreate. When
     * everything is already granted, or becomes granted, the view model is told through
     * onInitNotificationPermissionGranted.
     */
    internal fun requestNotificationPermissionIfNeeded() {
        notificationPermissionUtil.requestNotificationPermissionIfNeeded(
            activity = this,
            permissionContext = PermissionContext.GENERAL,
            pendingData = Unit,
            onAllGranted = { viewModel.onInitNotificationPermissionGranted() },
            result = notificationResult
        )
    }

    /**
     * Does nothing without a current playback. Otherwise it pushes a new video screen and hands it
     * the playback. The local viewModel here is the video fragment's own and shadows the
     * activity's.
     */
    private fun restorePlaybackState() {
        mediaController.playback?.let {
            val player = videoScreenFactory.create()
            screenManager.addScreen(player)

            val viewModel = player.retrieveFragmentInstance().viewModel
            viewModel.restorePlayback(it)
        }
    }

    /**
     * Does nothing unless the warning flag is exactly true; null counts as false. Pressing OK sets
     * the flag to false, so the dialog does not come back until onNetworkChange sets it true on
     * the next move to mobile data.
     */
    private fun showMobileDataDialogEvent(event: ShowMobileDataDialogEvent) {
        if (viewModel.canDisplayMobileDataWarningDialog.value == true) {
            event.onBeforeDialogDisplayedListener?.invoke()

            val mobileDataDialog = MobileDataDialogFragment().apply {
                setOnOkClickListener {
                    viewModel.canDisplayMobileDataWarningDialog.value = false
                    event.okButtonOnClickListener()
                }
            }

            // In PiP a dialog cannot be seen, so an inline warning view is shown instead. The PiP
            // actions are then refreshed, and refreshPictureInPictureActions offers only the
            // disabled action while that view is visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                isInPictureInPictureMode) {
                binding.mobileDataWarningPipView.root.setVisible()
                mainRxBus.pipActionsRefreshEvent.post()
            } else {
                screenManager.showDialog(mobileDataDialog, MobileDataDialogFragment.TAG)
            }
        }
    }

    /**
     * Returns early when the menu has not been inflated yet (no action_menu item) or when no
     * profile is active. onCreateOptionsMenu calls it again once the item exists.
     */
    private fun loadProfileIcon() {
        val item = binding.mainToolbar
            .menu
            .findItem(R.id.action_menu) ?: return
        val profile = viewModel.getActiveProfileOrNull() ?: return

        val size = resources.getDimension(R.dimen.profile_image_size_menu).toInt()
        // Glide.with throws when the activity is already destroyed. Wrapping it turns a late call,
        // for example from the message-count flow, into a logged error.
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

                    // The menu item keeps its own BitmapDrawable, so nothing needs releasing when
                    // Glide clears the target.
                    override fun onLoadCleared(placeholder: Drawable?) = Unit
                })
        }.onFailure {
            Timber.e(it)
        }
    }

    /**
     * A null message count is treated as zero. When the count is above zero, a circle in the
     * error500 colour is drawn straight onto the loaded bitmap at the position and radius given by
     * the dimens, before the bitmap becomes the menu icon.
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

    /**
     * Three outcomes. With Wi-Fi-only playback on mobile data, a warning is shown and nothing
     * plays. If the mobile-data dialog is allowed and warnings are on, the dialog's OK reposts
     * this same event; OK has already set the flag to false, so the repost falls through to the
     * third branch. Otherwise the video plays.
     */
    private fun requestPlaybackEvent(event: RequestPlaybackEvent) {
        val playable = event.playable
        if (preferences.isPlaybackOnWifiOnly && netInfo.isOnMobileData) {
            mainRxBus.showMessageEvent.post(
                ShowMessageEvent(
                    type = ShowMessageEvent.Type.WARNING,
                    text = stringProvider.tr(Translation.NO_WIFI_CONNECTION_DETECTED)
                )
            )
        } else if (viewModel.canDisplayMobileDataWarningDialog.value == true &&
            netInfo.isOnMobileData && preferences.isMobileDataWarnings) {
            mainRxBus.showMobileDataDialogEvent.post(
                ShowMobileDataDialogEvent(okButtonOnClickListener = {
                    mainRxBus.requestPlaybackEvent.post(event)
                })
            )
        } else {
            // An existing video screen on top is reused, so a new request replaces the current
            // playback instead of stacking a second player.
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
                event.collectorData
            )

            // Drawers close after 300 ms so the new screen is in place first.
            lifecycleScope.launch {
                delay(300L)
                binding.drawerLayout.closeDrawers()
            }

            // Fullscreen is forced one second later, giving the video screen time to start before
            // it receives the event.
            if (event.forceFullscreen) {
                lifecycleScope.launch {
                    delay(1000L)
                    mainRxBus.forceFullscreenModeInVideoEvent.post()
                }
            }
        }
    }

    /**
     * A closed lock keeps the drawer shut and ignores swipes; unlocked restores normal opening.
     */
    private fun handleDrawerOpenableChange(isOpenable: Boolean, gravity: Int) {
        binding.drawerLayout.setDrawerLockMode(
            if (isOpenable) {
                DrawerLayout.LOCK_MODE_UNLOCKED
            } else {
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED
            }, gravity
        )
    }

    /**
     * Every title emission cancels the running clock job first. For CHANGE, the clock starts only
     * when the new title brings no subtitle while the toolbar currently shows one. REMOVE clears
     * both lines.
     */
    private fun handleToolbarTitleChange() {
        viewModel.toolbarSubtitle.observe(this) { binding.mainToolbar.subtitle = it }
        viewModel.toolbarTitle.observe(this) { toolbarTitle ->
            refreshToolbarTitleJob?.cancel()
            when (toolbarTitle.state) {
                ToolbarTitle.State.CHANGE -> {
                    /* Refresh the toolbar subtitle dynamically only if the new subtitle is not set */
                    if (toolbarTitle.subtitle == null && binding.mainToolbar.subtitle != null) {
                        refreshToolbarTitleJob = lifecycleScope.launch { refreshToolbarTitle() }
                    }
                    binding.mainToolbar.title = toolbarTitle.title
                    binding.mainToolbar.subtitle = toolbarTitle.subtitle
                }
                ToolbarTitle.State.REMOVE -> {
                    binding.mainToolbar.title = null
                    binding.mainToolbar.subtitle = null
                }
            }
        }
    }

    /**
     * Screens whose class is exactly CategoryOverviewScreen get no clock. Each wait ends at the
     * next whole minute: at second 42 the delay is 60000 − 42000 = 18000 ms. The loop runs until
     * refreshToolbarTitleJob is cancelled.
     */
    private suspend fun refreshToolbarTitle() {
        if (screenManager.getTopScreen().javaClass == CategoryOverviewScreen::class.java)
            return
        viewModel.updateToolbarSubtitleWithClock()
        while (true) {
            delay(60_000 - Calendar.getInstance().get(Calendar.SECOND) * 1000L)
            viewModel.updateToolbarSubtitleWithClock()
        }
    }

    /**
     * A value with no mapped icon removes the navigation icon. A mapped icon is tinted white with
     * SRC_ATOP. The menu items are refreshed after every change.
     */
    private fun handleToolbarNavigationButtonChange() {

        viewModel.toolbarNavigationButtonIcon.observe(this) {

            val buttonIcon = when (it) {
                MainActivityViewModel.ToolbarNavigationButtonIcon.BACK_ARROW -> R.drawable.back_arrow
                MainActivityViewModel.ToolbarNavigationButtonIcon.CROSS -> R.drawable.ic_cancel
                MainActivityViewModel.ToolbarNavigationButtonIcon.MENU -> R.drawable.ic_menu_grey600_24dp
                else -> null
            }

            if (buttonIcon == null) {
                binding.mainToolbar.navigationIcon = null
            } else {
                binding.mainToolbar.setNavigationIcon(buttonIcon)
                binding.mainToolbar.navigationIcon?.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        ContextCompat.getColor(binding.root.context, R.color.white),
                        BlendModeCompat.SRC_ATOP
                    )
            }

            menuSheetManager.refreshMenuItems()
        }
    }

    /**
     * Any action other than GO_BACK or OPEN_LEFT_DRAWER passes null, which removes the click
     * listener.
     */
    private fun handleToolbarNavigationButtonActionChange() {

        viewModel.toolbarNavigationButtonAction.observe(this) {
            val buttonListener = when (it) {
                MainActivityViewModel.ToolbarNavigationButtonAction.GO_BACK -> View.OnClickListener { onBackPressed() }
                MainActivityViewModel.ToolbarNavigationButtonAction.OPEN_LEFT_DRAWER -> View.OnClickListener {
                    binding.drawerLayout.openDrawer(Gravity.START)
                }
                else -> null
            }
            binding.mainToolbar.setNavigationOnClickListener(buttonListener)
        }
    }

    /**
     * The container's layout params are copied and rebuilt. When the toolbar overlaps, the content
     * is pinned to the parent's top under the toolbar. Otherwise it sits below main_toolbar.
     */
    private fun handleToolbarOverlappingChange() {

        viewModel.isToolbarOverlapping.observe(this) { isOverlapping ->
            val params = RelativeLayout.LayoutParams(binding.contentFragmentContainer.layoutParams)
            if (isOverlapping) {
                params.addRule(RelativeLayout.BELOW, 0) /* 0 removes the rule */
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            } else {
                params.addRule(RelativeLayout.BELOW, R.id.main_toolbar)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0) /* 0 removes the rule */
            }
            binding.contentFragmentContainer.layoutParams = params
        }
    }

    private fun handleFullscreenModeChange() {
        viewModel.isInFullScreenMode.observe(this) { isFullscreen ->
            if (viewModel.isInPipMode.value == true) {
                // Fullscreen mode is not applied while in PIP mode.
                return@observe
            }
            if (isFullscreen) {
                handleFullscreenMode()
            } else {
                handleNormalMode()
            }
        }
    }

    /**
     * Hides the toolbar and locks both drawers at once. The window work is posted to mainFrame so
     * it runs after pending layout, when isVideoOnTop reflects the new stack. The navigation bar
     * is hidden only for a video on top in landscape, and a swipe brings it back for a moment.
     */
    private fun handleFullscreenMode() {
        viewModel.isToolbarDisplayed.value = false
        viewModel.isLeftDrawerOpenable.value = false
        viewModel.isRightDrawerOpenable.value = false
        binding.mainFrame.post {
            setContainerWrapperLayoutTransitionFlag()
            // Hide bottom navigation bar if video is on top and screen is in landscape.
            if (isVideoOnTop() && isLandscapeActive()) {
                setTransparentNavigationBar(true)
                val windowInsetsController =
                    WindowInsetsControllerCompat(window, binding.mainFrame)
                windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())
                windowInsetsController.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }

    /**
     * Restores the toolbar and the left drawer from the top screen. The right drawer goes through
     * rightDrawerOpenableChangedEvent, which reads it from the top screen too. The condition
     * reduces to: forced, or no video on top, or not in landscape.
     */
    private fun handleNormalMode(forceTrigger: Boolean = false) {
        viewModel.isToolbarDisplayed.value = screenManager.getTopScreen().isToolbarDisplayed
        viewModel.isLeftDrawerOpenable.value = screenManager.getTopScreen().isLeftDrawerOpenable
        mainRxBus.rightDrawerOpenableChangedEvent.post()
        binding.mainFrame.post {
            setContainerWrapperLayoutTransitionFlag()
            // Show the navigation bar again when forced or when the video is not on top in landscape.
            if (forceTrigger ||
                !isVideoOnTop() || (isVideoOnTop() && !isLandscapeActive())
            ) {
                setTransparentNavigationBar(false)
                val windowInsetsController =
                    WindowInsetsControllerCompat(window, binding.mainFrame)
                windowInsetsController.show(WindowInsetsCompat.Type.navigationBars())
            }
        }
    }

    /**
     * Container Wrapper layout transition is disabled while the video screen is on top.
     */
    private fun setContainerWrapperLayoutTransitionFlag() {
        // A fresh LayoutTransition is created on each call when no video screen is on top.
        binding.containerWrapper.layoutTransition =
            if (isVideoOnTop()) null else LayoutTransition()
    }

    private fun isLandscapeActive(): Boolean {
        return this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * In PiP with a video on top the toolbar is hidden, and the fragment's own PiP state follows.
     * Entering PiP hides every sheet and closes the drawers. The three sheet roots stay gone until
     * PiP ends.
     */
    private fun handlePipModeChange() {
        viewModel.isInPipMode.observe(this) { isPipModeEnabled ->
            if (isVideoOnTop()) {
                viewModel.isToolbarDisplayed.value = !isPipModeEnabled
                // This cast to VideoFragment is valid only because isVideoOnTop was checked just
                // before.
                videoFragment.viewModel.isInPipModeState().value = isPipModeEnabled
            }
            if (isPipModeEnabled) {
                hideBottomSheets()
                binding.drawerLayout.closeDrawers()
            }
            binding.rightSheetOptions.rightSheetMenuRoot.visibility =
                if (isPipModeEnabled) View.GONE else View.VISIBLE
            binding.bottomSheetOptions.bottomSheetOptionsRoot.visibility =
                if (isPipModeEnabled) View.GONE else View.VISIBLE
            binding.bottomSheetEpgCalendar.bottomSheetEpgCalendarRoot.visibility =
                if (isPipModeEnabled) View.GONE else View.VISIBLE
        }
    }

    /**
     * The callbacks are set before init. When a cast session connects and no video screen exists
     * anywhere in the stack, playback starts from the remote media info. When a video screen
     * exists, it switches only if it is on top. A disconnect just refreshes the menu, so the cast
     * icon updates.
     */
    private fun setupChromecast() {
        chromecastHandler.setChromecastConnectedCallback { isActive ->
            if (isActive) {
                if (!screenManager.hasScreen(ScreenType.VIDEO)) {
                    initCastOutsideVideo()
                } else {
                    switchToChromecast()
                }
            } else
                invalidateOptionsMenu()

        }
        chromecastHandler.setChromecastSessionEndingCallback {
            switchFromChromecast()
        }
        chromecastHandler.setChromecastDisconnectedCallback {
            invalidateOptionsMenu()
        }
        chromecastHandler.init()
    }

    /**
     * Syncs the indicator again after state restore, so it matches a drawer that was restored
     * open.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        drawerToggle?.syncState()
    }

    /**
     * Profile and PIN screens are held in portrait on phones. Otherwise the preference string
     * decides. "0" gives USER, "1" gives SENSOR, and both unlock. "2" fixes landscape and "3"
     * fixes portrait, and both set the lock flag. A non-numeric value only logs and leaves both
     * the orientation and the flag unchanged.
     */
    private fun setOrientation() {
        val screen = screenManager.getTopScreen()
        if ((screen is ProfilesScreen || screen is PinCheckScreen) && !this.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            return
        }

        when (preferences.getScreenOrientation().toIntOrNull()) {
            0 -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                screenOrientationLocked = false
            }
            1 -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                screenOrientationLocked = false
            }
            2 -> { // Landscape
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                screenOrientationLocked = true
            }
            3 -> { // Portrait
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                screenOrientationLocked = true
            }
            else -> Timber.e("orientation.toIntOrNull is null.")
        }
    }

    // Routes bus events to screens, sheets, drawers and the view model.
    private fun subscribeBusEvents() {
        viewDisposables.addAll(
            notificationPermissionUtil.subscribeOnIntroPermission {
                requestNotificationPermissionIfNeeded()
            },

            mainRxBus.permissionBottomSheetClosedEvent.subscribe {
                // Closing the permission sheet drops any data waiting for the grant result.
                notificationPermissionUtil.discardPendingData()
            },

            mainRxBus.snackBarMessageEvent.subscribe {
                binding.root.showMessage(it)
            },

            mainRxBus.hideActionsBottomSheetEvent.subscribe {
                hideActionButtonsBottomSheet()
            },

            mainRxBus.showRateAppBottomSheetEvent.subscribe {
                ratingSheetManager.showSheet()
            },

            mainRxBus.hideRateAppBottomSheetEvent.subscribe {
                ratingSheetManager.hideSheet()
            },

            mainRxBus.refreshRateAppBottomSheetEvent.subscribe {
                ratingSheetManager.reload()
            },

            mainRxBus.showPermissionBottomSheetEvent.subscribe {
                permissionSheetManager.showSheet()
            },

            mainRxBus.hidePermissionBottomSheetEvent.subscribe {
                permissionSheetManager.hideSheet()
            },

            profileBus.activeProfileMessage.subscribe {
                loadProfileIcon()
                viewModel.getPlaylists()
            },

            mainRxBus.screenOrientationRefreshEvent.subscribe {
                setOrientation()
            },

            mainRxBus.userLogoutEvent.subscribe {
                // Pending collector messages are flushed first, and the decision runs in the flush
                // callback. A user name other than null or the literal "null" string leads to
                // removeMobilePairing. Otherwise the logout happens locally through performLogout.
                collectorApi.sendPendingMessages {
                    Timber.d("onUserLogout")

                    val user = accountInfo.toUser()
                    val userName = user?.userName
                    if (userName != null && userName != "null") {
                        viewModel.removeMobilePairing(user!!)
                    } else {
                        performLogout()
                    }
                }
            },

            mainRxBus.networkChangeEvent.subscribe {
                onNetworkChange(it)
            },

            mainRxBus.showMessageEvent.subscribe {
                // Bus messages go into the LiveData so that messageHandler handles them through
                // the lifecycle-bound observer in observeData.
                viewModel.showMessageEvent.value = it
            },

            mainRxBus.requestPlaybackEvent.subscribe {
                // The repost from the mobile-data dialog's OK button arrives here.
                requestPlaybackEvent(it)
            },

            mainRxBus.vodEntryBuyButtonClickedEvent.subscribe { vodEntry ->
                screenManager.addScreen(vodShoppingItemsScreenFactory.create(vodEntry))
            },

            mainRxBus.playbackChangedEvent.subscribe {
                // Any playback change makes the right-drawer programmes wrapper visible.
                binding.rightDrawerProgramsWrapper.setVisible()
            },

            mainRxBus.vodShoppingItemClickedEvent.subscribe { vodShoppingItem ->
                screenManager.addScreen(vodShoppingItemScreenFactory.create(vodShoppingItem))
            },

            mainRxBus.vodShoppingItemChannelClickedEvent.subscribe { channel ->
                messageHandler.handle(ShowMessageEvent(ShowMessageEvent.Type.NOTICE, channel.first))
            },

            mainRxBus.openWebPageEvent.subscribe { event ->
                val dialogTitle: String? = when (event.type) {
                    // Finishing an order uses a translated title. A VOD entry detail uses the
                    // entry name from the event params, which may be null.
                    OpenWebPageEvent.Type.SHOPPING_FINISH_ORDER ->
                        stringProvider.translate(Translation.FINISH_ORDER)

                    OpenWebPageEvent.Type.SHOW_VOD_ENTRY_DETAIL ->
                        event.params[OpenWebPageEvent.Parameter.VOD_ENTRY_NAME] as String?
                }
                screenManager.addScreen(webViewDialogScreenFactory.create(dialogTitle, event.url))
            },

            mainRxBus.orderStatusChangedEvent.subscribe { orderId ->
                orderId?.let {
                    // The stack is unwound to the old detail screen, and the order status screen
                    // is then pushed with that screen type, so leaving it returns to the detail.
                    val toScreenType = ScreenType.OLD_DETAIL
                    screenManager.goBackUntil(toScreenType)
                    screenManager.addScreen(orderStatusScreenFactory.create(toScreenType, it))
                }
            },

            mainRxBus.continueFromCompletedOrderEvent.subscribe {
                // With no screen of the given type in the stack, the app goes home. For an old
                // detail screen it goes back and reloads that detail. Any other screen type does
                // nothing.
                val screen = screenManager.getScreen(it)
                if (screen == null) {
                    screenManager.goHome()
                } else if (screen.tag == ScreenType.OLD_DETAIL) {
                    screenManager.goBack()
                    (screen as OldDetailScreen).retrieveFragmentInstance().load()
                }
            },

            mainRxBus.vodCategoryClickedEvent.subscribe { event ->
                if (!netInfo.isConnected) {
                    // Category clicks while offline are ignored, without feedback.
                    return@subscribe
                }
                val vodCategory = event.vodCategory
                val screen: Screen<*> =
                    if (vodCategory.id == "-2") {
                        vodAllCategoriesScreenFactory.create()
                    } else {
                        vodEntriesScreenFactory.create(event.source, vodCategory)
                    }
                screenManager.addScreen(screen)
                closeDrawerWithDelay()
            },

            mainRxBus.changeFullScreenModeEvent.subscribe {
                viewModel.isInFullScreenMode.postValue(it)
            },

            mainRxBus.lockScreenEvent.subscribe {
                // Locking pins the current orientation through lockScreenOrientation. Unlocking
                // re-applies the preference through setOrientation, which clears the lock flag
                // only for preference values 0 and 1.
                screenLocked = it
                binding.mainFrame.setLocked(it)

                if (it) {
                    lockScreenOrientation()
                    Timber.i("Screen was locked")
                } else {
                    setOrientation()
                    Timber.i("Screen was unlocked")
                }
            },

            mainRxBus.showPinDialogEvent.subscribe {
                screenManager.addScreen(pinCheckScreenFactory.create(it))
            },

            pinBus.pinUnlockedEvent.subscribe {
                // The EPG screen is refreshed wherever it sits in the stack. Without one, nothing
                // happens.
                Timber.d("onPinLockEvent")
                (screenManager.getScreen(ScreenType.EPG) as? EpgScreen)
                    ?.retrieveFragmentInstance()
                    ?.refresh()
            },

            mainRxBus.toolbarTitleChangedEvent.subscribe {
                // Title, icons and right-drawer state are all read from the top screen when their
                // events fire, so any screen can post these events after changing its own values.
                viewModel.toolbarTitle.postValue(screenManager.topScreen.toolbarTitle)
            },

            mainRxBus.pipActionsRefreshEvent.subscribe {
                Timber.d("#pip Received refresh event")
                // PiP parameters are rebuilt only on API 26 and up, and only when PiP is enabled
                // for the app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    viewModel.isPictureInPictureEnabled
                ) {
                    setPictureInPictureParams(refreshPictureInPictureActions())
                }
            },

            mainRxBus.playbackCompletedEvent.subscribe {
                // When a VOD trailer finishes while a video screen is on top, that screen is
                // popped. Other completions, and an empty Optional, are ignored.
                when (it) {
                    is Optional.Some -> {
                        val playback = it.value
                        if (playback is VodPlayback && playback.playable is VodTrailerPlayable && isVideoOnTop()) {
                            screenManager.goBack()
                        }
                    }
                    else -> {}
                }
            },

            mainRxBus.showMobileDataDialogEvent.subscribe {
                showMobileDataDialogEvent(it)
            },

            mainRxBus.toolbarIconsChangedEvent.subscribe {
                viewModel.toolbarIcons.postValue(screenManager.topScreen.toolbarIcons)
            },

            mainRxBus.openLeftDrawerEvent.subscribe {
                binding.drawerLayout.openDrawer(GravityCompat.START)
            },

            mainRxBus.rightDrawerOpenableChangedEvent.subscribe {
                viewModel.isRightDrawerOpenable.value = screenManager.topScreen.isRightDrawerOpenable
            },

            mainRxBus.openDetailEvent.subscribe {
                // Drawers close before the detail screen is pushed. The second constructor
                // argument is the negation of hasMoreScreens(DETAIL).
                binding.drawerLayout.closeDrawers()
                screenManager.addScreen(
                    DetailContentScreen(
                        it.id,
                        !screenManager.hasMoreScreens(ScreenType.DETAIL),
                        it.playCollectorData
                    ),
                    it.backAction
                )
            },

            mainRxBus.openContentDetailEvent.subscribe {
                screenManager.addScreen(
                    DetailContentScreen(it.contentId, !screenManager.hasMoreScreens(ScreenType.DETAIL), it.playCollectorData)
                )
            },

            mainRxBus.openSearchEvent.subscribe {
                // A search screen already on top is not pushed again.
                if (!screenManager.isScreenOnTop(ScreenType.SEARCH)) screenManager.addScreen(SearchScreen())
            },

            mainRxBus.openOldDetailEvent.subscribe {
                // The old detail screen gets a TS playable built from the event's program, with
                // null as the factory's first argument, parcelized for the screen.
                screenManager.addScreen(
                    OldDetailScreen(playableFactory.createTsPlayable(null, it.program).parcelize(), it.detailContext, false, it.playCollectorData)
                )
            },

            mainRxBus.openFallbackDetailEvent.subscribe {
                // Collector data records a VOD source keyed by the payload id.
                screenManager.addScreen(

                    OldDetailScreen(
                        it,
                        DetailContext.VOD_FROM_CATEGORY, false, PlayCollectorData.SourcePlayCollectorData(
                            SourcePlay.VOD,
                            it.id.toString()
                        )
                    )
                )
            },

            mainRxBus.openMarketingMessageDetailEvent.subscribe {
                screenManager.addScreen(marketingMessagesScreenFactory.create(it))
            },

            mainRxBus.onChildLockSuccessEvent.subscribe {
                // A PIN-verified child-locked menu item is opened with a null MenuItem. That
                // excludes the home branch and the super fallback, so home and unknown ids return
                // false without acting.
                openMenuItem(it, null)
            },

            mainRxBus.closeAllDetails.subscribe {
                // Removes the stacked DETAIL screens at once.
                screenManager.closeStackedScreenType(ScreenType.DETAIL)
            },

            mainRxBus.goHomeEvent.subscribe {
                screenManager.goHome()
            },

            mainRxBus.goBackEvent.subscribe {
                screenManager.goBack()
            }
        )
    }

    /**
     * Initialised during construction, so it already exists when onCreate registers it. Any
     * noisy-audio broadcast pauses the media controller, whichever screen is on top.
     */
    private val soundOutputReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                mediaController.pause()
            }
        }
    }

    /**
     * Entering PiP is tried when the user leaves the app while a video that allows PiP is on top,
     * on API 26 and up, with PiP enabled. isVideoOnTop is checked first so the videoFragment cast
     * is valid. An exception from enterPictureInPictureMode is stored as false.
     */
    override fun onUserLeaveHint() {
        if (isVideoOnTop() && videoFragment.canEnterPipMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && viewModel.isPictureInPictureEnabled) {
            viewModel.isInPipMode.value = kotlin.runCatching {
                enterPictureInPictureMode(refreshPictureInPictureActions())
            }.getOrDefault(false)
        }
    }

    override fun onStart() {
        Timber.d("onStart")

        super.onStart()

        // The first start after onCreate returns here, because onCreate has already logged in.
        // justCreated is cleared in onStop.
        if (justCreated) {
            return
        }

        // On later starts, login is retried only when the session is neither logged in nor logging
        // in. The playlist and deep link are refreshed, and the PiP actions rebuilt.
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
        // Clears the in-progress flag, so a login cut short by going to the background can be
        // retried by the next onStart.
        sessionData.isLoggingIn = false
        super.onStop()
        justCreated = false
    }

    /**
     * Releases what onCreate set up: sheet managers, the noisy-audio receiver, the mute manager,
     * the cast session and bus subscriptions. It also clears the PIN lock, tells the collector
     * about the shutdown, clears the heartbeat and releases the Nielsen collector.
     */
    override fun onDestroy() {
        Timber.d("onDestroy")
        super.onDestroy()
        notificationResult = null
        menuSheetManager.clear()
        calendarSheetManager.clear()
        ratingSheetManager.clear()
        permissionSheetManager.clear()
        actionButtonsBottomSheet = null
        unregisterReceiver(soundOutputReceiver)
        muteChangedManager.unregister(this)
        chromecastHandler.onChromecastTerminated()
        viewDisposables.clear()
        pinLockManager.clear()
        collectorPlaybackUtil.sendShutDownToCollector()
        heartBeatManager.clear()
        nielsenCollector.release()
    }

    /**
     * Hides the home item, notifies listeners, then pops the stack back to the home screen.
     */
    private fun onHomeButtonSelected(item: MenuItem) {
        Timber.i("Home button selected by user")
        item.isVisible = false
        mainRxBus.homeButtonEvent.post()
        screenManager.goHome()
    }

    /**
     * For a profile with pinBlock set, a tap on any item in TOOLBAR_ICONS_CHILD_LOCKED opens the
     * PIN screen with that item id and returns false. After a correct PIN, onChildLockSuccessEvent
     * opens the item through openMenuItem(id, null).
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val isChildLocked = viewModel.getActiveProfileOrNull()?.pinBlock ?: false

        val menuItemId = item.itemId

        return if (isChildLocked && Screen.TOOLBAR_ICONS_CHILD_LOCKED.contains(menuItemId)) {
            val pinArgs = PinArgs.ChildLock(menuItemId)
            mainRxBus.showPinDialogEvent.post(pinArgs)
            false
        } else {
            openMenuItem(menuItemId, item)
        }
    }

    /**
     * The home branch needs a real MenuItem, because it hides that item. Ids handled here return
     * true. Others go to the framework when a MenuItem exists and return false otherwise.
     */
    private fun openMenuItem(menuItemId: Int, item: MenuItem?): Boolean {
        return when {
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
            item != null -> super.onOptionsItemSelected(item)
            else -> false
        }
    }

    @Deprecated("")
    private fun attemptLogin() {
        sessionData.run {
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

    /**
     * Runs both from playlistRefreshedEvent and on every onStart after the first, so the
     * activity's deep link is re-examined each time.
     */
    private fun refreshPlaylist() {
        Timber.d("refreshPlaylist")
        viewModel.onPlaylistParsed()
        handleDeepLink(intent)
    }

    /**
     * The order decides priority: a marketing-message target, then PAIR_CODE, then SHARE_ID. An
     * intent with both a pair code and a share id only adds the device screen. With checkOnly it
     * reports whether any applies and does nothing. A missing or non-numeric notification id
     * becomes -1, and an unparsable campaign id becomes null.
     */
    private fun handleDeepLink(intent: Intent?, checkOnly: Boolean = false): Boolean {
        if (intent == null) return false

        val addDevice = intent.getStringExtra("PAIR_CODE")
        val playLink = intent.getStringExtra("SHARE_ID")
        val target = intent.getStringExtra(FcmDataKeys.TARGET.id)

        return when {
            target == FcmTarget.MARKETING_MESSAGE.id -> {
                if (!checkOnly) {
                    val notificationId = intent.getStringExtra(FcmDataKeys.NOTIFICATION_ID.id)
                        ?.toIntOrNull() ?: -1
                    val campaignId = intent.getStringExtra(FcmDataKeys.CAMPAIGN_ID.id)?.toIntOrNull()
                    pushNotificationReporter.report(notificationId, campaignId, target)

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
                    // A true SHARE_TYPE opens the share dialog through the view model. Otherwise
                    // the share id is opened as a detail, with LINK collector data keyed by that
                    // id.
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

    /**
     * Used by the restorePlayback observer, so a pending deep link keeps the previous playback
     * from being restored.
     */
    private fun hasDeepLink(): Boolean {
        return handleDeepLink(intent, checkOnly = true)
    }

    /**
     * With the EPG on top it is suspended. Otherwise the screen manager tries to wake an existing
     * EPG. A result of false or null means there is none, so a new one is created and pushed.
     */
    fun toggleNewEpgFragmentVisibility() {
        when {
            screenManager.isScreenOnTop(ScreenType.EPG) -> {
                // hide epg if epg is on top
                screenManager.suspendTopScreen()
            }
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
     * Order matters. Casting stops first, then the bus subscriptions are cleared so no event
     * reaches this activity during teardown. The view model logs out, EntryActivity starts with a
     * fade, and the screen stack is destroyed before finishing.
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

    /**
     * Only a change of network type shows the mobile-data dialog. Wi-Fi to mobile posts
     * wasOnMobileData true, allows the dialog and asks the video screen to show it. Mobile to
     * Wi-Fi sets false and asks again. A null wasOnMobileData matches neither branch. Playlists
     * are refreshed on every connected call while logged in.
     */
    private fun onNetworkChange(isConnected: Boolean) {
        Timber.d("MainActivity.onNetworkChange(): isConnected = $isConnected")
        if (isConnected) {
            if (netInfo.isOnMobileData()) {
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

            networkAvailabilityCheckJob?.cancel()
        } else {
            // Offline, the check runs once a second. On reconnect it calls onNetworkChange(true),
            // which cancels this same job, so the loop ends at its next isActive check.
            networkAvailabilityCheckJob?.cancel()
            // poll the connection state every second until it comes back
            networkAvailabilityCheckJob =
                lifecycleScope.launch {
                    while (isActive) {
                        delay(1000)
                        if (netInfo.isConnected()) onNetworkChange(true)
                    }
                }
        }

        // Posted, so the overlay observer runs on a later main-thread turn.
        viewModel.isDisconnectedOverlayVisible
            .postValue(!isConnected)
    }

    /**
     * Pins the orientation the screen shows now. Rotation 0 or 90 keeps the normal portrait or
     * landscape; 180 or 270 picks the reverse one. Example: rotation 270 while in landscape gives
     * REVERSE_LANDSCAPE. Any other orientation value leaves requestedOrientation unchanged, but
     * the flag is still set.
     */
    private fun lockScreenOrientation() {
        if (screenOrientationLocked) {
            return
        }

        val currentOrientation = resources.configuration.orientation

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

    /**
     * The same 300 ms delay as after a playback request, so the pushed screen appears before the
     * drawer slides away.
     */
    private fun closeDrawerWithDelay() {
        lifecycleScope.launch {
            delay(300)
            binding.drawerLayout.closeDrawers()
        }
    }

    /**
     * Exactly one RemoteAction is returned. PLAYING gives Pause when the playable can be resumed
     * and Stop otherwise. PAUSED or STOPPED gives Play. Any other state, no playback, or a visible
     * mobile-data warning gives Disabled.
     */
    private fun refreshPictureInPictureActions(): PictureInPictureParams {
        val playback: Playback? = mediaController.playback
        var action: PipAction? = null
        // actions are offered only while the mobile data warning is hidden
        if (playback != null && binding.mobileDataWarningPipView.root.visibility == View.GONE) {
            val currentPlayback: Playback? = mediaController.playback
            when (mediaController.state.value) {
                PlayerState.PLAYING -> {
                    val playable: Playable? = currentPlayback?.playable
                    action = if (playable != null && playable.canBeResumed) {
                        PipAction.Pause(this)
                    } else {
                        PipAction.Stop(this)
                    }
                }
                PlayerState.PAUSED, PlayerState.STOPPED -> {
                    action = PipAction.Play(this)
                }
                else -> {}
            }
        }
        val pipAction = action ?: PipAction.Disabled(this)
        val actions = ArrayList<RemoteAction>()
        actions.add(pipAction.remoteAction)
        return PictureInPictureParams.Builder().setActions(actions).build()
    }

    /**
     * Entering PiP registers the action receiver as not exported, so only this app's broadcasts
     * reach it. Leaving PiP resets isInPipMode. If the inline mobile-data warning was showing, it
     * is replaced by the normal dialog, whose callback posts resumePlaybackEvent. The
     * IllegalArgumentException that unregisterReceiver throws for a receiver that is not
     * registered is only logged.
     */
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
            ContextCompat.registerReceiver(
                this,
                pipActionReceiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } else {
            try {
                Timber.d("#pip unregistered")
                viewModel.isInPipMode.value = false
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
                unregisterReceiver(pipActionReceiver)
            } catch (e: IllegalArgumentException) {
                Timber.e(e)
            }
        }
    }

    /**
     * Both methods hand out the same PresenterRetainer instance.
     */
    override fun getPresenterRetainer() = presenterRetainer

    @SuppressLint("MissingSuperCall")
    @Deprecated("Deprecated in Java")
    override fun onRetainCustomNonConfigurationInstance() = presenterRetainer

    /**
     * Every touch resets the PIN-lock timer before normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        pinLockManager.tickle()
        return super.dispatchTouchEvent(ev)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (screenLocked) {
            binding.mainFrame.onTouchEvent(null)
        } else if (binding.drawerLayout.isDrawerOpen(GravityCompat.START) || binding.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            binding.drawerLayout.closeDrawers()
        } else if (screenManager.isScreenOnTop(ScreenType.ADD_DEVICE)) {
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
            val screen = screenManager.topScreen as WebViewDialogScreen
            with(screen.retrieveFragmentInstance()) {
                if (canGoBack()) {
                    goBack()
                } else {
                    screenManager.goBack()
                }
            }
        } else if (screenManager.isScreenOnTop(ScreenType.EPG)) {
            toggleNewEpgFragmentVisibility()
        } else if (isVideoOnTop() && videoFragment.isAudioSubtitlesVisible()) {
            videoFragment.hideSubtitleAudioFragment()
        } else {
            if (!screenManager.goBack()) super.onBackPressed()
        }
    }

    /**
     * While locked, volume and menu key-downs are consumed, so the lock also stops volume changes.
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
     * Only the menu key-up needs swallowing while locked, matching the consumed key-down.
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
     * The profile icon can load only after inflation, because loadProfileIcon returns early
     * without the action_menu item.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        menuManager.updateMenu(menu)
        loadProfileIcon()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Does nothing unless a video screen is on top.
     */
    private fun switchToChromecast() {
        if (isVideoOnTop()) {
            videoFragment.viewModel.switchToChromecast()
        }
    }

    /**
     * Pauses, moves playback back to the main player, and releases the player when no video screen
     * is on top to show it.
     */
    private fun switchFromChromecast() {
        Timber.d("switchFromChromecast")
        mediaController.pause()
        mediaController.changeToMainPlayer()
        if (!isVideoOnTop()) {
            mediaController.releasePlayer()
        }
    }

    /**
     * The dialog is shown only through a video screen on top. Otherwise the call does nothing.
     */
    private fun showMobileDataDialog() {
        if (isVideoOnTop()) {
            videoFragment.viewModel.showMobileDataDialog()
        }
    }

    /**
     * The cast throws ClassCastException when the top screen is not a video, which is why every
     * caller checks isVideoOnTop first.
     */
    private val videoFragment: VideoFragment
        get() {
            return screenManager.topScreen.retrieveFragmentInstance() as VideoFragment
        }

    private fun isVideoOnTop(): Boolean =
        screenManager.isScreenOnTop(ScreenType.VIDEO)

    /**
     * Without a remote media client or its media info, nothing is requested.
     */
    private fun initCastOutsideVideo() {
        chromecastHandler.chromecastPlayer.remoteMediaClient?.mediaInfo?.let {
            viewModel.requestChromecastPlayback(it)
        }
    }

    /**
     * The crash flag is cleared before the dialog is shown, so the same crash is reported only
     * once.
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
     * FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen insets, so the video can fill
     * the area the navigation bar leaves.
     */
    private fun setTransparentNavigationBar(set: Boolean) {
        window?.let {
            if (set)
                it.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            else
                it.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }

    /**
     * This listener holds only until a drawer opens, when the drawer toggle replaces it with
     * closeSides.
     */
    private fun setUpScrim() {
        binding.scrim.setOnClickListener {
            hideBottomSheets()
        }
    }

    /**
     * Closes every sheet at once. Used on configuration changes, scrim taps and entering PiP.
     */
    private fun hideBottomSheets() {
        menuSheetManager.hideSheet()
        calendarSheetManager.hideSheet()
        ratingSheetManager.hideSheet()
        permissionSheetManager.hideSheet()
        hideActionButtonsBottomSheet()
    }

    /**
     * The sheet starts hidden, and skipCollapsed is set. When it reaches STATE_HIDDEN, whether by
     * a swipe or through hideActionButtonsBottomSheet, the view model is told and the overlay is
     * hidden.
     */
    private fun setUpOptionsBottomSheet() {
        actionButtonsBottomSheet = BottomSheetBehavior.from<View>(binding.bottomSheetOptions.bottomSheetOptionsRoot).apply {
            isHideable = true
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }

        actionButtonsBottomSheet?.addBottomSheetCallback(object : BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        viewModel.hideButtonsSheet()
                        onBottomSheetStateChanged(newState)
                    }
                    else -> {}
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        with(binding.bottomSheetOptions.bottomSheetOptionsList) {
            layoutManager = LinearLayoutManager(context)
            adapter = actionButtonsAdapter
        }
        // A tap on the overlay beside the sheet closes it and reaches nothing below.
        binding.viewOverlay.setOnClickListener { hideActionButtonsBottomSheet() }
    }

    /**
     * Shows the scrim and expands the sheet fully.
     */
    private fun showActionButtonsBottomSheet() {
        with(binding) {
            binding.scrim.setVisible()
            actionButtonsBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Hides the scrim as well. The hidden state then reaches the sheet callback, which tells the
     * view model and hides the overlay.
     */
    private fun hideActionButtonsBottomSheet() {
        with(binding) {
            binding.scrim.setGone()
            actionButtonsBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /** The overlay behind the action-buttons sheet shows while the sheet does. */
    private fun onBottomSheetStateChanged(state: Int) {
        binding.viewOverlay.isVisible = state != BottomSheetBehavior.STATE_HIDDEN
    }

    private fun showNoSupportDialogIfNeeded() {
    }
}
