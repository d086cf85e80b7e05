/*
 * Binds kurulum_bitti. The constructor gathers the root LinearLayout and seven views with ids into
 * an eight-slot array, hands the seven views to KurulumBittiBinding in slot order and keeps the
 * root. The layout binds no data, so the only state is the dirty-flag word. invalidateAll sets it
 * during construction, executeBindings clears it, and hasPendingBindings reports on it.
 */
package com.notification.saver.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.notification.saver.R;

public class KurulumBittiBindingImpl extends KurulumBittiBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 of the bindings array is the root LinearLayout, tagged layout/kurulum_bitti_0.
        sViewsWithIds = new SparseIntArray();
        // Indices 1 to 7 must match the argument order of the super call: the two text views, the
        // button, divider1 as a LinearLayout, then three ImageViews.
        sViewsWithIds.put(R.id.aciklama_baslik_tv, 1);
        sViewsWithIds.put(R.id.aciklama_tv, 2);
        sViewsWithIds.put(R.id.btn_kurulum_bitti, 3);
        sViewsWithIds.put(R.id.divider1, 4);
        sViewsWithIds.put(R.id.imageView3, 5);
        sViewsWithIds.put(R.id.rule1_divider, 6);
        sViewsWithIds.put(R.id.rule_iv, 7);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    public KurulumBittiBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the root slot plus seven views; an index of 8 or higher in sViewsWithIds would not
        // fit in the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private KurulumBittiBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast depends on the view's type in the layout; a mismatch throws ClassCastException
        // here.
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (Button) bindings[3]
            , (LinearLayout) bindings[4]
            , (ImageView) bindings[5]
            , (ImageView) bindings[6]
            , (ImageView) bindings[7]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the layout/kurulum_bitti_0 tag and leaves the root untagged, so getDataBinder
        // would throw on this root afterwards.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones start value with a single pending bit.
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
        // Accepts any id and stores nothing.
        boolean variableSet = true;
        
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The bind pass consists only of this reset.
            mDirtyFlags = 0;
        }
    }
}
