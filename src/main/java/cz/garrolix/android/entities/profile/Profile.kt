/*
 * Profile data of an account, and the ways to recover a forgotten PIN. ForgottenPinMethod links
 * each method's string id to the Translation that labels it. ForgottenMethodSuccessWrapper pairs
 * the chosen method with the server's answer, which may be null.
 */
package cz.garrolix.android.entities.profile

import android.os.Parcelable
import cz.garrolix.android.common.translations.Translation
import kotlinx.parcelize.Parcelize

data class ProfileType(val id: String, val name: String? = null)

data class ProfileAvatar(val id: Long, val url: String? = null)

data class Profile(val id: Long, val name: String? = null, val isDefault: Boolean = false, val pinBlock: Boolean = false, val avatar: String? = null)

data class ProfileFull(val profile: Profile? = null, val type: ProfileType? = null)

data class UserProfilesResponse(val profiles: List<Profile> = emptyList(), val activeProfileId: Long? = null)

/**
 * How a forgotten PIN was sent (e.g. e-mail) and where to.
 */
@Parcelize
data class ForgottenPinResponse(val method: String? = null, val destination: String? = null) : Parcelable

enum class ForgottenPinMethod(val id: String, val translation: Translation) {
    EMAIL("email", Translation.EMAIL), SMS("sms", Translation.SMS), PASSWORD("password", Translation.PASSWORD)
}

/**
 * The response may be null even though a method was chosen.
 */
data class ForgottenMethodSuccessWrapper(val method: ForgottenPinMethod, val response: ForgottenPinResponse?)
