/*
 * A single settings-style row with a title and optional icon, a trailing value that is shown
 * either as read-only text or as an editable field, an optional message-count badge, an arrow mark
 * and an optional custom view placed before the arrow. The read-only and editable value views are
 * kept in step by setEndInfoValueEditable, so exactly one of them is visible. Tapping the row
 * first asks the OnPropertyClickListener. Only if there is none, or it returns false, is the
 * Activity class set through activity(...) started, with its optional Bundle. The plain View click
 * listener is blocked so this routing cannot be replaced.
 */
package com.calraria.myigreens.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calraria.myigreens.R;

/**
 * 属性项,用于显示一些本地属性专用
 */
public class PropertyItem extends LinearLayout implements View.OnClickListener {

    private TextView mTitleTv;
    private EditText mEndDescEd;
    private TextView mEndDescTv;
    private TextView mMsgCountTv;
    private Class<? extends Activity> mClickActivity;
    private Bundle mBundle;
    private OnPropertyClickListener mOnClickListener;
    private View mEndArrowFlagImg;
    private ViewGroup mItemRoot;
    private View mCustomEndView;
    /**
     * Remembers the current edit mode, so footInfo can apply it again after changing the text.
     */
    private boolean isEndInfoEableable = false;

    public PropertyItem(Context context) {
        super(context);
        init(R.layout.item_property);
    }

    public PropertyItem(Context context, int layoutResourceId) {
        super(context);
        init(layoutResourceId);
    }

