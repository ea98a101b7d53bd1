/*
 * Draws a three-part title bar: a left back or text button, a center title and a right text
 * button. onCreateView binds the three TextViews and the layout, and onViewCreated loads the back
 * icon, so the setters work only after both have run. Callers such as ActionBarControlFragment
 * switch parts on with setters and off with hideLeft or hideRight, and attach click listeners to
 * the side views.
 */
package com.dratevio.jietiwuyou.controls.actionbar;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.base.BaseFragment;

public class NormalActionBarFragment extends BaseFragment {


    /**
     * Public so callers can reach the right button directly. It is bound in onCreateView, like the
     * other views here.
     */
    public TextView mRightView;
    private TextView mCenterView;
    private TextView mLeftView;
    private Drawable backPic;
    private RelativeLayout mTitleLayout;

    public NormalActionBarFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer_action_bar, container, false);
        mLeftView = (TextView) view.findViewById(R.id.base_action_bar_back);
        mCenterView = (TextView) view.findViewById(R.id.base_action_bar_title);
        mRightView = (TextView) view.findViewById(R.id.base_action_bar_next);
        mTitleLayout = (RelativeLayout) view.findViewById(R.id.base_action_bar_title_layout);
        return view;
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
        // setCompoundDrawables draws a drawable inside its current bounds. Without setBounds the
        // icon would have empty bounds and not appear.
        backPic = getResources().getDrawable(R.drawable.icon_selector_back);
        backPic.setBounds(0, 0, backPic.getMinimumWidth(), backPic.getMinimumHeight());
    }

    public void setCenterText(String str) {
        mCenterView.setVisibility(View.VISIBLE);
        mCenterView.setText(str);
    }

    public void setLeftText(String str) {
        setLeftText(str, true, false);
    }

    public void setLeftText(String str, boolean isDrawable) {
        setLeftText(str, isDrawable, false);
    }

    /**
     * isDrawable works the other way round from its name: true removes the icon, false shows
     * backPic. isClick sets the selected state, which setBackState can change later.
     */
    public void setLeftText(String str, boolean isDrawable, boolean isClick) {
        mLeftView.setVisibility(View.VISIBLE);
        // Each call replaces the left drawable, so an icon from an earlier call never lingers.
        mLeftView.setCompoundDrawables(isDrawable ? null : backPic, null, null, null);

        // The 10dp is turned into pixels with the screen density and the fraction is cut off. At
        // density 2.0, for example, it becomes 20px. Only the left padding changes; the other
        // three sides keep their values.
        DisplayMetrics dm = this.getActivity().getResources().getDisplayMetrics();
        mLeftView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm), mLeftView.getPaddingTop(),
                mLeftView.getPaddingRight(), mLeftView.getPaddingBottom());
        mLeftView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm));

        mLeftView.setVisibility(View.VISIBLE);
        mLeftView.setText(str);
        mLeftView.setSelected(isClick);


    }

    /**
     * Changes only the selected state, leaving the text, icon and listener as they are.
     */
    public void setBackState(boolean isClick) {
        mLeftView.setSelected(isClick);

    }

    public void setRightText(String str) {
        mRightView.setVisibility(View.VISIBLE);
        mRightView.setText(str);
    }

    public void setOnClickLeft(View.OnClickListener onClick){

            mLeftView.setOnClickListener(onClick);

    }
    public TextView getTitleTextView(){
            return mCenterView;
    }
    public RelativeLayout getTitleLayout(){
            return mTitleLayout;
    }
    public void setOnClickRight(View.OnClickListener onClick) {
        mRightView.setOnClickListener(onClick);
    }

    /**
     * 隐藏左边button
     */
    public void hideLeft() {
        // GONE also removes the view from layout, not just from sight.
        mLeftView.setVisibility(View.GONE);
    }

    /**
     * 隐藏右边button
     */
    public void hideRight() {
        mRightView.setVisibility(View.GONE);
    }
}
