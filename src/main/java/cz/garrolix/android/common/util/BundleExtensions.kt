package cz.garrolix.android.common.util

import android.os.Bundle

/**
 * Null when the key is absent.
 */
fun Bundle.getLongOrNull(key: String): Long? = if (containsKey(key)) getLong(key) else null
