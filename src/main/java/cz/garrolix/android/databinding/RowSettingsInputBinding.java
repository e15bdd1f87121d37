/*
 * Holds typed references to the root LinearLayout, the title TextView and the input EditText of
 * the row_settings_input layout. inflate builds the views, attaches them when asked and delegates
 * to bind. bind finds each child by id in a fixed order and stops at the first one missing.
 */
package cz.garrolix.android.databinding;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cz.garrolix.android.R;

public final class RowSettingsInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final EditText input;

  private RowSettingsInputBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull EditText input) {
    this.rootView = rootView;
    this.title = title;
    this.input = input;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSettingsInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params even when it is not attached; attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.row_settings_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingsInputBinding bind(@NonNull View rootView) {
    int id;
    // Example: title is found but input is not, so the block breaks while id is R.id.input, and
    // the exception names input.
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.input;
      EditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new RowSettingsInputBinding((LinearLayout) rootView, title, input);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
