/*
 * Wraps a hide callback so that calling it hides the given message with keepHidden set to true.
 */
package cz.garrolix.android.screens.home

import cz.garrolix.android.entities.marketing_messages.MarketingMessage

internal class DiscardMarketingMessageAction(
    private val onHideMessage: (MarketingMessage?, Boolean) -> Unit,
    private val marketingMessage: MarketingMessage?
) : () -> Unit {
    override fun invoke() {
        onHideMessage(marketingMessage, true)
    }
}
