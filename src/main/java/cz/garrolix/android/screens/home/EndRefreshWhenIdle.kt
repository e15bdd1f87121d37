/*
 * Ends the pull-to-refresh indicator only when the view model has no load in progress. Otherwise
 * the spinner keeps running.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package cz.garrolix.android.screens.home

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshState

internal suspend fun HomeScreenFragment.endRefreshWhenIdle(refreshState: PullToRefreshState) {
    if (!viewModel.loadingState.value) {
        refreshState.endRefresh()
    }
}
