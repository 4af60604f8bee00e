/*
 * Horizontal row that keeps one title child's content centered in the whole row, even when the
 * children before and after it have different widths. It finds the title by the id in the
 * titleViewId attribute. After the normal measure pass, it adds up the widths and horizontal
 * margins of the children on each side of the title. It then pads the title by the difference, on
 * the side whose children are narrower.
 */
package com.calraria.myigreens.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calraria.myigreens.R;

public class TitleCenterLayout extends LinearLayout{

    private int titleId;

    public TitleCenterLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleCenterLayout);
        titleId = typedArray.getResourceId(R.styleable.TitleCenterLayout_titleViewId, -1);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // pad the title view so its content stays centered between the side children
        int titleViewPosition = Integer.MAX_VALUE;
        int leftSize = 0;
        int rightSize = 0;
        final int childCount = getChildCount();
        for (int i = 0;i < childCount;i ++){
            View child = getChildAt(i);
            if (child.getId() == titleId){
                titleViewPosition = i;
            }
            if (i == titleViewPosition){
                continue;
            }
            if (i < titleViewPosition){
                leftSize += (child.getMeasuredWidth() + getMarginHorizontal(child));
            }else {
                rightSize += (child.getMeasuredWidth() + getMarginHorizontal(child));
            }
        }
        if (titleViewPosition < childCount){
            View titleView = getChildAt(titleViewPosition);
            // Example: left children total 100 px and right children 40 px, so the title gets 60
            // right padding and 0 left, which shifts its content 30 px left to the row's center.
            // This replaces any horizontal padding the title had.
            if (leftSize > rightSize){
                titleView.setPadding(0, titleView.getPaddingTop(), leftSize-rightSize, titleView.getPaddingBottom());
            }else {
                titleView.setPadding(rightSize-leftSize, titleView.getPaddingTop(), 0, titleView.getPaddingBottom());
            }
        }
    }

    /**
     * Sum of the left and right margins, or 0 when the layout params carry no margins.
     */
    private int getMarginHorizontal(View v){
        int horizontalMargin = 0;
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp != null && lp instanceof MarginLayoutParams){
            MarginLayoutParams mlp = (MarginLayoutParams) lp;
            horizontalMargin = mlp.leftMargin+ mlp.rightMargin;
        }
        return horizontalMargin;
    }
}
