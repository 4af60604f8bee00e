/*
 * Draws a red horizontal line through the vertical middle of its text, like a strike-through, by
 * painting it on the canvas before the normal text drawing.
 */
package com.calraria.myigreens.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class PaintFlagTextView extends AppCompatTextView {
    private Paint paint = new Paint();

    public PaintFlagTextView(Context context) {
        super(context);
        init();
    }

    public PaintFlagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(0xFFFF0000);
        // The width is 1.2 dp converted to pixels: at density 3 the line is 3.6 px.
        paint.setStrokeWidth(1.2f * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line is drawn before super.onDraw, so the text is painted over it.
        canvas.drawLine(0, getHeight() / 2.0f, getWidth(), getHeight() / 2.0f, paint);
        super.onDraw(canvas);
    }
}
