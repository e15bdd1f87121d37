package cz.garrolix.android.mobile.core.event

import cz.garrolix.android.utils.collector.PlayCollectorData

/**
 * Asks for the detail of the content with this id; backAction runs when the user leaves it.
 */
data class DetailEvent @JvmOverloads constructor(val id: String, val playCollectorData: PlayCollectorData, val backAction: (() -> Unit)? = null)
