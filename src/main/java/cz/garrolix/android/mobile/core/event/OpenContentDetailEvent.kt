package cz.garrolix.android.mobile.core.event

import cz.garrolix.android.utils.collector.PlayCollectorData

/**
 * Asks for the content detail of contentId (e.g. a similar show picked on a detail).
 */
data class OpenContentDetailEvent(val contentId: String, val playCollectorData: PlayCollectorData)
