/*
 * Draws its image stretched to the view's full size and sets its height so the view keeps the
 * image's proportions at whatever width it is measured to. The scale type is locked at
 * construction, and onMeasure recalculates the height from the current drawable each time.
 */
package com.calraria.myigreens.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class OrignalScaleImageView extends AppCompatImageView {

    private Drawable imgDrawable;

    public OrignalScaleImageView(Context context) {
        super(context);
        // Calls the superclass directly because the override below ignores every request.
        super.setScaleType(ScaleType.FIT_XY);
    }

    public OrignalScaleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.FIT_XY);
    }

    // 缩放方式固定为 FIT_XY, 外部设置无效
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lets the superclass settle the width first; only the height is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A resource id or URI sets the drawable without setImageDrawable, so it is read here.
        imgDrawable = getDrawable();
        if (imgDrawable != null) {
            int h = imgDrawable.getIntrinsicHeight();
            int w = imgDrawable.getIntrinsicWidth();

            int vw = getMeasuredWidth();
            // Skips drawables whose intrinsic width or height is 0, which avoids a division by
            // zero; the superclass measurement then stands.
            if (h != 0 && w != 0) {
                // Height is the width scaled by the image's aspect ratio: a 200 × 100 image in a
                // 600 px wide view gives 600 / 200 × 100 = 300.
                int vh = (int) (vw / (float) w * h);
                setMeasuredDimension(vw, vh);
            }
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        this.imgDrawable = drawable;
    }
}
