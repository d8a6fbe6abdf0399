/*
 * Binds each cleanup category row: title, size, expand arrow, background, tick, and a status icon
 * that spins while the category is scanning. Tick state lives in a companion map keyed by the
 * category's index among category rows. Every instance shares that map, and callers read it
 * through currentCleanStatus. The node's mGarbageScanState drives dealScanStatus at bind time and
 * again each time the status view is attached to the window.
 */
package com.master.sweeper.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.view.View.OnAttachStateChangeListener
import android.view.View.OnClickListener
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.RadioButton
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.master.sweeper.AppConstants
import com.master.sweeper.R
import com.master.sweeper.SweeperApplication
import com.master.sweeper.util.LogTracer

class CleanTypeProvider : BaseNodeProvider() {
	override val itemViewType: Int
		get() = 0
	override val layoutId: Int
		get() = R.layout.recycler_item_clean_type

	override fun convert(helper: BaseViewHolder, data: BaseNode) {
		val entity = data as CleanTypeNode
		// Row views are reused, so the attach listener that the previous bind left in the tag is
		// removed first. Otherwise listeners would pile up, and an old one would apply another
		// row's scan state.
		if (helper.getView<View>(R.id.scan_status).getTag() != null) {
			helper.getView<View>(R.id.scan_status).removeOnAttachStateChangeListener(helper.getView<View>(R.id.scan_status).getTag() as OnAttachStateChangeListener)
		}
		// On each attach, this reads the entity's scan state at that moment and reapplies the icon
		// and rotation.
		val listener = object : OnAttachStateChangeListener {
			override fun onViewAttachedToWindow(v: View) {
				dealScanStatus(helper, entity.mGarbageScanState)
			}

			override fun onViewDetachedFromWindow(v: View) {}
		}
		helper.getView<View>(R.id.scan_status).addOnAttachStateChangeListener(listener)
		helper.getView<View>(R.id.scan_status).setTag(listener)
		helper.setText(R.id.fun_name, entity.mCleanTypeTitle)
		helper.setImageDrawable(
			R.id.up_down_arrow, if (entity.isExpanded)
				SweeperApplication.getInstance().getDrawable(R.drawable.icon_down) else SweeperApplication.getInstance().getDrawable(
				R.drawable.icon_up
			)
		)
		helper.setText(R.id.garbage_size, entity.mGarbageSize)
		// The key is the category's index 0 to 4 among the category rows, so expanded child rows
		// do not shift it. Every bind shows the tick kept for it; a category not yet kept is ticked.
		val position: Int = getAdapter()!!.data.filterIsInstance<CleanTypeNode>().indexOf(entity)
		helper.getView<View>(R.id.clean_check).setSelected(mCleanStatus[position] ?: true) //默认选中清理項.
		helper.getView<View>(R.id.layout_fun_type_container)
			.setBackground(obtainBackGroundDrawable(entity.mBackGroundType))
		// The listener keeps the position from this bind. Each tap flips the view's selected flag
		// and stores the new value in the shared map.
		helper.getView<RadioButton>(R.id.clean_check)
			.setOnClickListener(object : OnClickListener {
				override fun onClick(v: View) {
					LogTracer.print(TAG, "position" + position)
					if (v.isSelected()) {
						v.setSelected(false)
						mCleanStatus.put(position, false)
					} else {
						v.setSelected(true)
						mCleanStatus.put(position, true)
					}
					for ((key, value) in mCleanStatus) {
						LogTracer.print(TAG, "CleanStatus key " + key + " value " + value)
					}
				}
			})
		// The state is applied here too, because the attach listener runs only when the view is
		// next attached.
		dealScanStatus(helper, entity.mGarbageScanState)
	}

