/*
 * Debug screen that lets the user restart the app, edit the start counter and collector settings,
 * flip diagnostic preferences, simulate mobile data, shorten the mobile data warning timer, delete
 * cache directories and trigger DRM registration. onCreateView inflates the binding, gets the
 * DebugViewModel, observes its error, success-dialog and success-toast LiveData, and wires every
 * click listener in initViews. onResume reloads the editable fields and the toggle labels from
 * AppPreferences and PreferenceUtil2, so values changed elsewhere appear when the screen returns.
 * Each toggle flips a stored boolean and then rewrites its button label from the stored value, so
 * the preferences hold the state and not the buttons.
 */
package cz.garrolix.android.screens.debug;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import cz.garrolix.android.databinding.ActivityDebugBinding;
import cz.garrolix.android.mobile.core.util.RestartWrapper;
import cz.garrolix.android.preferences.AppPreferences;
import cz.garrolix.android.preferences.PreferenceUtil2;
import cz.garrolix.android.util.GeneralUtil;
import cz.garrolix.android.util.SimpleAlertDialog;
import cz.garrolix.android.util.SimpleRepeatedTimer;
import cz.garrolix.android.utils.ToastFactory;
import cz.garrolix.android.utils.netinfo.NetInfoProvider;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Named;

import timber.log.Timber;

public class DebugFragment extends Hilt_DebugFragment {

    /**
     * Dialog tags let the child fragment manager tell a success dialog apart from an error dialog.
     */
    private static final String SUCCESS_DIALOG_TAG = "success";
    private static final String ERROR_DIALOG_TAG = "error_dialog";

    private DebugViewModel viewModel;
    /**
     * Set in onCreateView; onResume and all listeners read it, so they rely on the view having
     * been created first.
     */
    private ActivityDebugBinding binding;

    @Inject ToastFactory toastFactory;
    @Inject RestartWrapper restartWrapper;
    @Inject NetInfoProvider netInfoProvider;
    @Inject AppPreferences appPreferences;
    @Inject PreferenceUtil2 preferenceUtil2;
    /**
     * Filled by Hilt through Hilt_DebugFragment, and the Named qualifiers choose which File or
     * timer instance is injected.
     */
    @Inject @Named("cacheDir") File cacheDir;
    @Inject @Named("httpCacheDir") File httpCacheDir;
    @Inject @Named("mobileDataTimer") SimpleRepeatedTimer mobileDataTimer;

    public static DebugFragment newInstance() {
        return new DebugFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ActivityDebugBinding.inflate(inflater, container, false);
        // The ViewModel is scoped to this fragment, so the same instance is returned when the view
        // is recreated.
        viewModel = new ViewModelProvider(this).get(DebugViewModel.class);

        // Observers are tied to the view lifecycle, so they stop delivering once the view is
        // destroyed.
        viewModel.getError().observe(getViewLifecycleOwner(), this::displayErrorDialog);
        viewModel.getSuccessDialog().observe(getViewLifecycleOwner(), this::displaySuccessDialog);
        // The toast observer ignores the emitted value, and any emission shows "Done".
        viewModel.getSuccessToast().observe(getViewLifecycleOwner(), o -> displayDoneToast());

        initViews();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values are read here rather than once in onCreateView, so returning to the screen shows
        // the stored state.
        binding.debugStartCount.setText(String.valueOf(appPreferences.getStartCount()));
        binding.debugCollectorHttpsUrl.setText(preferenceUtil2.getDebugCollectorHttpsUrl());
        binding.debugCollectorReportPeriodS.setText(String.valueOf(preferenceUtil2.getDebugCollectorReportPeriodS()));
        binding.debugCollectorPlaybackTimeoutPeriodS.setText(String.valueOf(preferenceUtil2.getDebugCollectorPlaybackTimeoutPeriodS()));
        updateDontDisplayRateDialogButton();
        updateDisplayDebugLogsButton();
        updateDisplayResourcesInfoButton();
        updateDisplayMemoryDetailsButton();
        updateDebugPlayerLoggingButton();
        updateDisplayVideoInfoButton();
    }

