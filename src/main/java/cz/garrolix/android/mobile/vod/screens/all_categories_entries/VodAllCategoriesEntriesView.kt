/*
 * The screen for all VOD categories. setCategories fills the category list, and setEntries fills
 * the entries of one category per call.
 */
package cz.garrolix.android.mobile.vod.screens.all_categories_entries

import cz.garrolix.android.entities.vod.VodCategory
import cz.garrolix.android.entities.vod.VodEntry

/**
 * All VOD categories, each with its entries.
 */
interface VodAllCategoriesEntriesView {
    fun showProgressBar()
    fun hideProgressBar()
    fun showVodCategoriesView()
    fun hideVodCategoriesView()
    fun setCategories(categories: List<VodCategory>)
    fun setEntries(vodCategory: VodCategory, entries: List<VodEntry>)
}
