/*
 * Requests a marketing message's detail by posting only its id on the fragment's mainRxBus
 * openMarketingMessageDetailEvent.
 */
package cz.garrolix.android.screens.home

import cz.garrolix.android.entities.marketing_messages.MarketingMessage

internal class MarketingMessageOpenCallback(
    private val fragment: HomeScreenFragment
) : (MarketingMessage) -> Unit {
    override fun invoke(marketingMessage: MarketingMessage) {
        fragment.mainRxBus.openMarketingMessageDetailEvent.post(marketingMessage.id)
    }
}
