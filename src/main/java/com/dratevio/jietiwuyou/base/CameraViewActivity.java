/*
 * Offers a two-choice action sheet and routes the chosen button to startCamera or startPhoto,
 * which come from CameraBaseActivity. Subclasses call showActionSheet, and the pick comes back
 * through the listener methods here. Dismissing the sheet only logs whether the cancel button was
 * used.
 */
package com.dratevio.jietiwuyou.base;

import android.os.Bundle;

import com.dratevio.jietiwuyou.actionsheet.ActionSheet;
import com.dratevio.jietiwuyou.unti.PLOG;

public class CameraViewActivity extends CameraBaseActivity implements ActionSheet.ActionSheetListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void showActionSheet() {
        ActionSheet.createBuilder(this, getFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles( "拍一张", "选一张")
                .setCancelableOnTouchOutside(true)
                .setListener(this)
                .show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        if (isCancel) {
            PLOG.kLog().e("点击了取消按钮");
        } else {
            PLOG.kLog().e("不是点击取消按钮");
        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The index follows the order of setOtherButtonTitles, so 0 is the first title and 1 the
        // second; any other index is ignored.
        switch (index) {
            case 0:
                startCamera();
                break;

            case 1:
                startPhoto();
                break;
            default:
                break;
        }
    }
}