    private void initViews() {

        binding.debugRestart.setOnClickListener(view -> {
            restartWrapper.restart(false);
        });

        binding.debugResetStartCount.setOnClickListener(view -> {
            appPreferences.setStartCount(0);
            // Reads the counter back from preferences instead of writing "0", so the field shows
            // what was actually stored.
            binding.debugStartCount.setText(String.valueOf(appPreferences.getStartCount()));
        });

        binding.debugSimulateMobileData.setOnClickListener(view -> {
            // Only sets the flag on NetInfoProvider, and the toast appears immediately.
            netInfoProvider.setOnMobileData(true);
            displayDoneToast();
        });

        binding.debugDontDisplayRateDialogToggle.setOnClickListener(view -> {
            // Reads the stored boolean, writes its negation and then refreshes the label; for
            // example, false becomes true and the label reads "Don't display rate dialog: true".
            appPreferences.setNeverRate(!appPreferences.isNeverRate());
            updateDontDisplayRateDialogButton();
        });

        binding.debugMemoryDetailsToggle.setOnClickListener(view -> {
            appPreferences.setDisplayMemoryDetails(!appPreferences.isDisplayMemoryDetails());
            updateDisplayMemoryDetailsButton();
        });

        binding.debugPlayerLogging.setOnClickListener(view -> {
            // The view model flips the setting, and the label is then read from
            // preferenceUtil2.getDebugPlayerLogging right after.
            viewModel.toggleDebugPlayerLogging();
            updateDebugPlayerLoggingButton();
        });

        binding.debugVideoInfoToggle.setOnClickListener(view -> {
            appPreferences.setDisplayVideoInfo(!appPreferences.isDisplayVideoInfo());
            updateDisplayVideoInfoButton();
        });

        // These four listeners show no toast themselves, so any feedback comes through the
        // observers set in onCreateView.
        binding.debugRegisterToDrm.setOnClickListener(view -> viewModel.registerToDrm());
        binding.debugUnregisterFromDrm.setOnClickListener(view -> viewModel.unregisterToDrm());
        binding.togglePersonigoIdsVisibility.setOnClickListener(view -> viewModel.togglePersonigoIdsVisibility());
        binding.toggleSendCollectorEventsImmediately.setOnClickListener(view -> viewModel.toggleSendCollectorEventsImmediately());

        binding.debugDeleteHttpCache.setOnClickListener(view -> {
            // The deletion runs inside the click handler and finishes before the "Done" toast is
            // shown.
            GeneralUtil.deleteDirectoryTree(httpCacheDir);
            displayDoneToast();
        });

        binding.debugDeleteCache.setOnClickListener(view -> {
            GeneralUtil.deleteDirectoryTree(cacheDir);
            displayDoneToast();
        });

        binding.debugShortMobileDataWarningInterval.setOnClickListener(view -> {
            // Sets the warning timer's interval to 10 seconds.
            mobileDataTimer.setIntervalMillis(10_000L);
            displayDoneToast();
        });

        binding.debugResourcesInfoToggle.setOnClickListener(view -> {
            appPreferences.setDisplayResourcesInfo(!appPreferences.isDisplayResourcesInfo());
            updateDisplayResourcesInfoButton();
        });

        binding.debugDebugLogsToggle.setOnClickListener(view -> {
            preferenceUtil2.setDebugLogs(!preferenceUtil2.getDebugLogs());
            updateDisplayDebugLogsButton();
        });

        binding.debugShowRateDialogOnNextStart.setOnClickListener(view -> {
            // Writes both the counter and the never-rate flag, then refreshes both views that show
            // them.
            appPreferences.setStartCount(10);
            appPreferences.setNeverRate(false);
            binding.debugStartCount.setText(String.valueOf(appPreferences.getStartCount()));
            updateDontDisplayRateDialogButton();
        });

        binding.debugSaveCollectorHttpsUrl.setOnClickListener(view -> {
            // Stores the text exactly as typed, then refills the field from preferences to show
            // what was kept.
            String input = binding.debugCollectorHttpsUrl.getText().toString();
            preferenceUtil2.setDebugCollectorHttpsUrl(input);
            binding.debugCollectorHttpsUrl.setText(preferenceUtil2.getDebugCollectorHttpsUrl());
        });

        binding.debugSaveStartCount.setOnClickListener(view -> {
            try {
                // Integer.parseInt rejects empty text, a lone sign and values outside the int
                // range, such as "abc" or "3000000000"; those go to the catch and nothing is
                // stored.
                int startCount = Integer.parseInt(binding.debugStartCount.getText().toString());
                appPreferences.setStartCount(startCount);
                binding.debugStartCount.setText(String.valueOf(appPreferences.getStartCount()));
            } catch (NumberFormatException e) {
                // The field keeps the rejected text, and only a toast and a log entry report the
                // problem.
                toastFactory.make("Invalid value", Toast.LENGTH_SHORT).show();
                Timber.e(e, "Invalid number format");
            }
        });

        binding.debugSaveCollectorReportPeriodS.setOnClickListener(view -> {
            try {
                // Uses the same parse, store and read-back flow as the start count; negative
                // numbers parse and are passed on unchanged.
                int reportPeriodS = Integer.parseInt(binding.debugCollectorReportPeriodS.getText().toString());
                preferenceUtil2.setDebugCollectorReportPeriodS(reportPeriodS);
                binding.debugCollectorReportPeriodS.setText(String.valueOf(preferenceUtil2.getDebugCollectorReportPeriodS()));
            } catch (NumberFormatException e) {
                toastFactory.make("Invalid value", Toast.LENGTH_SHORT).show();
                Timber.e(e, "Invalid number format");
            }
        });

        binding.debugSaveCollectorPlaybackTimeoutPeriodS.setOnClickListener(view -> {
            try {
                int playbackTimeoutPeriodS = Integer.parseInt(binding.debugCollectorPlaybackTimeoutPeriodS.getText().toString());
                preferenceUtil2.setDebugCollectorPlaybackTimeoutPeriodS(playbackTimeoutPeriodS);
                binding.debugCollectorPlaybackTimeoutPeriodS.setText(String.valueOf(preferenceUtil2.getDebugCollectorPlaybackTimeoutPeriodS()));
            } catch (NumberFormatException e) {
                toastFactory.make("Invalid value", Toast.LENGTH_SHORT).show();
                Timber.e(e, "Invalid number format");
            }
        });
    }

