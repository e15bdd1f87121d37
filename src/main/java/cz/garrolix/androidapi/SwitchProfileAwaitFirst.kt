/*
 * Suspends until the first Boolean is emitted; private visibility limits callers to this source
 * file.
 */
package cz.garrolix.androidapi

import io.reactivex.ObservableSource
import kotlinx.coroutines.rx2.awaitFirst

private suspend fun ObservableSource<Boolean>.awaitFirstResult(): Boolean = awaitFirst()
