/*
 * Shared helpers for views that take their height from their width. parseAttrs reads the design
 * width and height from the OrignalScale attributes, and fitHeight turns them into an exact height
 * spec scaled by the measured width.
 */
package com.calraria.myigreens.widget.scale;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.calraria.myigreens.R;

public class DesignScaleUtils {

    private DesignScaleUtils(){}

    public static class OrignalScale{
        public final int originalWith;
        public final int originalHeight;

        public OrignalScale(int originalWith, int originalHeight) {
            this.originalWith = originalWith;
            this.originalHeight = originalHeight;
        }
    }

    /**
     * The design width and height; each is -1 when not set.
     */
    public static OrignalScale parseAttrs(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OrignalScale);
        int originalWith = typedArray.getInteger(R.styleable.OrignalScale_originalWidth, -1);
        int originalHeight = typedArray.getInteger(R.styleable.OrignalScale_originalHeight, -1);
        typedArray.recycle();
        return new OrignalScale(originalWith, originalHeight);
    }

    /**
     * Returns the spec unchanged unless both design sizes are positive. Example: a design of 750
     * by 300 at width 375 gives scale 0.5 and an EXACTLY spec of 150, with any fraction truncated
     * by the int cast. Only the width's size is used; its mode is not checked.
     */
    public static int fitHeight(OrignalScale originalScale, int widthMeasureSpec, int heightMeasureSpec){
        if (originalScale != null && originalScale.originalWith > 0 && originalScale.originalHeight > 0){
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            float scale = width / (float)originalScale.originalWith;
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int)(originalScale.originalHeight * scale), View.MeasureSpec.EXACTLY);
        }
        return heightMeasureSpec;
    }
}
