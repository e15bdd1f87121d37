/*
 * Holds the root LinearLayout, the title, the description and the SwitchCompat option of the
 * row_settings_single_option layout. inflate creates the views, attaches them to the parent if
 * asked, and hands them to bind. bind resolves the three children by id in order and throws on the
 * first one it cannot find.
 */
package cz.garrolix.android.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cz.garrolix.android.R;

public final class RowSettingsSingleOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView description;

  @NonNull
  public final SwitchCompat option;

  private RowSettingsSingleOptionBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull TextView description, @NonNull SwitchCompat option) {
    this.rootView = rootView;
    this.title = title;
    this.description = description;
    this.option = option;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSettingsSingleOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params during inflation even when it is not attached;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.row_settings_single_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingsSingleOptionBinding bind(@NonNull View rootView) {
    int id;
    // The order of the lookups is title, description, option. Example: with title and description
    // present and option missing, id ends as R.id.option, which the exception reports.
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.option;
      SwitchCompat option = ViewBindings.findChildViewById(rootView, id);
      if (option == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the cast requires the root to be a
      // LinearLayout.
      return new RowSettingsSingleOptionBinding((LinearLayout) rootView, title, description, option);
    }
    // getResourceName gives the full "package:type/entry" name, such as
    // "cz.garrolix.android:id/option".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
