/*
 * Tells whether the device maker reports itself as Huawei, in any letter case.
 */
package cz.garrolix.android.util

import android.os.Build

fun isDeviceHuawei(): Boolean = Build.MANUFACTURER.equals("huawei", ignoreCase = true)