	private fun dealScanStatus(helper: BaseViewHolder, garbageScanState: Int) {
		// Each handled state sets the visibility of all three views, because a reused view keeps
		// whatever a previous row set. An unmatched value changes nothing.
		when (garbageScanState) {
			AppConstants.GARBAGE_SCANNING_DEFAULT -> {
				helper.getView<View>(R.id.scan_status).setVisibility(View.GONE)
				helper.getView<View>(R.id.garbage_size).setVisibility(View.VISIBLE)
				helper.getView<View>(R.id.clean_check).setVisibility(View.VISIBLE)
			}

			AppConstants.GARBAGE_SCANNING -> {
				helper.getView<View>(R.id.garbage_size).setVisibility(View.GONE)
				helper.getView<View>(R.id.clean_check).setVisibility(View.GONE)
				helper.getView<View>(R.id.scan_status).setVisibility(View.VISIBLE)
				helper.getView<View>(R.id.scan_status).setBackground(
					helper.getView<View>(R.id.scan_status).getContext()
						.getDrawable(R.drawable.icon_loading)
				)
				val rotateAnimation: Animation = AnimationUtils.loadAnimation(
					helper.getView<View>(R.id.scan_status).getContext(),
					R.anim.scan_rotate_anim
				)
				rotateAnimation.setInterpolator(LinearInterpolator())
				helper.getView<View>(R.id.scan_status).startAnimation(rotateAnimation)
			}

			AppConstants.GARBAGE_SCAN_COMPLETED -> {
				// This stops the spin started in the scanning state before showing the completion
				// icon. The size and tick stay hidden.
				helper.getView<View>(R.id.scan_status).clearAnimation()
				helper.getView<View>(R.id.scan_status).setBackground(
					helper.getView<View>(R.id.scan_status).getContext()
						.getDrawable(R.drawable.icon_completion)
				)
				helper.getView<View>(R.id.garbage_size).setVisibility(View.GONE)
				helper.getView<View>(R.id.clean_check).setVisibility(View.GONE)
				helper.getView<View>(R.id.scan_status).setVisibility(View.VISIBLE)
			}

			else -> {}
		}
	}

	/**
	 * A category that is still scanning ignores taps, so its child rows cannot open before its
	 * scan ends.
	 */
	override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
		val entity = data as CleanTypeNode
		// No expanding while the scan is still running
		if (entity.mGarbageScanState == AppConstants.GARBAGE_SCANNING) {
			return
		}
		getAdapter()?.expandOrCollapse(position)
	}

	/**
	 * Any background type other than the three listed returns null, which removes the row's
	 * background.
	 */
	private fun obtainBackGroundDrawable(backGroundType: Int): Drawable? {
		when (backGroundType) {
			AppConstants.ABOVE_ROUNDED_RECTANGLE -> {
				return SweeperApplication.getInstance().getDrawable(R.drawable.up_triangle)
			}

			AppConstants.RECTANGLE -> {
				return SweeperApplication.getInstance().getDrawable(R.drawable.triangle_back)
			}

			AppConstants.BELOW_ROUNDED_RECTANGLE -> {
				return SweeperApplication.getInstance()
					.getDrawable(R.drawable.down_triangle)
			}

			else -> return null
		}
	}

	/**
	 * Because the map lives in the companion, all provider instances share it, and it lasts as
	 * long as the process, even when the list is rebuilt.
	 */
	companion object {
		val TAG = CleanTypeProvider::class.java.simpleName
		//This mCleanStatus is used to indicate whether to select a clean category.true for select,false for unselect.
		val mCleanStatus: MutableMap<Int, Boolean> = HashMap()

		//Indexes 0 to 4 are selected by default.
		init {
			mCleanStatus.put(AppConstants.SYSTEM_CACHE_INDEX, true)
			mCleanStatus.put(AppConstants.APP_CACHE_INDEX, true)
			mCleanStatus.put(AppConstants.UNINSTALL_RESIDUALS_INDEX, true)
			mCleanStatus.put(AppConstants.ADVERTISING_SPAM_INDEX, true)
			mCleanStatus.put(AppConstants.USELESS_PACKAGE_INDEX, true)
		}
	}

	/**
	 * Returns the companion map itself under a read-only type, so later taps show through any
	 * reference handed out earlier.
	 */
	val currentCleanStatus: Map<Int, Boolean>
		get() = mCleanStatus
}
