package cz.garrolix.android.screens.home

/**
 * Halves drag movement, so a 40 px finger drag moves 20 px.
 */
internal val dragResistance: (Float) -> Float = { it * 0.5f }
