// Stand-in for the maker's non-public Compose kit (com.garrolix.android.extensions): the members the app calls.
package com.garrolix.android.extensions

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/**
 * A length in pixels as dp at the current density.
 */
@Composable
fun Float.pxToDp(): Dp = with(LocalDensity.current) { this@pxToDp.toDp() }
