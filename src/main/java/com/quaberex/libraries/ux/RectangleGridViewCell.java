/*
 * A LinearLayout whose height is a percentage of its measured width. The percentage comes from the
 * first styleable attribute and defaults to 50, so a 200 px wide cell is 100 px tall.
 */
package com.quaberex.libraries.ux;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quaberex.myapplication.R;

public class RectangleGridViewCell extends LinearLayout {
    
    private int heightRatio = 50;

    public RectangleGridViewCell(Context context) {
        super(context);
    }
    
    public RectangleGridViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RectangleGridViewCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    
    private void init(AttributeSet attrs) {
        try {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.RectangleGridViewCell);
            if (array != null) {
                // Reads index 0 of the styleable; if the attribute is absent, the default of 50 is
                // kept.
                heightRatio = array.getInteger(0, 50);
            }
        } catch (Resources.NotFoundException e) {}
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the original specs first; only this view's own height is
        // replaced afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer arithmetic rounds down, e.g. width 301 at 50 percent gives 150.
        super.setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * heightRatio / 100);
    }
}
