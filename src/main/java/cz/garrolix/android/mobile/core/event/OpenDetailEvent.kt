package cz.garrolix.android.mobile.core.event

import cz.garrolix.android.entities.context.DetailContext
import cz.garrolix.android.entities.playbase.Program
import cz.garrolix.android.utils.collector.PlayCollectorData

/**
 * Asks for the detail of a programme, e.g. one tapped in the guide.
 */
data class OpenDetailEvent(
    val program: Program,
    val detailContext: DetailContext,
    val playCollectorData: PlayCollectorData
)
