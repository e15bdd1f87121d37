/*
 * Holds an API call's answer or its Throwable; valueOrThrow returns the answer or rethrows the
 * throwable.
 */
package cz.garrolix.androidapi.model

sealed class Result<out T> {
    class Success<T>(val response: T) : Result<T>()

    class Failure<T>(val throwable: Throwable) : Result<T>() {
        fun <R> transform(): Result<R> = Failure(throwable)
    }
}

val <T> Result<T>.valueOrThrow: T
    get() = when (this) {
        is Result.Success -> response
        is Result.Failure -> throw throwable
    }
