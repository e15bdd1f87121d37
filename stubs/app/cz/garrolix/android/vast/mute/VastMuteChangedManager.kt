// Stand-in (stubs/): the VAST ad SDK's mute tracking; that SDK is not part of this build.
package cz.garrolix.android.vast.mute

import android.app.Activity
import javax.inject.Inject

class VastMuteChangedManager @Inject constructor() {
    fun register(activity: Activity) = Unit
    fun unregister(activity: Activity) = Unit
}
