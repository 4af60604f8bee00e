/*
 * Linear layout that sets its own height from the width it is given and from the design width and
 * height in the OrignalScale attributes, keeping that aspect ratio. It reads the attributes itself
 * rather than through DesignScaleUtils.
 */
package com.calraria.myigreens.widget.scale;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calraria.myigreens.R;

public class DesignScaleLinearLayout extends LinearLayout{

    private int mOriginalWith = -1;
    private int mOriginalHeight = -1;

    public DesignScaleLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OrignalScale);
        mOriginalWith = typedArray.getInteger(R.styleable.OrignalScale_originalWidth, -1);
        mOriginalHeight = typedArray.getInteger(R.styleable.OrignalScale_originalHeight, -1);
        typedArray.recycle();
    }

    public DesignScaleLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both design sizes must be positive; the default -1, or the constructor without
        // attributes, leaves the height spec untouched.
        if (mOriginalWith > 0 && mOriginalHeight > 0){
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            if(widthMode == MeasureSpec.UNSPECIFIED) {
                throw new IllegalArgumentException(getClass().getCanonicalName() + " layout_width can't be wrap_content mode");
            }
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a design of 320 by 180 at width 1080 gives scale 3.375 and 607.5 px, which
            // is truncated to an exact height of 607.
            float scale = width / (float)mOriginalWith;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(mOriginalHeight * scale), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
