/*
 * Starts a fresh home screen load, cancelling any earlier fetch.
 */
package cz.garrolix.android.screens.home

internal suspend fun HomeScreenFragment.refreshContent() {
    viewModel.refresh()
}
