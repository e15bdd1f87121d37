/*
 * Models every button shown on the detail, login and content screens as one sealed hierarchy. Each
 * concrete button fixes its label, either a Translation key through Static or a free CharSequence
 * through Dynamic, plus its icon, enabled flag, click callback and testing tag. Buttons that
 * DetailBigButtonView draws also implement DetailBigButton to supply a ButtonStyle and an
 * IconPosition. Two keys identify a button: id, the class simple name unless a shared constant
 * overrides it, decides equals and hashCode. computeContentUniqueIdentifier gives a finer key that
 * the secondary button adapter compares for content and uses for freezing.
 */
package cz.garrolix.android.screens.detail.buttons

import cz.garrolix.android.R
import cz.garrolix.android.common.testing.TestingTag
import cz.garrolix.android.common.translations.Translation

/**
 * Shared id values: buttons that override id with the same constant are equal to each other, while
 * their content identifiers still differ by class name.
 */
private const val MUTABILITY_PLAY_STATE = "playstate"
private const val MUTABILITY_RECORD_DELETE_MOVIE = "m|record|delete"
private const val MUTABILITY_RECORD_DELETE_SERIES = "s|record|delete"

/**
 * icon is a drawable resource, or null for none. enabled is mutable and starts from the
 * constructor argument. onClick may be null, in which case click does nothing.
 */
