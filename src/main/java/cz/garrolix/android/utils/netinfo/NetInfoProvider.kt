package cz.garrolix.android.utils.netinfo

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The debug override that makes NetInfo report mobile data.
 */
@Singleton
class NetInfoProvider @Inject constructor() {
    var isFakeOnMobileDataActive = false
        private set

    fun setOnMobileData(onMobileData: Boolean) {
        isFakeOnMobileDataActive = onMobileData
    }
}
