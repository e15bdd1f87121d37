/*
 * Holds the quality choices for mobile data, Wi-Fi and Chromecast; the empty factory gives three
 * empty lists.
 */
package cz.garrolix.android.screens.settings.data

data class SettingsQualitiesWrapper(
    val mobileDataOptions: List<OptionWrapper.SingleOption>,
    val wifiDataOptions: List<OptionWrapper.SingleOption>,
    val chromecastDataOptions: List<OptionWrapper.SingleOption>
)

fun emptySettingsQualitiesWrapper() = SettingsQualitiesWrapper(emptyList(), emptyList(), emptyList())
