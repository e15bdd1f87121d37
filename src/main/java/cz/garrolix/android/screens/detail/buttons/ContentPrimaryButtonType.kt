/*
 * Selects the look of a content screen's primary button: plain, with progress, or secondary.
 */
package cz.garrolix.android.screens.detail.buttons

sealed class ContentPrimaryButtonType {
    object Regular : ContentPrimaryButtonType()
    data class Progress(val progress: Int) : ContentPrimaryButtonType()
    object RegularSecondary : ContentPrimaryButtonType()
}
