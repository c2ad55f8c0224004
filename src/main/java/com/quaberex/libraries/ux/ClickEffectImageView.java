/*
 * An ImageView that tints its drawable while pressed and reports a click on release. An optional
 * overlay colour tints the drawable at rest; it comes from the first styleable attribute or from
 * setColorOverlay. With an overlay, a press shows a white tint at reduced alpha; without one, a
 * press shows a translucent white wash. Release and cancel restore the resting look.
 */
package com.quaberex.libraries.ux;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.quaberex.myapplication.R;

public class ClickEffectImageView extends ImageView {
    
    /**
     * Zero means no overlay, so a colour whose int value is 0 (fully transparent black) acts as no
     * overlay.
     */
    private int colorOverlay = 0;

    public ClickEffectImageView(Context context) {
        // Built without attributes, the view skips init, so no overlay is read and the drawable is
        // not mutated.
        super(context);
    }
    
    public ClickEffectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ClickEffectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    
    private void init(AttributeSet attrs) {
        // Mutating gives this view its own drawable state, so tinting does not change other users
        // of the same drawable; a drawable must already be set here.
        getDrawable().mutate();
        
        try {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ClickEffectImageView);
            if (array != null) {
                // Index 0 is the first entry of the styleable, and its text is parsed as a colour
                // such as "#FF0000".
                if (array.getString(0) != null) {
                    colorOverlay = Color.parseColor(array.getString(0));
                    getDrawable().setColorFilter(colorOverlay, PorterDuff.Mode.SRC_ATOP);
                }
            }
        } catch (Resources.NotFoundException e) {}
    }
    
    @Override  
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        if (isClickable()) {
            switch (event.getAction())  
            {  
                case MotionEvent.ACTION_DOWN:  
                    if (colorOverlay != 0) {
                        getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                        // An alpha of 200 out of 255 dims the white-tinted image slightly while
                        // pressed.
                        getDrawable().setAlpha(200);
                    } else {
                        // An alpha of 119 out of 255 gives a white wash of about 47% opacity over
                        // the image.
                        getDrawable().setColorFilter(Color.argb(119, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
                    }
                    invalidate();  
                    break;  
                case MotionEvent.ACTION_UP:  
                    if (colorOverlay != 0) {
                        getDrawable().setAlpha(255);
                        getDrawable().setColorFilter(colorOverlay, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        getDrawable().clearColorFilter();
                    }
                    invalidate();
                    // The click fires only on release, so a cancelled gesture restores the look
                    // without clicking.
                    performClick();
                    break;  
                case MotionEvent.ACTION_CANCEL:  
                    if (colorOverlay != 0) {
                        getDrawable().setAlpha(255);
                        getDrawable().setColorFilter(colorOverlay, PorterDuff.Mode.SRC_ATOP);
                    } else {
                        getDrawable().clearColorFilter();
                    }
                    invalidate();
                    break;  
            }  
            // Every event is consumed while the view is clickable; a view that is not clickable
            // returns false and does not call the base handler.
            consumed = true;
        }
        return consumed;
    } 
    
    public void setColorOverlay(int color) {
        colorOverlay = color;
        // Applies at once and becomes the resting tint that release and cancel restore.
        getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }
    
}
