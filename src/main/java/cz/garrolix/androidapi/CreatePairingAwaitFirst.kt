/*
 * Suspends for the first emitted DevicePairing, and throws NoSuchElementException if the source
 * completes empty.
 */
package cz.garrolix.androidapi

import cz.garrolix.android.entities.login.DevicePairing
import io.reactivex.ObservableSource
import kotlinx.coroutines.rx2.awaitFirst

private suspend fun ObservableSource<DevicePairing>.awaitFirstResult(): DevicePairing = awaitFirst()
