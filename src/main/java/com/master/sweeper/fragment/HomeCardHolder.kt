/*
 * Keeps the views of one card row and reports taps on it. The adapter writes the card's id into
 * mFunId on every bind, and a tap anywhere on the row passes that id to the listener given at
 * construction, or does nothing if that listener is null.
 */
package com.master.sweeper.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.master.sweeper.R

class HomeCardHolder(itemView: View, onItemClickListener: HomeCardRecycleAdapter.OnItemClickListener?) :
    RecyclerView.ViewHolder(itemView) {
    val mBackGround: ConstraintLayout = itemView.findViewById(R.id.card_back)
    val mIcon: ImageView = itemView.findViewById(R.id.icon)
    val mFunName: TextView = itemView.findViewById(R.id.fun_name)
    /**
     * Overwritten on each bind, so a recycled row always reports the card it currently shows.
     */
    var mFunId = 0

    init {
        itemView.setOnClickListener {
            if (onItemClickListener != null){
                onItemClickListener.onItemClicked(mFunId)
            }
        }
    }
}
