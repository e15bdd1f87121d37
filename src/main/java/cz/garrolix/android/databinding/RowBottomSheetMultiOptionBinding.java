/*
 * Binds a row_bottom_sheet_multi_option row. inflate creates the tree and passes it to bind, which
 * finds the RadioButton and title children and stores them with the LinearLayout root in final
 * fields. The lookups run in a fixed order, and the first one that fails ends bind with a
 * NullPointerException naming the missing id.
 */
package cz.garrolix.android.databinding;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cz.garrolix.android.R;

public final class RowBottomSheetMultiOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton radioButton;

  @NonNull
  public final TextView title;

  private RowBottomSheetMultiOptionBinding(@NonNull LinearLayout rootView, @NonNull RadioButton radioButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.radioButton = radioButton;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowBottomSheetMultiOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching, so inflate returns the row itself. It is then added
    // by hand, and parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.row_bottom_sheet_multi_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowBottomSheetMultiOptionBinding bind(@NonNull View rootView) {
    int id;
    // If radioButton is found but title is not, id still holds R.id.title when the break leaves
    // the block, so the message names title and not the radio button.
    missingId: {
      id = R.id.radioButton;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This line is reached only with both children found. The root is cast to LinearLayout, so a
      // different top element throws a ClassCastException.
      return new RowBottomSheetMultiOptionBinding((LinearLayout) rootView, radioButton, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
