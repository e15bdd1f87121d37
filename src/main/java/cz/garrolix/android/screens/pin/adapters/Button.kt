/*
 * Pairs a button's label with the action that runs when it is clicked.
 */
package cz.garrolix.android.screens.pin.adapters

data class Button(val label: String, val listener: () -> Unit)
