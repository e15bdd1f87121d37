/*
 * Base binding for the section layout, exposing its RecyclerView and title. The static inflate
 * builds the view tree and bind wraps it. Every binding comes from SectionBindingImpl with no
 * binding component.
 */
package cz.garrolix.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.garrolix.android.R;

/**
 * The views of the section layout (a titled horizontal row of items).
 */
public abstract class SectionBinding extends NoVariableBinding {
  @NonNull public final androidx.recyclerview.widget.RecyclerView sections;
  @NonNull public final android.widget.TextView title;

  protected SectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView sections,
      android.widget.TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sections = sections;
    this.title = title;
  }

  @NonNull
  public static SectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    View view = inflater.inflate(R.layout.section, root, false);
    // A null root is never attached to, even when attachToRoot is true, so this path cannot throw
    // on a missing parent.
    if (attachToRoot && root != null) {
      root.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static SectionBinding bind(@NonNull View view) {
    // The view must be the section layout's root; SectionBindingImpl resolves the children by
    // their ids.
    return new SectionBindingImpl(null, view);
  }
}
