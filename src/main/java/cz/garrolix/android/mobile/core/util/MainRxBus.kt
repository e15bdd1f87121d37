/*
 * One singleton holding a channel for each app-level event, so every screen that injects it posts
 * and subscribes on the same instances. RxBusMessage fields are declared with the type they carry,
 * while RxBusEvent fields are declared without one. For example, VodShoppingItemPresenter posts an
 * order id on orderStatusChangedEvent, and VodEntriesViewModel posts a tapped entry either on
 * showPinDialogEvent or on openFallbackDetailEvent.
 */
package cz.garrolix.android.mobile.core.util

import cz.garrolix.android.common.media.model.Playback
import cz.garrolix.android.common.rx.RxBusEvent
import cz.garrolix.android.common.rx.RxBusMessage
import cz.garrolix.android.entities.vod.VodEntry
import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.mobile.core.entity.VodShoppingItem
import cz.garrolix.android.mobile.core.event.VodCategoryClickedEvent
import cz.garrolix.android.mobile.core.event.DetailEvent
import cz.garrolix.android.mobile.core.event.OpenContentDetailEvent
import cz.garrolix.android.mobile.core.event.OpenDetailEvent
import cz.garrolix.android.mobile.core.event.OpenWebPageEvent
import cz.garrolix.android.mobile.core.event.ShowMessageEvent
import cz.garrolix.android.mobile.core.event.ShowMobileDataDialogEvent
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import java.util.Optional
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The app's event bus: what one screen asks and others react to.
 */
@Singleton
class MainRxBus @Inject constructor() {
    val requestPlaybackEvent = RxBusMessage<RequestPlaybackEvent>()
    /**
     * VodEntriesViewModel posts ParentalLock.Content here for a locked VOD entry.
     */
    val showPinDialogEvent = RxBusMessage<PinArgs>()
    /**
     * Two different Optional types are used: java.util.Optional here and the app's own Optional
     * for playbackCompletedEvent, so each subscriber must import the matching one.
     */
    val playbackChangedEvent = RxBusMessage<Optional<Playback>>()
    val playbackCompletedEvent = RxBusMessage<cz.garrolix.android.common.model.optional.Optional<Playback>>()
    val epgParsedEvent = RxBusEvent()
    val playlistParsedEvent = RxBusEvent()
    val goBackEvent = RxBusEvent()
    val channelListLayoutChangedEvent = RxBusEvent()
    val screenOrientationRefreshEvent = RxBusEvent()
    val anyPermissionStatusChanged = RxBusEvent()
    /**
     * The names and types do not line up: openDetailEvent carries DetailEvent, while
     * openOldDetailEvent carries OpenDetailEvent.
     */
    val openDetailEvent = RxBusMessage<DetailEvent>()
    val openMarketingMessageDetailEvent = RxBusMessage<Long>()
    val showRateAppBottomSheetEvent = RxBusEvent()
    val toolbarTitleChangedEvent = RxBusEvent()
    val toolbarIconsChangedEvent = RxBusEvent()
    val rightDrawerOpenableChangedEvent = RxBusEvent()
    val changeFullScreenModeEvent = RxBusMessage<Boolean>()
    val closeAllDetails = RxBusEvent()
    val goHomeEvent = RxBusEvent()
    val homeButtonEvent = RxBusEvent()
    val lockScreenEvent = RxBusMessage<Boolean>()
    val networkChangeEvent = RxBusMessage<Boolean>()
    val onChildLockSuccessEvent = RxBusMessage<Int>()
    /**
     * VodEntriesViewModel posts an entry that is not locked here, and skips the PIN dialog.
     */
    val openFallbackDetailEvent = RxBusMessage<VodEntry>()
    val openLeftDrawerEvent = RxBusEvent()
    val openWebPageEvent = RxBusMessage<OpenWebPageEvent>()
    val pipActionsRefreshEvent = RxBusEvent()
    val resumePlaybackEvent = RxBusEvent()
    val showMessageEvent = RxBusMessage<ShowMessageEvent>()
    val snackBarMessageEvent = RxBusMessage<String>()
    val userLogoutEvent = RxBusEvent()
    val hideActionsBottomSheetEvent = RxBusEvent()
    val forceFullscreenModeInVideoEvent = RxBusEvent()
    val showMobileDataDialogEvent = RxBusMessage<ShowMobileDataDialogEvent>()
    val openContentDetailEvent = RxBusMessage<OpenContentDetailEvent>()
    val openOldDetailEvent = RxBusMessage<OpenDetailEvent>()
    val turnOnPermissionBottomSheetEvent = RxBusEvent()
    val showPermissionBottomSheetEvent = RxBusEvent()
    val hidePermissionBottomSheetEvent = RxBusEvent()
    val permissionBottomSheetClosedEvent = RxBusEvent()
    val hideRateAppBottomSheetEvent = RxBusEvent()
    val refreshRateAppBottomSheetEvent = RxBusEvent()
    val vodCategoryClickedEvent = RxBusMessage<VodCategoryClickedEvent>()
    val openSearchEvent = RxBusEvent()
    val vodEntryBuyButtonClickedEvent = RxBusMessage<VodEntry>()
    val vodShoppingItemClickedEvent = RxBusMessage<VodShoppingItem>()
    /**
     * VodShoppingItemPresenter posts the order id returned by addShoppingOrderItem after a
     * successful order.
     */
    val orderStatusChangedEvent = RxBusMessage<Long>()
    val continueFromCompletedOrderEvent = RxBusMessage<ScreenType>()
    /** A channel of a shopping item: its name and id. */
    val vodShoppingItemChannelClickedEvent = RxBusMessage<Pair<String, String>>()
}
