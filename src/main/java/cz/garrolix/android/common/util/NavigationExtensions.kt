package cz.garrolix.android.common.util

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

/**
 * Navigates only when the action leads on from the current destination, so a second quick tap
 * (the first already navigated) does nothing.
 */
fun NavController.safeNavigate(directions: NavDirections) {
    val destination = currentDestination ?: return
    val action = destination.getAction(directions.actionId) ?: graph.getAction(directions.actionId)
    if (action != null) navigate(directions)
}

fun Fragment.safeNavigate(directions: NavDirections) = findNavController().safeNavigate(directions)
