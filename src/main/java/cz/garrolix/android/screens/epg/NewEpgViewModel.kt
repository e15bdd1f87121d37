/*
 * Loads the data of the TV guide through RxJava singles: one call fetches the playlists behind the
 * guide's channels, and another fetches one day's programmes. Results go out through LiveData.
 * Both kinds of subscription join one CompositeDisposable, which is cleared when the view model is
 * cleared.
 */
package cz.garrolix.android.screens.epg

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.garrolix.android.common.rx.Rx
import cz.garrolix.android.mobile.core.containers.ServerDataContainer
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.EpgRepository
import cz.garrolix.android.repository.channel.ChannelRepository
import cz.garrolix.android.repository.channel.DevicePlaylistData
import cz.garrolix.android.repository.channel.IpChannelRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import org.joda.time.DateTime
import timber.log.Timber

/**
 * The TV guide grid: the playlist's channels, and the programmes of a day loaded into the
 * session's programme guide.
 */
@HiltViewModel
class NewEpgViewModel @Inject constructor(
    private val epgRepository: EpgRepository,
    mainRxBus: MainRxBus,
    channelRepository: ChannelRepository,
    private val ipChannelRepository: IpChannelRepository
) : ViewModel() {
    private val disposables = CompositeDisposable()

    /**
     * Exposed as a plain field for Java callers.
     */
    @JvmField
    val onUpdateEpg = MutableLiveData<DevicePlaylistData>()

    /**
     * A day whose programmes are now in the programme guide.
     */
    val dayUpdate = MutableLiveData<DateTime>()

    /**
     * Programmes are put into the shared programme guide before dayUpdate is set, so observers of
     * that day find them there. On failure the error is only logged and dayUpdate stays unchanged.
     */
    fun getEpgDayObject(day: DateTime) {
        Rx.subscribeSingle(
            single = epgRepository.getDayEpg(day),
            onSuccess = {
                ServerDataContainer.getProgramGuide().putPrograms(it)
                dayUpdate.value = day
            },
            onError = { Timber.e(it) },
            compositeDisposable = disposables
        )
    }

    /**
     * Each call fetches the playlists again. A failure is only logged, and onUpdateEpg keeps its
     * last value.
     */
    fun updateEpgAdapter() {
        Rx.subscribeSingle(
            single = ipChannelRepository.getPlaylists(),
            onSuccess = { onUpdateEpg.value = it },
            onError = { Timber.e(it) },
            compositeDisposable = disposables
        )
    }

    override fun onCleared() {
        // Clearing disposes the loads still pending, so their callbacks do not run after this
        // point.
        disposables.clear()
        super.onCleared()
    }
}
