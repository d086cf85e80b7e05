/*
 * Sets up the binding for kurulum_izinler by locating the root LinearLayout and five views with
 * ids, handing the five to KurulumIzinlerBinding and keeping the root. The only state is the
 * dirty-flag word. Construction marks it, executeBindings clears it, and hasPendingBindings
 * reports whether it is nonzero, since the layout has no variables or observed fields.
 */
package com.notification.saver.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.notification.saver.R;

public class KurulumIzinlerBindingImpl extends KurulumIzinlerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 of the bindings array is the root LinearLayout, tagged layout/kurulum_izinler_0.
        sViewsWithIds = new SparseIntArray();
        // divider1 takes index 1, rule1_divider 2, rule1_iv 3, rv_permissions 4 and textView9 5;
        // the casts in the private constructor read them in that order.
        sViewsWithIds.put(R.id.divider1, 1);
        sViewsWithIds.put(R.id.rule1_divider, 2);
        sViewsWithIds.put(R.id.rule1_iv, 3);
        sViewsWithIds.put(R.id.rv_permissions, 4);
        sViewsWithIds.put(R.id.textView9, 5);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public KurulumIzinlerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: index 0 for the root plus the five ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private KurulumIzinlerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow each view's type in the layout: slot 1 is a LinearLayout, slots 2 and 3
        // are ImageViews, slot 4 is a RecyclerView and slot 5 is a TextView.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (ImageView) bindings[2]
            , (ImageView) bindings[3]
            , (RecyclerView) bindings[4]
            , (TextView) bindings[5]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Removing the layout tag means a later mapper lookup on this root fails with "view must
        // have a tag".
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called last, once every field is set, so a bind pass is owed from the start.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // With no variables, every id is accepted and nothing is kept.
        boolean variableSet = true;
        
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero local fields were declared, so there is nothing to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
