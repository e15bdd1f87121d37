/*
 * Function object that, for any Throwable, replaces the activity's resources info text with one
 * fixed error message.
 */
package cz.garrolix.android.activity

internal class ResourcesInfoErrorHandler(private val activity: MainActivity) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        activity.binding.resourcesInfoText.text = "Error retrieving resources usage"
    }
}
