/*
 * Holds references to the main layout: the drawer, the toolbar, the content containers, the
 * overlays and the drawer panes. The five included sheets and overlays are each wrapped in their
 * own binding, built by that binding's bind on the include's root. The only way in is inflate
 * without a parent, which runs every lookup once in the constructor.
 */
package cz.garrolix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import cz.garrolix.android.R;
import cz.garrolix.android.ui.LockableFrameLayout;

/**
 * Typed references to the views of the activity_main layout and its included sheets.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;
  @NonNull
  public final DrawerLayout drawerLayout;
  @NonNull
  public final LockableFrameLayout mainFrame;
  @NonNull
  public final RelativeLayout containerWrapper;
  @NonNull
  public final Toolbar mainToolbar;
  @NonNull
  public final FrameLayout contentFragmentContainer;
  @NonNull
  public final TextView resourcesInfoText;
  @NonNull
  public final View viewOverlay;
  @NonNull
  public final ViewOverlayConnectionLoadingBinding viewOverlayConnectionLoading;
  @NonNull
  public final MobileDataWarningPipViewBinding mobileDataWarningPipView;
  @NonNull
  public final View scrim;
  @NonNull
  public final BottomSheetOptionsBinding bottomSheetOptions;
  @NonNull
  public final BottomSheetCalendarBinding bottomSheetEpgCalendar;
  @NonNull
  public final BottomSheetRateAppBinding bottomSheetRateApp;
  @NonNull
  public final BottomSheetPermissionBinding bottomSheetPermission;
  @NonNull
  public final RightSheetMenuBinding rightSheetOptions;
  @NonNull
  public final FrameLayout drawerNavigation;
  @NonNull
  public final FrameLayout rightDrawerProgramsWrapper;

  /**
   * findViewById searches the whole tree under root. The ids of included layouts find the roots of
   * those includes, because an include's id replaces its root's id.
   */
  private ActivityMainBinding(@NonNull View root) {
    // The layout's root must be a FrameLayout, or this cast throws ClassCastException.
    rootView = (FrameLayout) root;
    drawerLayout = root.findViewById(R.id.drawerLayout);
    mainFrame = root.findViewById(R.id.mainFrame);
    containerWrapper = root.findViewById(R.id.containerWrapper);
    mainToolbar = root.findViewById(R.id.main_toolbar);
    contentFragmentContainer = root.findViewById(R.id.contentFragmentContainer);
    resourcesInfoText = root.findViewById(R.id.resourcesInfoText);
    viewOverlay = root.findViewById(R.id.viewOverlay);
    // Each included binding casts the root it receives. The calendar include must have a
    // ConstraintLayout root, and the options, permission and rate-app includes must have
    // FrameLayout roots.
    viewOverlayConnectionLoading = ViewOverlayConnectionLoadingBinding.bind(root.findViewById(R.id.viewOverlayConnectionLoading));
    mobileDataWarningPipView = MobileDataWarningPipViewBinding.bind(root.findViewById(R.id.mobileDataWarningPipView));
    scrim = root.findViewById(R.id.scrim);
    bottomSheetOptions = BottomSheetOptionsBinding.bind(root.findViewById(R.id.bottomSheetOptions));
    bottomSheetEpgCalendar = BottomSheetCalendarBinding.bind(root.findViewById(R.id.bottomSheetEpgCalendar));
    bottomSheetRateApp = BottomSheetRateAppBinding.bind(root.findViewById(R.id.bottomSheetRateApp));
    bottomSheetPermission = BottomSheetPermissionBinding.bind(root.findViewById(R.id.bottomSheetPermission));
    rightSheetOptions = RightSheetMenuBinding.bind(root.findViewById(R.id.rightSheetOptions));
    drawerNavigation = root.findViewById(R.id.drawer_navigation);
    rightDrawerProgramsWrapper = root.findViewById(R.id.rightDrawerProgramsWrapper);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent, so the caller attaches getRoot() where it belongs.
    return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
  }
}
