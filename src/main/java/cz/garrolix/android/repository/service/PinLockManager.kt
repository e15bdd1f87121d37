package cz.garrolix.android.repository.service

import android.os.Handler
import android.os.Looper
import cz.garrolix.android.common.util.PinBus
import cz.garrolix.android.common.util.PinInfo
import cz.garrolix.androidapi.Api
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * The parental lock of the session: locked at start, unlocked by the PIN, locked again after a
 * time without use.
 */
@Singleton
class PinLockManager @Inject constructor(
    private val api: Api,
    private val pinInfo: PinInfo,
    private val pinBus: PinBus
) {
    private val handler = Handler(Looper.getMainLooper())
    private val relock = Runnable { lock() }

    fun initialPinLock() = lock()

    fun unlock(pin: String): Completable = api.pinUnlock(pin).ignoreElements().doOnComplete {
        pinInfo.isPinUnlocked = true
        tickle()
        pinBus.pinUnlockedEvent.post()
    }

    /**
     * The user is active: the unlock lasts another INACTIVITY_MS.
     */
    fun tickle() {
        handler.removeCallbacks(relock)
        if (pinInfo.isPinUnlocked) handler.postDelayed(relock, INACTIVITY_MS)
    }

    fun clear() {
        handler.removeCallbacks(relock)
        pinInfo.isPinUnlocked = false
    }

    private fun lock() {
        clear()
        api.pinLock().ignoreElements().subscribeOn(Schedulers.io()).subscribe({}, { Timber.w(it, "PIN lock") })
    }

    companion object {
        const val INACTIVITY_MS = 2 * 60 * 60 * 1000L
    }
}
