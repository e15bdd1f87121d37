package cz.garrolix.android.screenmanager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import cz.garrolix.android.R;
import cz.garrolix.android.activity.MainActivityViewModel;
import cz.garrolix.android.mobile.core.util.MainRxBus;
import cz.garrolix.android.mobile.core.util.ScreenType;
import cz.garrolix.android.screenmanager.screens.HomeScreen;
import cz.garrolix.android.screens.home.HomeScreenFragment;
import cz.garrolix.android.screens.left_drawer.LeftDrawerFragment;
import cz.garrolix.android.screens.video.ProgramsDrawerFragment;
import dagger.hilt.android.scopes.ActivityScoped;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The main activity's stack of screens in its content container. The home screen is the root;
 * each added screen hides the one below it, going back removes the top one. A suspended screen
 * (the EPG) leaves the stack but keeps its fragment until it is woken. Each change hands the top
 * screen's toolbar and drawer settings to the activity. The drawers' fragments live beside the
 * stack.
 */
@ActivityScoped
public class MainActivityScreenManager {
    private final FragmentActivity activity;
    private final MainRxBus mainRxBus;
    private final List<Screen<?>> screens = new ArrayList<>();
    private final List<Screen<?>> suspended = new ArrayList<>();
    private final Map<Screen<?>, Function0<Unit>> backActions = new HashMap<>();
    private int nextTag;
    private LeftDrawerFragment leftDrawerFragment;

    @Inject
    public MainActivityScreenManager(FragmentActivity activity, MainRxBus mainRxBus) {
        this.activity = activity;
        this.mainRxBus = mainRxBus;
    }

    /** Puts the drawers' fragments in their places and the home screen at the root. */
    public void initialize() {
        if (leftDrawerFragment == null) {
            leftDrawerFragment = new LeftDrawerFragment();
            fragmentManager().beginTransaction().replace(R.id.drawer_navigation, leftDrawerFragment)
                    .replace(R.id.rightDrawerProgramsWrapper, new ProgramsDrawerFragment()).commitNowAllowingStateLoss();
        }
        if (screens.isEmpty()) {
            addScreen(new HomeScreen());
        }
    }

    public void destroy() {
        screens.clear();
        suspended.clear();
        backActions.clear();
    }

    public void addScreen(Screen<?> screen) {
        addScreen(screen, null);
    }

    public void addScreen(Screen<?> screen, @Nullable Function0<Unit> backAction) {
        if (!screens.isEmpty()) {
            setShown(getTopScreen(), false);
        }
        screens.add(screen);
        if (backAction != null) {
            backActions.put(screen, backAction);
        }
        Fragment fragment = screen.retrieveFragmentInstance();
        fragmentManager().beginTransaction()
                .add(R.id.contentFragmentContainer, fragment, "screen-" + screen.getTag() + "-" + nextTag++)
                .commitNowAllowingStateLoss();
        onTopScreenChanged();
    }

    public LeftDrawerFragment getLeftDrawerFragment() {
        return leftDrawerFragment;
    }

    /** Null until initialize() has put the home screen in. */
    public Screen<?> getTopScreen() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    public boolean isScreenOnTop(ScreenType type) {
        return !screens.isEmpty() && getTopScreen().getTag() == type;
    }

    public boolean hasScreen(ScreenType type) {
        return getScreenIn(screens, type) != null;
    }

    /** True when the stack holds a screen of this type. */
    public boolean hasMoreScreens(ScreenType type) {
        return hasScreen(type);
    }

    /** The topmost screen of this type, in the stack or suspended. */
    @Nullable
    public Screen<?> getScreen(ScreenType type) {
        Screen<?> screen = getScreenIn(screens, type);
        return screen != null ? screen : getScreenIn(suspended, type);
    }

    /** Removes the top screen; false when only the root is left. */
    public boolean goBack() {
        if (screens.size() <= 1) {
            return false;
        }
        remove(getTopScreen());
        setShown(getTopScreen(), true);
        onTopScreenChanged();
        return true;
    }

    public void goBackUntil(ScreenType type) {
        while (screens.size() > 1 && !isScreenOnTop(type)) {
            remove(getTopScreen());
        }
        setShown(getTopScreen(), true);
        onTopScreenChanged();
    }

    public void goHome() {
        goBackUntil(ScreenType.HOME);
    }

    public void closeStackedScreenType(ScreenType type) {
        Screen<?> top = getTopScreen();
        for (Screen<?> screen : new ArrayList<>(screens.subList(1, screens.size()))) {
            if (screen.getTag() == type) {
                remove(screen);
            }
        }
        if (top != getTopScreen()) {
            setShown(getTopScreen(), true);
            onTopScreenChanged();
        }
    }

    public void suspendTopScreen() {
        if (screens.size() <= 1) {
            return;
        }
        Screen<?> top = screens.remove(screens.size() - 1);
        setShown(top, false);
        suspended.add(top);
        setShown(getTopScreen(), true);
        onTopScreenChanged();
    }

    /** Puts a suspended screen of this type back on top; false when none is suspended. */
    public Boolean wakeScreen(ScreenType type) {
        Screen<?> screen = getScreenIn(suspended, type);
        if (screen == null) {
            return false;
        }
        suspended.remove(screen);
        setShown(getTopScreen(), false);
        screens.add(screen);
        setShown(screen, true);
        onTopScreenChanged();
        return true;
    }

    public void showDialog(DialogFragment dialog, String tag) {
        dialog.show(fragmentManager(), tag);
    }

    private FragmentManager fragmentManager() {
        return activity.getSupportFragmentManager();
    }

    @Nullable
    private static Screen<?> getScreenIn(List<Screen<?>> list, ScreenType type) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getTag() == type) {
                return list.get(i);
            }
        }
        return null;
    }

    private void remove(Screen<?> screen) {
        screens.remove(screen);
        fragmentManager().beginTransaction().remove(screen.retrieveFragmentInstance()).commitNowAllowingStateLoss();
        Function0<Unit> backAction = backActions.remove(screen);
        if (backAction != null) {
            backAction.invoke();
        }
    }

    private void setShown(Screen<?> screen, boolean shown) {
        Fragment fragment = screen.retrieveFragmentInstance();
        if (shown) {
            fragmentManager().beginTransaction().show(fragment).commitNowAllowingStateLoss();
        } else {
            fragmentManager().beginTransaction().hide(fragment).commitNowAllowingStateLoss();
        }
        // The home screen refreshes and pauses with its visibility, which a hide does not tell it.
        if (fragment instanceof HomeScreenFragment) {
            if (shown) {
                ((HomeScreenFragment) fragment).onShow();
            } else {
                ((HomeScreenFragment) fragment).onHide();
            }
        }
    }

    private void onTopScreenChanged() {
        Screen<?> top = getTopScreen();
        MainActivityViewModel viewModel = new ViewModelProvider(activity).get(MainActivityViewModel.class);
        viewModel.getToolbarNavigationButtonIcon().setValue(top.getToolbarNavigationButtonIcon());
        viewModel.getToolbarNavigationButtonAction().setValue(top.getToolbarNavigationButtonAction());
        if (!Boolean.TRUE.equals(viewModel.isInFullScreenMode().getValue())) {
            viewModel.isToolbarDisplayed().setValue(top.isToolbarDisplayed());
            viewModel.isLeftDrawerOpenable().setValue(top.isLeftDrawerOpenable());
        }
        mainRxBus.getToolbarTitleChangedEvent().post();
        mainRxBus.getToolbarIconsChangedEvent().post();
        mainRxBus.getRightDrawerOpenableChangedEvent().post();
    }
}
