package cz.garrolix.android.screens.home

/**
 * A drag past half the distance between two anchors settles at the next one, e.g. past 40 px of 80 px.
 */
internal val halfDistanceThreshold: (Float) -> Float = { it * 0.5f }
