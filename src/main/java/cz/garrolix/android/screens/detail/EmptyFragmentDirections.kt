package cz.garrolix.android.screens.detail

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import cz.garrolix.android.R

/**
 * The action of event_detail_graph that leaves the empty start (as Safe Args would write it).
 */
class EmptyFragmentDirections private constructor() {
    companion object {
        fun actionEmptyFragmentToContentDetailFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_emptyFragment_to_contentDetailFragment)
    }
}
