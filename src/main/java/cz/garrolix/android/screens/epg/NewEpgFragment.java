/*
 * Shows a two-dimensional TV program guide for one day at a time and keeps it current.
 * onCreateView builds the views, creates the EPGAdapter only once the TV channel list loads, and
 * starts a one-minute refresh task. onViewCreated subscribes to bus events, the calendar picker
 * and the view model, whose outputs feed updateDay and the adapter's channel updates. currentDay
 * is the shared state: the day buttons and the calendar move it, using cached guide data when the
 * whole day is present or else asking the view model to load it, and updateDay commits the change.
 * onDestroyView stops the task and clears every subscription.
 */
package cz.garrolix.android.screens.epg;

import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import cz.garrolix.android.ChromecastHandler;
import cz.garrolix.android.R;
import cz.garrolix.android.activity.MainActivity;
import cz.garrolix.android.common.extensions.ViewExtensionKt;
import cz.garrolix.android.common.media.controller.MediaController;
import cz.garrolix.android.common.media.model.BroadcastPlayback;
import cz.garrolix.android.common.media.model.Playback;
import cz.garrolix.android.common.mvvm.SingleLiveEvent;
import cz.garrolix.android.common.rx.Rx;
import cz.garrolix.android.common.testing.TestingTag;
import cz.garrolix.android.common.time.EpgEdgeInfo;
import cz.garrolix.android.common.time.TimeInfo;
import cz.garrolix.android.common.translations.StringProvider;
import cz.garrolix.android.common.util.PinBus;
import cz.garrolix.android.common.util.PinInfo;
import cz.garrolix.android.entities.context.DetailContext;
import cz.garrolix.android.entities.playable.PlayableFactory;
import cz.garrolix.android.entities.playbase.Program;
import cz.garrolix.android.mobile.core.containers.ServerDataContainer;
import cz.garrolix.android.mobile.core.event.OpenDetailEvent;
import cz.garrolix.android.mobile.core.event.ShowMessageEvent;
import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.mobile.core.util.StyledResourceProvider;
import cz.garrolix.android.repository.ChannelUtilsKt;
import cz.garrolix.android.repository.channel.ChannelRepository;
import cz.garrolix.android.screens.calendar.CalendarSheetManager;
import cz.garrolix.android.ui.twodadapter.EPGAdapter;
import cz.garrolix.android.ui.twodadapter.widget.TwoDScrollView;
import cz.garrolix.android.util.DateTimeUtilsKt;
import cz.garrolix.android.utils.ScheduledTask;
import cz.garrolix.android.utils.collector.PlayCollectorData;
import cz.garrolix.android.utils.collector.SourcePlay;

import dagger.hilt.android.AndroidEntryPoint;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;
import javax.inject.Named;

import org.joda.time.DateTime;

import timber.log.Timber;

@AndroidEntryPoint(Fragment.class)
public class NewEpgFragment extends Hilt_NewEpgFragment {

    public static final String TAG = "NewEpgFragment";
    /**
     * Used as both timing arguments of the refresh task: 60 * 1000 = 60000 ms, one minute.
     */
    private static final int REFRESH_INTERVAL_MS = 60 * 1000;

    @Inject
    MainRxBus mainRxBus;
    @Inject
    MediaController mediaController;
    @Inject
    TimeInfo timeInfo;
    @Inject
    @Named("activity")
    StyledResourceProvider mStyledResourceProvider;
    @Inject
    PlayableFactory playableFactory;
    @Inject
    PinInfo pinInfo;
    @Inject
    PinBus pinBus;
    @Inject
    ChromecastHandler chromecastHandler;
    @Inject
    ChannelRepository channelRepository;
    @Inject
    StringProvider stringProvider;
    @Inject
    EpgEdgeInfo epgEdgeInfo;
    @Inject
    CalendarSheetManager calendarManager;
    /**
     * Runs the periodic guide refresh; started in onCreateView and whenever the fragment is shown
     * again, cancelled when it is hidden or its view is destroyed.
     */
    @Inject
    ScheduledTask mRefreshTask;

