/*
 * EditText that shows a clear icon at its right end only while it holds text, and empties itself
 * on a tap inside that icon. The icon is the right drawable from XML or a system fallback. It is
 * kept in mClearDrawable and added or removed with setCompoundDrawables on every text change.
 */
package com.dratevio.jietiwuyou.viewutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 右边带清除图标的输入框：有文字时显示图标，点图标清空
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 2 is the right drawable.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            // The fallback needs bounds because setCompoundDrawables uses the drawable's own
            // bounds; a 40 px text size gives a 56 px square.
            int size = (int) getTextSize() + 16;
            mClearDrawable.setBounds(0, 0, size, size);
        }
        setClearIconVisible(length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 父类构造时也会调用，那时图标还没有创建
        if (mClearDrawable != null) {
            setClearIconVisible(text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Requires the right drawable, so taps in that area do nothing while the icon is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit strip runs from the left edge of the right-hand padding area, icon included,
            // to the start of the plain right padding.
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (touchable) {
                setText("");
            }
        }
        // The event still reaches EditText, so focus and cursor handling go on as usual.
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }
}
