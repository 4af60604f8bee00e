/*
 * Shows a full-screen cover image with a per-second countdown, then removes itself from its parent
 * and tells a callback. The image, target link, skip flag, duration and open type are kept in
 * AppProfileManager. syncCoverInfo shows what is stored, then requests fresh cover data, and when
 * that data differs it stores it and restarts the display. Tapping skip ends the cover at once,
 * and tapping the image opens the stored link; the countdown runnable, makeShowCountdown and
 * onCountdownFinish share mCountdownTime and the pending callback on this view.
 */
package com.calraria.myigreens.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.json.CoverInfoResult;
import com.calraria.myigreens.manager.AppProfileManager;
import com.calraria.myigreens.model.CoverInfo;
import com.calraria.myigreens.ui.common.WebPageActivity;
import com.calraria.myigreens.utils.Utils;

import java.io.IOException;

public class CoverStoryWidget extends LinearLayout {
    /**
     * Default countdown start in seconds. The setDefaultCover methods use it, and so does any
     * stored duration that is not positive.
     */
    private static final int SHOW_TIME = 3;
    private RemoteImageView mCorverImageView;
    private TextView mCountView;
    private View mSkipView;
    /**
     * Seconds left, shown in the countdown text; the runnable steps it down once per second.
     */
    private int mCountdownTime;
    private CoverCallback mCoverCallback;

    public CoverStoryWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoverStoryWidget(Context context) {
        super(context);
        init();
    }

    private void init() {
        setBackgroundColor(0xffffffff);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.temp_cover_store_widget, this, true);

        mCorverImageView = (RemoteImageView) findViewById(R.id.cover_img);
        mCountView = (TextView) findViewById(R.id.cover_countdown);
        mSkipView = findViewById(R.id.cover_skip);
        mSkipView.setOnClickListener(onClickListener);
        mCorverImageView.setOnClickListener(onClickListener);
    }

    private final View.OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cover_skip: {
                    onCountdownFinish();
                    break;
                }

                case R.id.cover_img: {
                    AppProfileManager app = AppProfileManager.getInstance(getContext());
                    String target = app.getCoverTargetUrl();
                    if (TextUtils.isEmpty(target)) {
                        // With no stored target the tap does nothing and the cover stays.
                        return;
                    }
                    // open type 1: system browser, otherwise in-app web page
                    if (1 == app.getCoverLinkOpenType(0)) {
                        Utils.openUrlWithPlatformBrowser(getContext(), target);
                    } else {
                        WebPageActivity.start(getContext(), target);
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    public void setDefaultCover(int defCoverResId) {
        mCorverImageView.setImageResource(defCoverResId);
        makeShowCountdown(SHOW_TIME);
    }

    public void setDefaultCover(String url) {
        ImageLoader.getInstance().loadImage(mCorverImageView, url);
        makeShowCountdown(SHOW_TIME);
    }

    /**
     * Removing the pending tick first keeps a restart from running two countdowns at once.
     */
    private void makeShowCountdown(int time) {
        removeCallbacks(countDownRunnable);
        this.mCountdownTime = time;
        mCountView.setText(String.valueOf(mCountdownTime));
        postDelayed(countDownRunnable, 1000);
    }

    /**
     * Starting at 3, the text reads 3, then 2, 1 and 0, a second apart. The next tick takes the
     * count to -1 and finishes, so the cover lasts about four seconds.
     */
    private final Runnable countDownRunnable = new Runnable() {

        @Override
        public void run() {
            mCountdownTime--;
            if (mCountdownTime < 0) {
                removeCallbacks(countDownRunnable);
                onCountdownFinish();
            } else {
                mCountView.setText(String.valueOf(mCountdownTime));
                postDelayed(countDownRunnable, 1000);
            }
        }
    };

    private void onCountdownFinish() {
        // A skip leaves a tick pending; it must not finish the cover again.
        removeCallbacks(countDownRunnable);
        // The widget detaches itself, and the callback runs after the removal.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(CoverStoryWidget.this);
        }
        if (mCoverCallback != null) {
            mCoverCallback.onCoverRequestExit(this);
        }
    }

    public void setCoverCallback(CoverCallback mCoverCallback) {
        this.mCoverCallback = mCoverCallback;
    }

    public interface CoverCallback {
        public void onCoverRequestExit(CoverStoryWidget storeView);
    }

    private final ResultCallback<CoverInfoResult> reqCallback = new ResultCallback<CoverInfoResult>() {

        @Override
        public void onResult(CoverInfoResult result, Object reqId) {
            // A failed or empty response leaves the stored cover unchanged.
            if (result == null || !result.isSuccess()) {
                return;
            }
            CoverInfo cover = result.getmData();
            if (cover == null) {
                return;
            }
            String imgNew = cover.getImgUrl();
            String targetNew = cover.getTargetUrl();
            if (TextUtils.isEmpty(imgNew)) {
                return;
            }
            AppProfileManager app = AppProfileManager.getInstance(getContext());
            String img = app.getCoverImg();
            String target = app.getCoverTargetUrl();
            // Only an identical image together with a non-null identical target counts as
            // unchanged; a null new target always falls through and is stored.
            if (imgNew.equals(img) && targetNew != null && targetNew.equals(target)) {
                return;
            }
            app.setCoverImg(imgNew);
            app.setCoverTargetUrl(targetNew);
            app.setCoverSkipable(cover.isSkippable());
            app.setCoverShowSeconds(cover.getTime());
            app.setCoverLinkOpenType(cover.getOpenType());
            // Redraws from the values just stored and restarts the countdown with the new
            // duration.
            checkRefreshCoverInfo();
        }

        @Override
        protected void onRequestFinish(CoverInfoResult response, Object reqId) {

        }

        @Override
        public void onFailure(IOException exception, Object reqId) {
        }
    };

    private void checkRefreshCoverInfo() {
        AppProfileManager app = AppProfileManager.getInstance(getContext());
        String img = app.getCoverImg();
        ImageLoader.getInstance().loadImage(mCorverImageView, img, R.drawable.bg_default_launcher_pic);
        // The stored duration is read with SHOW_TIME as its default, and a value of zero or less
        // also falls back to SHOW_TIME.
        int time = app.getCoverShowSeconds(SHOW_TIME);
        if (time <= 0) {
            time = SHOW_TIME;
        }
        makeShowCountdown(time);
        // Skip is visible by default; INVISIBLE rather than GONE keeps its space in the layout.
        if (app.isCoverSkipable(true)) {
            mSkipView.setVisibility(LinearLayout.VISIBLE);
        } else {
            mSkipView.setVisibility(LinearLayout.INVISIBLE);
        }
    }

    public void syncCoverInfo() {
        // Posting defers the work to a later pass of the view's message queue, so the image view's
        // width and height sent with the request are read at that point rather than at the call.
        post(new Runnable() {

            @Override
            public void run() {
                checkRefreshCoverInfo();
                API.getLoadingPic(mCorverImageView.getWidth(), mCorverImageView.getHeight()).enqueue(reqCallback);
            }
        });
    }

}
