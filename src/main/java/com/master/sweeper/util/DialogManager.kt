package com.master.sweeper.util

import android.app.Activity
import android.app.Dialog
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.master.sweeper.R
import com.master.sweeper.SweeperApplication

object DialogManager {

    fun getDialogOneButton(
        activity: Activity,
        text: String,
        cancelable: Boolean,
        listener: View.OnClickListener
    ): Dialog {

        val dialog = AlertDialog.Builder(activity, R.style.ThemeCustomDialog).create()
        val view =
            View.inflate(activity, R.layout.dialog_usage_memory_battery, null)

        dialog.setView(view)
        dialog.setCancelable(cancelable)

        val textViewDescription: TextView = view.findViewById(R.id.text_view_description)

        val textViewAction: TextView = view.findViewById(R.id.text_view_action)

        textViewAction.setOnClickListener(listener)

        // With empty text or no '#', the description keeps its value from the layout.
        if (!TextUtils.isEmpty(text)){

            // Text between "#" markers is highlighted; the markers themselves are removed
            if (text.contains("#")){

                // Removing the first '#' shifts later characters left by one, so the end index
                // drops by one: "a#bc#d" gives 1 and 3, and "abcd" spans 1 until 3, which is "bc".
                // A single '#' is both first and last, so it marks an empty span.
                var firstPos = text.indexOf("#", 0)
                var endPos = text.lastIndexOf("#")

                if (endPos > firstPos) endPos -= 1

                val finalText = text.replace("#", "")

                val span = SpannableString(finalText)

                if (firstPos == -1 || endPos == -1){
                    firstPos = 0
                    endPos = finalText.length - 1
                }

                span.setSpan(ForegroundColorSpan(activity.resources.getColor(R.color.purple_500)), firstPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                textViewDescription.text = span

            }

        }

        if (!dialog.isShowing){

            // Shown only while the activity is alive, but the dialog is returned either way,
            // possibly unshown.
            if (!activity.isFinishing)if (!activity.isDestroyed){
                dialog.show()
                // Gravity and width are applied after show(), pinning the dialog to the bottom at
                // the application's window width.
                val w = dialog.window

                val lp = w?.attributes
                lp?.gravity = Gravity.BOTTOM
                lp?.width = SweeperApplication.getInstance().getWindowWidth()
                w?.attributes = lp
            }

        }

        return dialog
    }

}
