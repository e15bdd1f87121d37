/*
 * Binds the entry screen layout to typed view fields. inflate builds the view tree from the layout
 * resource and hands it to bind. bind looks up each required child by id and wraps the views in an
 * immutable holder whose root is a FrameLayout. The lookups run in a fixed order and stop at the
 * first view that is missing, which throws a NullPointerException naming that resource.
 */
package cz.garrolix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;

import cz.garrolix.android.R;

public final class ActivityEntryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar entryProgressBar;

  @NonNull
  public final LottieAnimationView noConnectionImage;

  @NonNull
  public final MaterialButton noConnectionRetry;

  @NonNull
  public final TextView noConnectionTitle;

  @NonNull
  public final LinearLayout noConnectionView;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked that
   * every view exists.
   */
  private ActivityEntryBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar entryProgressBar, @NonNull LottieAnimationView noConnectionImage,
      @NonNull MaterialButton noConnectionRetry, @NonNull TextView noConnectionTitle,
      @NonNull LinearLayout noConnectionView) {
    this.rootView = rootView;
    this.entryProgressBar = entryProgressBar;
    this.noConnectionImage = noConnectionImage;
    this.noConnectionRetry = noConnectionRetry;
    this.noConnectionTitle = noConnectionTitle;
    this.noConnectionView = noConnectionView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same FrameLayout that bind received and cast.
    return rootView;
  }

  @NonNull
  public static ActivityEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and never attaches, so a parent cannot apply the root's layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, even when attachToParent is true. The parent still generates
    // layout params, and the root is added by hand afterward, so the returned root stays the
    // inflated view rather than the parent. attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEntryBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Each failed lookup leaves this block with id still set to that view's id. A return happens
    // only from inside the block, after all five views are found.
    missingId: {
      id = R.id.entryProgressBar;
      ProgressBar entryProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (entryProgressBar == null) {
        break missingId;
      }

      id = R.id.noConnectionImage;
      LottieAnimationView noConnectionImage = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionImage == null) {
        break missingId;
      }

      id = R.id.noConnectionRetry;
      MaterialButton noConnectionRetry = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionRetry == null) {
        break missingId;
      }

      id = R.id.noConnectionTitle;
      TextView noConnectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionTitle == null) {
        break missingId;
      }

      id = R.id.noConnectionView;
      LinearLayout noConnectionView = ViewBindings.findChildViewById(rootView, id);
      if (noConnectionView == null) {
        break missingId;
      }

      // Assumes the layout's root is a FrameLayout; any other root type throws ClassCastException
      // here.
      return new ActivityEntryBinding((FrameLayout) rootView, entryProgressBar, noConnectionImage,
          noConnectionRetry, noConnectionTitle, noConnectionView);
    }
    // Converts the numeric id into its resource name so that the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
