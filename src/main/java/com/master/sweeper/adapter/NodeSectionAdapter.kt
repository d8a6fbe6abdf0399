/*
 * Builds a node-based list in which CleanTypeNode rows use the full-span CleanTypeProvider and
 * AppGarbageTypeItem rows use SecondNodeProvider. getItemType tells the base adapter which
 * provider handles each node by matching the node's class to a type number.
 */
package com.master.sweeper.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

class NodeSectionAdapter : BaseNodeAdapter() {

    val mCleanTypeProvider = CleanTypeProvider()
    val mSecondNodeProvider = SecondNodeProvider()

    init {
        addFullSpanNodeProvider(mCleanTypeProvider)
        addNodeProvider(mSecondNodeProvider)
    }

    /**
     * The numbers must equal the providers' itemViewType values, for example 1 for
     * SecondNodeProvider; any unmatched node gets -1.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return when (node) {
            is CleanTypeNode -> 0
            is AppGarbageTypeItem -> 1
            is RootFooterNode -> 2
            else -> -1
        }
    }
}
