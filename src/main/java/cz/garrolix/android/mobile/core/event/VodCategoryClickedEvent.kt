package cz.garrolix.android.mobile.core.event

import cz.garrolix.android.entities.vod.VodCategory

/**
 * A VOD category was picked (id "-2" stands for all categories).
 */
data class VodCategoryClickedEvent(val vodCategory: VodCategory, val source: Source) {
    enum class Source { ALL_CATEGORIES, LEFT_DRAWER }
}
