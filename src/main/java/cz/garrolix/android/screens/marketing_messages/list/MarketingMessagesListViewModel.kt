/*
 * Loads marketing messages into a state flow and tracks which ones the user has read. getMessages
 * sets isLoadingState, fetches from the repository on viewModelScope, wraps each message with its
 * initial read flag, and then publishes the loading flag, the empty flag and the list together.
 * messageOnClick looks up the tapped message in the current list. The first tap on an unread
 * message reports a READ action, decrements the heartbeat message count and clears the active
 * overlay if it shows that message. initLoad skips the fetch once a load has completed without
 * throwing, while getMessages always reloads.
 */
package cz.garrolix.android.screens.marketing_messages.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.garrolix.android.collector.model.flowType.MarketingMessageAction
import cz.garrolix.android.collector.reporter.MarketingMessageActionReporter
import cz.garrolix.android.entities.marketing_messages.MarketingMessage
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.MessageRepository
import cz.garrolix.android.repository.messages.HeartBeatManager
import cz.garrolix.android.utils.collector.SourcePlay
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class MarketingMessagesListViewModel @Inject constructor(
    private val messageRepository: MessageRepository,
    private val marketingMessageActionReporter: MarketingMessageActionReporter,
    private val heartBeatManager: HeartBeatManager,
    private val mainRxBus: MainRxBus,
) : ViewModel() {

    /**
     * Set only when the repository call returns without throwing, so a thrown error lets the next
     * initLoad try again.
     */
    private var initDataLoaded = false

    private val _messages = MutableStateFlow(listOf<MarketingMessageWrapper>())

    val messages: StateFlow<List<MarketingMessageWrapper>> = _messages

    val isLoadingState = MutableLiveData(true)
    val emptyState = MutableLiveData(false)

    private var sourceScreen: SourcePlay = SourcePlay.MARKETING_MESSAGE

    fun initLoad() {
        if (initDataLoaded) return
        getMessages()
    }

    fun getMessages() {
        isLoadingState.value = true
        viewModelScope.launch {
            // A failure result yields an empty list through getOrNull().orEmpty(), and a thrown
            // error yields emptyList(). Either way emptyState becomes true.
            val messages = try {
                val messages = messageRepository.getMarketingMessages()
                    .getOrNull().orEmpty()
                    .map { MarketingMessageWrapper(it, it.isRead) }
                initDataLoaded = true
                messages
            } catch (e: Throwable) {
                Timber.e(e)
                emptyList()
            }
            isLoadingState.value = false
            emptyState.value = messages.isEmpty()
            _messages.value = messages
        }
    }

    fun messageOnClick(message: MarketingMessage) {
        // Matches by id against the currently published list; a message not in that list is
        // neither reported nor marked read.
        val messageWrapper = _messages.value.firstOrNull { it.message.id == message.id }
        // Captured before any state changes so the overlay comparison below sees the overlay that
        // was showing when the user tapped.
        val activeOverlayId = heartBeatManager.overlayMessage.value?.id

        if (messageWrapper != null && !messageWrapper.read) {
            marketingMessageActionReporter.report(
                MarketingMessageAction(
                    message.id,
                    sourceScreen.id,
                    cz.garrolix.android.utils.collector.MarketingMessageAction.READ.id
                )
            )
            heartBeatManager.decrementMessageCount()
            if (activeOverlayId != null && messageWrapper.message.id == activeOverlayId) {
                heartBeatManager.clearActiveOverlayMessage()
            }
        }

        // Mutates the wrapper in place; _messages is not reassigned, so the state flow emits
        // nothing for this change.
        messageWrapper?.read = true
    }

    fun onBackPressed() {
        mainRxBus.goBackEvent.post()
    }

}
