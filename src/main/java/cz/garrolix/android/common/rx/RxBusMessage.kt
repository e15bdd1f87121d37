package cz.garrolix.android.common.rx

import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

/**
 * One kind of message on an in-process bus: what is posted reaches the current subscribers.
 */
open class RxBusMessage<T : Any> {
    private val subject = PublishSubject.create<T>().toSerialized()

    fun post(message: T) = subject.onNext(message)

    fun subscribeOn(scheduler: Scheduler, consumer: (T) -> Unit): Disposable =
        subject.observeOn(scheduler).subscribe { consumer(it) }
}
