/*
 * A clickable row view that inflates the item_model layout into itself, reads a title, title size,
 * left drawable and title color from the Item XML attributes, and shows the drawable and title in
 * the inflated image and text views. All of this setup happens in the constructor.
 */
package com.dratevio.jietiwuyou.WPUI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratevio.jietiwuyou.R;

public class Item extends RelativeLayout{

    private ImageView iVLeftImage , ivAccous;
    private TextView tvContent , tvDealif;
    private RelativeLayout.LayoutParams leftParams, rightParams,defaParams;
    private String title;
    float textSize;
    int titleColor;
    private Drawable drawableLeft;
    // 标题布局参数
    private LayoutParams titleParams;

    public Item(Context context, AttributeSet attrs){
        super(context,attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.item_model,this);
        // Reads the attributes set on this view in XML. When an attribute is absent, getDimension
        // falls back to 14 pixels and getColor falls back to 000000, which Java reads as the int
        // 0.
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.Item);
        title = ta.getString(R.styleable.Item_title);
        textSize = ta.getDimension(R.styleable.Item_textTitleSize,14);
        drawableLeft = ta.getDrawable(R.styleable.Item_drawableLeft);
        titleColor = ta.getColor(R.styleable.Item_titleColor, 000000);

        // All reads from the TypedArray are done above, so it is returned to the pool here and
        // must not be touched afterwards.
        ta.recycle();
        // Making the row clickable lets the pressed state reach the background drawable set on the
        // next line.
        setClickable(true);
        setBackgroundResource(R.drawable.discover_home_item);

        // These ids must exist in item_model. If either lookup returns null, the calls that follow
        // throw.
        iVLeftImage      = (ImageView) view.findViewById(R.id.imageView_un_1);
        tvContent        = (TextView) view.findViewById(R.id.textView_un_1);
        iVLeftImage.setImageDrawable(drawableLeft);
        tvContent.setText(title);

        leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }


}
