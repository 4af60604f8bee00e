/*
 * Draws a solid vertical bar at the left edge of a text view, centred on the text height, and
 * shifts the text right by reserving the bar's width in the left padding. Width and color come
 * from styled attributes, and the constructor applies fallbacks for both.
 */
package com.calraria.myigreens.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.calraria.myigreens.R;

public class ColorBlockStartTitle extends AppTextView{

	private Paint paint = new Paint();
	private int blockColor;
	private float blockWidth ;
	public ColorBlockStartTitle(Context context) {
		this(context, null);
	}
	
	public ColorBlockStartTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorBlockStartTitle);
		// Without a color the block uses the default text color.
		blockWidth = typedArray.getDimension(R.styleable.ColorBlockStartTitle_blockWidth, -1);
		blockColor = typedArray.getColor(R.styleable.ColorBlockStartTitle_blockColor, getTextColors().getDefaultColor());
		typedArray.recycle();
		
		if(blockWidth <= 0) {
			// A missing or non-positive width becomes 3 dp, for example 6 px at density 2.0.
			blockWidth = context.getResources().getDisplayMetrics().density * 3;
		}
		
		paint.setColor(blockColor);
		// Padding from the layout is set without setPadding, so the block width is added here.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Adds the bar width rounded to the nearest pixel: left 10 with a 6.4 px bar gives 16.
		super.setPadding((int) (left + blockWidth + 0.5f), top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		
		// If the left padding is zero or less at measure time, the bar gets its room here before
		// measuring.
		if(getPaddingLeft() <= 0) {
			super.setPadding((int) (0 + blockWidth + 0.5f), getPaddingTop(), getPaddingRight(), getPaddingBottom());
		}
		super.onMeasure(widthSpec, heightSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float textHeight = getTextSize();
		// The bar is as tall as the text size and centred vertically: a view height of 100 with
		// text size 40 gives a bar from 30 to 70.
		float top = (getHeight() - textHeight) / 2;
		canvas.drawRect(0, top, blockWidth, top + textHeight, paint);
	}
	
}
