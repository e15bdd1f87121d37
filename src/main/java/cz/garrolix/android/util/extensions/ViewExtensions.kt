package cz.garrolix.android.util.extensions

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Shows the message in a snackbar over this view.
 */
fun View.showMessage(message: String) {
    Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()
}
