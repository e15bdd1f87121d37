package cz.garrolix.android.screenmanager;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

import cz.garrolix.android.R;
import cz.garrolix.android.activity.MainActivityViewModel.ToolbarIcon;
import cz.garrolix.android.activity.MainActivityViewModel.ToolbarNavigationButtonAction;
import cz.garrolix.android.activity.MainActivityViewModel.ToolbarNavigationButtonIcon;
import cz.garrolix.android.mobile.core.util.ScreenType;
import cz.garrolix.android.util.ToolbarTitle;

/**
 * One screen of the main activity's stack: the fragment it shows and how the toolbar and the
 * drawers look while it is on top. The fragment is made once and kept, so a screen that is
 * suspended and woken again shows the same fragment.
 */
public abstract class Screen<T extends Fragment> {

    /** Toolbar menu items a child-locked profile opens only after the PIN. */
    public static final Collection<Integer> TOOLBAR_ICONS_CHILD_LOCKED = Arrays.asList(R.id.action_epg, R.id.action_menu);

    private T fragment;

    public abstract ScreenType getTag();

    public abstract T newFragmentInstance();

    public T retrieveFragmentInstance() {
        if (fragment == null) {
            fragment = newFragmentInstance();
        }
        return fragment;
    }

    public ToolbarTitle getToolbarTitle() {
        return new ToolbarTitle(ToolbarTitle.Action.KEEP);
    }

    public Set<ToolbarIcon> getToolbarIcons() {
        return EnumSet.of(ToolbarIcon.HOME, ToolbarIcon.EPG, ToolbarIcon.MENU);
    }

    public ToolbarNavigationButtonIcon getToolbarNavigationButtonIcon() {
        return ToolbarNavigationButtonIcon.MENU;
    }

    public ToolbarNavigationButtonAction getToolbarNavigationButtonAction() {
        return ToolbarNavigationButtonAction.OPEN_LEFT_DRAWER;
    }

    public boolean isToolbarDisplayed() {
        return true;
    }

    public boolean isLeftDrawerOpenable() {
        return true;
    }

    public boolean isRightDrawerOpenable() {
        return false;
    }
}
