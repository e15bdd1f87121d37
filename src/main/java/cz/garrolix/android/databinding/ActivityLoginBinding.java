/*
 * Holds the login layout's root LinearLayout and its error, pairing code, pairing hint and
 * progress bar views. inflate creates the layout and hands it to bind. bind looks each view up by
 * id in a fixed order and throws, naming the first missing id, before any binding object exists.
 */
package cz.garrolix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cz.garrolix.android.R;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Typed references to the views of the activity_login layout, in the form of the other bindings.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView loginError;

  @NonNull
  public final TextView loginPairingCode;

  @NonNull
  public final TextView loginPairingHint;

  @NonNull
  public final ProgressBar loginProgressBar;

  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull TextView loginError,
      @NonNull TextView loginPairingCode, @NonNull TextView loginPairingHint,
      @NonNull ProgressBar loginProgressBar) {
    this.rootView = rootView;
    this.loginError = loginError;
    this.loginPairingCode = loginPairingCode;
    this.loginPairingHint = loginPairingHint;
    this.loginProgressBar = loginProgressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The LinearLayout passed to the constructor, which bind casts from the view it is given.
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout parameters are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view afterwards, because inflate with attaching
    // returns the parent instead of the layout's root, and bind needs that root. attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Holds the id looked up last, so the error after the block names the view that was missing.
    int id;
    // A break from this labelled block skips the return and falls through to the throw.
    missingId: {
      id = R.id.loginError;
      TextView loginError = ViewBindings.findChildViewById(rootView, id);
      if (loginError == null) {
        break missingId;
      }

      id = R.id.loginPairingCode;
      TextView loginPairingCode = ViewBindings.findChildViewById(rootView, id);
      if (loginPairingCode == null) {
        break missingId;
      }

      id = R.id.loginPairingHint;
      TextView loginPairingHint = ViewBindings.findChildViewById(rootView, id);
      if (loginPairingHint == null) {
        break missingId;
      }

      id = R.id.loginProgressBar;
      ProgressBar loginProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loginProgressBar == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new ActivityLoginBinding((LinearLayout) rootView, loginError, loginPairingCode,
          loginPairingHint, loginProgressBar);
    }
    // getResourceName gives the full package:type/entry form of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
