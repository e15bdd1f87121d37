/*
 * Three small alert dialogs: a not-allowed notice, a crash-report offer and a prompt to share a
 * channel. Each builds its AlertDialog in onCreateDialog, so the dialog is rebuilt when the
 * fragment is recreated. ShareDialogFragment keeps the channel's name and id in its arguments,
 * which newInstance sets, so they are still there after recreation.
 */
package cz.garrolix.android.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import cz.garrolix.android.R
import cz.garrolix.android.collector.CollectorApi
import cz.garrolix.android.entities.playbase.Channel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The service is not allowed here; the main activity logs out on its next resume.
 */
class NotAllowedDialogFragment : DialogFragment() {
    /**
     * The OK button has no listener, so it only closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage(R.string.not_allowed).setPositiveButton(android.R.string.ok, null).create()
}

/**
 * Offers to send a report of the crash the app had last time.
 */
@AndroidEntryPoint(DialogFragment::class)
class CrashDialogFragment : Hilt_CrashDialogFragment() {
    /**
     * Hilt fills this field when the fragment attaches, before onCreateDialog runs.
     */
    @Inject
    lateinit var collectorApi: CollectorApi

    /**
     * The send button passes "crash-report" to collectorApi.send. Cancel only closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage(R.string.crash_report_offer)
            .setPositiveButton(R.string.crash_report_send) { _, _ -> collectorApi.send("crash-report") }
            .setNegativeButton(android.R.string.cancel, null).create()

    companion object {
        const val TAG = "crash_dialog"
    }
}

/**
 * Shares a link to the channel through the system's share sheet.
 */
class ShareDialogFragment : DialogFragment() {
    /**
     * requireArguments throws if the fragment was created without arguments, so create it through
     * newInstance.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val name = requireArguments().getString(ARG_NAME)
        val id = requireArguments().getString(ARG_ID)
        // The shared text is the share_channel_text string formatted with the name and the id. The
        // chooser is titled with the channel name.
        return AlertDialog.Builder(requireContext()).setTitle(name)
            .setPositiveButton(R.string.share) { _, _ ->
                startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_channel_text, name, id)), name))
            }.setNegativeButton(android.R.string.cancel, null).create()
    }

    companion object {
        private const val ARG_NAME = "name"
        private const val ARG_ID = "id"

        /**
         * The name and id go into a Bundle, which survives the system recreating the fragment.
         */
        fun newInstance(channel: Channel) = ShareDialogFragment().apply {
            arguments = bundleOf(ARG_NAME to channel.name, ARG_ID to channel.id)
        }
    }
}
