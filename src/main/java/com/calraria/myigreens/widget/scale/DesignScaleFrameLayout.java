/*
 * Frame layout whose height is forced from its measured width and the design size in the
 * OrignalScale attributes, via DesignScaleUtils.fitHeight.
 */
package com.calraria.myigreens.widget.scale;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DesignScaleFrameLayout extends FrameLayout{

    private DesignScaleUtils.OrignalScale mScale;

    public DesignScaleFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mScale = DesignScaleUtils.parseAttrs(context, attrs);
    }

    public DesignScaleFrameLayout(Context context) {
        // This constructor reads no attributes, so mScale stays null and fitHeight passes the
        // height spec through unchanged.
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, DesignScaleUtils.fitHeight(mScale, widthMeasureSpec, heightMeasureSpec));
    }
}
