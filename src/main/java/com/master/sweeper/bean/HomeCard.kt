/*
 * Data for one card in the list shown by HomeCardRecycleAdapter: background, label, icon and an id
 * that must be non-null when bound.
 */
package com.master.sweeper.bean

import android.graphics.drawable.Drawable

class HomeCard(
    var mBackDrawable: Drawable?,
    var mFunName: String?,
    var mIcon: Drawable?,
    var mFunId: Int?
) {
    override fun toString(): String {
        return "HomeCard{" +
                "mBackDrawable=" + mBackDrawable +
                ", mFunName='" + mFunName + '\'' +
                ", mIcon=" + mIcon +
                ", mFunId=" + mFunId +
                '}'
    }

}
