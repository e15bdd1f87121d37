package cz.garrolix.android.entities.context

/**
 * Where an event detail was opened from. It travels as its ordinal: new values go at the end.
 */
enum class DetailContext { BROADCAST_FROM_EPG, VOD_FROM_CATEGORY }
