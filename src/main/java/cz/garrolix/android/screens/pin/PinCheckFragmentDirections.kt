/*
 * Builds the navigation action from the PIN entry to the forgotten-PIN screen. The methods array
 * is packed into a fresh Bundle on each read.
 */
package cz.garrolix.android.screens.pin

import android.os.Bundle
import androidx.navigation.NavDirections
import cz.garrolix.android.R

/**
 * The PIN graph's actions from the PIN entry (as Safe Args writes them).
 */
class PinCheckFragmentDirections private constructor() {
    private data class ActionPinCheckFragmentToForgottenPinFragment(val forgottenPinMethods: Array<String>) : NavDirections {
        override val actionId: Int = R.id.action_pinCheckFragment_to_forgottenPinFragment
        /**
         * This key must match the one that ForgottenPinFragmentArgs.fromBundle reads, or reading
         * fails there.
         */
        override val arguments: Bundle get() = Bundle().apply { putStringArray("forgottenPinMethods", forgottenPinMethods) }
    }

    companion object {
        fun actionPinCheckFragmentToForgottenPinFragment(forgottenPinMethods: Array<String>): NavDirections =
            ActionPinCheckFragmentToForgottenPinFragment(forgottenPinMethods)
    }
}
