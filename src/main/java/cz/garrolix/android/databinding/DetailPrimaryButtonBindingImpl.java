/*
 * Binds detail_primary_button, whose root view is itself the button. The id table stays empty, and
 * mapBindings fills one slot, slot 0, with the root.
 */
package cz.garrolix.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.garrolix.android.R;

/**
 * Binds a layout with no variables: it only holds the view references.
 */
public class DetailPrimaryButtonBindingImpl extends DetailPrimaryButtonBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
    }

    public DetailPrimaryButtonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 1 gives a one-slot array, so bindings[0] below is the root cast to
        // DetailBigButtonView; a root of any other type fails that cast with ClassCastException.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private DetailPrimaryButtonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (cz.garrolix.android.screens.detail.buttons.DetailBigButtonView) bindings[0]
            );
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
