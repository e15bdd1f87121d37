// Stand-in for the maker's non-public Compose theme (package theme): the colours the device screens name (a file of their own: `White` and `white` would clash in one file class).
package theme

import androidx.compose.ui.graphics.Color

val Gray300 = Color(0xFFCED4DA)
val White = Color(0xFFFFFFFF)
