package com.master.sweeper.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

/**
 * A dialog built from a layout. Each view whose id is given reports its clicks to the
 * OnCustomDialogItemClickListener. The layout is set when the dialog is first shown, so its views
 * can be found right after show().
 */
public class CustomDialog extends Dialog {

    private final int layoutId;
    private final int[] clickableIds;
    private OnCustomDialogItemClickListener listener;
    private boolean keyDownForbid;

    public interface OnCustomDialogItemClickListener {
        void OnCustomDialogItemClick(CustomDialog dialog, View view);
    }

    public CustomDialog(Context context, int layoutId, int[] clickableIds) {
        super(context);
        this.layoutId = layoutId;
        this.clickableIds = clickableIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        for (int id : clickableIds) {
            findViewById(id).setOnClickListener(view -> {
                if (listener != null) {
                    listener.OnCustomDialogItemClick(this, view);
                }
            });
        }
    }

    public void setOnDialogItemClickListener(OnCustomDialogItemClickListener listener) {
        this.listener = listener;
    }

    public void setIsDismissTouchOut(boolean dismissTouchOut) {
        setCanceledOnTouchOutside(dismissTouchOut);
    }

    /**
     * While forbidden, the Back key does not close the dialog.
     */
    public void setKeyDownForbid(boolean forbid) {
        keyDownForbid = forbid;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyDownForbid && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
