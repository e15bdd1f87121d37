/*
 * Awaits the first Boolean emission, and a source error is rethrown to the suspended caller.
 */
package cz.garrolix.androidapi

import io.reactivex.ObservableSource
import kotlinx.coroutines.rx2.awaitFirst

private suspend fun ObservableSource<Boolean>.awaitFirstResult(): Boolean = awaitFirst()
