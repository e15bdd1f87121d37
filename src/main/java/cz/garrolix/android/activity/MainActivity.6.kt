package cz.garrolix.android.activity

import android.os.Build
import android.os.Parcelable
import androidx.core.view.GravityCompat
import cz.garrolix.android.collector.CollectorApi
import cz.garrolix.android.common.extensions.setVisible
import cz.garrolix.android.common.media.model.VodPlayback
import cz.garrolix.android.common.model.optional.Optional
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.entities.context.DetailContext
import cz.garrolix.android.entities.playable.VodTrailerPlayable
import cz.garrolix.android.mobile.core.event.OpenWebPageEvent
import cz.garrolix.android.mobile.core.event.ShowMessageEvent
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screenmanager.MainActivityScreenManager
import cz.garrolix.android.screenmanager.Screen
import cz.garrolix.android.screenmanager.screens.DetailContentScreen
import cz.garrolix.android.screenmanager.screens.EpgScreen
import cz.garrolix.android.screenmanager.screens.OldDetailScreen
import cz.garrolix.android.util.extensions.showMessage
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import dagger.hilt.android.AndroidEntryPoint
import eu.moderntv.androidmvp.PresenterRetainerActivity
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import timber.log.Timber

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), PresenterRetainerActivity {

    /**
     * Every bus subscription made in subscribeBusEvents is gathered here, so all of them can be
     * released together.
     */
    private val viewDisposables = CompositeDisposable()

    @Inject
    lateinit var collectorApi: CollectorApi

    /**
     * This mirrors the last value received from lockScreenEvent.
     */
    private var screenLocked = false


    @Inject
    lateinit var screenManager: MainActivityScreenManager

    // Routes bus events to screens, sheets, drawers and the view model.
    private fun subscribeBusEvents() {
        viewDisposables.addAll(
            notificationPermissionUtil.subscribeOnIntroPermission {
                requestNotificationPermissionIfNeeded()
            },

            mainRxBus.permissionBottomSheetClosedEvent.subscribe {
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
            },

            mainRxBus.screenOrientationRefreshEvent.subscribe {
                setOrientation()
            },

            mainRxBus.userLogoutEvent.subscribe {
                // Logout waits until the collector has flushed its pending messages, so analytics
                // queued before logout are still sent under the current account.
                collectorApi.sendPendingMessages {
                    Timber.d("onUserLogout")

                    val user = accountInfo.toUser()
                    val userName = user?.userName
                    // The literal text "null" counts as a missing name, like a real null, and goes
                    // straight to a local logout without removing the mobile pairing.
                    if (userName != null && userName != "null") {
                        // user is non-null here, because userName was read from it.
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
                // LiveData.setValue must run on the main thread, unlike the postValue calls used
                // for the other view-model fields.
                viewModel.showMessageEvent.value = it
            },

            mainRxBus.requestPlaybackEvent.subscribe {
                requestPlaybackEvent(it)
            },

            mainRxBus.vodEntryBuyButtonClickedEvent.subscribe { vodEntry ->
                screenManager.addScreen(vodShoppingItemsScreenFactory.create(vodEntry))
            },

            mainRxBus.playbackChangedEvent.subscribe {
                binding.rightDrawerProgramsWrapper.setVisible()
            },

            mainRxBus.vodShoppingItemClickedEvent.subscribe { vodShoppingItem ->
                screenManager.addScreen(vodShoppingItemScreenFactory.create(vodShoppingItem))
            },

            mainRxBus.vodShoppingItemChannelClickedEvent.subscribe { channel ->
                messageHandler.handle(ShowMessageEvent(ShowMessageEvent.Type.NOTICE, channel.component1()))
            },

            mainRxBus.openWebPageEvent.subscribe { event ->
                val dialogTitle: String? = when (event.type) {
                    OpenWebPageEvent.Type.SHOPPING_FINISH_ORDER ->
                        stringProvider.translate(Translation.FINISH_ORDER)

                    // The title is null when the entry-name parameter is absent, and a non-String
                    // value throws ClassCastException.
                    OpenWebPageEvent.Type.SHOW_VOD_ENTRY_DETAIL ->
                        event.params[OpenWebPageEvent.Parameter.VOD_ENTRY_NAME] as String?
                }
                screenManager.addScreen(webViewDialogScreenFactory.create(dialogTitle, event.url))
            },

            mainRxBus.orderStatusChangedEvent.subscribe { orderId ->
                orderId?.let {
                    // Unwind to the old detail screen first, so the order status screen sits
                    // directly above the detail it belongs to. A null orderId is ignored.
                    val toScreenType = ScreenType.OLD_DETAIL
                    screenManager.goBackUntil(toScreenType)
                    screenManager.addScreen(orderStatusScreenFactory.create(toScreenType, it))
                }
            },

            mainRxBus.continueFromCompletedOrderEvent.subscribe {
                val screen = screenManager.getScreen(it)
                // If the screen is no longer in the stack, fall back to home. Screens other than
                // the old detail are left as they are.
                if (screen == null) {
                    screenManager.goHome()
                } else if (screen.tag == ScreenType.OLD_DETAIL) {
                    // Pop back to the detail, then reload it so it shows the state after the
                    // completed order.
                    screenManager.goBack()
                    (screen as OldDetailScreen).retrieveFragmentInstance().load()
                }
            },

            mainRxBus.vodCategoryClickedEvent.subscribe { event ->
                if (!netInfo.isConnected) {
                    // Category clicks made while offline are dropped without opening anything.
                    return@subscribe
                }
                val vodCategory = event.vodCategory
                val screen: Screen =
                    if (vodCategory.id == "-2") {
                        vodAllCategoriesScreenFactory.create()
                    } else {
                        vodEntriesScreenFactory.create(event.source, vodCategory)
                    }
                screenManager.addScreen(screen)
                closeDrawerWithDelay()
            },

            mainRxBus.changeFullScreenModeEvent.subscribe {
                viewModel.isInFullScreenMode().postValue(it)
            },

            mainRxBus.lockScreenEvent.subscribe {
                // This records the latest lock state. While locked, the orientation stays pinned;
                // unlocking reapplies the normal orientation rules.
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
                // The EPG is refreshed only if an EPG screen is in the stack.
                Timber.d("onPinLockEvent")
                (screenManager.getScreen(ScreenType.EPG) as? EpgScreen)
                    ?.retrieveFragmentInstance()
                    ?.refresh()
            },

            mainRxBus.toolbarTitleChangedEvent.subscribe {
                // The title is read from whatever screen is on top when the event arrives, not
                // from the event itself.
                viewModel.toolbarTitle.postValue(screenManager.topScreen.toolbarTitle)
            },

            mainRxBus.pipActionsRefreshEvent.subscribe {
                Timber.d("#pip Received refresh event")
                // Picture-in-picture params need API 26 (Android O) or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    viewModel.isPictureInPictureEnabled()
                ) {
                    setPictureInPictureParams(refreshPictureInPictureActions())
                }
            },

            mainRxBus.playbackCompletedEvent.subscribe {
                // An empty Optional is ignored. Only a finished VOD trailer that is still on top
                // pops back.
                when (it) {
                    is Optional.Some -> {
                        val playback = it.value
                        if (playback is VodPlayback && playback.playable is VodTrailerPlayable && isVideoOnTop()) {
                            screenManager.goBack()
                        }
                    }
                }
            },

            mainRxBus.showMobileDataDialogEvent.subscribe {
                showMobileDataDialogEvent(it)
            },

            mainRxBus.toolbarIconsChangedEvent.subscribe {
                // The icons are taken from the current top screen at event time.
                viewModel.toolbarIcons.postValue(screenManager.topScreen.toolbarIcons)
            },

            mainRxBus.openLeftDrawerEvent.subscribe {
                binding.drawerLayout.openDrawer(GravityCompat.START)
            },

            mainRxBus.rightDrawerOpenableChangedEvent.subscribe {
                // The openable flag follows the current top screen.
                viewModel.isRightDrawerOpenable().value = screenManager.topScreen.isRightDrawerOpenable
            },

            mainRxBus.openDetailEvent.subscribe {
                // Close any open drawer so the new detail is not hidden behind it.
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

            mainRxBus.openFallbackDetailEvent.subscribe {
                // The event payload must be Parcelable, or the cast throws. Collector data records
                // a VOD source keyed by the payload id.
                screenManager.addScreen(

                    OldDetailScreen(
                        it as Parcelable,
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
                openMenuItem(it, null)
            },

            mainRxBus.closeAllDetails.subscribe {
                // This closes every stacked detail screen, not only the top one.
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

}
