/*
 * Drawer panel where the user picks a reward classification from a segmented group, a grade from
 * one grid and a subject from a second grid, then submits. Picking a grade replaces the subject
 * grid with the matching row of mSubMenu, so gradle and mSubMenu must keep the same length and
 * order. On submit the checked radio id becomes a type code, and it is sent with the two selected
 * indices through ChooseSubjectEvent. HomeFragment reads those indices back through gradle and
 * mSubMenu.
 */
package com.dratevio.jietiwuyou.controls.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratevio.jietiwuyou.R;
import com.dratevio.jietiwuyou.base.BaseFragment;
import com.dratevio.jietiwuyou.viewutil.ExpandableGridView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Arrays;
import java.util.List;

public class ScreenFragment extends BaseFragment implements View.OnClickListener {

    private SegmentedGroup mSegmentedGroup;
    private ExpandableGridView mGridView, mSubjectGridView;
    /**
     * Index 0 is the all-grades entry; each entry lines up with the mSubMenu row at the same
     * index.
     */
    public static final String[] gradle = {"全部", "小学", "初一", "初二", "初三", "高一", "高二", "高三"},
            quanbu = {"全部", "语文", "数学", "外语", "生物", "地理", "政治", "历史", "物理", "化学"},
            xiaoxue = {"全部", "语文", "数学", "外语"},
            chuyi = {"全部", "语文", "数学", "外语", "生物", "地理", "政治", "历史"},
            chuer = {"全部", "语文", "数学", "外语", "生物", "地理", "政治", "历史","物理"},
            chusan = {"全部", "语文", "数学", "外语", "生物", "地理", "政治", "历史", "物理","化学"},
            gaoyi = {"全部", "语文", "数学", "外语", "生物", "地理", "政治", "历史", "物理","化学"},
            gaoer = {"全部", "语文", "数学", "外语", "生物", "地理", "政治", "历史", "物理","化学"},
            gaosan = {"全部", "语文", "数学", "外语", "生物", "地理", "政治", "历史", "物理","化学"};

    /**
     * Row i lists the subjects offered for gradle[i]. Rows differ in length, so a subject index
     * only has meaning together with the grade it was chosen under.
     */
    public static final String[][] mSubMenu =
            {quanbu, xiaoxue, chuyi, chuer, chusan, gaoyi, gaoer, gaosan};

    /**
     * Null until setChooseSubjectEvent is called; submit does nothing before then.
     */
    private ChooseSubjectEvent mChooseSubjectEvent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.home_drawer_submit_btn).setOnClickListener(this);
        mSegmentedGroup = (SegmentedGroup) view.findViewById(R.id.home_drawer_classify);
        mGridView = (ExpandableGridView) view.findViewById(R.id.home_drawer_choose_gradle_menu);
        mSubjectGridView = (ExpandableGridView) view.findViewById(R.id.home_drawer_choose_subject_menu);
        // Starts on the all-grades row, with the full subject list shown and index 0 selected in
        // both grids.
        mGridView.setAdapter(new GradleAdapter(true, Arrays.asList(gradle)));
        setSubjectData(Arrays.asList(mSubMenu[0]));

        TextView buildTime = (TextView) view.findViewById(R.id.build_time);
        buildTime.setText("2015-02-08 22:04:58");
        //隐藏
        buildTime.setVisibility(View.GONE);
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

    /**
     * A fresh adapter starts at position 0, so switching grade resets the subject choice to the
     * first entry.
     */
    private void setSubjectData(List<String> data) {
        mSubjectGridView.setAdapter(new GradleAdapter(false, data));
    }

    /**
     * Serves both grids; isGradle tells the click handler whether a tap must also swap the subject
     * list.
     */
    public class GradleAdapter extends BaseAdapter {
        private boolean isGradle;
        /**
         * Selected row. It starts at 0, so a fresh grid always has its first entry chosen.
         */
        private int mCurrentPosition = 0;
        private List<String> data;

        public GradleAdapter(boolean isGradle, List<String> data) {
            this.isGradle = isGradle;
            this.data = data;
        }

        public void setCurrentPosition(int mCurrentPosition) {
            this.mCurrentPosition = mCurrentPosition;
        }

        public int getCurrentPosition() {
            return mCurrentPosition;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            if (view == null) {
                vh = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.choose_subject_layout, null);
                vh.tv = (TextView) view.findViewById(R.id.choose_subject_tv);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            vh.tv.setText(getItem(i).toString());
            // Color, selected state and background are all set on every bind, so recycled rows
            // lose an old highlight.
            vh.tv.setTextColor(i == mCurrentPosition ? Color.parseColor("#4fc2e9") : Color.parseColor("#8c8c8c"));
            vh.tv.setSelected(i == mCurrentPosition);
            view.setBackgroundColor(mCurrentPosition == i ? getResources().getColor(R.color.subject_bg) : Color.WHITE);


            // A new listener is created on each bind and captures this row's index and its
            // adapter.
            view.setOnClickListener(new GradleClick(i, isGradle, this));
            return view;
        }

        public class ViewHolder {
            TextView tv;
        }
    }

    public class GradleClick implements View.OnClickListener {
        private boolean isGradle;
        private int mPosition;
        private GradleAdapter mGradleAdapter;

        public GradleClick(int i, boolean isGradle, GradleAdapter mGradleAdapter) {
            this.mPosition = i;
            this.isGradle = isGradle;
            this.mGradleAdapter = mGradleAdapter;
        }

        @Override
        public void onClick(View view) {
            // For a grade tap the subject grid is rebuilt first, then the grade highlight moves;
            // notifyDataSetChanged redraws the tapped grid only.
            if (isGradle)
                setSubjectData(Arrays.asList(mSubMenu[mPosition]));

            mGradleAdapter.setCurrentPosition(mPosition);
            mGradleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_drawer_submit_btn:
                if (mChooseSubjectEvent != null) {
                    // Each grid's selection is read from its current adapter, and a position of -1
                    // stops the submit with a prompt.
                    if (((GradleAdapter) (mGridView.getAdapter())).getCurrentPosition() == -1) {
                        showToast("请选择年级");
                    } else if (((GradleAdapter) (mSubjectGridView.getAdapter())).getCurrentPosition() == -1) {
                        showToast("请选择学科");
                    } else {
                        mChooseSubjectEvent.onChoose(getType(mSegmentedGroup.getCheckedRadioButtonId()),
                                ((GradleAdapter) (mGridView.getAdapter())).getCurrentPosition(),
                                ((GradleAdapter) (mSubjectGridView.getAdapter())).getCurrentPosition());
                    }
                }
                break;
        }
    }

    /**
     * Maps the three classification radio ids to "1", "2" and "3"; any other id, such as when
     * nothing is checked, gives null.
     */
    private String getType(int id) {
        String type = null;
        switch (id) {
            case R.id.classify_all:
                type = "1";
                break;
            case R.id.classify_wuyoubi:
                type = "2";
                break;
            case R.id.classify_amount:
                type = "3";
                break;
        }
        return type;
    }

    public void setChooseSubjectEvent(ChooseSubjectEvent mChooseSubjectEvent) {
        this.mChooseSubjectEvent = mChooseSubjectEvent;
    }

    public interface ChooseSubjectEvent {
        void onChoose(String classify, int gradle, int subject);
    }
}
