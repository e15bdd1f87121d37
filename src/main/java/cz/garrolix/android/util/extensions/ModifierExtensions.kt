/*
 * Adds a Compose modifier that makes an element clickable and shows an unbounded ripple in the
 * rippleLight color when pressed.
 */
package cz.garrolix.android.util.extensions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import theme.rippleLight

inline fun Modifier.clickableRipple(
        crossinline onClick: () -> Unit) =
        composed {
            // The composed block gives each modified element its own source, and remember keeps
            // that same instance across recompositions.
            val interactionsSource = remember { MutableInteractionSource() }
            // With bounded = false, the ripple can spread past the element's bounds.
            this.clickable(interactionSource = interactionsSource, indication =
            rememberRipple(bounded = false, color = rippleLight)) {
                onClick()
            }
        }
