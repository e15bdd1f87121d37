package cz.garrolix.android.screens.marketing_messages.list

import cz.garrolix.android.entities.marketing_messages.MarketingMessage

/**
 * A message of the list and whether the user has read it (set on click, before the server knows).
 */
data class MarketingMessageWrapper(val message: MarketingMessage, var read: Boolean)
