/*
 * Process-wide singleton that opens the share panel for a web link and tracks the most recent
 * share. shareUrl records the share API, content type and id and a new callback in instance
 * fields. The callback shows a progress dialog during sharing and, on success, reports the share
 * to the server. The hosting activity must forward onActivityResult here and call
 * onShareActivityPause when it pauses, so the share API receives results and a leftover dialog is
 * dismissed.
 */
package com.calraria.myigreens.helper;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.calraria.myigreens.dialog.DialogHelper;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.manager.AppProfileManager;
import com.calraria.myigreens.ui.base.BaseActivity;
import com.calraria.myigreens.utils.Utils;

public class ShareHelper {

    /**
     * Created eagerly, so every caller shares one set of last-share fields.
     */
    private static final ShareHelper instance=new ShareHelper();

    private ShareAction mShareAction;
    private  UMShareAPI mUMShareAPI;
    private  ShareCallback mlastCallback;

    private Long mShareContentId;

    private API.ShareContentType mShareContentType;

    public static  ShareHelper getInstance(){
        return  instance;
    }

    private  ShareHelper(){}


    /**
     * Share without server reporting: the content type and id are null, so onResult skips the
     * report.
     */
    public void shareUrl(Activity activity, String url, String title, String urlDesc){
        shareUrl(activity, url, title, urlDesc,null,null);
    }

    /**
     * Each call overwrites the shared fields. ShareCallback is an inner class that reads
     * mShareContentId and mShareContentType when a result arrives, so a newer share replaces what
     * an older pending one will report.
     */
    public void shareUrl(Activity activity, String url, String title, String urlDesc,API.ShareContentType shareContentType,Long shareContentId){
        mUMShareAPI=UMShareAPI.get(activity);
        mShareContentId=shareContentId;
        mShareContentType=shareContentType;
        UMWeb web = new UMWeb(url);
        web.setDescription(urlDesc);
        web.setTitle(title);
        mlastCallback = new ShareCallback(activity);
        // The panel offers only WeChat, QQ and WeChat Moments.
        mShareAction= new ShareAction(activity).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(mlastCallback);
        mShareAction.open();
    }


    /**
     * Dismisses the last callback's progress dialog and forgets that callback. A second call does
     * nothing because the reference is then null.
     */
    public void   onShareActivityPause(Activity activity){
        if(mlastCallback !=null){
            mlastCallback.dialogHelper.dismissProgressDialog();
            mlastCallback=null;
        }
    }


    /**
     * Forwards activity results to the share API only after a share has started, because before
     * that mUMShareAPI is null.
     */
    public  void onActivityResult(int requestCode, int resultCode, Intent data){
        if(mUMShareAPI !=null){
            mUMShareAPI.onActivityResult(requestCode,resultCode,data);
        }
    }

    private class ShareCallback implements UMShareListener{

        private Activity mActivity;
        private DialogHelper dialogHelper;

        /**
         * Inside a BaseActivity the activity's own DialogHelper is reused; any other activity gets
         * a new helper.
         */
        public ShareCallback (Activity activity){
            mActivity=activity;
            if(mActivity instanceof BaseActivity){
                dialogHelper=((BaseActivity)mActivity).getDialogHelper();
            }else{
                dialogHelper=new DialogHelper(mActivity);
            }
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            dialogHelper.showProgressDialog();
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            dialogHelper.dismissProgressDialog();
            // The server is notified only when both the type and the id were given, which the
            // four-argument shareUrl never provides. Any exception from the profile lookup or
            // request setup is caught and printed, so the report cannot break the share flow. The
            // request is enqueued with no callback, so its outcome is not observed.
            if(mShareContentId !=null && mShareContentType !=null){
                try{
                    Long userId= AppProfileManager.getInstance(mActivity).getUserID();
                    API.notifyShare(userId,mShareContentType,mShareContentId).enqueue(null);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // Shows a short "share failed" toast and closes the progress dialog.
            Utils.toast(mActivity,"分享失败");
            dialogHelper.dismissProgressDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            dialogHelper.dismissProgressDialog();
        }
    }

}
