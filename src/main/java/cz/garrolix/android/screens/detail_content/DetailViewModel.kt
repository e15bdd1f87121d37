/*
 * Builds the action buttons for a content detail screen and carries out what a tapped button asks
 * for, using the content held by RootDetailContentViewModel. setUpButtons turns PLAY actions into
 * primary buttons and the other actions into secondary buttons. A similarShows action with a
 * content id loads a category instead of making a button. Every button click goes through
 * onButtonClick, which dispatches by action type to playback, to the info event, or to a server
 * action through ContentRepository.doAction, and a successful server action can make the root view
 * model reload the detail or the selected season. Results reach the screen through LiveData fields
 * and single-shot events, while playback and detail navigation are posted on MainRxBus.
 * rootDetailContentViewModel must be assigned before any of the button or play methods run.
 */
package cz.garrolix.android.screens.detail_content

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.garrolix.android.R
import cz.garrolix.android.api_content.ContentResult
import cz.garrolix.android.common.mvvm.SingleLiveEvent
import cz.garrolix.android.common.time.TimeInfo
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.entities.content.ActionType
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.entities.content.ContentAction
import cz.garrolix.android.entities.content.ContentActionArgument
import cz.garrolix.android.entities.content.ContentDoAction
import cz.garrolix.android.entities.content.getActionValue
import cz.garrolix.android.entities.content.getContentIdValue
import cz.garrolix.android.entities.context.PlayContext
import cz.garrolix.android.entities.context.determinePlayContext
import cz.garrolix.android.entities.playable.Playable
import cz.garrolix.android.mobile.core.event.OpenContentDetailEvent
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.ContentRepository
import cz.garrolix.android.screens.detail.buttons.ContentPrimaryButtonType
import cz.garrolix.android.screens.detail.buttons.DetailButton
import cz.garrolix.android.screens.detail_old.adapter.ActionButtonWrapper
import cz.garrolix.android.util.NotificationUtils
import cz.garrolix.android.util.formatRemainingTimeText
import cz.garrolix.android.util.getInitPageCount
import cz.garrolix.android.utils.collector.CollectorPlayAction
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.Minutes
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Hilt supplies all constructor arguments. The application context is used only to read the
 * initial page count for the similar shows request, and all coroutines run in viewModelScope, so
 * pending requests stop when the view model is cleared.
 */
