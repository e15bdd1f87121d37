package cz.garrolix.android.common.rx

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Subscribes on the IO scheduler, delivers on the main thread and keeps the subscription in the
 * given CompositeDisposable.
 */
class Rx {
    companion object {
        fun <T : Any> subscribeSingle(
            single: Single<T>,
            onSuccess: (T) -> Unit,
            onError: (Throwable) -> Unit,
            compositeDisposable: CompositeDisposable
        ) {
            compositeDisposable.add(
                single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onSuccess, onError)
            )
        }

        fun <T : Any> subscribeObservable(
            observable: Observable<T>,
            onNext: (T) -> Unit,
            onError: (Throwable) -> Unit,
            compositeDisposable: CompositeDisposable
        ) {
            compositeDisposable.add(
                observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onNext, onError)
            )
        }

        fun subscribeCompletable(
            completable: Completable,
            onComplete: () -> Unit,
            onError: (Throwable) -> Unit,
            compositeDisposable: CompositeDisposable
        ) {
            compositeDisposable.add(
                completable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(onComplete, onError)
            )
        }

        /**
         * Runs the task on the main thread after what is queued there; clearing the disposables
         * drops it if it has not run yet.
         */
        fun postToUI(task: () -> Unit, disposables: CompositeDisposable) {
            disposables.add(Completable.fromAction(task).subscribeOn(AndroidSchedulers.mainThread()).subscribe())
        }
    }
}
