/*
 * Renders one DetailButton as a large text button. On each call, bind applies clickability,
 * background, label and typeface, text colour and compound icon, in that order. Only buttons that
 * implement DetailButton.DetailBigButton carry the style and icon position that drive the
 * background, the disabled state and the icon. Any other button gets no background and no icon,
 * and stays clickable. Every step sets or clears its property, so one view can be rebound to a
 * different button without keeping old state.
 */
package cz.garrolix.android.screens.detail.buttons

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import cz.garrolix.android.R
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.mobile.core.util.StyledResourceProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(androidx.appcompat.widget.AppCompatTextView::class)
class DetailBigButtonView : Hilt_DetailBigButtonView {

    /**
     * Filled by Hilt injection while the view is being constructed, so it is ready before bind
     * translates Static labels through it.
     */
    @Inject
    lateinit var stringProvider: StringProvider

    /**
     * Created from the view's context when the view is built; bindText uses it to read the text
     * colour of the chosen appearance style.
     */
    private val styledResourceProvider = StyledResourceProvider(context)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun bind(button: DetailButton) {
        bindLogic(button)
        bindBackground(button)
        bindText(button)
        bindIcon(button)
    }

    /**
     * Only the DISABLED style turns clicks and focus off. The button's enabled field is not read
     * here, and a button that is not a DetailBigButton yields a null style and so stays clickable.
     */
    private fun bindLogic(button: DetailButton) {
        val detailButton = button as? DetailButton.DetailBigButton
        val isEnabled = detailButton?.buttonStyle != DetailButton.ButtonStyle.DISABLED

        isClickable = isEnabled
        isFocusable = isEnabled

    }

    private fun bindBackground(button: DetailButton) {
        val detailButton = button as? DetailButton.DetailBigButton

        // The else branch is reached for buttons that are not DetailBigButtons, whose style is
        // null; resource 0 makes setBackgroundResource remove any background left from an earlier
        // bind.
        val backgroundRes = when (detailButton?.buttonStyle) {
            DetailButton.ButtonStyle.REGULAR -> R.drawable.detail_button_background
            DetailButton.ButtonStyle.OUTLINED_HIGH -> R.drawable.detail_button_background_outlined_high
            DetailButton.ButtonStyle.OUTLINED_LOW -> R.drawable.detail_button_background_outlined_low
            DetailButton.ButtonStyle.DISABLED -> R.drawable.detail_button_background_disabled
            DetailButton.ButtonStyle.TRANSPARENT -> R.drawable.detail_button_background_transparent
            DetailButton.ButtonStyle.REGULAR_PROGRESS -> R.drawable.detail_button_progress_background
            DetailButton.ButtonStyle.REGULAR_SECONDARY -> R.drawable.detail_button_secondary_background
            else -> 0
        }

        setBackgroundResource(backgroundRes)
    }

    private fun bindText(button: DetailButton) {
        // A null testing tag clears the tag and content description left from an earlier bind.
        tag = button.testingTag?.id
        contentDescription = button.testingTag?.id
        // No ellipsis is applied, so long labels are not cut off with dots.
        ellipsize = null

        // The new typeface is derived from the current one, so only the weight changes: normal for
        // PlayEpisode, bold for every other button.
        typeface = if (button is DetailButton.PlayEpisode) {
            Typeface.create(typeface, Typeface.NORMAL)
        } else {
            Typeface.create(typeface, Typeface.BOLD)
        }


        // Every concrete button extends Static or Dynamic, so exactly one branch runs. Static
        // labels go through translation, while Dynamic names are shown as given, and a null name
        // gives empty text.
        when (button) {
            is DetailButton.Dynamic -> { text = button.name }
            is DetailButton.Static -> { text = stringProvider.translate(button.name) }
        }

        val detailButton = button as? DetailButton.DetailBigButton
        // Disabled big buttons use the disabled text style; all other buttons, including those
        // that are not DetailBigButtons, use the regular one.
        val textAppearance =
            if (detailButton?.buttonStyle == DetailButton.ButtonStyle.DISABLED) R.style.Button_EventDetail_Disabled else R.style.Button_EventDetail

        val textColorId = styledResourceProvider.getTextColorResource(textAppearance)

        setTextColor(textColorId)
    }

    private fun bindIcon(button: DetailButton) {
        val detailButton = button as? DetailButton.DetailBigButton
        val buttonStyle = detailButton?.buttonStyle
        val iconPosition = detailButton?.iconPosition

        // The icon goes to the start or end slot according to iconPosition. NONE, or a button that
        // is not a DetailBigButton, clears all slots, and a null icon becomes 0, which leaves the
        // slot empty. For example, NotifyMe puts its notification icon on the left.
        when (iconPosition) {
            DetailButton.IconPosition.LEFT -> {
                setCompoundDrawablesWithIntrinsicBounds(button.icon ?: 0, 0, 0, 0)
            }
            DetailButton.IconPosition.RIGHT -> {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, button.icon ?: 0, 0)
            }
            else -> {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }

        // Disabled buttons get their icons tinted grey
        compoundDrawables.forEach {
            // Setting null on buttons that are not disabled removes a grey filter left from an
            // earlier disabled bind.
            it?.colorFilter = if (buttonStyle == DetailButton.ButtonStyle.DISABLED) {
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    ContextCompat.getColor(context, R.color.disabled_grey),
                    BlendModeCompat.SRC_ATOP
                )
            } else {
                null
            }
        }
    }
}
