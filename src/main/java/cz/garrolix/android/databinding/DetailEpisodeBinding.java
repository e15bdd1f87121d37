/*
 * Gives the episode row's three views as typed fields. inflate builds the view tree and hands it
 * to bind, which wraps it in DetailEpisodeBindingImpl, where the views are actually looked up.
 */
package cz.garrolix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.garrolix.android.R;

/**
 * The views of the detail_episode layout (an episode: title, facts and its more-actions button).
 */
public abstract class DetailEpisodeBinding extends NoVariableBinding {
  @NonNull public final android.widget.TextView info;
  @NonNull public final android.widget.ImageView more;
  @NonNull public final android.widget.TextView title;

  protected DetailEpisodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView info,
      android.widget.ImageView more,
      android.widget.TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.info = info;
    this.more = more;
    this.title = title;
  }

  @NonNull
  public static DetailEpisodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // The inflater is told never to attach the view itself, so whether it is attached depends only
    // on the check below.
    View view = inflater.inflate(R.layout.detail_episode, root, false);
    // If attachToRoot is true but root is null, the view is returned unattached instead of
    // failing.
    if (attachToRoot && root != null) {
      root.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static DetailEpisodeBinding bind(@NonNull View view) {
    // No binding component is passed; the Impl finds the three views from the root alone.
    return new DetailEpisodeBindingImpl(null, view);
  }
}
