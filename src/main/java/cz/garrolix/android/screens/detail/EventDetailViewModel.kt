/*
 * Holds the state of the event detail screen. initialize resolves a content id from either a
 * playable parcel or a VOD entry, and load fetches that content into model. The first load is the
 * call made while model is still empty; it uses the overlay flag and reports failure as critical.
 * Later loads use the progress bar flag and report failure as regular. Each flag is raised before
 * the request and cleared once it completes.
 */
package cz.garrolix.android.screens.detail

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cz.garrolix.android.api_content.ContentResult
import cz.garrolix.android.common.mvvm.SingleLiveEvent
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.entities.context.DetailContext
import cz.garrolix.android.entities.playable.PlayableFactory
import cz.garrolix.android.entities.playable.PlayableParcelable
import cz.garrolix.android.entities.vod.VodEntry
import cz.garrolix.android.repository.ContentRepository
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.androidapi.exception.ErrorResponseException
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Loads the detail of the event (or VOD title) a playable or a VOD entry names. The first load
 * covers the screen and its failure closes it; a reload (after an order) shows a progress bar and
 * only reports.
 */
@HiltViewModel
class EventDetailViewModel @Inject constructor(
    private val contentRepository: ContentRepository,
    private val playableFactory: PlayableFactory
) : ViewModel() {

    val loadingOverlayDisplayed = MutableLiveData(false)
    val progressBarDisplayed = MutableLiveData(false)
    val model = MutableLiveData<Content>()
    val criticalErrorEvent = SingleLiveEvent.Data<Throwable>()
    val regularErrorEvent = SingleLiveEvent.Data<Throwable>()

    /**
     * Kept for callers to read; only initialize sets it.
     */
    var playCollectorData: PlayCollectorData? = null
        private set
    private var contentId: String? = null

    fun initialize(context: DetailContext, parcelable: Parcelable, isUpsaleDetail: Boolean, playCollectorData: PlayCollectorData) {
        this.playCollectorData = playCollectorData
        // A playable parcel is tried first, then a VodEntry. Any other parcelable leaves contentId
        // null, which makes load report a critical error.
        contentId = (parcelable as? PlayableParcelable)?.let { playableFactory.fromPlayableParcelable(it).contentId }
            ?: (parcelable as? VodEntry)?.getContentId()
    }

    fun load() {
        // Only a successful load fills model, so after a failed first load the next call is
        // treated as a first load again.
        val first = model.value == null
        val shown = if (first) loadingOverlayDisplayed else progressBarDisplayed
        val id = contentId
        if (id == null) {
            // Reported without raising any progress flag.
            criticalErrorEvent.call(ErrorResponseException("bad event", "No event to show"))
            return
        }
        shown.value = true
        viewModelScope.launch {
            // Runs on viewModelScope, so the request ends when the view model is cleared.
            when (val result = contentRepository.getDetail(id)) {
                is ContentResult.Success -> model.value = result.data
                is ContentResult.Error -> {
                    // The error carries the server's message as its first argument and an empty
                    // string as its second.
                    val error = ErrorResponseException(result.errorData.errorMessage, "")
                    if (first) criticalErrorEvent.call(error) else regularErrorEvent.call(error)
                }
            }
            // Cleared after both success and error, on the same flag that was raised.
            shown.value = false
        }
    }
}
