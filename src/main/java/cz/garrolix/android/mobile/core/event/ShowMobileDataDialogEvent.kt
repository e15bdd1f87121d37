package cz.garrolix.android.mobile.core.event

/**
 * Asks the main activity for the mobile-data warning dialog.
 */
class ShowMobileDataDialogEvent(
    val okButtonOnClickListener: () -> Unit = {},
    val onBeforeDialogDisplayedListener: (() -> Unit)? = null,
    val onResumePlayback: (() -> Unit)? = null
)
