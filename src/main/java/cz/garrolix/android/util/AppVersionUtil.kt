/*
 * Returns a version name that is fixed in code, not read from the package.
 */
package cz.garrolix.android.util

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppVersionUtil @Inject constructor() {

    fun getVersionName(): String {
        return "2.81.147"
    }
}
