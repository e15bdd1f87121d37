package cz.garrolix.android.mobile.core.util

import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object Util {
    /**
     * Work on the IO scheduler, results on the main thread.
     */
    @JvmStatic
    fun <T> applySingleSchedulers(): SingleTransformer<T, T> =
        SingleTransformer { it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()) }
}
