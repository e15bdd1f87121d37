/*
 * Neighbours of an item; either side is null when there is none.
 */
package cz.garrolix.android.common.model

data class AdjacentItems<T>(val previous: T?, val next: T?)
