/*
 * Runs the once-per-session rate check, then the view model's event subscriptions.
 */
package cz.garrolix.android.screens.home

internal suspend fun HomeScreenFragment.initViewModel() {
    viewModel.setupRateMessage()
    viewModel.init()
}
