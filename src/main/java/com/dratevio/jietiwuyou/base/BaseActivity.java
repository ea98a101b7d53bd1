/*
 * Base for the app's activities. Each instance is registered with the application while it lives.
 * The shared action-bar fragment is found again after every setContentView, and toast, dialog and
 * title helpers are provided. dispatchTouchEvent watches each touch after normal dispatch and
 * finishes the activity on a rightward swipe from the left edge, unless setSwipeBackEnable(false)
 * was called.
 */
package com.dratevio.jietiwuyou.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Toast;

import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.app.MyApplication;
import com.dratevio.jietiwuyou.controls.actionbar.ActionBarControlFragment;

/**
 * Activity 基类：共用的标题栏、提示、从左边缘右滑关闭界面
 */
public class BaseActivity extends Activity {

    /**
     * 布局里 id 为 base_action_bar_fragment 的标题栏，设置布局后才有值
     */
    protected ActionBarControlFragment mActionBarControlFragment;

    private boolean mSwipeBackEnable = true;
    private boolean mSwipeFromEdge;
    private float mDownX;
    private float mDownY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered after super.onCreate and removed in onDestroy, so the application tracks each
        // activity between those two calls.
        super.onCreate(savedInstanceState);
        ((MyApplication) getApplication()).addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ((MyApplication) getApplication()).removeActivity(this);
        super.onDestroy();
    }

    /**
     * 每次 setContentView 之后都会调用，这时布局里的 fragment 已经建好
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Fragment fragment = getFragmentManager().findFragmentById(R.id.base_action_bar_fragment);
        // When the layout has no such fragment, the field keeps its previous value, which is null
        // at first.
        if (fragment instanceof ActionBarControlFragment) {
            mActionBarControlFragment = (ActionBarControlFragment) fragment;
        }
    }

    /**
     * 只有标题，左边不显示返回
     */
    public void setTitleName(String title) {
        // Does nothing when no action-bar fragment was found.
        if (mActionBarControlFragment != null) {
            mActionBarControlFragment.showNorActionBar(title);
        }
    }

    /**
     * @param back       左边文字
     * @param isDrawable 为true时不显示返回图片
     */
    public void setTitleName(String title, String back, boolean isDrawable) {
        if (mActionBarControlFragment != null) {
            mActionBarControlFragment.showNorActionBar(title, back, isDrawable);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showSimpleDialog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }

    public void startNewActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /**
     * 是否允许从左边缘向右滑动关闭界面，默认允许
     */
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    public static float dipToPixels(Context context, int dipValue) {
        // For example, 20 dp is 60 px at density 3.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Views get the event first. The swipe check only watches it, so the views' result is
        // returned unchanged.
        boolean handled = super.dispatchTouchEvent(ev);
        if (!mSwipeBackEnable) {
            return handled;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                // A swipe counts only if the finger went down within 20 dp of the left edge.
                mSwipeFromEdge = mDownX <= dipToPixels(this, 20);
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getRawX() - mDownX;
                float dy = Math.abs(ev.getRawY() - mDownY);
                // 从左边缘开始，横向滑过屏幕宽度的三分之一
                if (mSwipeFromEdge && dx > getWindow().getDecorView().getWidth() / 3 && dx > dy * 2) {
                    finish();
                }
                // Reset after each gesture, so the next one must start at the edge again.
                mSwipeFromEdge = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mSwipeFromEdge = false;
                break;
        }
        return handled;
    }
}
