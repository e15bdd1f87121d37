package cz.garrolix.android.common.media.controller

import androidx.lifecycle.MutableLiveData
import cz.garrolix.android.common.media.MediaListener
import cz.garrolix.android.common.media.MediaPlayer
import cz.garrolix.android.common.media.PlayResult
import cz.garrolix.android.common.media.PlayResultError
import cz.garrolix.android.common.media.model.LivePlayback
import cz.garrolix.android.common.media.model.Playback
import cz.garrolix.android.common.model.optional.toOptional
import cz.garrolix.android.common.time.TimeInfo
import cz.garrolix.android.entities.playbase.Program
import cz.garrolix.android.mobile.core.containers.ServerDataContainer
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.TimeShiftRepository
import cz.garrolix.android.vast.VastFreeSeek
import cz.garrolix.android.vast.VastManager
import cz.garrolix.android.vast.VastPreRoll
import java.util.Optional
import cz.garrolix.android.repository.preferences.Preferences
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The current playback and the player that plays it (the device's own or a Chromecast). A live
 * playback gets its programme's timeshift, and a new one when the programme changes.
 */
@Singleton
class MediaController @Inject constructor(
    val timeShiftRepository: TimeShiftRepository,
    val vastManager: VastManager,
    val vastFreeSeek: VastFreeSeek,
    val vastPreRoll: VastPreRoll,
    private val mainRxBus: MainRxBus,
    private val timeInfo: TimeInfo,
    private val preferences: Preferences
) {
    enum class State { IDLE, LOADING, PLAYING, PAUSED, STOPPED, ERROR }

    val state = MutableLiveData(State.IDLE)
    val isMobile = true
    var playback: Playback? = null
        private set
    var player: MediaPlayer? = null
        private set

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var liveJob: Job? = null
    /** The device's own player: the last one set, or the video screen's while a Chromecast plays. */
    var mainPlayer: MediaPlayer? = null

    private val listener = object : MediaListener {
        override fun onBuffering() = state.postValue(State.LOADING)
        override fun onPrepared() = state.postValue(State.PLAYING)
        override fun onPaused() = state.postValue(State.PAUSED)
        override fun onCompletion() {
            state.postValue(State.IDLE)
            mainRxBus.playbackCompletedEvent.post(playback.toOptional())
        }
        override fun onError(error: Throwable) = fail(error)
    }

    /**
     * Hands the current playback over to another player, at the same position.
     */
    fun setPlayer(newPlayer: MediaPlayer?) {
        val position = player?.getCurrentPositionMs()
        player?.setVideoListener(null)
        player?.stop()
        player = newPlayer
        if (newPlayer?.isRemote() != true) mainPlayer = newPlayer
        newPlayer?.setVideoListener(listener)
        val current = playback
        if (newPlayer != null && current != null) play(current, position?.toInt()?.takeIf { current !is LivePlayback })
    }

    /** The device's own player takes the playback back from a Chromecast. */
    fun changeToMainPlayer() {
        if (player?.isRemote() == true) setPlayer(mainPlayer)
    }

    /** Nothing shows the device's player any more. */
    fun releasePlayer() {
        player?.release()
        player = null
        mainPlayer = null
    }

    fun play(playback: Playback, startPositionMs: Int? = null): PlayResult {
        this.playback = playback
        liveJob?.cancel()
        val player = player ?: return fail(IllegalStateException("No player")).let { PlayResult.Failure(PlayResultError.PLAYER_ERROR) }
        state.value = State.LOADING
        val result = player.play(playback.url, startPositionMs, false, true, playback)
        if (result is PlayResult.Failure) state.value = State.ERROR
        mainRxBus.playbackChangedEvent.post(Optional.of(playback))
        if (playback is LivePlayback) liveJob = scope.launch { followLive(playback) }
        return result
    }

    /**
     * A playback that could not start (e.g. the server refused the stream).
     */
    fun fail(throwable: Throwable) {
        Timber.w(throwable, "Playback failed")
        state.value = State.ERROR
    }

    fun pause() {
        player?.pause()
        state.value = State.PAUSED
    }

    fun resume() {
        player?.resume()
        state.value = State.PLAYING
    }

    fun seek(positionMs: Int) = player?.seek(positionMs)

    /** The player is released at the next stop, so the next playback starts with a fresh one. */
    fun releaseOnStop() {
        releaseOnStop = true
    }

    /** Picks the audio track of the preferred audio language. */
    fun selectDefaultAudioTrack() = player?.selectDefaultAudioTrack(preferences.audioLang)

    private var releaseOnStop = false

    fun stop() {
        liveJob?.cancel()
        player?.stop()
        if (releaseOnStop) player?.release()
        releaseOnStop = false
        playback = null
        state.value = State.STOPPED
        mainRxBus.playbackChangedEvent.post(Optional.empty())
    }

    val currentPositionMs: Long
        get() = player?.getCurrentPositionMs() ?: 0

    fun updateVastDataMobile(playback: LivePlayback) {
        vastFreeSeek.update(playback.playable, playback.timeShift?.freeSeekSeconds)
    }

    fun updateVastDataTv(program: Program, playback: LivePlayback) {
        Timber.d("VAST data of ${program.eventId}")
        updateVastDataMobile(playback)
    }

    /**
     * The timeshift of the programme on air, then of each next one when it starts.
     */
    private suspend fun followLive(playback: LivePlayback) {
        var program = playback.playable.program ?: return
        initializeLivePlayback(playback, this, program)
        while (true) {
            val end = program.endTime ?: return
            delay(maxOf(0, end.millis - timeInfo.now.millis))
            program = ServerDataContainer.getProgramGuide().getNextProgram(program) ?: return
            playback.timeShift = runCatching { awaitProgramChangeTimeShift(timeShiftRepository.getEventTimeShift(program)) }.getOrNull()
        }
    }
}
