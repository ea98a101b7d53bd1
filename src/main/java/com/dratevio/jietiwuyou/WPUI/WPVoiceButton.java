/*
 * A compound view that inflates voice_rl and plays the frame animation set as the background of
 * its image when that image is tapped. A shared Handler stops the animation five seconds after the
 * most recent tap.
 */
package com.dratevio.jietiwuyou.WPUI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dratevio.jietiwuyou.R;

public class  WPVoiceButton extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private AnimationDrawable animationDrawable = null;
    private ImageView imageView = null;
    /**
     * Bound to the looper of the thread that builds the view, so the delayed stop runs on that
     * same thread.
     */
    private final Handler handler = new Handler();

    public WPVoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Item);
        View view = LayoutInflater.from(context).inflate(R.layout.voice_rl,this);
        imageView = (ImageView) view.findViewById(R.id.iv_voice_more);
        imageView.setOnClickListener(this);
        // The cast needs the iv_voice_more background to be an AnimationDrawable, or construction
        // fails with ClassCastException.
        animationDrawable = (AnimationDrawable) imageView.getBackground();
        ta.recycle();
    }

    @Override
    public void onClick(View v) {
        // Fetches the background again if it was null at construction time.
        if (animationDrawable == null){
            animationDrawable = (AnimationDrawable) imageView.getBackground();
        }
        animationDrawable.start();
        // Each tap drops the stop an earlier tap posted, so the animation runs five seconds from
        // the last tap.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 5 秒后停止动画
                animationDrawable.stop();
            }
        }, 5000);



    }
}
