package cz.garrolix.android.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import cz.garrolix.android.ChromecastHandler
import cz.garrolix.android.auth.AccountInfo
import cz.garrolix.android.collector.CollectorApi
import cz.garrolix.android.collector.reporter.PushNotificationReporter
import cz.garrolix.android.common.media.controller.MediaController
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.util.PinBus
import cz.garrolix.android.common.util.transferDeepLinkInto
import cz.garrolix.android.databinding.ActivityMainBinding
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.RestartWrapper
import cz.garrolix.android.preferences.CollectorPreferences
import cz.garrolix.android.repository.messages.HeartBeatManager
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.repository.profile.ProfileBus
import cz.garrolix.android.repository.service.PinLockManager
import cz.garrolix.android.repository.service.UserService
import cz.garrolix.android.screenmanager.MainActivityMenuManager
import cz.garrolix.android.screenmanager.MainActivityScreenManager
import cz.garrolix.android.screenmanager.screens.EpgScreenFactory
import cz.garrolix.android.screenmanager.screens.MarketingMessagesScreenFactory
import cz.garrolix.android.screenmanager.screens.OrderStatusScreenFactory
import cz.garrolix.android.screenmanager.screens.PinCheckScreenFactory
import cz.garrolix.android.screenmanager.screens.VideoScreenFactory
import cz.garrolix.android.screenmanager.screens.VodAllCategoriesScreenFactory
import cz.garrolix.android.screenmanager.screens.VodEntriesScreenFactory
import cz.garrolix.android.screenmanager.screens.VodShoppingItemScreenFactory
import cz.garrolix.android.screenmanager.screens.VodShoppingItemsScreenFactory
import cz.garrolix.android.screenmanager.screens.WebViewDialogScreenFactory
import cz.garrolix.android.screens.calendar.CalendarSheetManager
import cz.garrolix.android.screens.detail_old.adapter.ActionButtonsAdapter
import cz.garrolix.android.screens.menu.MenuSheetManager
import cz.garrolix.android.screens.permission.PermissionSheetManager
import cz.garrolix.android.screens.rate_app.RatingSheetManager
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
import cz.garrolix.android.vast.volume.VolumeChangedObserver
import dagger.hilt.android.AndroidEntryPoint
import eu.moderntv.androidmvp.PresenterRetainer
import eu.moderntv.androidmvp.PresenterRetainerActivity
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.coroutines.Job
import timber.log.Timber

@AndroidEntryPoint
class MainActivity : AppCompatActivity(), PresenterRetainerActivity {

    companion object {
        fun getIntent(context: Context, intent: Intent): Intent {
            val mainActivityIntent = Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                // CLEAR_TOP finishes any activities above an existing MainActivity in the task and
                // hands this intent to that instance, so repeated launches do not stack copies on
                // top of each other.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Carries the deep link of the incoming intent over, because the launched intent
                // is built fresh and would otherwise drop it.
                intent.transferDeepLinkInto(this)
            }
            return mainActivityIntent
        }
    }

    /**
     * Scoped to this activity, so the same view model instance survives configuration changes such
     * as rotation.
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

    /**
     * Not private, so other classes may read it. It throws if read before it has been assigned.
     */
    lateinit var binding: ActivityMainBinding
    private lateinit var actionButtonsBottomSheet: BottomSheetBehavior<View>
    /**
     * Nullable, so code using the drawer toggle has to handle the case where none has been set.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null

    /**
     * An ActivityResultLauncher has to be registered before the activity reaches STARTED, so it
     * cannot be created lazily on first use.
     */
    private lateinit var notificationResult: ActivityResultLauncher<String>

    private var justCreated = false

    private var hwMonitorJob: Job? = null
    private var networkAvailabilityCheckJob: Job? = null
    private var refreshToolbarTitleJob: Job? = null

    private var screenLocked = false
    private var screenOrientationLocked = false

    private var isLaunchedFromAudioNotification = false

    private val presenterRetainer = PresenterRetainer()

    /**
     * clear() leaves this container usable, while dispose() would make every later add() dispose
     * its subscription straight away.
     */
    private val viewDisposables = CompositeDisposable()

    // Reports audio output becoming noisy (e.g. headphones unplugged)
    private val soundOutputReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Any other action delivered to this receiver is ignored.
            if (intent?.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                // mainRxBus is an injected lateinit field, so this receiver must only be
                // registered after injection has happened.
                mainRxBus.musicNoisyEvent.post()
            }
        }
    }

    // Handles play/pause/stop actions from the picture-in-picture controls
    private val pipActionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent does nothing, and inside apply, action refers to the intent's own
            // action. Actions not listed below are ignored.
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

}
