/*
 * RecyclerView adapter that inflates one data-binding layout for every row and passes each row's
 * binding, item and position to an AdapterListener to fill. Both setmLayout and setAdapterListener
 * must be called before rows appear: onCreateViewHolder unboxes mLayout and onBindViewHolder calls
 * the listener. filter replaces the backing list and redraws everything. The list may start null,
 * which shows zero rows.
 */
package com.notification.saver.generic;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class GenericRecyclerviewAdapter<ITEM> extends RecyclerView.Adapter<GenericRecyclerviewAdapter.GenericViewHolder> {
    List<ITEM> itemList;
    AdapterListener adapterListener;
    Integer mLayout;
    /**
     * Stays false until columns() is called, and while false the quick-fill pass does nothing.
     */
    Boolean quickFillMode = false;
    String[] columnnames;

    public GenericRecyclerviewAdapter(List<ITEM> viewDatas) {
        itemList = viewDatas;
    }

    public GenericRecyclerviewAdapter() {
    }

    public GenericRecyclerviewAdapter<ITEM> setmLayout(Integer mLayout) {
        this.mLayout = mLayout;
        return this;
    }


    public GenericRecyclerviewAdapter<ITEM> columns(String... columns) {
        this.quickFillMode = true;
        this.columnnames = columns;
        return this;
    }


    public <T extends ViewDataBinding, ITEM> void setAdapterListener(AdapterListener<T, ITEM> adapterListener) {
        this.adapterListener = adapterListener;
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        ViewDataBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                this.mLayout, parent, false);
        return new GenericViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        fetchQuickFillMode(holder, position);
        // The quick-fill pass runs first and then the listener fills the row; position is always
        // below itemList.size() because getItemCount bounds it.
        adapterListener.onBindViewHolder(holder.binding, itemList.get(position), position);
    }

    private void fetchQuickFillMode(GenericViewHolder holder, int position) {
        // Returns early unless columns() supplied a non-null array. Any exception is printed and
        // swallowed, so row binding continues.
        try {
            if (!quickFillMode)
                return;
            if (columnnames == null)
                return;
            for (int i = 0; i < columnnames.length; i++) {
                TextView view = holder.binding.getRoot().findViewWithTag(String.valueOf(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as left by the no-argument constructor, gives zero rows until filter
        // supplies one.
        return itemList == null ? 0 : itemList.size();
    }

    public <T> void filter(List<T> list) {
        // An unchecked cast. The list is kept as given, not copied, and every row is rebound.
        itemList = (List<ITEM>) list;
        notifyDataSetChanged();
    }


    public void setBinding(ViewDataBinding inflate) {
    }

    public static class GenericViewHolder extends RecyclerView.ViewHolder {
        ViewDataBinding binding;

        /**
         * The binding's root becomes the holder's itemView, and the binding is kept for the
         * listener.
         */
        public GenericViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public interface AdapterListener<T, ITEM> {
        /**
         * Called once for each bound row with that row's binding and the item at its position.
         */
        void onBindViewHolder(T binding, ITEM item, int position);
    }
}
