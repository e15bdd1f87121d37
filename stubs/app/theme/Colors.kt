// Stand-in for the maker's non-public Compose theme (package theme): the colours the app's code names.
package theme

import androidx.compose.ui.graphics.Color

val Gray100 = Color(0xFFF1F3F5)
val Gray200 = Color(0xFFDEE2E6)
val Gray900 = Color(0xFF2A2F35)
val Gray950 = Color(0xFF1B1F24)
val Gray975 = Color(0xFF101418)
val rippleLight = Color(0x66FFFFFF)
val white = Color(0xFFFFFFFF)
// Same names in lower case; the JVM getter names differ from the upper-case ones.
@get:JvmName("gray100") val gray100 = Gray100
@get:JvmName("gray200") val gray200 = Gray200
