/*
 * setValue raises the pending flag, and each observer's wrapper clears it with compareAndSet. So
 * the first wrapper to see a value forwards it and every later one drops it. postOrSet calls
 * setValue directly on the main looper and posts from other threads.
 */
package cz.garrolix.android.common.mvvm

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData for one-off events: each value set is delivered once, to one observer.
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    /**
     * An observer that attaches after the value was consumed receives nothing.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { if (pending.compareAndSet(true, false)) observer.onChanged(it) }
    }

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }

    class Data<T> : SingleLiveEvent<T>() {
        @Suppress("UNCHECKED_CAST")
        fun call(value: T?) = postOrSet(value as T)
    }

    class Empty : SingleLiveEvent<Unit>() {
        fun call() = postOrSet(Unit)
    }

    /**
     * postValue later calls setValue on the main thread, which raises the flag there.
     */
    protected fun postOrSet(value: T) {
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) setValue(value) else postValue(value)
    }
}
