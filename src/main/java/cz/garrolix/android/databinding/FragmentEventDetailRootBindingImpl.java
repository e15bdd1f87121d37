/*
 * Finds the loading overlay and progress bar for FragmentEventDetailRootBinding. The static table
 * ties each id to a slot, mapBindings fills a three-slot array from the tree, and slots 1 and 2
 * are cast into the parent's fields.
 */
package cz.garrolix.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.garrolix.android.R;

/**
 * Binds a layout with no variables: it only holds the view references.
 */
public class FragmentEventDetailRootBindingImpl extends FragmentEventDetailRootBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 1 and 2 here must match the bindings[1] and bindings[2] casts below, and both must
        // stay under the count of 3.
        sViewsWithIds.put(R.id.loading_overlay, 1);
        sViewsWithIds.put(R.id.progress_bar, 2);
    }

    public FragmentEventDetailRootBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentEventDetailRootBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.ProgressBar) bindings[2]
            );
        // Clears the root's layout tag, then records this binding on the root so it can be found
        // from that view.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
