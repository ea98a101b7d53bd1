/*
 * A fragment that builds a bottom sheet of buttons in code and lays it over the activity's content
 * view instead of a container. Builder packs the cancel title, other titles and outside-touch flag
 * into the arguments bundle, attaches the listener and adds the fragment. onCreateView builds the
 * views and adds them to android.R.id.content. onDestroyView removes them and reports onDismiss.
 * Button clicks, and outside touches when allowed, lead to dismiss, and mDismissed keeps show,
 * dismiss and onClick from acting twice.
 */
package com.dratevio.jietiwuyou.actionsheet;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 从屏幕底部弹出的选择菜单。视图在代码里生成，加到 Activity 的 android.R.id.content 上，
 * 背后是一层半透明的遮罩。
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

    private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
    private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";

    /**
     * Set by the builder before show. It is not part of the arguments bundle.
     */
    private ActionSheetListener mListener;
    private ViewGroup mGroup;
    private View mView;
    private View mBg;
    private Button mCancelButton;
    /**
     * True while no sheet is up. show clears it before adding and dismiss sets it before removing,
     * so repeated calls do nothing.
     */
    private boolean mDismissed = true;
    /**
     * Passed to onDismiss. It stays true unless one of the other buttons was clicked.
     */
    private boolean isCancel = true;

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    private void show(FragmentManager manager, String tag) {
        if (!mDismissed) {
            return;
        }
        mDismissed = false;
        // The fragment is added with no container, so its views appear only through onCreateView.
        // This also works after the activity has saved its state.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    private void dismiss() {
        // A fragment that is no longer attached has no manager, so there is nothing to remove.
        if (mDismissed || getFragmentManager() == null) {
            return;
        }
        mDismissed = true;
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared here as well as in show, so onClick still reacts if the fragment was added some
        // other way.
        mDismissed = false;
        mView = createView();
        mGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
        mGroup.addView(mView);
        // The views live in the content view, so the fragment returns the default view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private View createView() {
        Context context = getActivity();
        float density = getResources().getDisplayMetrics().density;
        // 10 dp in pixels. For example, it is 30 px at density 3.0.
        int margin = (int) (10 * density);

        FrameLayout parent = new FrameLayout(context);
        parent.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // 遮罩
        mBg = new View(context);
        // A translucent black layer over the whole screen. Its clicks count as outside touches.
        mBg.setBackgroundColor(Color.argb(136, 0, 0, 0));
        mBg.setOnClickListener(this);
        parent.addView(mBg, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(margin, margin, margin, margin);
        String[] titles = getArguments().getStringArray(ARG_OTHER_BUTTON_TITLES);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                Button bt = createButton(context, titles[i], Color.rgb(0x1E, 0x82, 0xFF));
                // The tag is the button's index in titles and is what onOtherButtonClick receives.
                bt.setTag(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 1 px gap between consecutive buttons. The first button has none.
                params.topMargin = i > 0 ? 1 : 0;
                panel.addView(bt, params);
            }
        }
        // Added last so it sits at the bottom, one margin below the other buttons.
        mCancelButton = createButton(context, getArguments().getString(ARG_CANCEL_BUTTON_TITLE), Color.RED);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = margin;
        panel.addView(mCancelButton, params);

        parent.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // 从底部滑入
        TranslateAnimation in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        // Over 200 ms only the panel slides up from one full panel height below its place. The dim
        // layer appears at once.
        in.setDuration(200);
        panel.startAnimation(in);
        return parent;
    }

    private Button createButton(Context context, String title, int textColor) {
        Button bt = new Button(context);
        bt.setText(title);
        bt.setTextColor(textColor);
        bt.setTextSize(16);
        bt.setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5));
        bt.setOnClickListener(this);
        return bt;
    }

    @Override
    public void onDestroyView() {
        // The fragment's own view is empty, so the sheet's views must be taken off the content
        // view here.
        if (mGroup != null && mView != null) {
            mGroup.removeView(mView);
        }
        if (mListener != null) {
            // Fires for every close, whether by cancel, outside touch, an other button or the
            // activity tearing the fragment down.
            mListener.onDismiss(this, isCancel);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Ignores taps that arrive after dismiss has already run.
        if (mDismissed) {
            return;
        }
        // Outside touches close the sheet only if the builder allowed it, which it does not by
        // default.
        if (v == mBg && !getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
            return;
        }
        if (v != mBg && v != mCancelButton) {
            // 其它按钮：先回调再关闭
            isCancel = false;
            if (mListener != null) {
                // With titles {"Camera", "Album"}, a tap on the second button reports 1.
                mListener.onOtherButtonClick(this, (Integer) v.getTag());
            }
        }
        dismiss();
    }

    private void setListener(ActionSheetListener listener) {
        mListener = listener;
    }

    /**
     * Collects options. Each show() call creates and adds a new sheet under the tag actionSheet.
     */
    public static class Builder {

        private final FragmentManager mFragmentManager;
        private String mCancelButtonTitle = "取消";
        private String[] mOtherButtonTitles;
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        /**
         * The context is not kept.
         */
        public Builder(Context context, FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            Bundle bundle = new Bundle();
            bundle.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
            bundle.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
            bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
            ActionSheet actionSheet = new ActionSheet();
            actionSheet.setArguments(bundle);
            actionSheet.setListener(mListener);
            actionSheet.show(mFragmentManager, "actionSheet");
            return actionSheet;
        }
    }
}
