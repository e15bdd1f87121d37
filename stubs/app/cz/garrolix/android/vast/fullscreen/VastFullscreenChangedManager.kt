// Stand-in (stubs/): the VAST ad SDK follows the player's fullscreen, mute and volume changes to
// report them to ad servers. That SDK is not part of this build, so these only keep the calls.
package cz.garrolix.android.vast.fullscreen

import android.app.Activity
import javax.inject.Inject

class VastFullscreenChangedManager @Inject constructor() {
    fun register(activity: Activity) = Unit
}
