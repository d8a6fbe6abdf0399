package com.master.sweeper.adapter

import android.graphics.drawable.Drawable
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * Leaf node: childNode is always null, so an app item has nothing to expand.
 */
class AppGarbageTypeItem : BaseNode {
	//The below properties are used to record the information of an app garbage item.
	//表示APP图标的属性
	var appIcon: Drawable? = null

	//表示APP名字的属性
	var appName: String? = null

	//表示单个APP占用垃圾大小的属性
	var appGarbageSize: String? = null

	override val childNode: MutableList<BaseNode>?
		get() = null

	//构造函数
	constructor()

	//构造函数，输入APP图标、名字以及垃圾大小属性
	constructor(appIcon: Drawable?, appName: String?, appGarbageSize: String?) {
		// The size is stored as ready-to-show text, not as a number.
		this.appIcon = appIcon
		this.appName = appName
		this.appGarbageSize = appGarbageSize
	}
}
