/*
 * Function object that writes each string it receives unchanged into the activity's resources info
 * text.
 */
package cz.garrolix.android.activity

internal class ResourcesInfoTextUpdater(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(resourcesInfo: String) {
        activity.binding.resourcesInfoText.text = resourcesInfo
    }
}
