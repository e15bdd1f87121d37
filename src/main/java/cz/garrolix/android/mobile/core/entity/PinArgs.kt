package cz.garrolix.android.mobile.core.entity

import android.os.Parcelable
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.utils.collector.PlayCollectorData
import cz.garrolix.android.utils.collector.SourcePlay
import kotlinx.parcelize.Parcelize

/**
 * What the PIN dialog unlocks.
 */
sealed class PinArgs : Parcelable {
    sealed class ParentalLock : PinArgs() {
        /**
         * A locked playable (PlayableFactory parcel form) to play or open once the PIN is entered.
         */
        @Parcelize
        data class Content(
            val playable: Parcelable,
            val screenType: ScreenType,
            val sourcePlay: SourcePlay,
            val showId: Long? = null,
            val homeScreenPlayCollectorData: PlayCollectorData.HomeScreenPlayCollectorData? = null
        ) : ParentalLock()
    }
}
