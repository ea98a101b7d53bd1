// Stand-in for the swipe-menu list library's SwipeMenuItem (com.baoyz.swipemenulistview),
// written for this project: only what the app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One menu button: its background, width in pixels and icon. */
public class SwipeMenuItem {
    Drawable background;
    int width;
    int iconRes;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int resId) {
        this.iconRes = resId;
    }
}
