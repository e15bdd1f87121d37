package cz.garrolix.android.common.extensions

/**
 * The block's value when true, else null.
 */
inline fun <T> Boolean.mapIfTrue(block: () -> T): T? = if (this) block() else null

fun Boolean.toInt(): Int = if (this) 1 else 0

/**
 * Null counts as false.
 */
fun Boolean?.toInt(): Int = (this == true).toInt()

fun String.withEndSlash(): String = if (endsWith("/")) this else "$this/"

fun String.hasOnlyDigits(): Boolean = all { it.isDigit() }
