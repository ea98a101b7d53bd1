/*
 * Builds a two-column picker. Tapping a row in the left root list highlights it and loads the
 * matching sub list on the right. Tapping a row in the sub list reports both positions through
 * OnChoose. Callers must set the root items and the sub items first, then call create(), which
 * checks both, attaches the adapters and listeners, and shows the first sub list. The
 * RootAdapter's selected position is the state the two columns share: a root tap writes it and a
 * sub tap reads it.
 */
package com.dratevio.jietiwuyou.controls.question;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dratevio.jietiwuyou.R;

/**
 * Description: 主要是创建 x + y 的扩张view
 */
public class AskChooseClassView extends LinearLayout implements AdapterView.OnItemClickListener {
    private LinearLayout rootMenu;
    private ListView rootListView;
    private LinearLayout subMenu;
    private ListView subListView;
    private String[] mRootItems;
    private String[][] mSubItems;
    /**
     * Receives the (root, sub) positions on each sub-list tap; while it is null, taps still switch
     * lists but report nothing.
     */
    private OnChoose mOnChoose;

    /**
     * 选中的回调
     */
    public interface OnChoose{
        void onChoose(int rootPosition, int subPosition);
    }

    public void setOnChoose(OnChoose onChoose){
        mOnChoose = onChoose;
    }

    public AskChooseClassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates with this view as the parent, so both lists are found among this view's own
        // children.
        LayoutInflater.from(context).inflate(R.layout.ask_choose_class_layout, this,true);
        rootListView = (ListView) this.findViewById(R.id.ask_root_list);
        rootListView.setDividerHeight(0);
        subListView = (ListView) this.findViewById(R.id.ask_sub_list);
        subListView.setDividerHeight(0);
    }


    public void setRootMenu(String[] items){
        this.mRootItems = items;
    }

    public void setSubItems(String[][] subItems){
        this.mSubItems = subItems;
    }

    public void create(){
        if (this.mRootItems == null){
            throw new IllegalArgumentException("根目录不能为null");
        }

        if (this.mSubItems == null){
            throw new IllegalArgumentException("子目录不能为null");
        }

        rootListView.setAdapter(new RootAdapter(getContext(),R.layout.ask_choose_root_item_layout, this.mRootItems));
        rootListView.setOnItemClickListener(this);
        subListView.setOnItemClickListener(this);
        // Starts on the first sub list, which matches the adapter's default selected position of
        // 0. An empty sub-items array makes this index throw.
        subListView.setAdapter(new ArrayAdapter(getContext(),R.layout.ask_choose_root_item_layout,mSubItems[0]));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (rootListView == parent){
            ((RootAdapter) parent.getAdapter()).setSelectedPosition(position);
            ((RootAdapter) parent.getAdapter()).notifyDataSetChanged();
            // A root row with no sub list at its index empties the right column instead of reading
            // past the end of the array.
            if (position > mSubItems.length - 1){
                subListView.setAdapter(null);
            }else{
                subListView.setAdapter(new ArrayAdapter(getContext(),R.layout.ask_choose_root_item_layout, mSubItems[position]));
            }
        }else{
            if (mOnChoose != null){
                // The root position is read from the adapter, so before any root tap it is 0, the
                // row whose list create() showed.
                mOnChoose.onChoose(((RootAdapter) rootListView.getAdapter()).getSelectedPosition(), position);
            }
        }
    }

    /**
     * 包装类
     */
    public class RootAdapter extends ArrayAdapter<String>{
        private int mSelectedPosition;

        public RootAdapter(Context context, int resource, String[] data) {
            super(context, resource, data);
        }

        public int getSelectedPosition() {
            return mSelectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.mSelectedPosition = selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Every row's background is set, not just the selected row's, because a recycled
            // convertView would otherwise keep an old highlight.
            view.setBackgroundColor(position == mSelectedPosition ? getResources().getColor(R.color.subject_bg) : Color.WHITE);
            return view;
        }
    }
}
