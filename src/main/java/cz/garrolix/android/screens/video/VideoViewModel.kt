package cz.garrolix.android.screens.video

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.garrolix.android.ChromecastHandler
import cz.garrolix.android.chromecast.player.ChromecastPlayer
import cz.garrolix.android.common.media.DrmPlayerDecorator
import cz.garrolix.android.common.media.MediaPlayer
import cz.garrolix.android.common.media.controller.MediaController
import cz.garrolix.android.common.media.loader.PlaybackLoader
import cz.garrolix.android.common.media.model.Playback
import cz.garrolix.android.common.media.queue.PlaybackQueue
import cz.garrolix.android.common.mvvm.SingleLiveEvent
import cz.garrolix.android.common.time.TimeInfo
import cz.garrolix.android.entities.context.PlayContext
import cz.garrolix.android.entities.playable.Playable
import cz.garrolix.android.entities.playable.PlayableFactory
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.UserRepository
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.repository.service.PinLockManager
import cz.garrolix.android.util.DeviceTypeUtil
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.netinfo.NetInfo
import cz.garrolix.android.vast.VastFreeSeek
import cz.garrolix.android.vast.VastManager
import cz.garrolix.android.vast.nielsen.NielsenCollector
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The video screen: plays what MainActivity hands it, on this device or on the Chromecast.
 */
@HiltViewModel
class VideoViewModel @Inject constructor(
    @ApplicationContext appContext: Context,
    private val mainRxBus: MainRxBus,
    val preferences: Preferences,
    private val playbackLoader: PlaybackLoader,
    val mediaController: MediaController,
    private val chromecastPlayer: ChromecastPlayer,
    private val drmPlayerDecoratorFactory: DrmPlayerDecorator.Factory,
    playableFactory: PlayableFactory,
    userRepository: UserRepository,
    private val netInfo: NetInfo,
    deviceTypeUtil: DeviceTypeUtil,
    private val chromecastHandler: ChromecastHandler,
    pinLockManager: PinLockManager,
    timeInfo: TimeInfo,
    playbackQueue: PlaybackQueue,
    vastManager: VastManager,
    vastFreeSeek: VastFreeSeek,
    nielsenCollector: NielsenCollector
) : ViewModel() {
    private val isInPipMode = MutableLiveData(false)
    private var wasOnMobileData = false
    private var isFullscreen = false
    private val forceFullscreen = mainRxBus.forceFullscreenModeInVideoEvent.subscribe { setFullscreen(true) }

    /**
     * The playback moved to mobile data: the user is warned.
     */
    val mobileDataDialogEvent = SingleLiveEvent.Empty()
    val errorEvent = SingleLiveEvent.Data<Throwable>()

    fun isInPipModeState() = isInPipMode

    /**
     * The device's own player, made DRM-aware, becomes the controller's player; while casting, the
     * one that takes the playback back when the cast ends.
     */
    fun attachPlayer(player: MediaPlayer) {
        val local = drmPlayerDecoratorFactory.create(player)
        if (chromecastHandler.isCasting()) mediaController.mainPlayer = local else mediaController.setPlayer(local)
    }

    /**
     * A request MainActivity routed here: it has already applied the Wi-Fi-only rule and the mobile
     * data warning.
     */
    fun play(playable: Playable, playContext: PlayContext, collectorData: PlayCollectorData) =
        load(RequestPlaybackEvent(playable, playContext, collectorData))

    /**
     * MainActivity saw the network change: a move to mobile data warns once, with the warning on.
     */
    fun showMobileDataDialog() {
        if (netInfo.isOnMobileData && !wasOnMobileData && preferences.isMobileDataWarnings) mobileDataDialogEvent.call()
        wasOnMobileData = netInfo.isOnMobileData
    }

    /** MainActivity hides or gives back the toolbar, the drawers and the navigation bar. */
    private fun setFullscreen(fullscreen: Boolean) {
        isFullscreen = fullscreen
        mainRxBus.changeFullScreenModeEvent.post(fullscreen)
    }

    fun toggleFullscreen() = setFullscreen(!isFullscreen)

    /**
     * Plays again what played before the screen was left.
     */
    fun restorePlayback(playback: Playback) {
        mediaController.play(playback, mediaController.currentPositionMs.toInt())
    }

    fun switchToChromecast() {
        if (chromecastHandler.isCasting()) mediaController.setPlayer(chromecastPlayer)
    }

    /** Leaving the video screen leaves its fullscreen. */
    override fun onCleared() {
        forceFullscreen.dispose()
        if (isFullscreen) setFullscreen(false)
    }

    private fun load(event: RequestPlaybackEvent) {
        viewModelScope.launch {
            runCatching { playbackLoader.load(event.playable, chromecastHandler.isCasting()) }
                .onSuccess { playback ->
                    mediaController.play(playback, event.playable.startPositionMs.toInt().takeIf { it > 0 })
                }
                .onFailure {
                    mediaController.fail(it)
                    errorEvent.call(it)
                }
        }
    }
}
