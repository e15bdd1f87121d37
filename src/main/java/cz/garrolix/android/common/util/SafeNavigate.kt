package cz.garrolix.android.common.util

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

/**
 * Navigates only when the current destination has the action, so a second tap on the same link
 * does nothing instead of crashing.
 */
fun NavController.safeNavigate(directions: NavDirections) {
    if (currentDestination?.getAction(directions.actionId) != null) {
        navigate(directions)
    }
}

fun Fragment.safeNavigate(directions: NavDirections) = findNavController().safeNavigate(directions)

@JvmName("safeNavigateFrom")
fun safeNavigate(fragment: Fragment, directions: NavDirections) = fragment.safeNavigate(directions)
