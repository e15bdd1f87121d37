package cz.garrolix.android.screens.rate_app

import android.content.Intent
import com.google.android.play.core.review.ReviewInfo

sealed class RateScreenState {
    /**
     * allowLater: the user may still be asked later (early starts); else dismissing means never.
     */
    data class Rating(val allowLater: Boolean) : RateScreenState()
    object BadRating : RateScreenState()
}

sealed class RatingRequest {
    class Success(val reviewInfo: ReviewInfo) : RatingRequest()
    class Fallback(val intent: Intent) : RatingRequest()
    object Error : RatingRequest()
}
