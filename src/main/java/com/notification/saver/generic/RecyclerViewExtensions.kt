/*
 * RecyclerView helpers: one-call setup with a GeneralAdapter and a layout manager, a row click
 * listener wired through child attach and detach events, a divider decoration, and a scroll
 * listener that asks for more data near the end of the list.
 */
package com.notification.saver.generic

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.notification.saver.R

fun <ITEM> RecyclerView.setUp(
    items: List<out ITEM>,
    layoutResId: Int,
    bindHolder: (View, ITEM, Int) -> Unit,
    itemClick: (ITEM) -> Unit = { },
    manager: RecyclerView.LayoutManager = LinearLayoutManager(context),

    ): GeneralAdapter<ITEM> {
    val adapter = GeneralAdapter(items, layoutResId, bindHolder, itemClick)
    // This replaces any existing layout manager and adapter; the default is a LinearLayoutManager
    // on the view's context.
    layoutManager = manager
    this.adapter = adapter
    return adapter
}


fun RecyclerView.addOnItemClickListener(onClickListener: OnItemClickListener) {
    this.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewDetachedFromWindow(view: View) {
            // Clearing the listener on detach stops off-screen recycled rows from keeping the
            // callback.
            view.setOnClickListener(null)
        }

        override fun onChildViewAttachedToWindow(view: View) {
            // The position is looked up on each tap, so it follows whatever the row is bound to
            // now.
            view.setOnClickListener {
                onClickListener.onItemClicked(getChildViewHolder(view).adapterPosition, view)
            }
        }
    })
}

fun RecyclerView.dividerDecoration(context: Context?) {

    // A null context adds no divider.
    if (context != null) {
        val itemDecorator =
            DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(context, R.drawable.divider_line)
        // If the drawable cannot be loaded, the decorator keeps its default divider.
        if (drawable != null) {
            itemDecorator.setDrawable(drawable)
        }
        addItemDecoration(itemDecorator)
    }

}

fun RecyclerView.setOnLoadMoreListener(loadMore: () -> (Any), visibleThreshold: Int = 5) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        // This runs only when the scroll state changes, and it can call loadMore again on later
        // changes.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            when (layoutManager) {
                null -> throw IllegalStateException("layoutManager is null")
                !is LinearLayoutManager -> throw IllegalStateException("layoutManager not a  LinearLayoutManager")
                else -> {
                    val totalItemCount = (layoutManager as LinearLayoutManager).itemCount
                    // Example: with 20 items, last visible position 15 and threshold 5, 20 <= 20
                    // holds, so loadMore runs.
                    if (totalItemCount <= ((layoutManager as LinearLayoutManager).findLastVisibleItemPosition() + visibleThreshold)) {
                        loadMore()
                    }
                }
            }
        }
    })
}
