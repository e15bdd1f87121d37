/*
 * Data classes for the server's status envelope, the app configuration and small values such as
 * playlists, stream qualities and times. Most fields have defaults, so an absent value becomes a
 * default instead of a failure. AppConfig turns raw strings into typed pairing methods and into
 * display names for languages.
 */
package cz.garrolix.android.entities

import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import org.joda.time.DateTime

/**
 * The envelope of every server answer: success, or the error code and its detail.
 */
data class Status(
    val success: Boolean = false,
    val error: String = "",
    val errorDetail: String? = null
) {
    val isSuccess: Boolean get() = success
}

data class AppConfig(
    val pairingMethods: List<String>? = null,
    val languageSettingsEntryValues: List<String> = emptyList(),
    val defaultLanguage: String? = null,
    val registration: Registration? = null,
    val supportEmail: String? = null,
    val forgottenPinMethods: List<String>? = null
) {
    data class Registration(val enabled: Boolean = false)

    /**
     * A null list gives an empty result, and unknown ids are dropped. Example: ["pairing_box",
     * "qr"] becomes [PAIRING_BOX].
     */
    val pairingMethodsTyped: List<PairingMethod>
        get() = pairingMethods.orEmpty().mapNotNull { method -> PairingMethod.entries.find { it.id == method } }

    /**
     * Display names of languageSettingsEntryValues: "default" is the system language, others
     * their own name.
     */
    fun getLanguageSettingsEntries(stringProvider: StringProvider): List<String> =
        languageSettingsEntryValues.map { code ->
            if (code == "default") stringProvider.translate(Translation.DEFAULT)
            else java.util.Locale(code).let { it.getDisplayLanguage(it) }
        }
}

/**
 * id is the string the server sends; pairingMethodsTyped matches on it.
 */
enum class PairingMethod(val id: String) {
    DEVICE_PAIRING_CODE("device_pairing_code"), PAIRING_BOX("pairing_box")
}

data class Playlist(val channels: List<cz.garrolix.android.entities.playbase.Channel> = emptyList())

data class StreamQuality(val id: String, val name: String)

/**
 * dateTimeZone is an optional zone id carried next to the time.
 */
data class Time(val time: DateTime, val dateTimeZone: String? = null)
