package cz.garrolix.android.collector.reporter

import cz.garrolix.android.collector.model.flowType.MarketingMessageAction
import cz.garrolix.androidapi.Api
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Tells the server what the user did with a marketing message (read, discarded), in the
 * background.
 */
@Singleton
class MarketingMessageActionReporter @Inject constructor(private val api: Api) {
    fun report(action: MarketingMessageAction) {
        api.reportMarketingMessageAction(action.messageId, action.sourceId, action.action).ignoreElements()
            .subscribeOn(Schedulers.io()).subscribe({}, { Timber.w(it, "Marketing message action") })
    }
}
