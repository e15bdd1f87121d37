package cz.garrolix.android.utils.web

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import javax.inject.Inject

class EmailUtil @Inject constructor() {
    /**
     * Opens the user's mail app with a new message to email; onError when no app handles it.
     */
    fun openEmail(view: View, email: String?, subject: String, onError: () -> Unit) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email.orEmpty()))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(email.orEmpty()))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
        try {
            view.context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            onError()
        }
    }
}
