/*
 * Lets a user write a community post with text, a category picked from a grid filled from the
 * dictionary, and up to nine gallery images, then publishes it. mAttachmentList backs the image
 * grid and normally ends with one empty LocalAttachment that acts as the add tile. Tapping that
 * tile opens the multi-image gallery, whose result rebuilds the list; tapping a filled tile opens
 * a preview that can drop images and comes back through onActivityResult. On publish, submit
 * checks the input and hands off to SubmitTask, which starts the upload through
 * AttachmentUploadManager and sends the post with the returned server ids in onUploadFinish.
 * finish reports RESULT_OK only after a confirmed publish.
 */
package com.calraria.myigreens.ui.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.calraria.myigreens.MYIGreensApplication;
import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.event.user.CommunitPostEvent;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.manager.AttachmentUploadManager;
import com.calraria.myigreens.manager.InputLengthControler;
import com.calraria.myigreens.manager.SystemDictManager;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.model.LocalAttachment;
import com.calraria.myigreens.model.SystemDictItem;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.ui.common.ImagesPreviewActivity;
import com.calraria.myigreens.ui.community.adapter.ArticalTypeAdapter;
import com.calraria.myigreens.ui.community.adapter.CommonAttachmentAdapter;
import com.calraria.myigreens.utils.StringUtils;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublishArticalActivity extends BaseNavActivity implements View.OnClickListener {
    private EditText mEdContent;
    private GridView mCategroyGridView;
    private GridView mGridView;
    private final List<SystemDictItem> mCategoryData = new ArrayList<>();
    private final ArticalTypeAdapter mCategoryAdapter = new ArticalTypeAdapter(mCategoryData);
    private CommonAttachmentAdapter mAdapter;
    private List<LocalAttachment> mAttachmentList = new ArrayList<>();

    /**
     * Category data is replaced only on a successful, non-empty result, so a failed query keeps
     * whatever was loaded before and shows a toast.
     */
    private SystemDictManager.DictQueryCallback mDictQueryCallback = new SystemDictManager.DictQueryCallback() {
        @Override
        public void onDictQueryResult(List<SystemDictItem> result, boolean success) {
            if (success && result != null && !result.isEmpty()) {
                mCategoryData.clear();
                mCategoryData.addAll(result);
                mCategoryAdapter.notifyDataSetChanged();
            } else {
                toast("分类加载失败");
            }
        }
    };

    /**
     * Cap on images, used as the gallery's maxSize, the attachment adapter's limit and the cut-off
     * in onSelectedResult.
     */
    private final int max_images = 9;

    {
        // Seeds the list with one empty attachment, the placeholder tile that opens the gallery
        // when tapped.
        mAttachmentList.add(new LocalAttachment());
    }

    /**
     * Request code that onActivityResult uses to match the preview screen's result.
     */
    private final int req_preview_code = 10086;
    private InnerBaseAdapter.OnItemClickListener mOnItemClickListener = new InnerBaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(InnerBaseAdapter<?> adapter, View v, int position, int action) {
            // Only the preview action is handled; any other action falls through the switch and
            // does nothing.
            LocalAttachment att = (LocalAttachment) adapter.getData(position);
            switch (action) {
                case CommonAttachmentAdapter.CLICK_ACTION_PREVIEW:
                    // A tile with a file opens the preview at this position over every image URI;
                    // the empty placeholder tile opens the gallery instead.
                    if (att.hasFile()) {
                        ArrayList<String> imgs = getImagesUri();
                        if (imgs != null && !imgs.isEmpty()) {
                            ImagesPreviewActivity.startForEditResult(getBaseActivity(), imgs, position, req_preview_code);
                        }
                    } else {
                        choisePhoto();
                    }
                    break;
            }
        }
    };

    private ArrayList<String> getImagesUri() {
        ArrayList<String> result = new ArrayList<>();
        for (LocalAttachment attachment : mAttachmentList) {
            if (attachment.hasFile()) {
                result.add("file://" + attachment.getFile().getAbsolutePath());
            }
        }
        return result;
    }

    /**
     * Only marks the tapped category; submit reads the choice later through getSelectedData.
     */
    private final AdapterView.OnItemClickListener mCategoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mCategoryAdapter.setSelected(position);
            mCategoryAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_publish_artical);
        intView();
        // Loads the post categories by dictionary key; mDictQueryCallback fills the category grid
        // when the query returns.
        SystemDictManager.getInstance(this).query("community_for_post", mDictQueryCallback);
    }

    private void intView() {
        mEdContent = (EditText) findViewById(R.id.ed_content);
        mCategroyGridView = (GridView) findViewById(R.id.gv_category);
        //初始化分类gridview
        mCategroyGridView.setAdapter(mCategoryAdapter);
        mCategroyGridView.setOnItemClickListener(mCategoryItemClickListener);
        //初始化九宫格
        mGridView = (GridView) findViewById(R.id.gv_attachment);
        // The adapter gets mAttachmentList itself, so later edits to the list appear after
        // notifyDataSetChanged.
        mAdapter = new CommonAttachmentAdapter(mAttachmentList, max_images);
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        mGridView.setAdapter(mAdapter);

        // Caps the content length at an integer resource through InputLengthControler on the edit
        // text.
        int max = getResources().getInteger(R.integer.community_artical_max_length);
        new InputLengthControler(max, "最多个%s字", "%s/%s").config(mEdContent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed preview result is merged; a cancelled preview leaves the images as they
        // were.
        if (requestCode == req_preview_code && resultCode == RESULT_OK) {
            ArrayList<String> images = data.getStringArrayListExtra(ImagesPreviewActivity.EXTRA_IMAGES);
            mergeImageUpdate(images);
        }
    }

    private void mergeImageUpdate(ArrayList<String> imgs) {
        if (imgs != null && !imgs.isEmpty()) {
            int size = mAttachmentList.size();
            for (int i = 0; i < size; i++) {
                LocalAttachment attachment = mAttachmentList.get(i);
                String targetPath = "file://" + attachment.getFilePath();
                boolean found = false;
                for (String path : imgs) {
                    if (targetPath.equals(path)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    mAttachmentList.remove(i);
                    String removedCacheFile = attachment == null ? null : attachment.getFilePath();
                    //删除当前图片引用
                    if (removedCacheFile != null && mLastSelected != null && !mLastSelected.isEmpty()) {
                        int cacheSize = mLastSelected.size();
                        for (int ci = 0; ci < cacheSize; ci++) {
                            MediaBean media = mLastSelected.get(ci);
                            if (media != null && removedCacheFile.equals(media.getOriginalPath())) {
                                mLastSelected.remove(ci);
                                break;
                            }
                        }
                    }
                    // Removing at i shifts the next element into slot i, so i and size step back
                    // to check that element and keep the loop bound right.
                    i--;
                    size--;
                }
            }
        } else {
            mAttachmentList.clear();
            mLastSelected.clear();
        }
        // The add tile is appended again after every merge so the grid keeps an entry for opening
        // the gallery.
        mAttachmentList.add(new LocalAttachment());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.addFromLeft(NavItems.back);
        nav.addFromRight(NavItems.publish_txt);
        nav.setTitle("发帖");
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        // Back finishes, which reports a cancel unless a post went out; the publish item runs
        // submit.
        if (item.getId() == NavItems.back.getId()) {
            finish();
        } else if (item.getId() == NavItems.publish_txt.getId()) {
            submit();
        }

    }

    @Override
    public void onClick(View v) {

    }


    public static void start(Context context) {
        Intent intent = new Intent(context, PublishArticalActivity.class);
        context.startActivity(intent);
    }

    /**
     * Lets the caller receive RESULT_OK from finish once a post has been published.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PublishArticalActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Last gallery selection, passed back to the gallery as preselected so reopening it shows the
     * current picks; null until the first gallery result.
     */
    private List<MediaBean> mLastSelected;

    /**
     * Opens the multi-image gallery capped at max_images; the picked images reach
     * onSelectedResult.
     */
    private void choisePhoto() {
        RxGalleryFinal.with(this)
                .image()
                .multiple()
                .maxSize(max_images)
                .selected(mLastSelected)
                .imageLoader(MYIGreensApplication.getRxGalleryImageLoaderType())
                .subscribe(new RxBusResultSubscriber<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                        onSelectedResult(imageMultipleResultEvent);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }
                })
                .openGallery();
    }

    /**
     * Created lazily by checkAttachmentUploadManager, with mSubmitTask as its upload callback.
     */
    private AttachmentUploadManager mAttachementUploadManager;
    private final SubmitTask mSubmitTask = new SubmitTask();

    /**
     * Must run before addAttachment or startUpload, since both go through this manager; submit and
     * onSelectedResult each call it first.
     */
    private void checkAttachmentUploadManager() {
        if (mAttachementUploadManager == null) {
            mAttachementUploadManager = new AttachmentUploadManager(this, mSubmitTask);
        }
    }

    /**
     * Set only after the server confirms the post; finish turns it into the activity result.
     */
    private boolean havePostPublishSuccess = false;

    /**
     * Runs one publish at a time, with isPostTaskRunning blocking re-entry. Images upload first,
     * then submitContent sends the post with the server ids gathered in imgs. The upload manager
     * reports back through this class's callbacks.
     */
    class SubmitTask implements AttachmentUploadManager.UploadCallback {
        private boolean isPostTaskRunning = false;
        private String[] imgs = null;
        private String mContent;
        private String mContentType;

        public void setData(String contentType, String content) {
            this.mContent = content;
            this.mContentType = contentType;
        }

        public boolean isRunning() {
            return isPostTaskRunning;
        }

        /**
         * Shows the progress dialog, then posts at once when the list is empty, or starts the
         * upload and waits for onUploadFinish.
         */
        public void start() {
            if (!isRunning()) {
                isPostTaskRunning = true;
                getDialogHelper().showProgressDialog();
                if (mAttachmentList.isEmpty()) {
                    submitContent();
                } else {
                    mAttachementUploadManager.startUpload();
                }
            }
        }

        /**
         * imgs holds the ids from the last successful upload, or null if none has finished.
         * onRequestFinish dismisses the dialog and clears the running flag.
         */
        private void submitContent() {
            API.addPost(getLoginUserId(), mContentType, mContent, imgs)
                    .enqueue(new ResultCallback<BaseResult>() {
                        @Override
                        protected void onRequestFinish(BaseResult result, Object reqId) {
                            getDialogHelper().dismissProgressDialog();
                            isPostTaskRunning = false;
                        }

                        @Override
                        public void onResult(BaseResult result, Object reqId) {
                            // On success it marks the publish, posts a new-post event and
                            // finishes, so a caller using startForResult gets RESULT_OK.
                            if (result == null || !result.isSuccess()) {
                                toast("发布失败");
                            } else {
                                havePostPublishSuccess = true;
                                toast("发布成功");
                                CommunitPostEvent.post(getLoginUserId(), -1, CommunitPostEvent.COMMAND_NEW_POST_PUBLISHED);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(IOException e, Object reqId) {
                            toast("发布失败");
                        }
                    });
        }

        @Override
        public void onAttachmentProgress(AttachmentUploadManager manager, LocalAttachment attachment,
                                         int total, int finished) {

        }

        /**
         * Upload failures also clear the running flag, so the user can tap publish again.
         */
        @Override
        public void onUploadFinish(AttachmentUploadManager manager, boolean isSuccess) {
            if (isSuccess) {
                if (isPostTaskRunning) {
                    // imgs gets one slot per list entry, in list order, including the empty tile
                    // if one is present.
                    imgs = new String[mAttachmentList.size()];
                    int size = mAttachmentList.size();
                    for (int i = 0; i < size; i++) {
                        LocalAttachment attachment = mAttachmentList.get(i);
                        imgs[i] = attachment.getFileServerId();
                    }
                    submitContent();
                }
            } else {
                // The toast and the dialog dismissal are posted to the UI thread because they
                // touch views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toast("图片上传失败");
                        getDialogHelper().dismissProgressDialog();
                    }
                });
                isPostTaskRunning = false;
            }
        }
    }

    @Override
    public void finish() {
        // Setting the result here covers every exit path, so leaving after a failed attempt still
        // gives RESULT_CANCELED.
        setResult(havePostPublishSuccess ? RESULT_OK : RESULT_CANCELED);
        super.finish();
    }

    /**
     * Checks run in order: login, no publish already running, non-empty filtered text, at least
     * one image, then the category. Each failed check returns, either with a toast or through the
     * login flow.
     */
    private void submit() {
        if (UserSessionManager.checkIfNeedLogin(this)) {
            return;
        }
        if (mSubmitTask != null && mSubmitTask.isRunning()) {
            return;
        }
        checkAttachmentUploadManager();
        String content = mEdContent.getText().toString();
        content = StringUtils.filterArtical(content);
        if (TextUtils.isEmpty(content)) {
            toast("请填写内容");
            return;
        }
        if (getValideAttachmentCount() <= 0) {
            toast("请添加图片");
            return;
        }
        SystemDictItem item = mCategoryAdapter.getSelectedData();
        // A category is required only when the grid has entries; with no categories loaded, the
        // post goes out with a null type.
        if (item != null || mCategoryAdapter.getCount() <= 0) {

            String typeValue = item == null ? null : item.getValue();
            mSubmitTask.setData(typeValue, content);
            mSubmitTask.start();
        } else {
            toast("请选择分类");
        }
    }

    /**
     * Maps file paths to the attachments already created, so picking an image again reuses its
     * object and upload state instead of adding it to the upload manager a second time.
     */
    private final HashMap<String, LocalAttachment> selectHisotry = new HashMap<>();

    /**
     * Rebuilds the attachment list from the gallery result in gallery order, capped at max_images.
     * Known paths reuse their attachment, and new paths get a fresh one registered for upload.
     * Example: with 3 images picked, a fourth empty tile follows; with 9 picked, no placeholder is
     * added.
     */
    private void onSelectedResult(ImageMultipleResultEvent imageMultipleResultEvent) {
        if (imageMultipleResultEvent != null) {
            List<MediaBean> result = imageMultipleResultEvent.getResult();
            if (result != null && !result.isEmpty()) {
                // mLastSelected takes this copy, so removals in mergeImageUpdate act on this list
                // and not on the event's list.
                final List<MediaBean> copiedResult = new ArrayList<>(result);
                checkAttachmentUploadManager();
                mLastSelected = copiedResult;
                // Current attachments are recorded by path before the list is cleared, so the loop
                // below can match them.
                for (LocalAttachment attachment : mAttachmentList) {
                    if (attachment.hasFile()) {
                        selectHisotry.put(attachment.getFilePath(), attachment);
                    }
                }
                mAttachmentList.clear();
                int count = Math.min(max_images, copiedResult.size());
                for (int i = 0; i < count; i++) {
                    MediaBean mb = copiedResult.get(i);
                    LocalAttachment att = selectHisotry.get(mb.getOriginalPath());
                    if (att == null) {
                        att = new LocalAttachment();
                        att.setFile(new File(mb.getOriginalPath()));
                        selectHisotry.put(mb.getOriginalPath(), att);
                        mAttachementUploadManager.addAttachment(att);
                    }
                    mAttachmentList.add(att);
                }
                // Adds the placeholder only if there is room and the last entry is not already
                // one.
                if (mAttachmentList.size() < max_images
                        && (mAttachmentList.isEmpty() || mAttachmentList.get(mAttachmentList.size() - 1).hasFile())) {
                    mAttachmentList.add(new LocalAttachment());
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // A null or empty result just replaces mLastSelected and leaves the grid
                // untouched.
                mLastSelected = result;
            }
        }
    }

    /**
     * Counts only attachments with a file, so the placeholder tile never counts as an image.
     */
    private int getValideAttachmentCount() {
        int count = 0;
        if (!(mAttachmentList == null | mAttachmentList.isEmpty())) {
            for (LocalAttachment attachment : mAttachmentList) {
                if (attachment != null && attachment.hasFile()) {
                    count++;
                }
            }
        }
        return count;
    }
}
