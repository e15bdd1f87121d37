/*
 * Pairs a section's content with the paging adapter that shows its items.
 */
package cz.garrolix.android.content.adapter

import cz.garrolix.android.entities.content.Content

data class CategoryContentAdapterItem(
    val content: Content,
    val adapter: CategoryContentPagingAdapter<*>
)
