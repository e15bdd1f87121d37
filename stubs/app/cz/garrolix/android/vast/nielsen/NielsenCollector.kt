// Stand-in (stubs/): the Nielsen audience-measurement SDK is not part of this build; nothing is
// measured or sent.
package cz.garrolix.android.vast.nielsen

import android.app.Activity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NielsenCollector @Inject constructor() {
    fun setUserData(userId: String?, deviceId: String?, profileId: String?, email: String?) = Unit

    fun init(activity: Activity) = Unit

    fun onSessionStart() = Unit

    fun release() = Unit
}
