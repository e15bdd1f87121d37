/*
 * Drives the rate-app prompt: it holds the screen state read by the fragment, stores the user's
 * choice in Preferences and posts bus events that hide or refresh the bottom sheet. A great rating
 * asks ReviewManager for a review flow and emits a RatingRequest on showReviewEvent, a Success
 * when ReviewInfo arrives and otherwise a Fallback carrying the store intent.
 */
package cz.garrolix.android.screens.rate_app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.model.ReviewErrorCode
import cz.garrolix.android.common.util.StoreUtil
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.utils.IntentChecker
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

@HiltViewModel
class RateAppViewModel @Inject constructor(
    val reviewManager: ReviewManager,
    private val mainRxBus: MainRxBus,
    private val storeUtil: StoreUtil,
    private val intentChecker: IntentChecker,
    private val preferences: Preferences
) : ViewModel() {

    /**
     * No replay buffer: emit only reaches collectors already subscribed, so the fragment must be
     * collecting before greatOptionSelected is called.
     */
    private val _showReviewEvent = MutableSharedFlow<RatingRequest>()
    val showReviewEvent: SharedFlow<RatingRequest> = _showReviewEvent.asSharedFlow()

    /**
     * Built on first read, from the composition; the Rating flag is true while startCount is at
     * most 30, so 30 gives true and 31 gives false.
     */
    val rateScreenState: MutableState<RateScreenState> by lazy(LazyThreadSafetyMode.NONE) {
        mutableStateOf<RateScreenState>(RateScreenState.Rating(preferences.startCount <= 30))
    }

    fun greatOptionSelected() {
        kotlin.runCatching {
            // Set before the request, so the never-rate flag is stored even when the review
            // request fails.
            preferences.isNeverRate = true
            val request = reviewManager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    handleRatingRequest(task.result)
                } else {
                    @ReviewErrorCode val reviewErrorCode: Int =
                        (task.exception as ReviewException).errorCode
                    handleRatingRequest()
                }
            }
        }.onFailure {
            // A synchronous throw from requestReviewFlow also ends in the store-intent fallback.
            handleRatingRequest()
        }
    }

    fun notGreatOptionSelected() {
        mainRxBus.refreshRateAppBottomSheetEvent.post()
        rateScreenState.value = RateScreenState.BadRating
    }

    fun dismissOptionSelected(allowLater: Boolean) {
        // Only a dismissal without allowLater stores the never-rate flag; both cases hide the
        // sheet.
        if (!allowLater) {
            preferences.isNeverRate = true
        }
        hideRateAppBottomSheet()
    }

    fun hideRateAppBottomSheet() {
        mainRxBus.hideRateAppBottomSheetEvent.post()
    }

    fun closeOptionSelected() {
        hideRateAppBottomSheet()
    }

    private fun handleRatingRequest(reviewInfo: ReviewInfo? = null) {
        viewModelScope.launch {
            _showReviewEvent.emit(
                reviewInfo?.let { RatingRequest.Success(it) }
                    ?: RatingRequest.Fallback(storeUtil.showAppOnStoreIntent(intentChecker))
            )
        }
    }
}
