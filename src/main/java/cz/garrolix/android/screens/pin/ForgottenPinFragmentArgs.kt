/*
 * Reads the forgotten-PIN destinations' arguments from a Bundle, and writes the action's arguments
 * into one using the same keys. A missing required key fails fast in fromBundle instead of
 * producing a null.
 */
package cz.garrolix.android.screens.pin

import android.os.Bundle
import androidx.navigation.NavArgs
import cz.garrolix.android.entities.profile.ForgottenPinMethod
import cz.garrolix.android.entities.profile.ForgottenPinResponse

/**
 * Arguments of the PIN graph's destinations (as Safe Args writes them).
 */
data class ForgottenPinFragmentArgs(val forgottenPinMethods: Array<String>) : NavArgs {
    companion object {
        /**
         * Throws IllegalArgumentException when the methods array is absent from the bundle.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = ForgottenPinFragmentArgs(
            requireNotNull(bundle.getStringArray("forgottenPinMethods")) { "Argument \"forgottenPinMethods\" is missing" }
        )
    }
}

data class ForgottenPinInfoFragmentArgs(val response: ForgottenPinResponse?, val method: ForgottenPinMethod) : NavArgs {
    companion object {
        /**
         * The response may be absent, in which case it stays null. The method is required, and a
         * value of another type under its key fails the cast.
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle) = ForgottenPinInfoFragmentArgs(
            bundle.getParcelable("response"),
            requireNotNull(bundle.getSerializable("method") as ForgottenPinMethod?) { "Argument \"method\" is missing" }
        )
    }
}

class ForgottenPinFragmentDirections private constructor() {
    private data class ActionForgottenPinFragmentToForgottenPinInfoFragment(
        val response: ForgottenPinResponse?,
        val method: ForgottenPinMethod
    ) : androidx.navigation.NavDirections {
        override val actionId: Int = cz.garrolix.android.R.id.action_forgottenPinFragment_to_forgottenPinInfoFragment
        /**
         * A new Bundle is built on each read. Its keys must match those read by
         * ForgottenPinInfoFragmentArgs.fromBundle.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putParcelable("response", response)
                putSerializable("method", method)
            }
    }

    companion object {
        fun actionForgottenPinFragmentToForgottenPinInfoFragment(response: ForgottenPinResponse?, method: ForgottenPinMethod): androidx.navigation.NavDirections =
            ActionForgottenPinFragmentToForgottenPinInfoFragment(response, method)
    }
}
