package cz.garrolix.android.common.model.optional

/**
 * A value or none, for streams and LiveData that cannot carry null.
 */
sealed class Optional<T> {
    class Some<T>(val value: T) : Optional<T>()
    class None<T> : Optional<T>()

    fun getOrNull(): T? = (this as? Some<T>)?.value
}

fun <T> T?.toOptional(): Optional<T> = if (this == null) Optional.None() else Optional.Some(this)
