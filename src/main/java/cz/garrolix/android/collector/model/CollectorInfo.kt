package cz.garrolix.android.collector.model

/**
 * Where the playback statistics go, as the user info's collector service says.
 */
data class CollectorInfo(
    val enabled: Boolean,
    val httpEndpoint: String?,
    val httpsEndpoint: String?,
    val app: String?,
    val clientId: String?,
    val secret: String?
)
