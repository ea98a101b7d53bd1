// Stand-in for the support library's DrawerLayout (android.support.v4.widget.DrawerLayout),
// written for this project: only what the app calls. The first child is the content; a child with
// layout_gravity start/left (or end/right) is a drawer, hidden until opened. No animation or
// edge drag: open and close take effect at once and the listener hears them; a tap outside an
// open drawer closes it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private DrawerListener mListener;
    private boolean mClosingTap;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    public void openDrawer(int gravity) {
        View drawer = requireDrawer(gravity);
        if (drawer.getVisibility() == VISIBLE) {
            return;
        }
        drawer.bringToFront();
        drawer.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onDrawerSlide(drawer, 1f);
            mListener.onDrawerOpened(drawer);
            // Only the idle state (0) is reported, once, with slides of just 1 and 0; the support
            // library's DrawerLayout animates, giving many slide offsets and first a settling
            // state.
            mListener.onDrawerStateChanged(0); // idle
        }
    }

    public void closeDrawer(int gravity) {
        close(requireDrawer(gravity));
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    private void close(View drawer) {
        if (drawer.getVisibility() != VISIBLE) {
            return;
        }
        drawer.setVisibility(INVISIBLE);
        if (mListener != null) {
            mListener.onDrawerSlide(drawer, 0f);
            mListener.onDrawerClosed(drawer);
            mListener.onDrawerStateChanged(0); // idle
        }
    }

    /** Horizontal side (Gravity.LEFT or Gravity.RIGHT) of a drawer child, or 0 for content. */
    private int sideOf(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
            return 0;
        }
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        int side = sideOf(child);
        return side == Gravity.LEFT || side == Gravity.RIGHT;
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (sideOf(child) == side && isDrawer(child)) {
                return child;
            }
        }
        return null;
    }

    private View requireDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + gravity);
        }
        return drawer;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Drawers start closed; a touch on an open drawer stays in it (not passed to the content).
        if (isDrawer(child)) {
            child.setVisibility(INVISIBLE);
            child.setClickable(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mClosingTap = false;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (isDrawer(child) && child.getVisibility() == VISIBLE
                        && !(ev.getX() >= child.getLeft() && ev.getX() < child.getRight()
                        && ev.getY() >= child.getTop() && ev.getY() < child.getBottom())) {
                    // A tap beside an open drawer closes it and goes no further.
                    close(child);
                    mClosingTap = true;
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Swallows the rest of a gesture that closed a drawer.
        return mClosingTap || super.onTouchEvent(ev);
    }
}
