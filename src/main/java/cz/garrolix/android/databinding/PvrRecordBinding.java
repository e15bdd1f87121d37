/*
 * Declares the typed handles of a pvr_record row as final fields, set once by the protected
 * constructor. The class is abstract with no inflate or bind, so a subclass finds the views and
 * passes them in. container is the project's ShadowableFrameLayout.
 */
package cz.garrolix.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;
import cz.garrolix.android.components.view.ShadowableFrameLayout;

/**
 * The pvr_record layout: a recording's backdrop with its shadow overlay, and its texts.
 */
public abstract class PvrRecordBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backdrop;
  @NonNull
  public final CardView backdropContainer;
  @NonNull
  public final ShadowableFrameLayout container;
  @NonNull
  public final TextView description;
  @NonNull
  public final TextView duration;
  @NonNull
  public final TextView episodeCount;
  @NonNull
  public final ImageView moreInfo;
  /**
   * This is a nested ShadowOverlayBinding rather than a view, so the overlay's own views are
   * reached through its fields.
   */
  @NonNull
  public final ShadowOverlayBinding shadowOverlay;
  @NonNull
  public final LinearLayout textContainer;
  @NonNull
  public final TextView title;

  /**
   * Each argument after _localFieldCount is stored under its own name, and _localFieldCount is
   * passed to ViewDataBinding as the count of observable fields it tracks. The order of the view
   * arguments must match this list.
   */
  protected PvrRecordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backdrop, CardView backdropContainer, ShadowableFrameLayout container,
      TextView description, TextView duration, TextView episodeCount, ImageView moreInfo,
      ShadowOverlayBinding shadowOverlay, LinearLayout textContainer, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backdrop = backdrop;
    this.backdropContainer = backdropContainer;
    this.container = container;
    this.description = description;
    this.duration = duration;
    this.episodeCount = episodeCount;
    this.moreInfo = moreInfo;
    this.shadowOverlay = shadowOverlay;
    this.textContainer = textContainer;
    this.title = title;
  }
}
