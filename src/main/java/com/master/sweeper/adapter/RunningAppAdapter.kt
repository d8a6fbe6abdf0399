/*
 * Lists running apps, each with a checkbox, and keeps their selection in checkList, which runs in
 * parallel with runningAppList. setRunningAppList, selectAllApps and unselectAllApps each rebuild
 * checkList, then redraw the list and call notifyActivity, which lets a MemoryBoostActivity host
 * update its select-all checkbox. Each row's click listener flips one flag in place and notifies
 * the host the same way.
 */
package com.master.sweeper.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.master.sweeper.R
import com.master.sweeper.activity.MemoryBoostActivity
import com.master.sweeper.bean.AppInfo
import com.master.sweeper.util.LogTracer

class RunningAppAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val TAG = RunningAppAdapter::class.java.simpleName
    }

    private val runningAppList = mutableListOf<AppInfo>()
    /**
     * Holds one selection flag for each running app at the same index, so its length must match
     * runningAppList.
     */
    private val checkList = mutableListOf<Boolean>()

    /**
     * Returns the live list held by the adapter, not a copy.
     */
    fun getCheckAppList() = checkList

    fun setRunningAppList(list: ArrayList<AppInfo>) {
        // Returns early on an empty list and leaves the current apps and checks unchanged.
        if (list.isEmpty()) {
            LogTracer.print(TAG, "setRunningAppList")
            return
        }

        runningAppList.clear()
        runningAppList.addAll(list)
        resetCheckList()
        notifyDataSetChanged()
        notifyActivity()
    }

    /**
     * Marks every app as selected, giving one true for each entry in runningAppList.
     */
    private fun resetCheckList() {
        checkList.clear()
        for (appInfo in runningAppList) {
            checkList.add(true)
        }
    }

    fun selectAllApps() {
        resetCheckList()
        notifyDataSetChanged()
        notifyActivity()
    }

    /**
     * The same rebuild as resetCheckList, but with every flag set to false.
     */
    fun unselectAllApps() {
        checkList.clear()
        for (appInfo in runningAppList) {
            checkList.add(false)
        }
        notifyDataSetChanged()
        notifyActivity()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_item_running_app, parent, false)
        return RunningAppViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is RunningAppViewHolder) {
            LogTracer.print(TAG, "onBindViewHolder, holder is not RunningAppViewHolder!")
            return
        }
        // Rejects positions outside runningAppList before checkList is indexed with the same
        // position.
        if (position < 0 || position >= runningAppList.size) {
            LogTracer.print(TAG, "onBindViewHolder, position = $position, runningAppList.size = ${runningAppList.size}" +
                    ", out of bound!")
            return
        }

        val appInfo = runningAppList[position]

        holder.checkBox.isChecked = checkList[position]
        holder.textViewAppName.text = appInfo.mAppName
        holder.imageViewIcon.setImageDrawable(appInfo.mAppIcon)

        // The listener flips the flag at the position captured when the row was bound.
        holder.checkBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (view == null) {
                    return
                }
                if (view !is CheckBox) {
                    return
                }
                val oldState = checkList[position]
                view.isChecked = !oldState

                // Replacing the flag through removeAt and then add keeps every other index where
                // it was.
                checkList.removeAt(position)
                checkList.add(position, !oldState)

                notifyActivity()
            }
        })
    }

    /**
     * Hosts other than MemoryBoostActivity receive no notification.
     */
    private fun notifyActivity() {
        if (context is MemoryBoostActivity) {
            context.checkSelectAllCheckBox()
        }
    }

    override fun getItemCount() = runningAppList.size

    inner class RunningAppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageViewIcon: ImageView = itemView.findViewById(R.id.image_view_app_icon)
        val textViewAppName: TextView = itemView.findViewById(R.id.text_view_app_name)
        val checkBox: CheckBox = itemView.findViewById(R.id.check_box)
    }
}
