/*
 * Form-encodes a string as UTF-8, so spaces become plus signs and reserved characters become
 * percent escapes.
 */
package cz.garrolix.android.util

import java.net.URLEncoder

fun encodeUrl(s: String): String = URLEncoder.encode(s, "UTF-8")
