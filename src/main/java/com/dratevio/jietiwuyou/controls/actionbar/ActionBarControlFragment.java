/*
 * Sets up the shared action bar for each screen by driving a nested NormalActionBarFragment. Each
 * show method sets the left, center and right views and their click listeners for one screen. The
 * nested fragment is looked up once in onViewCreated, and every other method goes through that
 * reference. Several presets end with resetActionbar, so their left button closes the host
 * activity.
 */
package com.dratevio.jietiwuyou.controls.actionbar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.base.BaseFragment;
import com.dratevio.jietiwuyou.controls.user.PostAppQuestionActivity;

public class ActionBarControlFragment extends BaseFragment {

    /**
     * Null until onViewCreated runs, so the show and set methods need the view to exist before
     * they are called.
     */
    private NormalActionBarFragment mNormalActionBarFragment;

    public ActionBarControlFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_action_bar, container, false);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void processClick(View v) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up through getFragmentManager rather than a child manager, so the bar fragment
        // must be registered with this id where the activity's manager can find it.
        mNormalActionBarFragment = (NormalActionBarFragment)
                getFragmentManager().findFragmentById(R.id.base_action_bar_fragment_layout);
    }

    /**
     * 显示问答
     */
    public void showAnswer(View.OnClickListener onClickListener) {
        // Passing true means the left view shows only the text, without the back icon. The
        // caller's listener then replaces any earlier left click handler.
        mNormalActionBarFragment.setLeftText("筛选", true);
        mNormalActionBarFragment.hideRight();
        mNormalActionBarFragment.setCenterText("全部问题");
        mNormalActionBarFragment.setOnClickLeft(onClickListener);
    }

    /**
     * 设置筛选是否点击了。
     */
    public void setBackState(boolean isSelected) {
        mNormalActionBarFragment.setBackState(isSelected);
    }

    /**
     * 显示提问
     */
    public void showQuestion(String title, View.OnClickListener onClickListener) {
        mNormalActionBarFragment.hideLeft();
        mNormalActionBarFragment.setCenterText("我要提问");
        mNormalActionBarFragment.setRightText(title);
        mNormalActionBarFragment.setOnClickRight(onClickListener);
    }

    /**
     * 显示消息
     */
    public void showAsk() {
        mNormalActionBarFragment.hideLeft();
        mNormalActionBarFragment.hideRight();
        mNormalActionBarFragment.setCenterText("消息");
    }

    /**
     * 显示发现
     */
    public void showDiscover() {
        mNormalActionBarFragment.hideLeft();
        mNormalActionBarFragment.hideRight();
        mNormalActionBarFragment.setCenterText("发现");
    }

    /**
     * 显示我自己
     */
    public void showMe(View.OnClickListener click) {
        // The right button takes the caller's listener. The left button always opens
        // PostAppQuestionActivity, so it ignores any listener set earlier.
        mNormalActionBarFragment.setLeftText("问题反馈", true);
        mNormalActionBarFragment.setRightText("设置");
        mNormalActionBarFragment.setOnClickRight(click);
        mNormalActionBarFragment.setOnClickLeft(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), PostAppQuestionActivity.class));
            }
        });
    }

    public void showAskActivity() {
        // Passing false shows the back icon next to the text, and resetActionbar makes a tap
        // finish the activity.
        mNormalActionBarFragment.setLeftText("全部问题", false);
        resetActionbar();
    }

    public void setTitle(String title) {
        mNormalActionBarFragment.setCenterText(title);
    }

    /**
     * getActivity returns null once the fragment is detached, so the check keeps a late click from
     * throwing.
     */
    View.OnClickListener close = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    /**
     * Replaces any listener set earlier on the left view, such as the one from showAnswer or
     * showMe.
     */
    public void resetActionbar() {
        mNormalActionBarFragment.setOnClickLeft(close);
    }

    /**
     * 设置左边标题
     *
     * @param title      标题
     * @param isDrawable 为true时不显示返回图片
     */
    public void setLeftTitle(String title, boolean isDrawable) {
        mNormalActionBarFragment.setLeftText(title, isDrawable);
    }

    /**
     * 显示一般ActionBar
     *
     * @param title 标题
     */
    public void showNorActionBar(String title, String back, boolean isdrawable) {
        mNormalActionBarFragment.setLeftText(back, isdrawable);
        mNormalActionBarFragment.setCenterText(title);
        resetActionbar();
    }

    /**
     * Leaves the left view visible with empty text and no back icon, but it still finishes the
     * activity when tapped.
     */
    public void showNorActionBar(String title) {
        showNorActionBar(title, "", true);
    }

    public NormalActionBarFragment getActionbar() {
        return mNormalActionBarFragment;
    }

    public TextView getTitleTextView(){
            return mNormalActionBarFragment.getTitleTextView();
    }
}
