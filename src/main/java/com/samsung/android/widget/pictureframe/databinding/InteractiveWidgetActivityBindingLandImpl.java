/*
 * Builds the activity binding for the landscape layout variant. It fills a 16-slot array from the
 * view tree using static tables of includes and resource ids, casts the slots into the base
 * fields, and attaches the five card image bindings as children. No variables are declared, so the
 * dirty flags record only a whole-layout invalidation or which child reported a change.
 * Invalidation, pending-binding checks and binding execution all pass through to the five
 * children.
 */
package com.samsung.android.widget.pictureframe.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.widget.pictureframe.BR;
import com.samsung.android.widget.pictureframe.R;

public class InteractiveWidgetActivityBindingLandImpl extends InteractiveWidgetActivityBinding {

    /**
     * Each entry ties a card slot to the slot of its included card image binding. For example,
     * card slot 3 (card2) hosts the binding in slot 8 (cardImage2).
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root container, 1 to 5 the cards, 6 to 10 the included bindings, and 11 to
        // 15 the id-located views.
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        sIncludes.setIncludes(1, 
            new String[] {"interactive_widget_card_image_layout"},
            new int[] {6},
            new int[] {R.layout.interactive_widget_card_image_layout});
        sIncludes.setIncludes(2, 
            new String[] {"interactive_widget_card_image_layout"},
            new int[] {7},
            new int[] {R.layout.interactive_widget_card_image_layout});
        sIncludes.setIncludes(3, 
            new String[] {"interactive_widget_card_image_layout"},
            new int[] {8},
            new int[] {R.layout.interactive_widget_card_image_layout});
        sIncludes.setIncludes(4, 
            new String[] {"interactive_widget_card_image_layout"},
            new int[] {9},
            new int[] {R.layout.interactive_widget_card_image_layout});
        sIncludes.setIncludes(5, 
            new String[] {"interactive_widget_card_image_layout"},
            new int[] {10},
            new int[] {R.layout.interactive_widget_card_image_layout});
        // These five views are matched by resource id and stored in slots 11 to 15.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.blur, 11);
        sViewsWithIds.put(R.id.card_dummy, 12);
        sViewsWithIds.put(R.id.photo_frame_dummy, 13);
        sViewsWithIds.put(R.id.picture_frame_default_widget, 14);
        sViewsWithIds.put(R.id.fake_view, 15);
    }

    public InteractiveWidgetActivityBindingLandImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills the array once from the inflated root; the private constructor only
        // reads the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private InteractiveWidgetActivityBindingLandImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count 5 is one local field per card image binding. Cards and includes are assigned
        // in reverse slot order: card0 takes slot 5 and cardImage0 takes slot 10.
        super(bindingComponent, root, 5
            , (android.view.View) bindings[11]
            , (androidx.cardview.widget.CardView) bindings[5]
            , (androidx.cardview.widget.CardView) bindings[4]
            , (androidx.cardview.widget.CardView) bindings[3]
            , (androidx.cardview.widget.CardView) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[1]
            , (androidx.cardview.widget.CardView) bindings[12]
            , (com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetCardImageLayoutBinding) bindings[10]
            , (com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetCardImageLayoutBinding) bindings[9]
            , (com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetCardImageLayoutBinding) bindings[8]
            , (com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetCardImageLayoutBinding) bindings[7]
            , (com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetCardImageLayoutBinding) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.view.View) bindings[15]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.ImageView) bindings[14]
            );
        // Removes the binding tags from these views after lookup, so their tags are free for other
        // use.
        this.card0.setTag(null);
        this.card1.setTag(null);
        this.card2.setTag(null);
        this.card3.setTag(null);
        this.card4.setTag(null);
        // Makes each card image binding a child of this one, so its rebinds are driven from here.
        setContainedBinding(this.cardImage0);
        setContainedBinding(this.cardImage1);
        setContainedBinding(this.cardImage2);
        setContainedBinding(this.cardImage3);
        setContainedBinding(this.cardImage4);
        this.container.setTag(null);
        // Lets this binding be found later from the root view.
        setRootTag(root);
        // Schedules the initial bind with every flag set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is flag 5, the whole-layout flag; assigning it replaces any per-child bits
                // that were pending.
                mDirtyFlags = 0x20L;
        }
        // Children are invalidated explicitly because none of this binding's flags cover their
        // views.
        cardImage4.invalidateAll();
        cardImage3.invalidateAll();
        cardImage2.invalidateAll();
        cardImage1.invalidateAll();
        cardImage0.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true if this binding has dirty bits, otherwise if any child reports pending
            // bindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (cardImage4.hasPendingBindings()) {
            return true;
        }
        if (cardImage3.hasPendingBindings()) {
            return true;
        }
        if (cardImage2.hasPendingBindings()) {
            return true;
        }
        if (cardImage1.hasPendingBindings()) {
            return true;
        }
        if (cardImage0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    // This layout declares no binding variables.
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable ids exist for this layout, so every call reports the variable as not
        // accepted.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes ids 0 to 4 to cardImage4 down to cardImage0. An unrecognized id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeCardImage4((com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetCardImageLayoutBinding) object, fieldId);
            case 1 :
                return onChangeCardImage3((com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetCardImageLayoutBinding) object, fieldId);
            case 2 :
                return onChangeCardImage2((com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetCardImageLayoutBinding) object, fieldId);
            case 3 :
                return onChangeCardImage1((com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetCardImageLayoutBinding) object, fieldId);
            case 4 :
                return onChangeCardImage0((com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetCardImageLayoutBinding) object, fieldId);
        }
        return false;
    }
    /**
     * A BR._all change marks bit 0x1 under the lock and asks for a rebind. Other field ids are
     * ignored.
     */
    private boolean onChangeCardImage4(com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetCardImageLayoutBinding CardImage4, int fieldId) {
        switch (fieldId) {
             case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * As for cardImage4, but with bit 0x2.
     */
    private boolean onChangeCardImage3(com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetCardImageLayoutBinding CardImage3, int fieldId) {
        switch (fieldId) {
             case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * As for cardImage4, but with bit 0x4.
     */
    private boolean onChangeCardImage2(com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetCardImageLayoutBinding CardImage2, int fieldId) {
        switch (fieldId) {
             case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * As for cardImage4, but with bit 0x8.
     */
    private boolean onChangeCardImage1(com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetCardImageLayoutBinding CardImage1, int fieldId) {
        switch (fieldId) {
             case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * As for cardImage4, but with bit 0x10.
     */
    private boolean onChangeCardImage0(com.samsung.android.widget.pictureframe.databinding.InteractiveWidgetCardImageLayoutBinding CardImage0, int fieldId) {
        switch (fieldId) {
             case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Resets the flags before running the children, so a change raised during the pass
            // still sets a new bit.
            mDirtyFlags = 0;
        }
        // This layout has no expressions of its own, so binding here consists only of running the
        // children.
        executeBindingsOn(cardImage4);
        executeBindingsOn(cardImage3);
        executeBindingsOn(cardImage2);
        executeBindingsOn(cardImage1);
        executeBindingsOn(cardImage0);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cardImage4
        flag 1 (0x2L): cardImage3
        flag 2 (0x4L): cardImage2
        flag 3 (0x8L): cardImage1
        flag 4 (0x10L): cardImage0
        flag 5 (0x20L): null
    flag mapping end*/
}
