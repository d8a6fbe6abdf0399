/*
 * Thin wrappers over Glide for clearing an ImageView's load, forwarding system memory callbacks to
 * Glide's shared instance, and starting a load from a URL or path with optional request options.
 * Each method returns without work when its context is null. The clear and load helpers also
 * return when that context is an Activity that is finishing or destroyed.
 */
package com.master.sweeper.util

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions

object ImageLoadUtils {

    private val TAG: String = ImageLoadUtils::class.java.simpleName

    fun clear(context: Context?, imageView: ImageView?) {
        if (imageView != null && context != null) {
            // Skips clearing while the Activity is going away. The Glide request is then found
            // through the view's own context rather than the one passed in.
            if (context is Activity &&
                (context.isDestroyed || context.isFinishing)
            ) {
                return
            }
            Glide.with(imageView.context).clear(imageView)
        }
    }

    /**
     * Passes the system trim level straight to Glide's shared instance so it can shrink its
     * caches.
     */
    fun onTrimMemory(context: Context?, level: Int) {
        if (context == null) {
            return
        }
        Glide.get(context).onTrimMemory(level)
    }

    fun onLowMemory(context: Context?) {
        if (context == null) {
            return
        }
        Glide.get(context).onLowMemory()
    }


    /**
     * Options that only set the request priority to IMMEDIATE.
     */
    private fun getRequestOptions(): RequestOptions {
        return RequestOptions().priority(Priority.IMMEDIATE)
    }

    private fun loadPicture2ImageView(context: Context?, urlOrPath: String?, imageView: ImageView?, requestOptions: RequestOptions?) {
        if (imageView != null && context != null) {
            if (context is Activity &&
                (context.isDestroyed || context.isFinishing)
            ) {
                return
            }
            if (urlOrPath == null || urlOrPath.isEmpty()){
                LogTracer.print(TAG, "loadPicture2ImageView urlOrPath is null or empty")
                return
            }
            // The load is bound to the given context's lifecycle. Options, when given, are applied
            // before the ImageView is set as the target.
            val requestBuilder = Glide.with(context).load(urlOrPath)
            if (requestOptions != null) {
                requestBuilder.apply(requestOptions).into(imageView)//将内容显示到imageView中
            } else {
                requestBuilder.into(imageView)
            }
        }
    }

}
