/*
 * Builds and shows a modal loading dialog in code: a rounded, translucent black panel with a
 * spinner above a message. A static field holds at most one such dialog at a time. showDialog
 * first dismisses whatever the field holds, then shows the new dialog and stores it, so
 * disMissDialog always acts on the latest one.
 */
package com.dratevio.jietiwuyou.hud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratevio.jietiwuyou.R;

/**
 * 加载中的对话框，同一时间只有一个
 */
public class WPProgressHUD {

    /**
     * The last dialog shown, or null after disMissDialog; it is shared by every caller because it
     * is static.
     */
    private static Dialog mDialog;

    /**
     * 显示加载框并返回它
     *
     * @param cancelable 能否用返回键或点外面取消
     */
    public static Dialog showDialog(Context context, String msg, boolean cancelable) {
        disMissDialog();
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are dp scaled to pixels: at density 2.0 the padding is 40 px, the minimum width
        // 240 px and the corner radius 16 px.
        int padding = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth((int) (120 * density));
        GradientDrawable background = new GradientDrawable();
        // Alpha 0xCC is 204 of 255, so the black is about 80% opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackgroundDrawable(background);

        layout.addView(new ProgressBar(context));
        TextView tipTextView = new TextView(context);
        tipTextView.setTextColor(Color.WHITE);
        tipTextView.setPadding(0, padding / 2, 0, 0);
        tipTextView.setText(msg);
        layout.addView(tipTextView);

        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        // Stored only after show() returns, so a dialog whose show throws is never kept.
        mDialog = dialog;
        return dialog;
    }

    /**
     * 关闭加载框
     */
    public static void disMissDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Cleared even when the dialog was already hidden (for example cancelled by the user),
            // so the same dialog is not dismissed again later.
            mDialog = null;
        }
    }
}
