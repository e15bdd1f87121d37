package cz.garrolix.android.common.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import androidx.compose.ui.unit.Dp
import java.util.Locale
import kotlin.math.roundToInt
import timber.log.Timber

object MiscUtils {

    /**
     * A MAC address as the server expects it: upper-case hex pairs joined by ':', e.g.
     * "a0-b1-c2-d3-e4-f5" gives "A0:B1:C2:D3:E4:F5".
     */
    @JvmStatic
    fun fixMacAddress(mac: String): String =
        mac.filter { it.isLetterOrDigit() }.uppercase(Locale.ROOT).chunked(2).joinToString(":")

    @JvmStatic
    fun getProductName(): String = listOfNotNull(Build.MANUFACTURER, Build.MODEL).joinToString(" ")

    /**
     * The two-letter ISO 639 code of the system language, e.g. "cs".
     */
    @JvmStatic
    fun getSystemLanguageIso639(): String = Locale.getDefault().language
}

fun String.lowerCaseUsingDefaultLocale(): String = lowercase(Locale.getDefault())

/**
 * Diagnostic log of API problems.
 */
fun logBaseTvInputIssue(message: String) {
    Timber.tag("BaseTvInput").w(message)
}

/**
 * This app's package info; the flags overload exists from API 33.
 */
@Suppress("DEPRECATION")
fun Context.getPackageInfoCompat(): PackageInfo =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
    } else {
        packageManager.getPackageInfo(packageName, 0)
    }

/**
 * Pixels of a length in dp at the display's density.
 */
val Float.dpToPx: Float get() = this * Resources.getSystem().displayMetrics.density

val Int.dpToPxInt: Int get() = toFloat().dpToPx.roundToInt()

fun getDpToPxInt(dp: Dp): Int = dp.value.dpToPx.roundToInt()
