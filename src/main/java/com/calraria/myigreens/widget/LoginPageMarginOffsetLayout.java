/*
 * Places the login content block so that it overlaps the bottom of the header image by part of the
 * tab's height, recomputing the top margin on every measure. The three views are found by id after
 * inflation, and nothing happens unless all three exist among the inflated children.
 */
package com.calraria.myigreens.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calraria.myigreens.R;

public class LoginPageMarginOffsetLayout extends FrameLayout {

    private View topImg;
    private View contentView;
    private View marginReferView;

    public LoginPageMarginOffsetLayout(Context context) {
        super(context);
    }

    public LoginPageMarginOffsetLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        topImg = findViewById(R.id.login_top_bg);
        contentView = findViewById(R.id.login_info_block);
        marginReferView = findViewById(R.id.login_tab_login);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (topImg == null || contentView == null || marginReferView == null) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
        // A 600 px header and a 100 px tab give 600 - 80 = 520, and the cast truncates toward
        // zero. The margin is set after this measure, so the layout step that follows places the
        // content with it.
        lp.topMargin = (int) (topImg.getMeasuredHeight() - marginReferView.getMeasuredHeight() * 0.8);
    }
}
