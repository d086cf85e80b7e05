/*
 * Base RecyclerView adapter that inflates one fixed layout for every row, binds each list element
 * by position through an overridable View extension, and passes row taps to an overridable hook.
 * Subclasses override bind and onItemClick, and both do nothing by default.
 */
package com.notification.saver.generic

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class AbstractRecyclerAdapter<ITEM>(
        protected var itemList: List<out ITEM>,
        private val layoutResId: Int,
) : RecyclerView.Adapter<AbstractRecyclerAdapter.Holder>() {
    override fun getItemCount() = itemList.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
        val holder = Holder(view)
        view.setOnClickListener {
            // The position is read at click time, so a moved row reports its current index; taps
            // while the row has no position (NO_POSITION) are dropped.
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onItemClick(view, position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = itemList[position]
        holder.itemView.bind(data, position)
    }

    protected open fun View.bind(item: ITEM, position: Int) {

    }

    protected open fun onItemClick(itemView: View, position: Int) {

    }
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
