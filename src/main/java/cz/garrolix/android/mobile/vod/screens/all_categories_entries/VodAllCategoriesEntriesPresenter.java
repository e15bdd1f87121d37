/*
 * Drives the screen that lists every VOD category. initView shows progress, loads the categories
 * with their entries, passes only the category objects to the view, and listens for the network
 * coming back. Entries for one category load on demand, and category and entry clicks are posted
 * as events on the shared MainRxBus. Every subscription goes into one CompositeDisposable, which
 * unbindView and onShow clear, so a reload drops earlier pending loads and the previous network
 * listener.
 */
package cz.garrolix.android.mobile.vod.screens.all_categories_entries;

import cz.garrolix.android.common.util.PinInfo;
import cz.garrolix.android.entities.extensions.VodExtensionsKt;
import cz.garrolix.android.entities.playable.PlayableFactory;
import cz.garrolix.android.entities.vod.VodCategory;
import cz.garrolix.android.entities.vod.VodCategoryWithEntries;
import cz.garrolix.android.entities.vod.VodDatabase;
import cz.garrolix.android.entities.vod.VodEntry;
import cz.garrolix.android.mobile.core.entity.PinArgs;
import cz.garrolix.android.mobile.core.event.DetailEvent;
import cz.garrolix.android.mobile.core.event.VodCategoryClickedEvent;
import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.mobile.core.util.ScreenType;
import cz.garrolix.android.mobile.core.util.Util;
import cz.garrolix.android.repository.VodRepository;
import cz.garrolix.android.utils.collector.PlayCollectorData;
import cz.garrolix.android.utils.collector.SourcePlay;

import eu.moderntv.androidmvp.base.BasePresenter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class VodAllCategoriesEntriesPresenter extends BasePresenter<VodAllCategoriesEntriesView> {

    private final VodRepository vodRepository;
    private final MainRxBus mainRxBus;
    /**
     * clear() disposes the contents but keeps the container usable, unlike dispose(). That lets
     * initView add new subscriptions after onShow.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final PinInfo pinInfo;
    private final PlayableFactory playableFactory;

    @Inject
    VodAllCategoriesEntriesPresenter(
            VodRepository vodRepository,
            MainRxBus mainRxBus,
            PinInfo pinInfo,
            PlayableFactory playableFactory
    ) {
        this.vodRepository = vodRepository;
        this.mainRxBus = mainRxBus;
        this.pinInfo = pinInfo;
        this.playableFactory = playableFactory;
    }

    public void initView() {
        // When no view is bound, the UI calls are skipped but the load still starts.
        VodAllCategoriesEntriesView view = getUpdatableView();
        if (view != null) {
            view.showProgressBar();
            view.hideVodCategoriesView();
        }

        // Errors are only logged, so after a failure the progress bar stays visible and the
        // category list stays hidden.
        disposables.add(
                vodRepository.getCategoriesWithEntries(VodDatabase.VOD)
                        .compose(Util.applySingleSchedulers())
                        .subscribe(
                                categories -> {
                                    VodAllCategoriesEntriesView vodAllCategoriesEntriesView = getUpdatableView();
                                    if (vodAllCategoriesEntriesView != null) {
                                        vodAllCategoriesEntriesView.hideProgressBar();
                                        vodAllCategoriesEntriesView.showVodCategoriesView();

                                        // Entries are dropped here and only the categories reach
                                        // the view; entries are fetched per category through
                                        // onDisplayCategoryEntries.
                                        List<VodCategory> vodCategories = new ArrayList<>();
                                        for (VodCategoryWithEntries categoryWithEntries : categories) {
                                            vodCategories.add(categoryWithEntries.getCategory());
                                        }
                                        vodAllCategoriesEntriesView.setCategories(vodCategories);
                                    }
                                },
                                throwable -> Timber.w(throwable, "cannot download vod categories")
                        )
        );

        // A true event runs onShow, which clears all subscriptions, including this one, and then
        // resubscribes through initView. For example, two reconnects cause two full reloads, and
        // false events are ignored.
        disposables.add(
                mainRxBus.getNetworkChangeEvent()
                        .subscribeJava(hasNetwork -> {
                            if (hasNetwork) {
                                onShow();
                            }
                        })
        );
    }

    @Override
    public void unbindView() {
        // Disposing first stops pending loads and the network listener, so none of them call back
        // after the view is unbound.
        disposables.clear();
        super.unbindView();
    }

    public void onDisplayCategoryEntries(VodCategory vodCategory) {
        // Added to the shared container, so onShow or unbindView cancels a pending entry load.
        disposables.add(
                vodRepository.getCategoryEntries(vodCategory)
                        .compose(Util.applySingleSchedulers())
                        .subscribe(
                                entries -> getUpdatableView().setEntries(vodCategory, entries),
                                throwable -> Timber.w(throwable, "cannot download vod entries")
                        )
        );
    }

    public void onClickCategoryDetail(VodCategory vodCategory) {
        // Navigation is left to whoever subscribes to this event; the source tag marks it as
        // coming from this screen.
        mainRxBus.getVodCategoryClickedEvent().post(
                new VodCategoryClickedEvent(vodCategory, VodCategoryClickedEvent.Source.ALL_CATEGORIES)
        );
    }

    public void onEntryClick(VodEntry vodEntry) {
        // Locked content posts a PIN dialog request instead of opening the detail. The request
        // carries the parcelized playable, DETAIL as the target screen, VOD as the source, and
        // null for the last two arguments.
        if (VodExtensionsKt.isLocked(vodEntry, pinInfo)) {
            mainRxBus.getShowPinDialogEvent().post(
                    new PinArgs.ParentalLock.Content(
                            playableFactory.createVodPlayable(vodEntry).parcelize(),
                            ScreenType.DETAIL,
                            SourcePlay.VOD,
                            null,
                            null
                    )
            );
        } else {
            openDetail(vodEntry);
        }
    }

    private void openDetail(VodEntry vodEntry) {
        // The detail is keyed by content id, while the collector data records the entry's own id
        // as text, so id 42 becomes "42".
        mainRxBus.getOpenDetailEvent().post(
                new DetailEvent(
                        vodEntry.getContentId(),
                        new PlayCollectorData.SourcePlayCollectorData(
                                SourcePlay.VOD,
                                String.valueOf(vodEntry.getId())
                        )
                )
        );
    }

    public void onShow() {
        // Clearing before initView keeps repeated shows from stacking duplicate loads and network
        // listeners.
        disposables.clear();
        initView();
    }
}
