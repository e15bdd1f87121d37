/*
 * Hides the message with keepHidden false, then passes it to onClick when it is not null. A null
 * message is only hidden.
 */
package cz.garrolix.android.screens.home

import cz.garrolix.android.entities.marketing_messages.MarketingMessage

internal class MarketingMessageBoxContentAction(
    private val onHideMessage: (MarketingMessage?, Boolean) -> Unit,
    private val marketingMessage: MarketingMessage?,
    private val onClick: (MarketingMessage) -> Unit
) : () -> Unit {
    override fun invoke() {
        onHideMessage(marketingMessage, false)
        marketingMessage?.let { onClick(it) }
    }
}