@HiltViewModel
class DetailViewModel @Inject constructor(
    @ApplicationContext
    private val appContext: Context,
    private val mainRxBus: MainRxBus,
    private val contentRepository: ContentRepository,
    private val timeInfo: TimeInfo,
    private val notificationUtils: NotificationUtils,
    private val stringProvider: StringProvider,
) : ViewModel() {

    /**
     * Shared with the root detail view model, which holds the current content, season and play
     * collector data. Reading it before assignment throws UninitializedPropertyAccessException, so
     * it must be set before setUpButtons, episodeMoreActions or any play method.
     */
    lateinit var rootDetailContentViewModel: RootDetailContentViewModel

    /**
     * Holds either the PLAY-action buttons or a single Purchase button for a not yet bought VOD
     * entry.
     */
    val primaryButtons = MutableLiveData<List<DetailButton>>()
    val secondaryButtons = MutableLiveData<List<DetailButton.ContentSecondaryButton>>()
    /**
     * Receives the similar shows category loaded for a similarShows action; it is only set on a
     * successful request with non-null data.
     */
    val initSimilarShows = MutableLiveData<Content>()
    /**
     * Emptied at the start of every button click and by the cancel entry, so the episode action
     * sheet closes after any choice.
     */
    val actionButtons = MutableLiveData<List<ActionButtonWrapper>>(listOf()) // used for episode more actions
    /**
     * Only signals that a notify action was tapped; scheduling or cancelling happens later in
     * planNotification.
     */
    val planNotificationEvent = SingleLiveEvent.Data<Content>()
    /**
     * Carries server error messages and also MESSAGE-type action responses, so not every value
     * here is a failure.
     */
    val errorEvent = SingleLiveEvent.Data<String>()
    val moreInfoEvent = SingleLiveEvent.Data<String>()
    /**
     * Fired on every click path, either at once or after the server answers for SEND actions.
     */
    val unfreezeButtonsEvent = SingleLiveEvent.Empty()

    // content pending for permission
    var permissionPendingContent: Content? = null

    /**
     * Each half returns early without content, so neither LiveData changes until the root view
     * model has content.
     */
    fun setUpButtons() {
        setPrimaryButtons()
        setSecondaryButtons()
    }

    private fun setPrimaryButtons() {
        // Without content the value stays as it was; with content but neither a PLAY button that
        // has text nor a VOD entry, the value becomes an empty list.
        val contentValue = getContent() ?: return
        // Only PLAY actions become primary buttons, and their order is kept. The index passed on
        // counts PLAY actions before the text check. So if the first one is dropped for lacking
        // text, no button gets the Regular type. A VOD entry with none is not bought yet: it offers
        // its purchase.
        primaryButtons.value = contentValue.actions?.filter { it.type == ActionType.PLAY }
            ?.mapIndexedNotNull { index, action -> createPrimaryButton(index, action, contentValue) }?.ifEmpty { null }
            ?: listOfNotNull(contentValue.vodEntry?.let { entry -> DetailButton.Purchase { mainRxBus.vodEntryBuyButtonClickedEvent.post(entry) } })
    }

    private fun setSecondaryButtons() {
        val contentValue = getContent() ?: return
        // A null actions list gives an empty list. A similarShows action is turned into a button
        // only when it carries no content id; with an id it starts loadSimilarShows and yields
        // null, so it is left out.
        secondaryButtons.value = contentValue.actions?.filter { it.type != ActionType.PLAY }?.mapNotNull { contentAction ->
            val action = contentAction.arguments?.getActionValue()
            val contentId = contentAction.arguments?.getContentIdValue()
            var button: DetailButton.ContentSecondaryButton? = null
            // Each call of setSecondaryButtons launches a new similar shows request for such an
            // action.
            if (contentId != null && action == "similarShows") loadSimilarShows(contentId)
            else button = createSecondaryButton(contentAction, contentValue)
            button
        } ?: listOf()
    }

    /**
     * Returns null when getButtonText has no text, such as a notify action with no start time, and
     * that action then gets no primary button.
     */
    private fun createPrimaryButton(
        index: Int,
        contentAction: ContentAction,
        contentValue: Content,
    ): DetailButton.ContentPrimaryButton? {
        val buttonText = getButtonText(contentAction, contentValue) ?: return null
        // A continue-playing action shows progress instead of an icon, so its type ignores the
        // index.
        return if (contentAction.isContinuePlaying) {
            val progress = getContinueProgress(contentValue)
            DetailButton.ContentPrimaryButton(
                text = buttonText,
                icon = null,
                onClick = { onButtonClick(contentAction, contentValue) },
                contentPrimaryButtonType = ContentPrimaryButtonType.Progress(progress)
            )
        } else {
            // Index 0 means the first PLAY action in the filtered list, so for example the second
            // PLAY action is RegularSecondary even when the first one was dropped.
            val primaryButtonType =
                if (index == 0) ContentPrimaryButtonType.Regular else ContentPrimaryButtonType.RegularSecondary
            val primaryButtonIcon = getPrimaryButtonIcon(contentAction, contentValue)
            val iconPosition = getPrimaryButtonIconPosition(contentAction)
            DetailButton.ContentPrimaryButton(
                text = buttonText,
                icon = primaryButtonIcon,
                onClick = { onButtonClick(contentAction, contentValue) },
                contentPrimaryButtonType = primaryButtonType,
                iconPosition = iconPosition
            )
        }
    }

    private fun createSecondaryButton(
        contentAction: ContentAction,
        content: Content,
    ): DetailButton.ContentSecondaryButton? {
        // The false flag picks the on-screen icon set; only the episode sheet asks for the bottom
        // sheet set.
        val buttonText = getButtonText(contentAction, content) ?: return null
        val iconId = getSecondaryButtonIcon(contentAction, false)
        val animationId = getSecondaryButtonIconAnimated(contentAction)
        return DetailButton.ContentSecondaryButton(
            text = buttonText,
            icon = iconId,
            iconAnimated = animationId
        ) { onButtonClick(contentAction, content) }
    }

    /**
     * Gives watched percent truncated to an integer, e.g. position 1,800,000 ms of 7,200,000 ms
     * gives 25. A missing or non-positive duration or position gives 0.
     */
    private fun getContinueProgress(contentValue: Content): Int {
        val durationMs = contentRepository.getDurationMs(contentValue)?.takeIf { it > 0 } ?: return 0
        val positionMs = contentRepository.getStreamPositionMs(contentValue)?.takeIf { it > 0 } ?: return 0
        return ((positionMs.toDouble() / durationMs.toDouble()) * 100).toInt()
    }

    /**
     * isEpisode is only used for SEND actions, where it changes how the answer refreshes the
     * screen.
     */
    private fun onButtonClick(contentAction: ContentAction, content: Content? = null, isEpisode: Boolean = false) {
        actionButtons.value = listOf()
        // Types other than PLAY, INFO and SEND do nothing except unfreeze the buttons.
        when (contentAction.type) {
            ActionType.PLAY -> doOnActionTypePlay(content, contentAction)
            ActionType.INFO -> doOnActionTypeInfo()
            ActionType.SEND -> doOnActionTypeSend(contentAction.arguments, isEpisode)
            else -> unfreezeButtonsEvent.call()
        }
    }

    /**
     * Public so the screen can start playback without an action. Checks run in order: a content id
     * in the arguments wins, then playLive, then notify, then the content's own legacy playable.
     * With a null action every check but the last fails, so the legacy playable is played.
     */
    fun doOnActionTypePlay(content: Content?, contentAction: ContentAction? = null) {
        // Unfrozen at once because playback is only posted on the bus and there is no answer to
        // wait for.
        unfreezeButtonsEvent.call()
        val contentId = contentAction?.arguments?.getContentIdValue()
        val action = contentAction?.arguments?.getActionValue()

        when {
            (contentId != null) -> playContentFromAction(contentAction)
            (action == "playLive") -> play(
                content?.let { contentRepository.createLegacyLivePlayable(it) } ?: return,
                contentAction,
                rootDetailContentViewModel.playCollectorData
            )
            (action == "notify") -> {
                // Hands the content to the screen instead of scheduling here, and planNotification
                // finishes the step.
                planNotificationEvent.call(content)
            }
            else -> content?.legacyPlayable?.let { play(it, contentAction, rootDetailContentViewModel.playCollectorData) }
        }
    }

    /**
     * Toggles the reminder for the content's legacy event: an already scheduled one is cancelled,
     * otherwise one is created. The pending permission content is cleared first, even when content
     * is null.
     */
    fun planNotification(content: Content?) {
        permissionPendingContent = null
        if (content == null) return
        val title = content.showMeta?.shortTitle
        val eventId = contentRepository.getLegacyEventId(content)
        if (notificationUtils.isNotificationScheduled(eventId)) {
            notificationUtils.cancelScheduledAlarm(eventId, title, content.backdrop?.url)
        } else {
            // start is read as seconds, e.g. 1,000 becomes 1,000,000 ms; a missing start schedules
            // at 0 ms.
            val startMS = TimeUnit.SECONDS.toMillis(content.start?.toLong() ?: 0)
            notificationUtils.createScheduledNotification(
                eventId,
                startMS,
                title,
                content.backdrop?.url
            )
        }
        // Only the primary buttons are rebuilt, because the notify text and icon depend on whether
        // a reminder is scheduled.
        setPrimaryButtons() // buttons can be changed now
    }

    private fun doOnActionTypeInfo() {
        unfreezeButtonsEvent.call()
        // Uses the id of the current content, not any id from the action arguments.
        getContent()?.id?.let { moreInfoEvent.call(it) }
    }

    private fun doOnActionTypeSend(arguments: List<ContentActionArgument>?, isEpisode: Boolean) {
        // Without a content id or an action nothing is sent, and the buttons are unfrozen.
        arguments ?: return unfreezeButtonsEvent.call()
        val contentId = arguments.getContentIdValue() ?: return unfreezeButtonsEvent.call()
        val action = arguments.getActionValue() ?: return unfreezeButtonsEvent.call()

        // The buttons stay frozen while the request runs and are unfrozen in both branches only
        // after the answer.
        viewModelScope.launch {
            when (val result = contentRepository.doAction(contentId, action)) {
                is ContentResult.Success -> {
                    unfreezeButtonsEvent.call()
                    // isEpisode is passed on so a deleteRecording answer can reload the season
                    // instead of a channel event.
                    processActionResponse(result.data, action, isEpisode)
                }
                is ContentResult.Error -> {
                    unfreezeButtonsEvent.call()
                    errorEvent.call(result.errorData.errorMessage)
                }
            }
        }
    }

    private fun loadSimilarShows(contentId: String) {
        // The limit comes from getInitPageCount on the application context and is passed to the
        // category request.
        val limit = appContext.getInitPageCount()

        viewModelScope.launch {
            val result = contentRepository.getCategoryContentResultWithPlayable(contentId, limit)
            when (result) {
                is ContentResult.Success -> {
                    // Success with null data is ignored and leaves initSimilarShows unchanged.
                    val contentCategory = result.data ?: return@launch
                    initSimilarShows.value = contentCategory
                }
                is ContentResult.Error -> errorEvent.call(result.errorData.errorMessage)
            }
        }
    }

    /**
     * Loads the full detail for the id in the action arguments and plays its legacy playable. A
     * missing action, id or playable stops without any event, and only a failed request reaches
     * errorEvent.
     */
    private fun playContentFromAction(contentAction: ContentAction?) {
        contentAction ?: return
        val contentId = contentAction.arguments?.getContentIdValue() ?: return
        viewModelScope.launch {
            when (val result = contentRepository.getDetail(contentId)) {
                is ContentResult.Success -> {
                    // A detail without a legacy playable ends the coroutine without playing.
                    val playable = result.data.legacyPlayable ?: return@launch
                    play(playable, contentAction, rootDetailContentViewModel.playCollectorData)
                }
                is ContentResult.Error -> errorEvent.call(result.errorData.errorMessage)
            }
        }
    }

    /**
     * Sets the collector's play action, then posts a playback request on the bus. When no play
     * context can be derived from the playable, BROADCAST_EVENT is used.
     */
    private fun play(playable: Playable, contentAction: ContentAction? = null, playCollectorData: PlayCollectorData) {
        // The start position is reset only for an action that is not continue-playing. With no
        // action, the playable keeps its stored position.
        if (contentAction?.isContinuePlaying == false) {
            playable.startPositionMs = 0
        }

        // A null action value leaves playAction null, and updatePlayAction then records the plain
        // PLAY id.
        val playAction = contentAction?.arguments?.getActionValue()?.actionValueToCollectorPlayAction()
        updatePlayAction(playCollectorData, playAction)
        mainRxBus.requestPlaybackEvent.post(
            RequestPlaybackEvent(
                playable,
                playable.determinePlayContext() ?: PlayContext.BROADCAST_EVENT,
                playCollectorData
            )
        )
    }

    /**
     * Posts a detail request for the item, tagging it as a similar-show source with the item id
     * and its mdbTitleID for collection.
     */
    fun openSimilarContentDetail(item: Content?) {
        item ?: return
        val contentId = item.id ?: return
        mainRxBus.openContentDetailEvent.post(
            OpenContentDetailEvent(
                contentId,
                PlayCollectorData.SourcePlayCollectorData(
                    sourcePlay = SourcePlay.SIMILAR_SHOW,
                    sourceId = item.id,
                    mdbTitleID = item.showMeta?.mdbTitleID
                )
            )
        )
    }

    private fun processActionResponse(contentDoAction: ContentDoAction, requestedAction: String, isEpisode: Boolean = false) {
        val invalidateItems = contentDoAction.invalidated
        // The season id is read at the time of the answer, so it is the season selected then.
        val selectedSeasonId = rootDetailContentViewModel.selectedSeason.value?.id
        // Only MESSAGE and BLANK answers have an effect; other types and a null action are
        // ignored.
        when (contentDoAction.action?.type) {
            ActionType.MESSAGE -> processMessageResponse(contentDoAction)
            ActionType.BLANK -> processBlankResponse(requestedAction, isEpisode, invalidateItems, selectedSeasonId)
            else -> { }
        }
    }

    private fun processMessageResponse(contentDoAction: ContentDoAction) {
        // message is in first argument
        contentDoAction.action?.arguments?.firstOrNull()?.value?.let {
            // An empty message is not shown; a non-empty one goes out through errorEvent.
            if (it.isNotEmpty()) errorEvent.call(it)
        }
    }

    /**
     * Picks what to reload after a BLANK answer, based on the action that was sent, not on the
     * answer itself. Action names not listed here reload nothing.
     */
    private fun processBlankResponse(
        requestedAction: String,
        isEpisode: Boolean,
        invalidateItems: List<String>?,
        selectedSeasonId: String?
    ) {
        when (requestedAction) {
            "recordingEnable", "recordingDisable", "deleteRecordings",
            "unbookmark", "recordBundle", "bookmark" -> {
                // These actions change the whole detail, so the current content is fetched again
                // by its own id.
                getContent()?.id?.let { contentId ->
                    rootDetailContentViewModel.getDetail(contentId)
                }
            }
            "deleteEpisodeRecording", "recordEpisode" -> {
                // Episode recording changes reload the detail content only, then the selected
                // season if there is one.
                rootDetailContentViewModel.reloadDetailContentOnly()
                selectedSeasonId?.let {
                    rootDetailContentViewModel.getSeason(it)
                }
            }
            "deleteRecording" -> {
                if (isEpisode) {
                    rootDetailContentViewModel.reloadDetailContentOnly()
                    selectedSeasonId?.let {
                        rootDetailContentViewModel.getSeason(it)
                    }
                } else {
                    // For a recording deleted outside the episode sheet, the first invalidated id
                    // starting with channelEvent is passed to getDetail unchanged, prefix
                    // included.
                    invalidateItems?.firstOrNull { it.startsWith("channelEvent") }?.let { contentId ->
                        rootDetailContentViewModel.getDetail(contentId)
                    }
                }
            }
            "record" -> {
                // After recording, the first invalidated id starting with pvrRecording is loaded
                // as the new detail; nothing reloads without such an id.
                invalidateItems?.firstOrNull { it.startsWith("pvrRecording") }?.let { contentId ->
                    rootDetailContentViewModel.getDetail(contentId)
                }
            }
        }
    }

    /**
     * Returns drawable icon ID for the ContentAction's button.
     * isBottomSheet selects the bottom sheet variant of the icon.
     */
    private fun getSecondaryButtonIcon(contentAction: ContentAction, isBottomSheet: Boolean): Int? {
        // Without an action value there is no icon. Several play variants share one icon, so
        // "playFromBeginning" looks like plain play on screen and differs only in the sheet.
        val action = contentAction.arguments?.getActionValue() ?: return null
        return when (action) {
            "playEpisode", "playFirstEpisode", "playTrailer", "continuePlaying", "continuePlayingSeries", "play", "playLive" -> {
                if (isBottomSheet) R.drawable.ic_detail_action_play else R.drawable.ic_detail_play
            }
            "playFromBeginning" -> {
                if (isBottomSheet) R.drawable.ic_detail_action_begin else R.drawable.ic_detail_play
            }
            "notify" -> R.drawable.ic_detail_add_notification
            "recordingEnable", "recordBundle" -> R.drawable.ic_record_series
            "record", "recordEpisode" -> R.drawable.ic_detail_record
            "recordingDisable" -> R.drawable.ic_detail_stop_recording
            "deleteRecording" -> {
                if (isBottomSheet) R.drawable.ic_detail_action_remove else R.drawable.ic_detail_delete
            }
            "prolong", "prolongBundle" -> {
                if (isBottomSheet) R.drawable.ic_detail_action_prolong else R.drawable.ic_detail_prolong
            }
            "deleteEpisodeRecording", "deleteRecordings" -> {
                if (isBottomSheet) R.drawable.ic_detail_action_remove else R.drawable.ic_detail_delete
            }
            "bookmark" -> R.drawable.ic_detail_bookmark
            "unbookmark" -> R.drawable.ic_detail_remove_bookmark
            "similarShows" -> R.drawable.ic_similar_shows
            "info" -> R.drawable.ic_detail_more_info
            else -> null
        }
    }

    /**
     * Returns raw animation resource for bookmark/unbookmark actions.
     */
    private fun getSecondaryButtonIconAnimated(contentAction: ContentAction): Int? {
        // Only bookmark and unbookmark have an animation; every other action value, including
        // null, gives null.
        val action = contentAction.arguments?.getActionValue()
        return when (action) {
            "bookmark" -> R.raw.detail_like
            "unbookmark" -> R.raw.detail_unlike
            else -> null
        }
    }

    /**
     * Fills the episode action sheet from the given actions, using bottom sheet icons and marking
     * clicks as episode clicks. Actions without text are dropped. A cancel entry that only clears
     * the list is added when at least one action remains; otherwise the sheet gets an empty list.
     */
    fun episodeMoreActions(content: Content, contentActions: List<ContentAction>) {
        val list = contentActions.mapNotNull { action ->
            val buttonText = getButtonText(action, content) ?: return@mapNotNull null
            ActionButtonWrapper(
                icon = getSecondaryButtonIcon(action, true),
                text = buttonText
            ) { onButtonClick(action, content, true) }
        }.let { actionButtons ->
            if (actionButtons.isNotEmpty()) actionButtons + ActionButtonWrapper(
                icon = R.drawable.ic_detail_action_cancel,
                text = stringProvider.translate(Translation.CANCEL)
            ) { this.actionButtons.value = listOf() }
            else listOf()
        }
        this.actionButtons.value = list
    }

    /**
     * For a notify action, the text depends on whether a reminder is already scheduled for the
     * given content's event, and on the time left before the start of the root content read by
     * generateRemainingTimeText. With no root content or no start time it returns null and the
     * caller drops the button. Other actions use their title, which can also be null.
     */
    private fun getButtonText(contentAction: ContentAction, content: Content): String? {
        return if (contentAction.isNotify) generateRemainingTimeText()?.let { remaining ->
                val eventId = contentRepository.getLegacyEventId(content)
                if (notificationUtils.isNotificationScheduled(eventId)) {
                    stringProvider.translate(
                        Translation.CANCEL_NOTIFICATION_IN_S, arrayOf(remaining))
                } else {
                    stringProvider.translate(
                        Translation.NOTIFY_ME_IN_S, arrayOf(remaining))
                }
            } ?: return null
        else contentAction.title
    }

    /**
     * A notify action shows a remove or add reminder icon depending on the scheduled state; every
     * other primary action gets the play icon.
     */
    private fun getPrimaryButtonIcon(contentAction: ContentAction, content: Content): Int {
        return if (contentAction.isNotify) {
            val eventId = contentRepository.getLegacyEventId(content)
            if (notificationUtils.isNotificationScheduled(eventId)) R.drawable.ic_detail_delete_notification
            else R.drawable.ic_detail_add_notification
        } else R.drawable.ic_content_detail_play
    }

    private fun getPrimaryButtonIconPosition(contentAction: ContentAction): DetailButton.IconPosition {
        // The notify icon sits left of the text, and the play icon sits right of it.
        return if (contentAction.isNotify) DetailButton.IconPosition.LEFT else DetailButton.IconPosition.RIGHT
    }

    /**
     * Counts whole minutes from now to the content start, with Joda truncating toward zero, e.g.
     * 90 seconds ahead gives 1 and a start already past gives a negative count. The text itself
     * comes from formatRemainingTimeText.
     */
    private fun generateRemainingTimeText(): String? {
        val content = getContent() ?: return null
        val start = DateTime(TimeUnit.SECONDS.toMillis(content.start?.toLong() ?: return null))
        val minutes = Minutes.minutesBetween(timeInfo.now, start).minutes
        return formatRemainingTimeText(stringProvider, minutes)
    }

    private fun getContent(): Content? {
        // The single source of current content for this view model; it is null until the root view
        // model has loaded a detail.
        return rootDetailContentViewModel.contentValue
    }

    private fun String.actionValueToCollectorPlayAction(): String {
        // "play" passes through unchanged, while any unknown value is reported as the PLAY id.
        return when (this) {
            "playFirstEpisode" -> CollectorPlayAction.PLAY_FIRST_EPISODE.id
            "playFromBeginning" -> CollectorPlayAction.PLAY_FROM_BEGINNING.id
            "continuePlaying" -> CollectorPlayAction.CONTINUE_PLAYING.id
            "notify" -> CollectorPlayAction.NOTIFY.id
            "continuePlayingSeries" -> CollectorPlayAction.CONTINUE_PLAYING_SERIES.id
            "play" -> this
            "playLive" -> CollectorPlayAction.PLAY_LIVE.id
            else -> CollectorPlayAction.PLAY.id
        }
    }

    /**
     * A null action is recorded as PLAY. For source data, the action is written only into its
     * nested home screen data when that data exists; other collector types are left unchanged.
     */
    private fun updatePlayAction(playCollectorData: PlayCollectorData, playAction: String?) {
        val play = playAction ?: CollectorPlayAction.PLAY.id
        when (playCollectorData) {
            is PlayCollectorData.HomeScreenPlayCollectorData -> playCollectorData.action = play
            is PlayCollectorData.SourcePlayCollectorData -> playCollectorData.homeScreenPlayCollectorData?.action = play
        }
    }
}
