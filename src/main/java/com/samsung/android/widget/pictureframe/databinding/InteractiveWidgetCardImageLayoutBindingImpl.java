/*
 * Binds the card image layout by finding its root ConstraintLayout and its ImageView in a two-slot
 * array. With no variables and no observed fields, a single dirty bit records that a bind was
 * requested. executeBindings only clears that bit, which makes hasPendingBindings false
 * afterwards.
 */
package com.samsung.android.widget.pictureframe.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.widget.pictureframe.R;

public class InteractiveWidgetCardImageLayoutBindingImpl extends InteractiveWidgetCardImageLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The layout includes no other layouts.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The ImageView is found by resource id and placed in slot 1; slot 0 holds the root.
        sViewsWithIds.put(R.id.imageView, 1);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public InteractiveWidgetCardImageLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The two slots are the root and the ImageView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private InteractiveWidgetCardImageLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields because this layout observes nothing.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            );
        // The root is kept privately and its binding tag is cleared after lookup.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag this layout has.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // This layout declares no binding variables.
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no local fields, so no change can require a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        // Nothing is bound in this layout, so executing bindings only clears the pending flag.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
