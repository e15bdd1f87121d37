/*
 * Holds the calendar sheet's views: the month header with its label and previous and next buttons,
 * the list of day names, and the pager of months. inflate creates the layout and passes it to
 * bind. bind casts the root to ConstraintLayout and finds each child by id in the constructor.
 */
package cz.garrolix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import cz.garrolix.android.R;

/**
 * The views of the bottom_sheet_calendar layout (the EPG day picker).
 */
public final class BottomSheetCalendarBinding implements ViewBinding {
  /**
   * This root field is also what getRoot returns.
   */
  @NonNull public final ConstraintLayout bottomSheetEpgCalendarRoot;
  @NonNull public final RecyclerView dayNamesList;
  @NonNull public final TextView month;
  @NonNull public final LinearLayout monthHeader;
  @NonNull public final ViewPager2 monthList;
  @NonNull public final ImageButton nextMonth;
  @NonNull public final ImageButton previousMonth;

  /**
   * findViewById also checks the root itself, then its descendants, and returns the first view
   * with that id.
   */
  private BottomSheetCalendarBinding(@NonNull ConstraintLayout root) {
    this.bottomSheetEpgCalendarRoot = root;
    this.dayNamesList = root.findViewById(R.id.dayNamesList);
    this.month = root.findViewById(R.id.month);
    this.monthHeader = root.findViewById(R.id.monthHeader);
    this.monthList = root.findViewById(R.id.monthList);
    this.nextMonth = root.findViewById(R.id.nextMonth);
    this.previousMonth = root.findViewById(R.id.previousMonth);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return bottomSheetEpgCalendarRoot;
  }

  @NonNull
  public static BottomSheetCalendarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so that bind receives the layout's own root rather than the
    // parent. When attachToParent is set, the root is added to the parent afterwards, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.bottom_sheet_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetCalendarBinding bind(@NonNull View root) {
    // The view must be a ConstraintLayout, or the cast throws ClassCastException.
    return new BottomSheetCalendarBinding((ConstraintLayout) root);
  }
}
