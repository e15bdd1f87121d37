/*
 * Declares the ten view handles of a programme row as final fields, filled once by the protected
 * constructor. The class is abstract and has no inflate or bind, so a subclass finds the views and
 * passes them in. Rebinding and dirty tracking come from the ViewDataBinding base.
 */
package cz.garrolix.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * The views of the program_group_row layout (a programme of a row: picture, title and times).
 */
public abstract class ProgramGroupRowBinding extends ViewDataBinding {
  @NonNull public final ShapeableImageView image;
  @NonNull public final View imageOverlay;
  @NonNull public final MaterialCardView imageWrapper;
  @NonNull public final TextView infoText;
  @NonNull public final ImageView overlayIcon;
  @NonNull public final ProgressBar progress;
  @NonNull public final TextView time;
  @NonNull public final TextView timeDivider;
  @NonNull public final TextView timeLive;
  @NonNull public final TextView title;

  /**
   * Each view argument is stored in the field of the same name, so callers must pass them in
   * exactly this order.
   */
  protected ProgramGroupRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ShapeableImageView image, View imageOverlay, MaterialCardView imageWrapper, TextView infoText,
      ImageView overlayIcon, ProgressBar progress, TextView time, TextView timeDivider,
      TextView timeLive, TextView title) {
    // _localFieldCount goes to ViewDataBinding as the number of observable fields it tracks for
    // this binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
    this.imageOverlay = imageOverlay;
    this.imageWrapper = imageWrapper;
    this.infoText = infoText;
    this.overlayIcon = overlayIcon;
    this.progress = progress;
    this.time = time;
    this.timeDivider = timeDivider;
    this.timeLive = timeLive;
    this.title = title;
  }
}