    public PropertyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(R.layout.item_property);
    }

    /**
     * Any custom layout must contain the same view ids as the default one. The edit mode must be
     * set only after both value views are found, because setEndInfoValueEditable reads them.
     */
    private void init(int layoutResourceId) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(layoutResourceId, this, true);
        mTitleTv = (TextView) findViewById(R.id.tv_item_property_title);
        mEndDescEd = (EditText) findViewById(R.id.ed_item_property_end_info);
        mEndDescTv = (TextView) findViewById(R.id.tv_item_property_end_info);
        setEndInfoValueEditable(false);
        mMsgCountTv = (TextView) findViewById(R.id.tv_item_property_msg_count);
        mEndArrowFlagImg = findViewById(R.id.tv_item_property_end_flag);
        mItemRoot = (ViewGroup) findViewById(R.id.ll_property_item);
        // Goes through super, because this class's own setOnClickListener always throws.
        super.setOnClickListener(this);
    }

    /**
     * 设置数据
     *
     * @param titleResId 标题资源Id
     * @param iconResId  小图标
     */
    public void setData(int titleResId, int iconResId) {
        // A title id of 0 shows a fixed placeholder text instead of looking up a resource.
        if (titleResId == 0) {
            mTitleTv.setText("unkonw");
        } else {
            mTitleTv.setText(titleResId);
        }
        // An icon id of 0 leaves whatever left-hand icon the title already has.
        if (iconResId != 0) {
            Drawable img = getResources().getDrawable(iconResId);
            mTitleTv.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        }
    }

    /**
     * 显示消息条数
     *
     * @param count
     */
    public void showMessageCount(int count) {
        showMessageCount(count, true);
    }

    /**
     * 显示消息条数
     *
     * @param count
     */
    public void showMessageCount(int count, boolean ifZeroAutoHide) {
        // The text is updated even when the badge is then hidden, so showing it later shows the
        // latest count.
        mMsgCountTv.setText(String.valueOf(count));
        if (ifZeroAutoHide && count <= 0) {
            hideMessageCount();
        } else {
            mMsgCountTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏显示的消息条数
     */
    public void hideMessageCount() {
        mMsgCountTv.setVisibility(View.GONE);
    }

    /**
     * 设置脚部信息
     *
     * @param info
     */
    public PropertyItem footInfo(String info) {
        // Both views get the same text. Re-applying the mode keeps the one matching the current
        // mode visible, which also reverses hideFootInfo.
        mEndDescTv.setText(info);
        mEndDescEd.setText(info);
        setEndInfoValueEditable(isEndInfoEableable);
        return this;
    }

    public PropertyItem footInfoColor(int color) {
        mEndDescTv.setTextColor(color);
        mEndDescEd.setTextColor(color);
        return this;
    }

    /**
     * 隐藏脚部显示信息
     */
    public void hideFootInfo() {
        mEndDescTv.setVisibility(View.GONE);
        mEndDescEd.setVisibility(View.GONE);
    }

    /**
     * 设置是否可以编辑EndInfo 默认为不可编辑的
     *
     * @param editable
     */
    public PropertyItem setEndInfoValueEditable(boolean editable) {
        // When the editable field is the one currently showing, its typed text is copied into the
        // read-only view first, so leaving edit mode keeps what was typed.
        isEndInfoEableable = editable;
        if (mEndDescEd.getVisibility() == View.VISIBLE && mEndDescTv.getVisibility() == View.GONE) {
            mEndDescTv.setText(mEndDescEd.getText());
        }
        if (editable) {
            mEndDescEd.setVisibility(View.VISIBLE);
            mEndDescTv.setVisibility(View.GONE);
        } else {
            mEndDescEd.setVisibility(View.GONE);
            mEndDescTv.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 设置是否显示底部的分割线
     *
     * @param show
     */
    public PropertyItem divider(boolean show) {
        // INVISIBLE keeps the divider's space in the layout, unlike the GONE used for the arrow.
        if (show) {
            findViewById(R.id.v_divider).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.v_divider).setVisibility(View.INVISIBLE);
        }
        return this;
    }

    /**
     * 如果设置了{@link #setEndInfoValueEditable(boolean)} 为true时可取到输入的数据
     */
    public String getEndInfoValue() {
        // Always reads the editable field, which holds the last footInfo text or what the user
        // typed.
        return mEndDescEd.getText().toString();
    }

    /**
     * 设置是否显示显示后面的箭头标记
     */
    public PropertyItem arrowFlag(boolean show) {
        if (show) {
            mEndArrowFlagImg.setVisibility(View.VISIBLE);
        } else {
            mEndArrowFlagImg.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 在箭头标记前添加额外的View, 添加前会删除已经存在的
     *
     * @param view
     */
    public View addEndView(View view) {
        return addEndView(view, true);
    }

    /**
     * addEndView(View)
     *
     * @param view
     * @param keepItemEndFlag 是否保留箭头标识符
     */
    public View addEndView(View view, boolean keepItemEndFlag) {
        // At most one custom end view is kept: the previous one is removed before the new one is
        // inserted at the arrow's index, which puts it just before the arrow.
        if (mCustomEndView != null) {
            mItemRoot.removeView(mCustomEndView);
        }
        mCustomEndView = view;
        mItemRoot.addView(view, mItemRoot.indexOfChild(mEndArrowFlagImg));
        // INVISIBLE keeps the arrow's space, so the custom view does not shift into its place.
        mEndArrowFlagImg.setVisibility(keepItemEndFlag ? View.VISIBLE : View.INVISIBLE);
        return mCustomEndView;
    }

    public void removeEndView() {
        if (mCustomEndView != null) {
            mItemRoot.removeView(mCustomEndView);
        }
        // The arrow is made visible again whether or not a custom view was present.
        mEndArrowFlagImg.setVisibility(View.VISIBLE);
    }

    public View getEndView() {
        return mCustomEndView;
    }

    /**
     * 设置点击后打开的Activity 是依附于ItemClick事件的 如有{@link OnPropertyClickListener} 监听 ,且return true
     * 则此方法无效
     *
     * @param activity
     */
    public PropertyItem activity(Class<? extends Activity> activity) {
        // Delegates with a null Bundle, which also clears any Bundle set earlier.
        this.mClickActivity = activity;
        return activity(activity, null);
    }

    /**
     * 设置点击后打开的Activity 是依附于ItemClick事件的,如有{@link OnPropertyClickListener} 监听 如有监听器,且return
     * true 则此方法无效
     *
     * @param activity
     * @param bundle
     */
    public PropertyItem activity(Class<? extends Activity> activity, Bundle bundle) {
        this.mClickActivity = activity;
        this.mBundle = bundle;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The listener runs first; a return of true replaces the default handling completely.
        if (mOnClickListener == null || !mOnClickListener.onPropertyClick(this)) {
            //需先调用activity(...)设置要打开的Activity才能起作用
            if (mClickActivity != null) {
                Intent intent = new Intent(getContext(), mClickActivity);
                if (mBundle != null) {
                    intent.putExtras(mBundle);
                }
                getContext().startActivity(intent);
            }
        }
    }

    public void setOnPropertyClickListener(OnPropertyClickListener l) {
        this.mOnClickListener = l;
    }

    /**
     * 请用{@link #setOnPropertyClickListener(OnPropertyClickListener)} 来替换
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // Always throws, so callers must use setOnPropertyClickListener to handle clicks.
        throw new UnsupportedOperationException("please use" + OnPropertyClickListener.class.getName() + "replase View.OnClickListener");
    }

    public interface OnPropertyClickListener {
        /**
         * 属性被点击
         *
         * @param clickedItem 被点击的Item
         * @return 返回true 则不再打开「activity(...)」设置的页面; 返回false 则照常打开 默认<b> 返回false</b>
         */
        boolean onPropertyClick(PropertyItem clickedItem);
    }

}
