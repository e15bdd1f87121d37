/*
 * Fills the shared programme guide from the API, records when the first live window has arrived
 * and prunes programmes that ended over a day ago. The two schedule methods add repeating timers
 * to the caller's CompositeDisposable, so those timers live as long as the caller keeps it;
 * destroy resets the flag and empties the guide.
 */
package cz.garrolix.android.repository.epg

import cz.garrolix.android.common.time.TimeInfo
import cz.garrolix.android.mobile.core.containers.ServerDataContainer
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import cz.garrolix.android.repository.EpgRepository as EpgApiRepository

/**
 * The session's programme guide (ServerDataContainer.programGuide): the live segment loaded at
 * log-in, kept fresh and purged of old days by timers, wiped on log-out.
 */
@Singleton
class EpgRepository @Inject constructor(
    private val epgApiRepository: EpgApiRepository,
    private val timeInfo: TimeInfo
) {
    /**
     * A process-wide container, so clear() and purges affect every reader of it.
     */
    private val guide = ServerDataContainer.getProgramGuide()
    private var liveSegmentInitialized = false

    /**
     * fromAction reads the time at subscription. At 12:00, everything that ended before 12:00 the
     * day before is removed.
     */
    fun purgeDatabaseIfNeeded(): Completable =
        Completable.fromAction { guide.removeEndedBefore(timeInfo.now.minusDays(1)) }

    /**
     * The flag is set only after the programmes are stored; errors reach the subscriber.
     */
    fun initialLiveSegmentLoad(): Completable =
        epgApiRepository.getCurrentWindowEpgMobile(timeInfo.now)
            .doOnSuccess { guide.putPrograms(it); liveSegmentInitialized = true }
            .ignoreElement()

    fun isLiveSegmentInitialized() = liveSegmentInitialized

    fun scheduleDatabasePurge(disposables: CompositeDisposable) {
        // The first purge runs one hour after scheduling, then hourly on the IO scheduler.
        disposables.add(Observable.interval(1, 1, TimeUnit.HOURS, Schedulers.io())
            .flatMapCompletable { purgeDatabaseIfNeeded() }.subscribe({}, {}))
    }

    fun scheduleLiveEpgSegmentsUpdate(disposables: CompositeDisposable) {
        // onErrorComplete stops one failed load from ending the 15-minute refresh.
        disposables.add(Observable.interval(15, 15, TimeUnit.MINUTES, Schedulers.io())
            .flatMapCompletable { initialLiveSegmentLoad().onErrorComplete() }.subscribe({}, {}))
    }

    fun destroy() {
        liveSegmentInitialized = false
        guide.clear()
    }
}
