// Stand-in for the swipe-menu list library's SwipeMenuListView (com.baoyz.swipemenulistview),
// written for this project: only what the app calls. Each adapter row is wrapped in a RowLayout
// holding the row (child 0) and, to its right, the menu (child 1: one view per SwipeMenuItem, in
// order). A horizontal swipe slides the row; released past half the menu width it stays open.
// A tap on a menu view calls OnMenuItemClickListener.onMenuItemClick(position, menu, index);
// returning false closes the menu. A touch elsewhere while a menu is open closes it.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * Only left swipes are handled, and nothing can open or close a row's menu from code. The library
 * also offers a swipe direction setting and methods that open or close a menu programmatically.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mMenuItemClickListener;
    private OnSwipeListener mSwipeListener;
    private final int mTouchSlop;
    private RowLayout mTouchRow, mOpenRow;
    private float mDownX, mDownY;
    private int mStartScroll;
    private boolean mSwiping, mSwallow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private RowLayout rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof RowLayout ? (RowLayout) child : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mSwallow = false;
                mTouchRow = rowAt(mDownX, mDownY);
                if (mOpenRow != null && (mOpenRow != mTouchRow
                        || mDownX < mOpenRow.getRight() - mOpenRow.menuWidth)) {
                    // Anywhere but the open menu: close it and let this gesture go no further.
                    mOpenRow.close();
                    mOpenRow = null;
                    mSwallow = true;
                    return true;
                }
                mStartScroll = mTouchRow != null ? mTouchRow.getScrollX() : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwallow) {
                    return true;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (!mSwiping && mTouchRow != null && mTouchRow.menuWidth > 0
                        && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mSwiping = true;
                    // The list and the row stop handling this gesture (no click, no scroll).
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    // Nor does a pull-to-refresh parent take it over.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (mSwipeListener != null) {
                        mSwipeListener.onSwipeStart(mTouchRow.position);
                    }
                }
                if (mSwiping) {
                    int scroll = (int) (mStartScroll - dx);
                    mTouchRow.scrollTo(Math.max(0, Math.min(mTouchRow.menuWidth, scroll)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwallow) {
                    return true;
                }
                if (mSwiping) {
                    mSwiping = false;
                    if (mTouchRow.getScrollX() > mTouchRow.menuWidth / 2) {
                        mTouchRow.open();
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.close();
                        if (mOpenRow == mTouchRow) {
                            mOpenRow = null;
                        }
                    }
                    if (mSwipeListener != null) {
                        mSwipeListener.onSwipeEnd(mTouchRow.position);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onMenuClick(RowLayout row, int index) {
        boolean keepOpen = mMenuItemClickListener != null
                && mMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            row.close();
            if (mOpenRow == row) {
                mOpenRow = null;
            }
        }
    }

    /** One list row: the adapter's view, with the menu laid out beyond its right edge. */
    private class RowLayout extends ViewGroup {
        final SwipeMenu menu;
        final LinearLayout menuView;
        int menuWidth;
        int position;
        View content;

        RowLayout(Context context, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                // Each menu button here is an icon alone. The library's buttons can also carry a
                // text title.
                ImageView itemView = new ImageView(context);
                itemView.setScaleType(ImageView.ScaleType.CENTER);
                itemView.setBackground(item.background);
                if (item.iconRes != 0) {
                    itemView.setImageResource(item.iconRes);
                }
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuClick(RowLayout.this, index);
                    }
                });
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            addView(menuView);
        }

        void setContent(View view) {
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            content = view;
            addView(view, 0);
        }

        /**
         * The menu opens at once, and close below likewise jumps back. The library slides the menu
         * open and shut with a scroller animation.
         */
        void open() {
            scrollTo(menuWidth, 0);
        }

        void close() {
            scrollTo(0, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            LayoutParams lp = content.getLayoutParams();
            content.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, content.getMeasuredHeight());
            menuView.layout(width, 0, width + menuWidth, content.getMeasuredHeight());
        }
    }

    /** Passes everything to the app's adapter, wrapping each row view in a RowLayout. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row;
            if (convertView instanceof RowLayout) {
                row = (RowLayout) convertView;
                row.close();
            } else {
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new RowLayout(getContext(), menu);
            }
            row.position = position;
            row.setContent(adapter.getView(position, row.content, parent));
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
