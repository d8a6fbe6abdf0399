/*
 * A footer node that carries a title and has no child nodes.
 */
package com.master.sweeper.adapter

import com.chad.library.adapter.base.entity.node.BaseNode

class RootFooterNode(val title: String) : BaseNode() {
    override val childNode: MutableList<BaseNode>?
        get() = null
}