    private void updateDisplayDebugLogsButton() {
        // This label refresh also makes the button visible every time it runs.
        binding.debugDebugLogsToggle.setText("Debug logs: " + preferenceUtil2.getDebugLogs());
        binding.debugDebugLogsToggle.setVisibility(View.VISIBLE);
    }

    private void updateDisplayResourcesInfoButton() {
        binding.debugResourcesInfoToggle.setText("Display resources info: " + appPreferences.isDisplayResourcesInfo());
    }

    private void updateDisplayMemoryDetailsButton() {
        binding.debugMemoryDetailsToggle.setText("Display memory details: " + appPreferences.isDisplayMemoryDetails());
    }

    private void updateDebugPlayerLoggingButton() {
        binding.debugPlayerLogging.setText("Player logging: " + preferenceUtil2.getDebugPlayerLogging());
    }

    private void updateDisplayVideoInfoButton() {
        binding.debugVideoInfoToggle.setText("Display stream info: " + appPreferences.isDisplayVideoInfo());
    }

    private void updateDontDisplayRateDialogButton() {
        binding.debugDontDisplayRateDialogToggle.setText("Don't display rate dialog: " + appPreferences.isNeverRate());
    }

    /**
     * Used by several listeners and by the success-toast observer.
     */
    public void displayDoneToast() {
        toastFactory.make("Done", Toast.LENGTH_SHORT).show();
    }

    public void displaySuccessDialog(Object success) {
        SimpleAlertDialog dialog = new SimpleAlertDialog();
        // The message is the toString() of whatever object the view model emitted.
        dialog.setUp("Success", success.toString());
        dialog.show(getChildFragmentManager(), SUCCESS_DIALOG_TAG);
    }

    public void displayErrorDialog(Throwable t) {
        // Joins the message and the full stack trace with a blank line between them; a null
        // message is printed as "null" by string concatenation.
        String message = t.getMessage() + "\n\n" + Log.getStackTraceString(t);
        SimpleAlertDialog dialog = new SimpleAlertDialog();
        dialog.setUp("Error", message);
        dialog.show(getChildFragmentManager(), ERROR_DIALOG_TAG);
    }
}
