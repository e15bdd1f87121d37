/*
 * Drives the app's right-hand slide-in menu sheet: it is attached to an activity with init and
 * released with clear. The full item list is built once in init. Each refresh filters it, adds a
 * badge and submits the result to the list adapter from a main-thread coroutine. Tapping an item
 * hides the sheet first and then runs its action. Actions include opening a screen through the
 * screen manager, posting a logout event on the bus, or sending a share intent. Refreshes and
 * sheet calls need init to have run first; after clear they do nothing, because every view
 * reference is null.
 */
package cz.garrolix.android.screens.menu

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import cz.garrolix.android.R
import cz.garrolix.android.activity.MainActivity
import cz.garrolix.android.common.extensions.setGone
import cz.garrolix.android.common.extensions.setVisible
import cz.garrolix.android.common.media.controller.MediaController
import cz.garrolix.android.common.media.model.BroadcastPlayback
import cz.garrolix.android.common.media.model.LivePlayback
import cz.garrolix.android.common.media.model.Playback
import cz.garrolix.android.common.testing.TestingTag
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.databinding.RightSheetMenuBinding
import cz.garrolix.android.entities.PairingMethod
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.preferences.Preferences as AppPreferences
import cz.garrolix.android.repository.UserRepository
import cz.garrolix.android.repository.app_config.AppUpdateCheckUtil
import cz.garrolix.android.repository.messages.HeartBeatManager
import cz.garrolix.android.screenmanager.MainActivityScreenManager
import cz.garrolix.android.screenmanager.screens.AboutScreenFactory
import cz.garrolix.android.screenmanager.screens.AddDeviceScreen
import cz.garrolix.android.screenmanager.screens.DebugScreenFactory
import cz.garrolix.android.screenmanager.screens.MarketingMessagesScreenFactory
import cz.garrolix.android.screenmanager.screens.ProfilesScreenFactory
import cz.garrolix.android.screenmanager.screens.SettingsScreenFactory
import cz.garrolix.android.screenmanager.screens.VoucherScreen
import cz.garrolix.android.screens.menu.adapter.MenuItem
import cz.garrolix.android.screens.menu.adapter.MenuItemsAdapter
import cz.garrolix.android.ui.SheetManager
import cz.garrolix.android.util.encodeUrl
import cz.garrolix.android.utils.IntentChecker
import dagger.hilt.android.qualifiers.ApplicationContext
import eu.okatrych.rightsheet.RightSheetBehavior
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * View-bound state is held only between init and clear, and every use goes through a safe call.
 * Calls made before init or after clear are silently ignored.
 */
