/*
 * Holds one cleanup category row for the node list: its child rows, title, size text, a clean
 * flag, a background type and a scan state. CleanTypeProvider reads these fields on each bind and
 * tap.
 */
package com.master.sweeper.adapter

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.entity.node.NodeFooterImp
import com.master.sweeper.AppConstants

class CleanTypeNode : BaseExpandNode, NodeFooterImp {
	//类型节点的下级节点
	override var childNode: MutableList<BaseNode>? = null
	override val footerNode: BaseNode?
		get() = null

	var mGarbageScanState = AppConstants.GARBAGE_SCANNING//-1代表已经扫描完毕，1代表正在扫描，2代表扫描结束
	var mCleanTypeTitle: String? = null//标题名称
	var mGarbageSize: String? = null//垃圾大小
	var mIsWhetherCleanUp = false//是否清理
	var mBackGroundType = 0//背景类型

	constructor()
	constructor(
		childNode: MutableList<BaseNode>?, cleanTypeTitle: String?, garbageSize: String?,
		whetherCleanUp: Boolean, garbageScanState: Int
	) {
		this.childNode = childNode
		mCleanTypeTitle = cleanTypeTitle
		mGarbageSize = garbageSize
		mIsWhetherCleanUp = whetherCleanUp
		mGarbageScanState = garbageScanState
		// The full constructor always picks RECTANGLE, while the no-arg constructor leaves 0, so
		// callers set other shapes afterwards.
		mBackGroundType = AppConstants.RECTANGLE
	}

	companion object {
		private val TAG: String = CleanTypeNode::class.java.simpleName
	}
}
