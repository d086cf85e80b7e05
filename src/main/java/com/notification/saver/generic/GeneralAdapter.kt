/*
 * Lets callers supply row binding and click handling as lambdas instead of subclassing the base
 * adapter.
 */
package com.notification.saver.generic

import android.view.View

class GeneralAdapter<ITEM> @JvmOverloads constructor(
        var items: List<out ITEM>,
        layoutResId: Int,
        private val bindHolder: (View, ITEM, Int) -> Unit,
        private val itemClick: (ITEM) -> Unit = { },
) : AbstractRecyclerAdapter<ITEM>(items, layoutResId) {

    // This replaces the base binding, so the View.bind hook is never reached here.
    override fun onBindViewHolder(holder: Holder, position: Int) {
        bindHolder(holder.itemView, itemList[position], position)
    }

    override fun onItemClick(itemView: View, position: Int) {
        itemClick(itemList[position])
    }
}