class MenuSheetManager @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val menuItemsAdapter: MenuItemsAdapter,
    private val stringProvider: StringProvider,

    private val profilesScreenFactory: ProfilesScreenFactory,
    private val marketingMessagesScreenFactory: MarketingMessagesScreenFactory,
    private val settingsScreenFactory: SettingsScreenFactory,
    private val aboutScreenFactory: AboutScreenFactory,
    private val debugScreenFactory: DebugScreenFactory,

    private val mainRxBus: MainRxBus,
    private val appPreferences: AppPreferences,
    private val mediaController: MediaController,
    private val heartBeatManager: HeartBeatManager,
    private val userRepository: UserRepository,
    private val appUpdateCheckUtil: AppUpdateCheckUtil,
    private val intentChecker: IntentChecker,
): SheetManager {

    /**
     * Used only to start the share intent, so sharing does nothing while this is null.
     */
    private var activity: MainActivity? = null
    private var binding: RightSheetMenuBinding? = null

    /**
     * Created from the binding in initRightMenuSheet, so it stays null when init got no usable
     * binding.
     */
    private var rightMenuSheet: RightSheetBehavior<View>? = null
    private var screenManager: MainActivityScreenManager? = null

    private var scrim: View? = null

    /**
     * Master list that transformMenu filters on every refresh. It is emptied by clear, so a late
     * refresh would produce an empty list.
     */
    private var menu = listOf<MenuItem>()

    /**
     * Only the children are cancelled in clear, never this job, so the scope can launch again
     * after a later init. Being a supervisor, one failed child does not cancel its siblings.
     */
    private val menuSupervisorJob = SupervisorJob()
    private val menuScope = CoroutineScope(Dispatchers.Main + menuSupervisorJob)

    /**
     * createMenu has to run before initRightMenuSheet, because the latter starts the first
     * refresh, which transforms this list.
     */
    fun init(mainActivity: MainActivity, binding: RightSheetMenuBinding, scrim: View, screenManager: MainActivityScreenManager) {
        activity = mainActivity
        this.binding = binding
        this.scrim = scrim
        this.screenManager = screenManager

        menu = createMenu()

        initRightMenuSheet()
    }

    override fun clear() {
        // Cancels refreshes still in flight, so they do not submit items to the adapter after
        // teardown.
        menuSupervisorJob.children.forEach { it.cancel() }

        activity = null
        binding = null
        scrim = null
        screenManager = null

        menu = listOf()

        rightMenuSheet = null
    }

    fun showSheet() {
        // The root view is set back to visible first, because the hidden-state callback left it
        // GONE.
        scrim?.setVisible()
        binding?.rightSheetMenuRoot?.setVisible()
        rightMenuSheet?.state = RightSheetBehavior.STATE_EXPANDED
    }

    /**
     * Only the scrim is hidden here. The root view goes GONE later, in the sheet callback, once
     * the hidden state is reached.
     */
    override fun hideSheet() {
        scrim?.setGone()

        rightMenuSheet?.state = RightSheetBehavior.STATE_HIDDEN
    }

    /**
     * The playback argument is used only when the media controller has none. If fetching user info
     * fails, marketing messages count as disabled and the list is still submitted.
     */
    fun refreshMenuItems(playback: Playback? = null) {
        menuScope.launch {
            val userInfo = runCatching { userRepository.getUserInfoSuspend() }.getOrNull()
            val isMarketingMessagesEnabled = userInfo?.services?.isMarketingMessagesEnabled ?: false
            menuItemsAdapter.submitList(transformMenu(playback, isMarketingMessagesEnabled))
        }
    }

    private fun initRightMenuSheet() {
        // Without a binding no behaviour is created, no callback is registered and no first
        // refresh happens.
        binding?.let { initBinding ->
            rightMenuSheet = RightSheetBehavior.from(initBinding.rightSheetMenuRoot)
            rightMenuSheet?.apply {
                isHideable = true
                skipCollapsed = true
                // Starts hidden. With skipCollapsed the sheet moves only between expanded and
                // hidden.
                state = RightSheetBehavior.STATE_HIDDEN
            }
            rightMenuSheet?.addRightSheetCallback(object : RightSheetBehavior.RightSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Reached both by swiping and by hideSheet. The root view and the scrim are
                    // both hidden here.
                    if (newState == RightSheetBehavior.STATE_HIDDEN) {
                        initBinding.rightSheetMenuRoot.setGone()
                        hideSheet()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) { }
            })

            initBinding.rightSheetMenuList.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = menuItemsAdapter
            }
            // First population of the adapter, without a playback argument.
            refreshMenuItems()
        }
    }

    /**
     * Order matters: outside debug mode transformMenu drops the last two entries, so the divider
     * and the debug item must stay at the end.
     */
    private fun createMenu() = listOf<MenuItem>(
        getProfilesMenuItem(),
        getMarketingMessagesMenuItem(),
        getShareMenuItem(),
        getAboutMenuItem(),
        MenuItem.Divider,

        getAddDeviceMenuItem(),
        getSettingsMenuItem(),

        getVoucherMenuItem(),
        MenuItem.Divider,

        getLogoutMenuItem(),
        MenuItem.Divider,

        getDebugMenuItem(),
    )

    /**
     * Example: debug off, no playback, marketing disabled, no pairing methods. The voucher item is
     * always removed, along with share, marketing messages and add-device. That leaves profiles,
     * about, divider, settings, divider, logout, divider, debug, and dropLast(2) then ends the
     * list at logout.
     */
    private fun transformMenu(playback: Playback?, isMarketingMessagesEnabled: Boolean): List<MenuItem> {
        // The controller's current playback takes precedence over the argument.
        val currentPlayback = mediaController.playback ?: playback

        val menuActionItems = menu.map {
            // Only an Item can take a badge. It gets a copy carrying the formatted count, and the
            // master list keeps its original.
            if (it.id == R.id.action_marketing_messages && it is MenuItem.Item) {
                val count = heartBeatManager.messageCount.value
                val countStr = formatNotificationCount(count)
                it.copy(badge = countStr)
            } else it
        }.filter {
            when (it.id) {
                R.id.action_add_device -> {
                    // A missing app config yields an empty list, which hides add-device.
                    val methods = appUpdateCheckUtil.appConfig?.pairingMethodsTyped ?: emptyList()
                    methods.contains(PairingMethod.DEVICE_PAIRING_CODE) || methods.contains(PairingMethod.PAIRING_BOX)
                }
                R.id.action_activate_voucher -> false
                R.id.action_share -> currentPlayback != null
                R.id.action_marketing_messages -> isMarketingMessagesEnabled
                else -> true
            }
        }

        // The last divider and the debug item are dropped outside of debug mode
        return if (!appPreferences.isDebugModeEnabled)
            menuActionItems.dropLast(2)
        else
            menuActionItems
    }

    /**
     * The sheet is hidden before the action runs, so a newly added screen is not covered by the
     * menu.
     */
    private fun onMenuItemClick(action: () -> Unit) {
        hideSheet()
        action.invoke()
    }

    private fun getShareMenuItem() = MenuItem.Item(
        id = R.id.action_share,
        drawable = R.drawable.ic_menu_share,
        label = stringProvider.translate(Translation.SHARE),
        testTag = TestingTag.TOOLBAR_MENU_ITEM_SHARE,
        onClick = { onMenuItemClick { showShareMenu() } }
    )

    private fun getProfilesMenuItem() = MenuItem.Item(
        id = R.id.action_profiles,
        drawable = R.drawable.ic_menu_profiles,
        label = stringProvider.translate(Translation.PROFILES),
        testTag = TestingTag.TOOLBAR_MENU_ITEM_PROFILES,
        onClick = { onMenuItemClick { screenManager?.addScreen(profilesScreenFactory.create()) } }
    )

    private fun getMarketingMessagesMenuItem() = MenuItem.Item(
        id = R.id.action_marketing_messages,
        drawable = R.drawable.ic_menu_notification,
        label = stringProvider.translate(Translation.NOTIFICATIONS),
        testTag = TestingTag.TOOLBAR_MENU_ITEM_MARKETING_MESSAGES,
        onClick = { onMenuItemClick { screenManager?.addScreen(marketingMessagesScreenFactory.create()) } }
    )

    private fun getAboutMenuItem() = MenuItem.Item(
        id = R.id.action_about,
        drawable = R.drawable.ic_menu_about,
        label = stringProvider.translate(Translation.ABOUT_THE_APPLICATION),
        testTag = TestingTag.TOOLBAR_MENU_ITEM_ABOUT,
        onClick = { onMenuItemClick { screenManager?.addScreen(aboutScreenFactory.create()) } }
    )

    private fun getAddDeviceMenuItem() = MenuItem.Item(
        id = R.id.action_add_device,
        drawable = R.drawable.ic_menu_add_device,
        label = stringProvider.translate(Translation.ADD_DEVICE),
        testTag = TestingTag.TOOLBAR_MENU_ITEM_ADD_DEVICE,
        onClick = { onMenuItemClick { screenManager?.addScreen(AddDeviceScreen()) } }
    )

    private fun getSettingsMenuItem() = MenuItem.Item(
        id = R.id.action_preferences,
        drawable = R.drawable.ic_menu_settings,
        label = stringProvider.translate(Translation.SETTINGS),
        testTag = TestingTag.TOOLBAR_MENU_ITEM_SETTINGS,
        onClick = { onMenuItemClick { screenManager?.addScreen(settingsScreenFactory.create()) } }
    )

    private fun getVoucherMenuItem() = MenuItem.Item(
        id = R.id.action_activate_voucher,
        drawable = R.drawable.ic_menu_voucher,
        label = stringProvider.translate(Translation.ACTIVATE_VOUCHER),
        testTag = TestingTag.TOOLBAR_MENU_ITEM_VOUCHER,
        onClick = { onMenuItemClick { screenManager?.addScreen(VoucherScreen()) } }
    )

    private fun getLogoutMenuItem() = MenuItem.Item(
        id = R.id.action_logout,
        drawable = R.drawable.ic_menu_logout,
        label = stringProvider.translate(Translation.SIGN_OUT),
        testTag = TestingTag.TOOLBAR_MENU_ITEM_LOG_OUT,
        onClick = { onMenuItemClick { mainRxBus.userLogoutEvent.post() } }
    )

    /**
     * Unlike the other labels, this one is a fixed string and is not translated.
     */
    private fun getDebugMenuItem() = MenuItem.Item(
        id = R.id.action_debug,
        drawable = R.drawable.ic_menu_settings,
        label = "Debug",
        testTag = TestingTag.TOOLBAR_MENU_ITEM_DEBUG,
        onClick = { onMenuItemClick { screenManager?.addScreen(debugScreenFactory.create()) } }
    )

    private fun showShareMenu() {
        val shareUrl = generateShareUrl()
        // A plain-text send intent whose only payload is the share URL.
        val shareIntent = Intent().apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareUrl)
        }

        // When the checker rejects the intent, a long toast shows the translated error instead.
        // With a null activity, nothing happens.
        if (!intentChecker.checkIntent(shareIntent)) {
            val errorMessage = tr(stringProvider, Translation.ACTION_ERROR)
            Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show()
        } else {
            activity?.startActivity(shareIntent)
        }
    }

    private fun generateShareUrl(): String {
        var shareString = "https://" + appContext.resources.getString(R.string.sharing_prefix) + "/"
        val playback = mediaController.playback

        if (playback != null) {
            shareString += "share/"
            when (playback) {
                is LivePlayback -> {
                    // Live playback yields share/channel/ followed by the encoded channel id; the
                    // !! throws if the channel is missing.
                    shareString += "channel/" + encodeUrl(playback.playable.channel!!.id)
                }
                is BroadcastPlayback -> {
                    // A broadcast without an event id, or any other playback type, leaves the URL
                    // ending in share/.
                    val eventId = playback.playable.program?.eventId
                    eventId?.let {
                        shareString += "event/" + encodeUrl(it)
                    }
                }
            }
        }

        return shareString
    }

    /**
     * Examples: null or 0 gives null, so no badge; 5 gives "5"; 12 gives "9+"; a negative count
     * also gives null.
     */
    private fun formatNotificationCount(count: Int?): String? {
        val n = count ?: 0
        return when (n) {
            in 1..9 -> n.toString()
            in 10..Int.MAX_VALUE -> "9+"
            else -> null
        }
    }

}
