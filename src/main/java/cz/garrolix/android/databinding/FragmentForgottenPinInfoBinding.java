/*
 * Holds the PIN-recovery info screen: toolbar title, method, destination and a close
 * MaterialButton, under a LinearLayout root. inflate creates the view tree unattached and calls
 * bind. bind finds the four views by id in order and throws NullPointerException naming the first
 * missing id.
 */
package cz.garrolix.android.databinding;

import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cz.garrolix.android.R;

public final class FragmentForgottenPinInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView method;

  @NonNull
  public final TextView destination;

  @NonNull
  public final MaterialButton close;

  private FragmentForgottenPinInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView toolbarTitle, @NonNull TextView method, @NonNull TextView destination, @NonNull MaterialButton close) {
    this.rootView = rootView;
    this.toolbarTitle = toolbarTitle;
    this.method = method;
    this.destination = destination;
    this.close = close;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgottenPinInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_forgotten_pin_info, parent, false);
    // If attachToParent is true and parent is null, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentForgottenPinInfoBinding bind(@NonNull View rootView) {
    int id;
    // Assigning id before each search keeps the failing id for the message after break. If method
    // is missing, destination and close are never searched.
    missingId: {
      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.method;
      TextView method = ViewBindings.findChildViewById(rootView, id);
      if (method == null) {
        break missingId;
      }

      id = R.id.destination;
      TextView destination = ViewBindings.findChildViewById(rootView, id);
      if (destination == null) {
        break missingId;
      }

      id = R.id.close;
      // The result is assigned to a MaterialButton, so a view with this id of another type throws
      // ClassCastException.
      MaterialButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentForgottenPinInfoBinding((LinearLayout) rootView, toolbarTitle, method, destination, close);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
