/*
 * Feeds a fixed list of HomeCard entries into a RecyclerView. Each row is inflated from the card
 * item layout into a HomeCardHolder, binding copies background, icon, label and id into it, and
 * taps go from the holder straight to onItemClickListener.
 */
package com.master.sweeper.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.master.sweeper.R
import com.master.sweeper.bean.HomeCard

class HomeCardRecycleAdapter(
    /**
     * 上下文
     */
    private val mContext: Context,
    /**
     * 需要展示的数据
     */
    private val mDatas: ArrayList<HomeCard>
) : RecyclerView.Adapter<HomeCardHolder>() {

    /**
     * Handed over only when a holder is created, so it must be set before rows are first laid out;
     * rows built earlier keep the listener they were given.
     */
    var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeCardHolder {
        return HomeCardHolder(
            LayoutInflater.from(mContext).inflate(R.layout.fragment_main_card_item, parent, false),onItemClickListener
        )
    }

    override fun onBindViewHolder(holder: HomeCardHolder, position: Int) {
        holder.mBackGround.background = mDatas[position].mBackDrawable
        holder.mIcon.setImageDrawable(mDatas[position].mIcon)
        holder.mFunName.text = mDatas[position].mFunName
        // A card whose id is null throws NullPointerException here.
        holder.mFunId = mDatas[position].mFunId!!
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    interface OnItemClickListener {
        fun onItemClicked(funType: Int)
    }
}
