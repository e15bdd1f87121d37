package cz.garrolix.android.screens.home

import androidx.compose.foundation.lazy.LazyListScope

import cz.garrolix.android.entities.content.Content

internal class HomeScreenSections(
    private val sections: List<Content>,
    private val fragment: HomeScreenFragment
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Lazy-list keys must be unique, so section ids must differ; a section without an id is
        // keyed by its position.
        scope.items(sections.size, key = { sections[it].id ?: it }) { index ->
            val category = sections[index]
            fragment.Category(category, category.id == "favoriteChannels")
        }
    }
}
