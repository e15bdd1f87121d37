/*
 * Holds the secondary button's icon, animated Lottie icon, label and LinearLayout container.
 * Unlike the other bindings here it extends ViewDataBinding directly and has no inflate or bind of
 * its own, so a subclass must pass the views in.
 */
package cz.garrolix.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * The views of the detail_secondary_button layout (a secondary detail button: icon or animated icon over its label).
 */
public abstract class DetailSecondaryButtonBinding extends ViewDataBinding {
  @NonNull public final android.widget.ImageView icon;
  @NonNull public final com.airbnb.lottie.LottieAnimationView iconAnimated;
  /**
   * This is a public field, not the getRoot() method; the two may refer to the same view.
   */
  @NonNull public final android.widget.LinearLayout root;
  @NonNull public final android.widget.TextView text;

  protected DetailSecondaryButtonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView icon,
      com.airbnb.lottie.LottieAnimationView iconAnimated,
      android.widget.LinearLayout root,
      android.widget.TextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.iconAnimated = iconAnimated;
    this.root = root;
    this.text = text;
  }
}