    private ImageButton mNextDay;
    private ImageButton mPrevDay;
    private TextView mDayText;
    private EPGAdapter mEpgAdapter;
    private NewEpgViewModel viewModel;

    private CircularProgressIndicator mProgressBar;

    /**
     * The day on screen; set to the start of today in onCreateView and afterwards changed only in
     * updateDay, and the day buttons step from it.
     */
    private DateTime currentDay;

    /**
     * Handed to the adapter and observed in onViewCreated, where each Program it carries becomes
     * an open-detail event.
     */
    private final SingleLiveEvent.Data<Program> openEpgEvent = new SingleLiveEvent.Data<>();
    /**
     * Holds the channel load and every bus and calendar subscription, so all of them end together
     * in onDestroyView.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance
        // survives configuration changes.
        viewModel = new ViewModelProvider(this).get(NewEpgViewModel.class);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentDay = timeInfo.getNow().withTimeAtStartOfDay();

        View view = inflater.inflate(R.layout.fragment_epg_new, container, false);
        view.getRootView().setTag(TestingTag.SCREEN_EPG.getId());

        FrameLayout twoDContent = view.findViewById(R.id.twoDContent);
        TwoDScrollView twoDScrollView = view.findViewById(R.id.twoDScrollView);
        mPrevDay = view.findViewById(R.id.dayPrevious);
        mPrevDay.setTag(TestingTag.EPG_PREVIOUS_DAY.getId());
        // SRC_ATOP tints only the icon's opaque pixels with the styled color, keeping its shape;
        // the next and close buttons get the same tint.
        mPrevDay.setColorFilter(mStyledResourceProvider.getGenericColorResource(R.style.Color_EPGActionBarIcon), PorterDuff.Mode.SRC_ATOP);
        mNextDay = view.findViewById(R.id.dayNext);
        mNextDay.setTag(TestingTag.EPG_NEXT_DAY.getId());
        mNextDay.setColorFilter(mStyledResourceProvider.getGenericColorResource(R.style.Color_EPGActionBarIcon), PorterDuff.Mode.SRC_ATOP);
        mProgressBar = view.findViewById(R.id.epg_progress_bar);
        mDayText = view.findViewById(R.id.dayTitle);

        mDayText.setText(DateTimeUtilsKt.getDayTitle(stringProvider, currentDay, timeInfo));

        setDayListeners();

        ImageButton mClose = view.findViewById(R.id.epg_new_close);
        mClose.setTag(TestingTag.EPG_CLOSE.getId());
        mClose.setColorFilter(mStyledResourceProvider.getGenericColorResource(R.style.Color_EPGActionBarIcon), PorterDuff.Mode.SRC_ATOP);
        mClose.setOnClickListener((View v) -> {
            Timber.i("close new epg fragment");

            // The host must be MainActivity; any other host fails at this cast.
            MainActivity activity = (MainActivity) getActivity();
            activity.toggleNewEpgFragmentVisibility();
        });

        // The adapter exists only once channels load; until then mEpgAdapter is null, hence the
        // null checks elsewhere. On error the spinner stops, the error is shown and no adapter is
        // built.
        Rx.Companion.subscribeSingle(channelRepository.getTvChannels(),
            tvChannels -> {
                // The adapter's first day is the start of today, read again from timeInfo rather
                // than taken from currentDay; later day changes reach it through setDayStart in
                // updateDay.
                mEpgAdapter = new EPGAdapter<>(
                    mainRxBus,
                    openEpgEvent,
                    twoDScrollView,
                    twoDContent,
                    getActivity(),
                    playableFactory,
                    pinInfo,
                    timeInfo.getNow().withTimeAtStartOfDay(),
                    tvChannels,
                    mediaController.getPlayback(),
                    timeInfo,
                    stringProvider
                );

                mProgressBar.hide();

                // The callback must return a value, so null is returned; the error callback below
                // does the same.
                return null;
            },
            throwable -> {
                Timber.e(throwable, "cannot load tv channels");
                mProgressBar.hide();
                mainRxBus.getShowMessageEvent().post(new ShowMessageEvent(throwable));
                return null;
            },
            disposables
        );

        // Refreshing starts as soon as the view exists; updates that arrive before the channels
        // load are dropped by the null check in the onUpdateEpg observer.
        startRefreshing();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Days loaded by the view model come back through dayUpdate, and updateDay commits them;
        // the view lifecycle owner stops delivery once the view is destroyed.
        viewModel.getDayUpdate().observe(getViewLifecycleOwner(), this::updateDay);
        // A load is requested only when the whole day's programs are missing for the channels;
        // otherwise the cached guide is used.
        if (!ServerDataContainer.INSTANCE.getProgramGuide().hasWholeDayProgramsForChannels(currentDay)) {
            viewModel.getEpgDayObject(currentDay);
        }

        disposables.add(mainRxBus.getEpgParsedEvent().subscribeJava(s -> {
            mProgressBar.hide();
            viewModel.updateEpgAdapter();
        }));
        disposables.add(mainRxBus.getPlaybackChangedEvent().subscribeJava(changed -> {
            // An empty Optional gives null, which clears the adapter's playback and, failing the
            // instanceof check below, triggers no refresh.
            Playback playback = changed.orElse(null);
            Timber.i("onPlaybackChanged in new epg");

            if (mEpgAdapter != null) {
                mEpgAdapter.setLastPlayback(playback);
            }

            // Only broadcast playback of a non-radio channel refreshes the guide; radio and other
            // playback types only update the adapter's last playback.
            if (playback instanceof BroadcastPlayback) {
                if (!((BroadcastPlayback) playback).getPlayable().isRadio()) {
                    // Watching a new TV channel
                    viewModel.updateEpgAdapter();
                }
            }
        }));
        disposables.add(mainRxBus.getHomeButtonEvent().subscribeJava(s -> {
            Timber.d("onHomeButtonPressed");

            // While casting, the home button is ignored and the adapter keeps its last playback.
            if (!chromecastHandler.isCasting()) {
                if (mEpgAdapter != null) {
                    mEpgAdapter.setLastPlayback(null);
                }

                // Leaving TV channel
                viewModel.updateEpgAdapter();
            }
        }));
        disposables.add(pinBus.getPinUnlockedEvent().subscribe(s -> {
            Timber.d("onPinLockEvent");
            viewModel.updateEpgAdapter();
            return null;
        }));
        // A day picked in the calendar takes the same path as the previous and next buttons.
        disposables.add(calendarManager.getSelectedDayChanged().subscribe(day -> {
            // Both day buttons stay disabled and the spinner shows until updateDay runs, which
            // blocks a second day change while one is loading.
            mPrevDay.setEnabled(false);
            mNextDay.setEnabled(false);
            mProgressBar.show();

            if (ServerDataContainer.INSTANCE.getProgramGuide().hasWholeDayProgramsForChannels(day)) {
                updateDay(day);
            } else {
                viewModel.getEpgDayObject(day);
            }
        }));

        // Each opened program is posted as an open-detail event with the EPG broadcast context and
        // an EPG play source keyed by the program's event id.
        openEpgEvent.observe(
            getViewLifecycleOwner(),
            program -> mainRxBus.getOpenOldDetailEvent().post(
                new OpenDetailEvent(
                    program,
                    DetailContext.BROADCAST_FROM_EPG,
                    new PlayCollectorData.SourcePlayCollectorData(
                        SourcePlay.EPG,
                        program.getEventId(),
                        null,
                        null,
                        null
                    )
                )
            )
        );

        // The current-time line is removed before channels are replaced. Only TV channels from
        // data.getChannels() reach the adapter.
        viewModel.onUpdateEpg.observe(getViewLifecycleOwner(), data -> {
            Timber.d("updateEpgAdapter");

            if (mEpgAdapter != null) {
                mEpgAdapter.removeVerticalLine();
                mEpgAdapter.updateChannels(ChannelUtilsKt.getTvChannels(data.getChannels()));
            }
        });
    }

    private void startRefreshing() {
        // Each tick only asks the view model for fresh data; the adapter changes later, when
        // onUpdateEpg fires.
        mRefreshTask.runDelayedRepeating(
                REFRESH_INTERVAL_MS,
                REFRESH_INTERVAL_MS,
                () -> viewModel.updateEpgAdapter()
        );
    }

    private void stopRefreshing() {
        mRefreshTask.cancel();
    }

    private void setDayListeners() {
        // Tapping the day title opens the calendar sheet on the shown day; the chosen day returns
        // through getSelectedDayChanged.
        mDayText.setOnClickListener(v -> calendarManager.showSheet(currentDay));
        mPrevDay.setOnClickListener(v -> {
            mPrevDay.setEnabled(false);
            mNextDay.setEnabled(false);
            mProgressBar.show();

            // withTimeAtStartOfDay keeps the result at midnight: if day D is shown, this gives the
            // start of the day before D.
            DateTime day = currentDay.minusDays(1).withTimeAtStartOfDay();
            if (ServerDataContainer.INSTANCE.getProgramGuide().hasWholeDayProgramsForChannels(day)) {
                updateDay(day);
            } else {
                viewModel.getEpgDayObject(day);
            }
        });

        mNextDay.setOnClickListener(v -> {
            mPrevDay.setEnabled(false);
            mNextDay.setEnabled(false);
            mProgressBar.show();

            Timber.d("set day of new epg to next day");

            DateTime day = currentDay.plusDays(1).withTimeAtStartOfDay();
            if (ServerDataContainer.INSTANCE.getProgramGuide().hasWholeDayProgramsForChannels(day)) {
                updateDay(day);
            } else {
                viewModel.getEpgDayObject(day);
            }
        });
    }

    //region Channels and EPG Data
    public void updateDay(DateTime day) {
        Timber.i("updateDay in epg to argument: day: %s", day);
        // After onCreateView this is the only place currentDay changes, reached directly from
        // cached data or through dayUpdate after a load.
        currentDay = day;

        mDayText.setText(DateTimeUtilsKt.getDayTitle(stringProvider, day, timeInfo));

        mProgressBar.hide();

        mPrevDay.setEnabled(true);
        // If currentDay equals getLeftEdge(), isAfter is false and the previous button is hidden;
        // it shows only for days strictly after the left edge.
        ViewExtensionKt.setVisibleOrInvisible(mPrevDay, currentDay.isAfter(epgEdgeInfo.getLeftEdge()));

        mNextDay.setEnabled(true);
        // Likewise the next button shows only while currentDay is strictly before the right edge.
        ViewExtensionKt.setVisibleOrInvisible(mNextDay, currentDay.isBefore(epgEdgeInfo.getRightEdge()));

        if(mEpgAdapter != null) {
            mEpgAdapter.setDayStart(currentDay);
        }

        // The new day reaches the adapter through setDayStart above; this call then requests its
        // channel data.
        viewModel.updateEpgAdapter();
    }

    @Override
    public void onDestroyView() {
        stopRefreshing();

        // clear disposes each subscription but leaves the container usable for the next
        // onCreateView, which dispose would not.
        disposables.clear();

        super.onDestroyView();
    }
    //endregion

    public void refresh() {
        // Like the timer, this only asks the view model; the adapter changes once onUpdateEpg
        // fires.
        viewModel.updateEpgAdapter();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mEpgAdapter != null) {
            // The adapter is flagged to refresh at its next layout rather than rebuilt; with no
            // adapter yet there is nothing to do.
            mEpgAdapter.refreshOnNextLayout();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Timber.d("onHiddenChanged: " + hidden);

        super.onHiddenChanged(hidden);
        if (hidden) {
            // Stop refreshing epg when fragment is hidden
            stopRefreshing();
        } else {
            // On becoming visible the guide asks for fresh data at once instead of waiting a full
            // interval, then resumes periodic refresh.
            viewModel.updateEpgAdapter();

            if (mEpgAdapter != null) {
                mEpgAdapter.refreshOnNextLayout();
            }

            startRefreshing();
        }
    }
}
