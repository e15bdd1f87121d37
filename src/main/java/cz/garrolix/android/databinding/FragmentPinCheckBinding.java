/*
 * Binds the fragment_pin_check layout. inflate builds the view tree and passes it to bind. bind
 * looks up thirteen required child views by id and stores them, with the FrameLayout root, in
 * final fields. Those fields are the typed handles callers use for the toolbar texts, the four PIN
 * dots, the EditText input, the error and forgotten-PIN texts and the progress bar. The binding
 * keeps no other state.
 */
package cz.garrolix.android.databinding;

import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cz.garrolix.android.R;

public final class FragmentPinCheckBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot. bind casts the given root to FrameLayout, so a
   * layout whose top element is another type fails with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView done;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView pinLabel;

  /**
   * The four dots are typed as plain View, so only View methods can be used on them without a
   * cast.
   */
  @NonNull
  public final View pinDot1;

  @NonNull
  public final View pinDot2;

  @NonNull
  public final View pinDot3;

  @NonNull
  public final View pinDot4;

  @NonNull
  public final EditText fakePinInput;

  @NonNull
  public final TextView error;

  @NonNull
  public final TextView forgottenPin;

  @NonNull
  public final ProgressBar loading;

  /**
   * Only bind calls this constructor, and only after every lookup has returned a view, so none of
   * the fields is null.
   */
  private FragmentPinCheckBinding(@NonNull FrameLayout rootView, @NonNull TextView cancel, @NonNull TextView toolbarTitle, @NonNull TextView done, @NonNull TextView title, @NonNull TextView pinLabel, @NonNull View pinDot1, @NonNull View pinDot2, @NonNull View pinDot3, @NonNull View pinDot4, @NonNull EditText fakePinInput, @NonNull TextView error, @NonNull TextView forgottenPin, @NonNull ProgressBar loading) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.toolbarTitle = toolbarTitle;
    this.done = done;
    this.title = title;
    this.pinLabel = pinLabel;
    this.pinDot1 = pinDot1;
    this.pinDot2 = pinDot2;
    this.pinDot3 = pinDot3;
    this.pinDot4 = pinDot4;
    this.fakePinInput = fakePinInput;
    this.error = error;
    this.forgottenPin = forgottenPin;
    this.loading = loading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPinCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes inflate return the new view itself, with parent
    // used only for layout params. The view is then added by hand. When attachToParent is true,
    // parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.fragment_pin_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPinCheckBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id in id before searching and breaks out on null, so after the block id
    // holds the first missing view. For example, if cancel is found but toolbarTitle is not, the
    // break leaves id equal to R.id.toolbarTitle.
    missingId: {
      id = R.id.cancel;
      // findChildViewById returns null when no child has the id, which sends control to the throw
      // below.
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.done;
      TextView done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.pinLabel;
      TextView pinLabel = ViewBindings.findChildViewById(rootView, id);
      if (pinLabel == null) {
        break missingId;
      }

      id = R.id.pinDot1;
      View pinDot1 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot1 == null) {
        break missingId;
      }

      id = R.id.pinDot2;
      View pinDot2 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot2 == null) {
        break missingId;
      }

      id = R.id.pinDot3;
      View pinDot3 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot3 == null) {
        break missingId;
      }

      id = R.id.pinDot4;
      View pinDot4 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot4 == null) {
        break missingId;
      }

      id = R.id.fakePinInput;
      EditText fakePinInput = ViewBindings.findChildViewById(rootView, id);
      if (fakePinInput == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.forgottenPin;
      TextView forgottenPin = ViewBindings.findChildViewById(rootView, id);
      if (forgottenPin == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // This line is reached only when all thirteen lookups have returned a view.
      return new FragmentPinCheckBinding((FrameLayout) rootView, cancel, toolbarTitle, done, title, pinLabel, pinDot1, pinDot2, pinDot3, pinDot4, fakePinInput, error, forgottenPin, loading);
    }
    // getResourceName turns the numeric id into its "package:id/name" form, so the message names
    // the view, for example one ending in "id/toolbarTitle".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
