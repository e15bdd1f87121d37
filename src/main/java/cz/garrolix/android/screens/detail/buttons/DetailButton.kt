package cz.garrolix.android.screens.detail.buttons

private const val MUTABILITY_PLAY_STATE = "playstate"
/**
 * Movie and series delete keys differ only in their leading letter.
 */
private const val MUTABILITY_RECORD_DELETE_MOVIE = "m|record|delete"
private const val MUTABILITY_RECORD_DELETE_SERIES = "s|record|delete"
