/*
 * Polls the heartbeat API in a coroutine loop on the main dispatcher and publishes two StateFlows:
 * the unread message count and an overlay message. start restarts the loop and clear stops it and
 * hides the overlay. shownOverlayId filters out any overlay whose id was already published.
 */
package cz.garrolix.android.repository.messages

import cz.garrolix.android.entities.marketing_messages.MarketingMessage
import cz.garrolix.androidapi.Api
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Asks the server's heartbeat every minute while started: the count of unread marketing messages
 * and the message to show over the screen. Each overlay message is shown once.
 */
@Singleton
class HeartBeatManager @Inject constructor(private val api: Api) {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; Main puts the flow updates
     * on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var job: Job? = null
    private var shownOverlayId: Long? = null

    private val _messageCount = MutableStateFlow<Int?>(null)
    val messageCount: StateFlow<Int?> = _messageCount

    private val _overlayMessage = MutableStateFlow<MarketingMessage?>(null)
    val overlayMessage: StateFlow<MarketingMessage?> = _overlayMessage

    fun start() {
        // Cancelling the previous loop first leaves only one loop running if start is called
        // twice.
        job?.cancel()
        job = scope.launch {
            while (true) {
                beat()
                // The wait starts after the request ends, so beats come a minute plus the request
                // time apart.
                delay(INTERVAL_MS)
            }
        }
    }

    fun clear() {
        job?.cancel()
        job = null
        _overlayMessage.value = null
    }

    /**
     * One message fewer unread, until the next heartbeat tells the server's count.
     */
    fun decrementMessageCount() {
        // A null count stays null; 3 becomes 2, and 0 stays 0.
        _messageCount.value = _messageCount.value?.let { maxOf(it - 1, 0) }
    }

    fun clearActiveOverlayMessage() {
        _overlayMessage.value = null
    }

    private suspend fun beat() {
        val heartbeat = try {
            api.heartBeat()
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the job ends the loop instead of being logged as a
            // failure.
            throw e
        } catch (e: Exception) {
            Timber.w(e, "Heartbeat")
            // A failed beat keeps the last count and overlay as they were.
            return
        }
        _messageCount.value = heartbeat.messageCount
        // shownOverlayId survives clear(), so an overlay already shown before a restart is not
        // shown again.
        heartbeat.overlayMessage?.takeIf { it.id != shownOverlayId }?.let {
            shownOverlayId = it.id
            _overlayMessage.value = it
        }
    }

    private companion object {
        const val INTERVAL_MS = 60_000L
    }
}
