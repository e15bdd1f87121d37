/*
 * Bridges RxJava 2 sources into suspend functions that subscribe and wait on Dispatchers.IO, so
 * the calling coroutine suspends instead of blocking its thread.
 */
package cz.garrolix.android.common.extensions

import io.reactivex.CompletableSource
import io.reactivex.ObservableSource
import io.reactivex.SingleSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.rx2.awaitFirst
import kotlinx.coroutines.withContext

suspend inline fun <T: Any> SingleSource<T>.awaitIO(): T =
    withContext(Dispatchers.IO) { this@awaitIO.await() }

suspend inline fun CompletableSource.awaitIO() =
    withContext(Dispatchers.IO) { this@awaitIO.await() }

/**
 * Any failure, cancellation included, becomes null, so null cannot be told apart from an error.
 */
suspend inline fun <T: Any> SingleSource<T>.awaitIoIgnoreErrors(): T? =
    withContext(Dispatchers.IO) { try { await() } catch (_: Throwable) { null } }

/**
 * An Observable that completes without emitting makes awaitFirst throw, which also yields null
 * here.
 */
suspend inline fun <T: Any> ObservableSource<T>.awaitIoFirstIgnoreErrors(): T? =
    withContext(Dispatchers.IO) { try { awaitIoFirst() } catch (_: Throwable) { null } }

suspend inline fun <T: Any> ObservableSource<T>.awaitIoFirst(): T =
    withContext(Dispatchers.IO) { awaitFirst() }
