/*
 * Suspends until the first AppConfig arrives, then cancels the subscription and returns that
 * value.
 */
package cz.garrolix.androidapi

import cz.garrolix.android.entities.AppConfig
import io.reactivex.ObservableSource
import kotlinx.coroutines.rx2.awaitFirst

private suspend fun ObservableSource<AppConfig>.awaitFirstResult(): AppConfig = awaitFirst()
