/*
 * Suspends for one StartPairing value, and cancelling the coroutine also disposes the
 * subscription.
 */
package cz.garrolix.androidapi

import cz.garrolix.android.entities.login.StartPairing
import io.reactivex.ObservableSource
import kotlinx.coroutines.rx2.awaitFirst

private suspend fun ObservableSource<StartPairing>.awaitFirstResult(): StartPairing = awaitFirst()
