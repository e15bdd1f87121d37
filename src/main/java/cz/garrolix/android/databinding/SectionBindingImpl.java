/*
 * Builds the section binding from an inflated view tree. A static table maps view ids to array
 * slots, mapBindings fills a three-slot array from it, and the constructor hands slots 1 and 2 to
 * the base class before clearing the root's tag and registering the binding.
 */
package cz.garrolix.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.garrolix.android.R;

/**
 * Binds a layout with no variables: it only holds the view references.
 */
public class SectionBindingImpl extends SectionBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each id to its slot in the bindings array: sections goes to 1 and title to 2. Slot
        // 0 is left for the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.sections, 1);
        sViewsWithIds.put(R.id.title, 2);
    }

    public SectionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // A size of 3 covers slots 0 to 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // The root is kept in no field here; only its marker tag is cleared.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
