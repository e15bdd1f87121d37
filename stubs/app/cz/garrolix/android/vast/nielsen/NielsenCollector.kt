// Stand-in (stubs/): the Nielsen audience-measurement SDK is not part of this build; the user
// data handed to it is kept and nothing is sent.
package cz.garrolix.android.vast.nielsen

import android.app.Activity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NielsenCollector @Inject constructor() {
    var userData: List<String?> = emptyList()
        private set

    fun setUserData(userId: String?, deviceId: String?, profileId: String?, email: String?) {
        userData = listOf(userId, deviceId, profileId, email)
    }

    fun init(activity: Activity) = Unit

    fun onSessionStart() = Unit

    fun release() = Unit
}
