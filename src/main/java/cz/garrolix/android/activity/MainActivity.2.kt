package cz.garrolix.android.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import cz.garrolix.android.BaseApplication
import cz.garrolix.android.R
import cz.garrolix.android.collector.reporter.PushNotificationReporter
import cz.garrolix.android.common.testing.TestingTag
import cz.garrolix.android.databinding.ActivityMainBinding
import cz.garrolix.android.mobile.core.entity.SessionData
import cz.garrolix.android.repository.service.UserService
import cz.garrolix.android.util.NotificationPermissionUtil
import cz.garrolix.android.util.NotificationUtils
import cz.garrolix.android.util.registerDefaultPermissionResult
import cz.garrolix.android.vast.volume.VolumeChangedObserver
import dagger.hilt.android.AndroidEntryPoint
import eu.moderntv.androidmvp.PresenterRetainerActivity
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), PresenterRetainerActivity {

    companion object {

        /**
         * Same string as the platform's audio-becoming-noisy broadcast, sent when audio output is
         * about to switch to the speaker, e.g. headphones unplugged.
         */
        private const val SOUND_BECOMING_NOISY = "android.media.AUDIO_BECOMING_NOISY"
    }

    private val viewModel by viewModels<MainActivityViewModel>()

    @Inject
    lateinit var notificationUtils: NotificationUtils

    @Inject
    lateinit var volumeChangedObserver: VolumeChangedObserver

    @Inject
    lateinit var notificationPermissionUtil: NotificationPermissionUtil<Unit>
    private var notificationResult: ActivityResultLauncher<String>? = null

    @Inject
    lateinit var userService: UserService

    @Inject
    lateinit var pushNotificationReporter: PushNotificationReporter

    lateinit var binding: ActivityMainBinding

    private var drawerToggle: ActionBarDrawerToggle? = null
    private var justCreated = false
    private var isLaunchedFromAudioNotification = false

    /**
     * Only logs the action; nothing here reacts to the output change.
     */
    private val soundOutputReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.d("onReceive ${intent.action}")
        }
    }

    private val sessionData: SessionData
        get() = (application as BaseApplication).sessionData

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("onCreate")
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)

        // Activity result launchers must be registered before the activity reaches STARTED, so
        // this stays in onCreate.
        notificationResult = registerDefaultPermissionResult(this, mainRxBus, stringProvider, this)

        viewModel.init()

        subscribeBusEvents()
        observeData()
        setupChromecast()

        justCreated = true

        setOrientation()

        // The sheet managers get views from the inflated binding, which already exist before
        // setContentView attaches them.
        menuSheetManager.init(this, binding.rightSheetOptions, binding.scrim, screenManager)
        calendarSheetManager.init(binding.bottomSheetEpgCalendar, binding.scrim)
        ratingSheetManager.init(binding.bottomSheetRateApp, binding.scrim)
        permissionSheetManager.init(binding.bottomSheetPermission, binding.scrim)

        setContentView(binding.root)
        setSupportActionBar(binding.mainToolbar)
        binding.mainToolbar.setTitle(R.string.app_name)
        binding.mainToolbar.tag = TestingTag.MENU_CLOSED.id
        binding.mainFrame.mainRxBus = mainRxBus

        val toggle = object : ActionBarDrawerToggle(this, binding.drawerLayout, binding.mainToolbar, R.string.open_desc, R.string.close_desc) {

            // syncState runs during construction, before drawerToggle is assigned below, so
            // drawerToggle is still null at this point.
            init {
                syncState()
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                super.onDrawerSlide(drawerView, slideOffset)
                // Only drawers other than the navigation drawer drive the scrim; its alpha follows
                // the slide offset, e.g. 0.5 when half open.
                if (drawerView.id != binding.drawerNavigation.id) {
                    binding.scrim.visibility = View.VISIBLE
                    binding.scrim.alpha = slideOffset
                }
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                if (drawerView.id != binding.drawerNavigation.id) {
                    binding.scrim.visibility = View.VISIBLE
                    binding.scrim.alpha = 1f
                }
                // A tap on the scrim only hides it and restores the toolbar through closeSides.
                binding.scrim.setOnClickListener { closeSides() }
                drawerToggle?.isDrawerIndicatorEnabled = false
                supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
                binding.mainToolbar.run {
                    // Only the navigation drawer marks the toolbar as MENU_OPEN; other drawers
                    // keep MENU_CLOSED.
                    setTag(if (drawerView.id == R.id.drawer_navigation) TestingTag.MENU_OPEN.id else TestingTag.MENU_CLOSED.id)
                    setTitle(R.string.menu_options)
                }
            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                closeSides()
            }

            private fun closeSides() {
                binding.scrim.visibility = View.GONE
                // The toolbar reset is skipped when no support action bar is set; one is set in
                // onCreate.
                supportActionBar?.let {
                    it.setHomeAsUpIndicator(null)
                    drawerToggle?.isDrawerIndicatorEnabled = true
                    binding.mainToolbar.run {
                        setTag(TestingTag.MENU_CLOSED.id)
                        setTitle(R.string.app_name)
                    }
                }
            }
        }
        drawerToggle = toggle
        binding.drawerLayout.addDrawerListener(toggle)

        screenManager.initialize()
        muteChangedManager.register(this)
        fullscreenChangedManager.register(this)

        attemptLogin()
        configUtil.checkPreferences()

        handleCollectorCrashReport()

        chromecastHandler.onChromecastResumed()

        showNoSupportDialogIfNeeded()

        registerReceiver(soundOutputReceiver, IntentFilter(SOUND_BECOMING_NOISY))

        setUpScrim()

        setUpOptionsBottomSheet()

        nielsenCollector.init(this)

        notificationUtils.createChannels()

        checkForNotificationPermission()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Bottom sheets are hidden before super handles the new configuration.
        hideBottomSheets()
        super.onConfigurationChanged(newConfig)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The extra defaults to false, so every new intent overwrites the flag, including intents
        // without it.
        isLaunchedFromAudioNotification = intent.getBooleanExtra("audioNotification", false)
        handleDeepLink(intent)
    }
}
