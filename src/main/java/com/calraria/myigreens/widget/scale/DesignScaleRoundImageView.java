/*
 * Remote image view, center-cropped, whose height comes from its width and the OrignalScale design
 * size through DesignScaleUtils.fitHeight.
 */
package com.calraria.myigreens.widget.scale;

import android.content.Context;
import android.util.AttributeSet;

import com.calraria.myigreens.imageloader.RemoteImageView;

public class DesignScaleRoundImageView extends RemoteImageView{

    private DesignScaleUtils.OrignalScale mScale;

    public DesignScaleRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor sets CENTER_CROP and the scale. The one-argument constructor keeps
        // the default scale type and a null mScale, so its height spec is left unchanged.
        setScaleType(ScaleType.CENTER_CROP);
        mScale = DesignScaleUtils.parseAttrs(context, attrs);
    }

    public DesignScaleRoundImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, DesignScaleUtils.fitHeight(mScale, widthMeasureSpec, heightMeasureSpec));
    }
}
