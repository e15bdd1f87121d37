/*
 * Suspends until the source emits once, then returns that first Boolean.
 */
package cz.garrolix.androidapi

import io.reactivex.ObservableSource
import kotlinx.coroutines.rx2.awaitFirst

private suspend fun ObservableSource<Boolean>.awaitFirstResult(): Boolean = awaitFirst()
