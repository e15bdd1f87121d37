/*
 * A sealed hierarchy of settings rows that lets a consumer branch exhaustively with when. Each
 * subtype passes an id and title up to the base class. A MultiOption groups SingleOption rows and
 * pushes its confirmation type onto each of them when it is built.
 */
package cz.garrolix.android.screens.settings.data

sealed class OptionWrapper(
        open val id: String,
        open val title: String,
        open val description: String = ""
) {

    /**
     * The title doubles as the id, so two Title rows with the same text share an id.
     */
    data class Title(override val title: String) : OptionWrapper(title, title)

    /**
     * Every logo has the fixed id "logo" and an empty title, so only logoUrl tells instances
     * apart.
     */
    data class Logo(val logoUrl: String) : OptionWrapper("logo", "")

    data class Button(
            override val id: String,
            override val title: String,
            override val description: String = "",
            val confirmationNeeded: ConfirmationType? = null
    ) : OptionWrapper(id, title, description)

    data class SingleOption(
            override val id: String,
            override val title: String,
            var isChecked: Boolean,
            override val description: String = "",
            var confirmationType: ConfirmationType? = null
    ) : OptionWrapper(id, title, description)

    data class MultiOption(
            val key: String,
            override val title: String,
            override val description: String,
            val options: List<SingleOption>,
            val confirmationType: ConfirmationType? = null
    ) : OptionWrapper(key, title) {

        // Every option of the group shares the group's confirmation requirement.
        init {
            // Overwrites any confirmationType already set on the passed instances, even with null.
            options.forEach { it.confirmationType = confirmationType }
        }
    }

    data class Input(
            override val id: String,
            override val title: String,
            override val description: String = "",
            val value: String = "",
            val inputType: InputType = InputType.TEXT
    ) : OptionWrapper(id, title, description) {

        enum class InputType {
            TEXT,
            NUMBER
        }
    }

    enum class ConfirmationType {
        RESTART, PERMISSION
    }
}
