/*
 * Avatar image that loads a user's head icon through the image loader, clips it to a rounded
 * shape, and opens that user's community home when tapped. Each setUserData overload takes a URL
 * and member id from a different model and passes them to setUserData(String, Long). That method
 * stores the id for clicks and starts the load. The view listens to its own clicks. A listener set
 * from outside is kept aside and, when present, is called instead of the navigation.
 */
package com.calraria.myigreens.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.model.CommunityUser;
import com.calraria.myigreens.model.CommunityUserDetail;
import com.calraria.myigreens.model.ImageUrl;
import com.calraria.myigreens.model.community.CommunityComment;
import com.calraria.myigreens.model.user.AuthorInfo;
import com.calraria.myigreens.ui.community.UserCommunityHomeActivity;

public class UserIconView extends RemoteImageView implements View.OnClickListener{

    private final RectF roundRect = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint zonePaint = new Paint();
    private Long mUid;
    private View.OnClickListener mOnClickListener;

    public UserIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UserIconView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Rounding params on the hierarchy are cleared, which leaves the mask drawn in onDraw to
        // do the rounding.
        getHierarchy().setRoundingParams(null);
        // super is called here because the overridden setOnClickListener only stores an outside
        // listener, and the view itself must stay the registered one.
        super.setOnClickListener(this);
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        zonePaint.setAntiAlias(true);
        zonePaint.setColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null){
            mOnClickListener.onClick(v);
        }else if (mUid != null){
            UserCommunityHomeActivity.start(getContext(), mUid);
        }
    }

    public void setUserData(CommunityUserDetail data){
        if (data == null){
            // Null data clears the stored id and passes a null URL to the loader.
            setUserData((String)null);
        }else {
            ImageUrl img = data.getHeadUrl();
            // Only the small variant of the head image is used, and a missing ImageUrl gives a
            // null URL.
            setUserData(img != null ? img.getSmallUrl() : null, data.getMemberId());
        }
    }

    public void setUserData(CommunityUser data){
        if (data == null){
            setUserData((String)null);
        }else {
            setUserData(data.getHeadUrl(), data.getMemberId());
        }
    }

    public void setUserData(AuthorInfo data){
        if (data == null){
            setUserData((String)null);
        }else {
            setUserData(data.getHeadUrl(), data.getMemberId());
        }
    }

    public void setUserData(CommunityComment data){
        if (data == null){
            setUserData((String)null);
        }else {
            setUserData(data.getHeadUrl(), data.getMemberId());
        }
    }

    public void setUserData(String iconUrl){
        setUserData(iconUrl, null);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        mOnClickListener = l;
    }

    public void setUserData(String iconUrl, Long uid){
        // The id is set before the load starts, so a tap made right away already reaches this
        // user.
        mUid = uid;
        ImageLoader.getInstance().loadImage(this, iconUrl);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // roundRect follows the current bounds and limits both layers and the mask drawn in
        // onDraw.
        roundRect.set(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw a round mask, then the image on top of it with SRC_IN to clip it
        float rectR = getWidth();
        canvas.saveLayer(roundRect, zonePaint, Canvas.MATRIX_SAVE_FLAG);
        // The radius is the full width, so the corners round as far as the rectangle allows.
        canvas.drawRoundRect(roundRect, rectR, rectR, zonePaint);
        canvas.saveLayer(roundRect, maskPaint, Canvas.MATRIX_SAVE_FLAG);
        super.onDraw(canvas);
        // The layers restore inner first: the image layer merges onto the white mask through
        // SRC_IN, then the clipped result reaches the canvas.
        canvas.restore();
        canvas.restore();
    }
}
