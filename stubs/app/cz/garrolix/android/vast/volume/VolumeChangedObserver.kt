// Stand-in (stubs/): the VAST ad SDK's volume tracking; that SDK is not part of this build.
package cz.garrolix.android.vast.volume

import javax.inject.Inject

class VolumeChangedObserver @Inject constructor() {
    fun startObserving() = Unit
    fun stopObserving() = Unit
}
