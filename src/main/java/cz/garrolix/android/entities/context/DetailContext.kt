package cz.garrolix.android.entities.context

/**
 * Where a detail was opened from.
 */
enum class DetailContext { BROADCAST_FROM_EPG, VOD_FROM_CATEGORY }
