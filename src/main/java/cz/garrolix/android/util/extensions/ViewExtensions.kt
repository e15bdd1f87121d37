package cz.garrolix.android.util.extensions

import android.view.View
import com.google.android.material.snackbar.Snackbar

/** A short snackbar with the message over this view. */
fun View.showMessage(message: String) {
    Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()
}