sealed class DetailButton(
    val icon: Int?,
    var enabled: Boolean,
    open val onClick: ((DetailButton) -> Unit)? = null,
    open val testingTag: TestingTag? = null,
    val iconAnimated: Int? = null,
) {
    /**
     * Drawn by DetailBigButtonView with the regular background and the play icon on the right.
     */
    class Play(onClick: (DetailButton) -> Unit) : Static(Translation.PLAY, R.drawable.ic_detail_play, true, onClick, TestingTag.DETAIL_PLAY), DetailBigButton {
        override val iconPosition = IconPosition.RIGHT
        override val buttonStyle = ButtonStyle.REGULAR
        override val id = MUTABILITY_PLAY_STATE
        /**
         * super.id reads the base value, the runtime class simple name, so this returns "Play",
         * not the overriding MUTABILITY_PLAY_STATE.
         */
        override fun computeContentUniqueIdentifier() = super.id
    }

    class VoucherUseCamera : Static(Translation.USE_A_CAMERA, null, true), DetailBigButton {
        override val iconPosition = IconPosition.NONE
        override val buttonStyle = ButtonStyle.REGULAR
        override fun computeContentUniqueIdentifier() = super.id
    }

    class VoucherActivate : Static(Translation.ACTIVATE, null, true), DetailBigButton {
        override val iconPosition = IconPosition.NONE
        override val buttonStyle = ButtonStyle.REGULAR
        override fun computeContentUniqueIdentifier() = super.id
    }

    /**
     * Keeps the default id "PlayLive", so it is not equal to Play despite using the same icon, and
     * it is drawn with the OUTLINED_HIGH background.
     */
    class PlayLive(onClick: (DetailButton) -> Unit) : Static(Translation.PLAY_LIVE, R.drawable.ic_detail_play, true, onClick, TestingTag.DETAIL_PLAY_LIVE), DetailBigButton {
        override val iconPosition = IconPosition.RIGHT
        override val buttonStyle = ButtonStyle.OUTLINED_HIGH
    }

    /**
     * Not a DetailBigButton, so DetailBigButtonView gives it no background and no icon; its icon
     * shows only in rows that draw it themselves, such as the secondary button adapter.
     */
    class PlayTrailer(onClick: (DetailButton) -> Unit) : Static(Translation.PLAY_TRAILER, R.drawable.ic_detail_play_trailer, true, onClick)
    /**
     * The only button that DetailBigButtonView draws with a normal rather than a bold typeface;
     * its label is the given name.
     */
    class PlayEpisode(name: CharSequence, onClick: (DetailButton) -> Unit) : Dynamic(name, null, true, onClick), DetailBigButton {
        override val buttonStyle = ButtonStyle.REGULAR
        override val iconPosition = IconPosition.NONE
    }

    /**
     * Created disabled with the DISABLED style, so DetailBigButtonView makes it unclickable and
     * uses the disabled text style; it shares the play-state id with Play.
     */
    class NotAvailable : Static(Translation.NOT_AVAILABLE, null, false), DetailBigButton {
        override val iconPosition = IconPosition.NONE
        override val buttonStyle: ButtonStyle = ButtonStyle.DISABLED
        override val id = MUTABILITY_PLAY_STATE
        override fun computeContentUniqueIdentifier() = super.id
    }

    class AvailableIn(name: String, private val minutes: Int?) : Dynamic(name, null, false), DetailBigButton {
        override val iconPosition = IconPosition.NONE
        override val buttonStyle = ButtonStyle.DISABLED
        override val id = MUTABILITY_PLAY_STATE
        /**
         * Uses the class-name id plus minutes, e.g. 5 gives "AvailableIn|5" and null gives
         * "AvailableIn|null". The button stays equal to the other MUTABILITY_PLAY_STATE buttons while its
         * content identifier changes with the minutes.
         */
        override fun computeContentUniqueIdentifier() = super.id + "|${minutes}"
    }

    /**
     * Uses the same key scheme as AvailableIn. With minutes 5, the content identifier is
     * "NotifyMe|5". Swapping it for UnNotifyMe with the same minutes keeps an equal item whose
     * content identifier becomes "UnNotifyMe|5".
     */
    class NotifyMe(name: String, private val minutes: Int?, onClick: (DetailButton) -> Unit) : Dynamic(name, R.drawable.ic_detail_add_notification, true, onClick), DetailBigButton {
        override val iconPosition = IconPosition.LEFT
        override val buttonStyle = ButtonStyle.REGULAR
        override val id = MUTABILITY_PLAY_STATE
        override fun computeContentUniqueIdentifier() = super.id + "|${minutes}"
    }

    class UnNotifyMe(name: String, private val minutes: Int?, onClick: (DetailButton) -> Unit) : Dynamic(name, R.drawable.ic_detail_delete_notification, true, onClick), DetailBigButton {
        override val iconPosition = IconPosition.LEFT
        override val buttonStyle = ButtonStyle.REGULAR
        override val id = MUTABILITY_PLAY_STATE
        override fun computeContentUniqueIdentifier() = super.id + "|${minutes}"
    }

    /**
     * Keeps the default id "Purchase" for both equality and content.
     */
    class Purchase(onClick: (DetailButton) -> Unit) : Static(Translation.PURCHASE, R.drawable.ic_detail_purchase, true, onClick), DetailBigButton {
        override val iconPosition = IconPosition.LEFT
        override val buttonStyle = ButtonStyle.REGULAR
    }

    /**
     * The testing tag is supplied by the caller, unlike most buttons here.
     */
    class MoreInfo(onClick: (DetailButton) -> Unit, testingTag: TestingTag) : Static(Translation.MORE_INFO, R.drawable.ic_detail_more_info, true, onClick, testingTag)

    /**
     * RecordMovie and DeleteMovie are equal through the shared id, but their content identifiers
     * are their class names, so toggling between them counts as a content change.
     */
    class RecordMovie(onClick: (DetailButton) -> Unit) : Static(Translation.RECORD_DETAIL, R.drawable.ic_detail_record, true, onClick, TestingTag.DETAIL_RECORD) {
        override val id = MUTABILITY_RECORD_DELETE_MOVIE
        override fun computeContentUniqueIdentifier() = super.id
    }

    class DeleteMovie(onClick: (DetailButton) -> Unit) : Static(Translation.REMOVE, R.drawable.ic_detail_delete, true, onClick) {
        override val id = MUTABILITY_RECORD_DELETE_MOVIE
        override fun computeContentUniqueIdentifier() = super.id
    }

    /**
     * The default id and the content identifier are both "ProlongMovie".
     */
    class ProlongMovie(onClick: (DetailButton) -> Unit) : Static(Translation.PROLONG, R.drawable.ic_detail_prolong, true, onClick)

    /**
     * Pairs with DeleteSeries on the series id, in the same way as the movie buttons.
     */
    class RecordSeries(onClick: (DetailButton) -> Unit) : Static(Translation.RECORD_SERIES, R.drawable.ic_detail_record, true, onClick, TestingTag.DETAIL_RECORD_SERIES) {
        override val id = MUTABILITY_RECORD_DELETE_SERIES
        override fun computeContentUniqueIdentifier() = super.id
    }

    class DeleteSeries(onClick: (DetailButton) -> Unit) : Static(Translation.REMOVE_RECORDED, R.drawable.ic_detail_delete, true, onClick, TestingTag.DETAIL_REMOVE_RECORDED) {
        override val id = MUTABILITY_RECORD_DELETE_SERIES
        override fun computeContentUniqueIdentifier() = super.id
    }

    /**
     * These plain secondary buttons keep default ids, so each one equals only another instance of
     * its own class.
     */
    class StopRecordingSeries(onClick: (DetailButton) -> Unit) : Static(Translation.STOP_RECORDING, R.drawable.ic_detail_stop_recording, true, onClick, TestingTag.DETAIL_STOP_RECORDING)
    class ProlongSeries(onClick: (DetailButton) -> Unit) : Static(Translation.PROLONG_ALL, R.drawable.ic_detail_prolong, true, onClick)

    class RecordEpisode(onClick: (DetailButton) -> Unit) : Static(Translation.RECORD_EPISODE, R.drawable.ic_detail_record, true, onClick, TestingTag.DETAIL_RECORD_EPISODE)
    class DeleteEpisode(onClick: (DetailButton) -> Unit) : Static(Translation.DELETE_EPISODE, R.drawable.ic_detail_delete, true, onClick, TestingTag.DETAIL_DELETE_EPISODE)

    class AddToFavorites(onClick: (DetailButton) -> Unit) : Static(Translation.ADD_TO_FAVOURITES, R.drawable.ic_detail_add_to_favorites, true, onClick, TestingTag.DETAIL_ADD_TO_FAVORITES)
    class RemoveFromFavorites(onClick: (DetailButton) -> Unit) : Static(Translation.REMOVE_FROM_FAVORITES, R.drawable.ic_detail_delete_from_favorites, true, onClick, TestingTag.DETAIL_REMOVE_FROM_FAVORITES)

    //------------------------ Login -----------------------------------
    class LoginButton(text: String? = null, isEnabled: Boolean = true, icon: Int? = R.drawable.ic_arrow_right_button) : Dynamic(text ?: "", icon, isEnabled, testingTag = TestingTag.LOGIN_BUTTON_LOGIN_SCREEN), DetailBigButton {
        override val buttonStyle = if (isEnabled) ButtonStyle.REGULAR else ButtonStyle.DISABLED
        override val iconPosition = IconPosition.RIGHT
    }

    class MoreLoginOptionsButton(primary: Boolean) : Static(Translation.MORE_LOGIN_OPTIONS, R.drawable.ic_arrow_right_button, true, testingTag = TestingTag.LOGIN_MORE_OPTIONS), DetailBigButton {
        /**
         * primary true gives the filled REGULAR background; false gives the OUTLINED_HIGH one.
         */
        override val buttonStyle = if (primary) ButtonStyle.REGULAR else ButtonStyle.OUTLINED_HIGH
        override val iconPosition = IconPosition.RIGHT
    }

    class PairNowWithLinkButton : Static(Translation.PAIR_NOW_WITH_LINK, null, true, testingTag = TestingTag.LOGIN_PAIR_WITH_LINK), DetailBigButton {
        override val buttonStyle = ButtonStyle.OUTLINED_HIGH
        override val iconPosition = IconPosition.NONE
    }

    class PairNowWithGoogle : Static(Translation.PAIR_WITH_GOOGLE, R.drawable.ic_google_login, true, testingTag = TestingTag.LOGIN_GOOGLE), DetailBigButton {
        override val buttonStyle = ButtonStyle.OUTLINED_HIGH
        override val iconPosition = IconPosition.LEFT
    }

    class PairNowWithFacebook : Static(Translation.PAIR_WITH_FACEBOOK, R.drawable.ic_facebook_login, true, testingTag = TestingTag.LOGIN_FACEBOOK), DetailBigButton {
        override val buttonStyle = ButtonStyle.OUTLINED_HIGH
        override val iconPosition = IconPosition.LEFT
    }

    /**
     * Follows the same enabled-to-style rule as LoginButton, without an icon or a testing tag.
     */
    class SignInButton(text: String? = null, isEnabled: Boolean = true) : Dynamic(text ?: "", null, isEnabled), DetailBigButton {
        override val buttonStyle = if (isEnabled) ButtonStyle.REGULAR else ButtonStyle.DISABLED
        override val iconPosition = IconPosition.NONE
    }

    class RegisterButton : Static(Translation.CREATE_ACCOUNT, null, true), DetailBigButton {
        override val buttonStyle = ButtonStyle.REGULAR
        override val iconPosition = IconPosition.NONE
    }

    //----------------------- Content screen buttons ---------------------------
    class ContentPrimaryButton(
        text: String? = null,
        isEnabled: Boolean = true,
        icon: Int? = R.drawable.ic_content_detail_play,
        onClick: (DetailButton) -> Unit,
        val contentPrimaryButtonType: ContentPrimaryButtonType,
        override var iconPosition: IconPosition = IconPosition.RIGHT,
    ) : Dynamic(text, icon, isEnabled, onClick, null, null), DetailBigButton {
        /**
         * Fixed once at construction from the type; Progress maps to REGULAR_PROGRESS whatever its
         * progress value.
         */
        override val buttonStyle: ButtonStyle = when (contentPrimaryButtonType) {
            is ContentPrimaryButtonType.Regular -> ButtonStyle.REGULAR
            is ContentPrimaryButtonType.RegularSecondary -> ButtonStyle.REGULAR_SECONDARY
            is ContentPrimaryButtonType.Progress -> ButtonStyle.REGULAR_PROGRESS
        }

        /**
         * Appends the current name, e.g. "ContentPrimaryButton|Watch", or "|null" for a null name.
         * Since every ContentPrimaryButton is equal by id, a label change shows up only as a
         * content change.
         */
        override fun computeContentUniqueIdentifier(): String = super.id + "|$name"
    }

    class ContentSecondaryButton(
        text: String? = null,
        isEnabled: Boolean = true,
        icon: Int? = R.drawable.ic_arrow_right_button,
        iconAnimated: Int? = null,
        onClick: (DetailButton) -> Unit,
    ) : Dynamic(text, icon, isEnabled, onClick, null, iconAnimated) {

        /**
         * Uses the same name-based key as ContentPrimaryButton; a non-null iconAnimated makes the
         * secondary adapter show an animation instead of the static icon.
         */
        override fun computeContentUniqueIdentifier(): String = super.id + "|$name"

    }
    //--------------------------------------------------------------------------


    open class Static(
        val name: Translation, icon: Int?, enabled: Boolean, onClick: ((DetailButton) -> Unit)? = null, testingTag: TestingTag? = null
    ) : DetailButton(icon, enabled, onClick, testingTag)

    /**
     * name is mutable and nullable; changing it alters the content identifier of buttons that
     * include the name in it.
     */
    open class Dynamic(
        var name: CharSequence?, icon: Int?, enabled: Boolean, onClick: ((DetailButton) -> Unit)? = null, testingTag: TestingTag? = null, iconAnimated: Int? = null
    ) : DetailButton(icon, enabled, onClick, testingTag, iconAnimated)

    /**
     * Evaluated in the base constructor from the runtime class, so it holds the subclass simple
     * name, e.g. "Purchase". Calls to super.id in subclasses still read this value after id is
     * overridden.
     */
    protected open val id: String = javaClass.simpleName

    /**
     * Marks the buttons that DetailBigButtonView can style; buttons without it get no background
     * and no icon there.
     */
    interface DetailBigButton {
        val buttonStyle: ButtonStyle
        val iconPosition: IconPosition
    }

    /**
     * Each value maps to one background drawable in DetailBigButtonView. DISABLED also removes
     * clicks and focus, picks the disabled text style and tints icons grey.
     */
    enum class ButtonStyle {
        REGULAR, OUTLINED_HIGH, OUTLINED_LOW, DISABLED, TRANSPARENT, REGULAR_PROGRESS, REGULAR_SECONDARY
    }

    /**
     * NONE, like a missing position, clears every compound drawable.
     */
    enum class IconPosition {
        LEFT, RIGHT, NONE
    }

    /**
     * Set by DetailSecondaryButtonsAdapter.freezeButton and reset by unfreezeButtons; it takes no
     * part in equals or in the content identifier.
     */
    var frozen = false
    /**
     * Defaults to id; every button that overrides id with a shared constant also overrides this,
     * so their content keys stay distinct.
     */
    open fun computeContentUniqueIdentifier() = id

    /**
     * Passes the button itself to its callback and does not check enabled.
     */
    fun click() {
        onClick?.invoke(this)
    }

    /**
     * Equality compares only id, so enabled, name, minutes and onClick are ignored. Every button
     * overriding id to MUTABILITY_PLAY_STATE (Play, NotAvailable, AvailableIn, NotifyMe, UnNotifyMe) is
     * equal to the others, as are RecordMovie and DeleteMovie (MUTABILITY_RECORD_DELETE_MOVIE) and RecordSeries
     * and DeleteSeries (MUTABILITY_RECORD_DELETE_SERIES).
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DetailButton) return false
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses only id to stay consistent with equals, so buttons that share a constant hash
        // alike.
        return id.hashCode()
    }
}
