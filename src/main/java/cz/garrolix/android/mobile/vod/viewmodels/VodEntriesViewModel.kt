/*
 * Loads the entries of a VOD category or a shopping package into LiveData, and routes a tapped
 * entry. A locked entry goes to the PIN dialog through showPinDialogEvent, carrying its parcelled
 * VOD playable with screen type DETAIL and source VOD. Any other entry is posted on
 * openFallbackDetailEvent. Load failures are logged and stored in errorEvent, and results arrive
 * on the main thread.
 */
package cz.garrolix.android.mobile.vod.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.garrolix.android.common.util.PinInfo
import cz.garrolix.android.entities.extensions.isLocked
import cz.garrolix.android.entities.playable.PlayableFactory
import cz.garrolix.android.entities.vod.VodCategory
import cz.garrolix.android.entities.vod.VodEntry
import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.mobile.core.util.Util
import cz.garrolix.android.repository.VodRepository
import cz.garrolix.android.utils.collector.SourcePlay
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import timber.log.Timber

/**
 * The entries of a VOD category or of a shopping package; an entry opens its detail (the event
 * detail, which an order returns to), a locked one the PIN dialog first.
 */
@HiltViewModel
class VodEntriesViewModel @Inject constructor(
    private val mainRxBus: MainRxBus,
    private val vodRepository: VodRepository,
    private val pinInfo: PinInfo,
    private val playableFactory: PlayableFactory
) : ViewModel() {
    /**
     * Chooses which argument load reads.
     */
    enum class Type { CATEGORY, SHOPPING_PACKAGE }

    val entries = MutableLiveData<List<VodEntry>>()
    /**
     * Set to the Throwable of a failed load; nothing in this class resets it.
     */
    val errorEvent = MutableLiveData<Throwable?>()
    private val disposables = CompositeDisposable()

    fun load(type: Type, vodCategory: VodCategory?, shoppingPackage: Long) {
        val source = when (type) {
            // CATEGORY requires vodCategory, and requireNotNull throws IllegalArgumentException at
            // once when it is null; shoppingPackage is ignored in this case. SHOPPING_PACKAGE
            // ignores vodCategory.
            Type.CATEGORY -> vodRepository.getCategoryEntries(requireNotNull(vodCategory))
            Type.SHOPPING_PACKAGE -> vodRepository.getShoppingPackageEntries(shoppingPackage)
        }
        // Earlier loads are not cancelled, so whichever load finishes last sets the entries.
        // observeOn the main thread lets the value be set directly on the LiveData.
        disposables.add(source.compose(Util.applySingleSchedulers()).subscribe(
            { entries.value = it },
            { Timber.w(it, "cannot load vod entries"); errorEvent.value = it }
        ))
    }

    fun onEntryClick(vodEntry: VodEntry) {
        // Whether an entry counts as locked is decided by the isLocked extension together with
        // pinInfo.
        if (vodEntry.isLocked(pinInfo)) {
            mainRxBus.showPinDialogEvent.post(
                PinArgs.ParentalLock.Content(playableFactory.createVodPlayable(vodEntry).parcelize(), ScreenType.DETAIL, SourcePlay.VOD)
            )
        } else {
            mainRxBus.openFallbackDetailEvent.post(vodEntry)
        }
    }

    /**
     * Disposes of pending loads, so no LiveData is set after the ViewModel is cleared.
     */
    override fun onCleared() = disposables.clear()
}
