package cz.garrolix.android.common.util

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

/**
 * Null when the key is absent.
 */
fun Bundle.getLongOrNull(key: String): Long? = if (containsKey(key)) getLong(key) else null

/**
 * Navigates only when the current destination has the action, so a second tap during a transition
 * does not throw.
 */
fun Fragment.safeNavigate(directions: NavDirections) {
    val navController = findNavController()
    if (navController.currentDestination?.getAction(directions.actionId) != null) {
        navController.navigate(directions)
    }
}
