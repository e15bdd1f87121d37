package cz.garrolix.android.common.util

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

/**
 * Navigates only while the current destination has the action, so a second quick tap does not
 * crash after the first one already moved on.
 */
fun Fragment.safeNavigate(directions: NavDirections) {
    val navController = findNavController()
    if (navController.currentDestination?.getAction(directions.actionId) != null) {
        navController.navigate(directions)
    }
}
