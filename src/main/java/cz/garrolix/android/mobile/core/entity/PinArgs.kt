/*
 * Parcelable arguments for the PIN screen. ChildLock carries a menu item id, and ParentalLock
 * carries either content to play or an action to run. Because a lambda cannot be parcelled, Action
 * stores its lambda in a process-wide map under a key from a counter, parcels only that key, and
 * hands the lambda out once.
 */
package cz.garrolix.android.mobile.core.entity

import android.os.Parcelable
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.parcelize.Parcelize

/**
 * What the PIN check unlocks: a child-locked menu item, or parental-locked content or action.
 */
sealed class PinArgs : Parcelable {
    /**
     * This is a getter that returns true for every variant.
     */
    val isForgottenPinEnabled: Boolean get() = true

    @Parcelize
    data class ChildLock(val onSuccessMenuItemId: Int) : PinArgs()

    sealed class ParentalLock : PinArgs() {
        @Parcelize
        data class Content(
            val playable: Parcelable,
            val screenType: ScreenType,
            val sourcePlay: SourcePlay,
            val showId: Long? = null,
            val homeScreenPlayCollectorData: PlayCollectorData.HomeScreenPlayCollectorData? = null,
        ) : ParentalLock()

        /**
         * The lambda stays in this process: only its key is parcelled.
         */
        @Parcelize
        data class Action(private val actionKey: Long) : ParentalLock() {
            /**
             * Keys come from a counter that starts at 1. The lambda is stored in the map before
             * the key reaches the primary constructor.
             */
            constructor(onSuccess: () -> Unit) : this(nextKey.incrementAndGet().also { actions[it] = onSuccess })

            /**
             * remove makes the first read return the lambda and drop it from the map. Later reads,
             * or reads in a new process where the map is empty, return a no-op.
             */
            val onSuccess: () -> Unit get() = actions.remove(actionKey) ?: {}

            private companion object {
                val nextKey = AtomicLong()
                val actions = ConcurrentHashMap<Long, () -> Unit>()
            }
        }
    }
}
