/*
 * Binds the PVR record layout. The layout has a ShadowableFrameLayout root and a CardView backdrop
 * container, and it includes a shadow_overlay layout bound as its own ShadowOverlayBinding. It
 * also has a backdrop image, a more-info image, and a text container holding title, episode count,
 * duration and description. The included binding is the only observed field (local id 0): a change
 * to it sets bit 0x1, while bit 0x2 stands for a full rebind. invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings each also act on the included binding so that both stay in
 * step.
 */
package cz.garrolix.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.garrolix.android.R;

public class PvrRecordBindingImpl extends PvrRecordBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Ten slots: the root at 0, the backdrop container at 1, the included shadow overlay
        // binding at 2, and the id views at 3 to 9.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(10);
        // Declares that the view in slot 1 includes the shadow_overlay layout, and that the
        // layout's binding goes into slot 2.
        sIncludes.setIncludes(1, 
            new String[] {"shadow_overlay"},
            new int[] {2},
            new int[] {cz.garrolix.android.R.layout.shadow_overlay});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.backdrop, 3);
        sViewsWithIds.put(R.id.text_container, 4);
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.episode_count, 6);
        sViewsWithIds.put(R.id.duration, 7);
        sViewsWithIds.put(R.id.more_info, 8);
        sViewsWithIds.put(R.id.description, 9);
    }

    public PvrRecordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private PvrRecordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed local field for the superclass, and the shadowOverlay
        // binding uses it.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[3]
            , (androidx.cardview.widget.CardView) bindings[1]
            , (cz.garrolix.android.components.view.ShadowableFrameLayout) bindings[0]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[8]
            , (cz.garrolix.android.databinding.ShadowOverlayBinding) bindings[2]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the tags on the backdrop container and the root before the binding is attached
        // with setRootTag.
        this.backdropContainer.setTag(null);
        this.container.setTag(null);
        // Registers the included binding as a child, so its changes reach onFieldChange here.
        setContainedBinding(this.shadowOverlay);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-rebind bit, and 0x1 stays reserved for shadowOverlay changes.
                mDirtyFlags = 0x2L;
        }
        // Invalidates the child as well; otherwise its own bindings would not be redone on a full
        // invalidate.
        shadowOverlay.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts too, so callers that wait on this binding
        // also wait for the child.
        if (shadowOverlay.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner down so that observers in the included layout follow the same
        // lifecycle.
        shadowOverlay.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the included shadowOverlay binding, and any other id is reported as
        // unhandled.
        switch (localFieldId) {
            case 0 :
                return onChangeShadowOverlay((cz.garrolix.android.databinding.ShadowOverlayBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeShadowOverlay(cz.garrolix.android.databinding.ShadowOverlayBinding ShadowOverlay, int fieldId) {
        switch (fieldId) {
            // Field id 0 means the child changed as a whole, so bit 0x1 is marked and the change
            // is reported as handled.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing in this layout is bound directly, so the pass clears the flags and then runs
            // the child's pending bindings.
            mDirtyFlags = 0;
        }
        executeBindingsOn(shadowOverlay);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): shadowOverlay
        flag 1 (0x2L): null
    flag mapping end*/
}
