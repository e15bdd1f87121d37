package cz.garrolix.android.screens.login.adapter

/**
 * Ways to log in, by the ids of the app config's pairing methods.
 */
enum class LoginOptions(val id: String) {
    CODE("code"), CREDENTIALS("credentials"), GOOGLE("google"), FACEBOOK("facebook")
}

fun needPairingCode(loginOptions: List<String>?): Boolean = loginOptions?.contains(LoginOptions.CODE.id) == true
