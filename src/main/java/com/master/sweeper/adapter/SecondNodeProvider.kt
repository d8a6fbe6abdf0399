/*
 * Fills an app garbage row from an AppGarbageTypeItem, setting its icon, app name and garbage size
 * text in the recycler_item_clean_app layout. It handles view type 1, the number that
 * NodeSectionAdapter gives to AppGarbageTypeItem nodes.
 */
package com.master.sweeper.adapter

import android.view.View

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.master.sweeper.R

class SecondNodeProvider : BaseNodeProvider() {

    override fun convert(helper: BaseViewHolder, data: BaseNode) {
        // The cast throws for any other node type, so this provider depends on getItemType sending
        // only AppGarbageTypeItem nodes here.
        val entity = data as AppGarbageTypeItem
        helper.setImageDrawable(R.id.app_icon, entity.appIcon)
        helper.setText(R.id.app_name, entity.appName)
        helper.setText(R.id.app_garbage_size, entity.appGarbageSize)
    }

    override val itemViewType: Int
        get() = 1
    override val layoutId: Int
        get() = R.layout.recycler_item_clean_app

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
    }
}
