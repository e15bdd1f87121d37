/*
 * Builds the NavDirections for the two actions that leave the content detail: to more info,
 * carrying a content id, and to season selection, carrying a season id. The Bundle keys must match
 * the argument names in the navigation graph.
 */
package cz.garrolix.android.screens.detail_content

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import cz.garrolix.android.R

/**
 * The actions of detail_content_graph that leave the detail (as Safe Args would write them).
 */
class DetailFragmentDirections private constructor() {

    /**
     * Being a data class, two directions with the same id compare equal.
     */
    private data class ToMoreInfo(val contentId: String) : NavDirections {
        override val actionId: Int = R.id.action_detailContentFragment_to_moreInfoDetailContentFragment
        /**
         * A new Bundle is built on every read of arguments.
         */
        override val arguments: Bundle get() = bundleOf("contentId" to contentId)
    }

    private data class ToSelectSeason(val seasonId: String) : NavDirections {
        override val actionId: Int = R.id.action_detailContentFragment_to_selectSeasonContentDetailFragment
        override val arguments: Bundle get() = bundleOf("seasonId" to seasonId)
    }

    companion object {
        fun actionDetailContentFragmentToMoreInfoDetailContentFragment(contentId: String): NavDirections = ToMoreInfo(contentId)

        fun actionDetailContentFragmentToSelectSeasonContentDetailFragment(seasonId: String): NavDirections = ToSelectSeason(seasonId)
    }
}
