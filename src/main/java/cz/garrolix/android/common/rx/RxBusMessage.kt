package cz.garrolix.android.common.rx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

/**
 * One kind of message on an in-process bus: what is posted reaches the current subscribers.
 */
open class RxBusMessage<T : Any> {
    private val subject = PublishSubject.create<T>().toSerialized()

    fun post(message: T) = subject.onNext(message)

    fun subscribeOn(scheduler: Scheduler, consumer: (T) -> Unit): Disposable =
        subject.observeOn(scheduler).subscribe { consumer(it) }

    /**
     * Delivered on the main thread.
     */
    fun subscribe(consumer: (T) -> Unit): Disposable = subscribeOn(AndroidSchedulers.mainThread(), consumer)

    fun subscribeJava(consumer: Consumer<T>): Disposable = subject.observeOn(AndroidSchedulers.mainThread()).subscribe(consumer)
}

/**
 * A message without content.
 */
class RxBusEvent : RxBusMessage<Unit>() {
    fun post() = post(Unit)
}
