package cz.garrolix.android.collector.model.flowType

/**
 * A report of what the user did with a marketing message: sourceId is a SourcePlay id, action a
 * utils.collector.MarketingMessageAction id.
 */
data class MarketingMessageAction(val messageId: Long, val sourceId: String, val action: String)
