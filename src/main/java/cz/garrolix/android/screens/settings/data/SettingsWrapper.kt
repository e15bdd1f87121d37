/*
 * Sealed hierarchy of settings-screen rows, each with an id, a title and an optional description.
 * When a MultiOption is built, it overwrites the confirmationNeeded of each of its SingleOption
 * entries with its own flag.
 */
package cz.garrolix.android.screens.settings.data

sealed class SettingsWrapper(open val id: String,
                             open val title: String,
                             open val description: String = "") {

    /**
     * The id is fixed as "logo" and the title is empty, so every Logo shares one id.
     */
    data class Logo(val logoUrl: String): SettingsWrapper("logo", "")

    /**
     * The text serves as both id and title, so two titles with equal text get equal ids.
     */
    data class Title(override val title: String): SettingsWrapper(title, title)

    // Single option
    data class SingleOption(override val id: String,
                            override val title: String,
                            var isChecked: Boolean,
                            override val description: String = "",
                            var confirmationNeeded: Boolean = false): SettingsWrapper(id, title, description)

    // Multiple options
    data class MultiOption(override val id: String,
                           override val title: String,
                           override val description: String,
                           val options: List<SingleOption>,
                           val confirmationNeeded: Boolean = false): SettingsWrapper(id, title) {

        init {
            for (option in options) {
                // This changes the passed objects in place, so every other holder sees the new
                // flag, and their equals and hashCode change with it.
                option.confirmationNeeded = confirmationNeeded
            }
        }
    }
}
