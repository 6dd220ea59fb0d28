/*
 * Binds the open source licence layout by locating the root LinearLayout, the toolbar, the content
 * layout and the WebView in a four-slot array. No variables are declared, so a single dirty bit
 * only records that a bind was requested. executeBindings clears that bit without touching any
 * view.
 */
package com.samsung.android.widget.pictureframe.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.widget.pictureframe.R;

public class OpenSourceLicenceBindingImpl extends OpenSourceLicenceBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The layout includes no other layouts.
        sIncludes = null;
        // Views are found by resource id: toolbar in slot 1, content in slot 2 and the WebView in
        // slot 3. The root is slot 0.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.content, 2);
        sViewsWithIds.put(R.id.open_source_web_view, 3);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public OpenSourceLicenceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots cover the root and the three id-located views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private OpenSourceLicenceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are passed in the base constructor's parameter order (content, WebView,
        // toolbar), not in slot order. The count 0 means no fields are observed.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[2]
            , (android.webkit.WebView) bindings[3]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            );
        // The root is kept privately, and its binding tag is cleared so the tag is free for other
        // use.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag; setting it and requesting a rebind makes
                // hasPendingBindings true until the next execution.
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
        // With no local fields, no change ever asks for a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        // No view is updated here; clearing the flag just marks the bind as done.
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
