/*
 * Returns the first PairingState emitted, and completing without any value throws
 * NoSuchElementException.
 */
package cz.garrolix.androidapi

import cz.garrolix.android.entities.login.PairingState
import io.reactivex.ObservableSource
import kotlinx.coroutines.rx2.awaitFirst

private suspend fun ObservableSource<PairingState>.awaitFirstResult(): PairingState = awaitFirst()
