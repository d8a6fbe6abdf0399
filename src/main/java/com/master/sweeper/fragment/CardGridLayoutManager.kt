package com.master.sweeper.fragment

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * Lays the home cards out in a grid of spanCount columns.
 */
class CardGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount)
