/*
 * Passes an error message and snackbar host to the fragment's showError.
 */
package cz.garrolix.android.screens.home

import androidx.compose.material3.SnackbarHostState

internal suspend fun HomeScreenFragment.showErrorMessage(
    snackbarState: SnackbarHostState,
    message: String
) {
    showError(snackbarState, message)
}
