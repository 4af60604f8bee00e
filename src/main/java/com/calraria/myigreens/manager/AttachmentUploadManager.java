/*
 * Each added attachment becomes an UploadTask thread held in one list, which is also the lock for
 * scheduling. tryPopTask scans that list and starts at most one task per call: the first whose
 * attachment has no status or is unscheduled. A task that succeeds reports progress and calls
 * tryPopTask again, so uploads chain one after another, while a failure reports the end and stops
 * the chain. When no task is startable and all have succeeded, the finish callback fires with
 * true. Callbacks run on whichever thread triggered them and are suppressed once released is set.
 */
package com.calraria.myigreens.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.calraria.myigreens.common.CommonParams;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.common.FileUploadJsonResult;
import com.calraria.myigreens.model.LocalAttachment;
import com.calraria.myigreens.model.LocalAttachment.UploadStatus;
import com.calraria.myigreens.utils.ImageUtils;
import com.calraria.myigreens.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Compresses and uploads attachments on background threads. New work starts only on a switch to
 * Wi-Fi, on addAttachment while on Wi-Fi, or on an explicit startUpload. Call release to
 * unregister the connectivity receiver and stop the callbacks.
 */
public class AttachmentUploadManager {

    public interface UploadCallback {
        /**
         * 上传进度
         *
         * @param mgr           上传管理类
         * @param att           刚上传成功的附件
         * @param totalCount    附件总数
         * @param finishedCount 已上传成功的附件数
         */
        void onAttachmentProgress(AttachmentUploadManager mgr, LocalAttachment att,
                int totalCount, int finishedCount);

        /**
         * 上传结束
         *
         * @param mgr     上传管理类
         * @param success 是否全部上传成功
         */
        void onUploadFinish(AttachmentUploadManager mgr, boolean success);
    }

    private final UploadCallback mUploadCallback;

    private Context mApplication;

    /**
     * Set by release; the three notify methods check it and return early, but threads already
     * running still finish their uploads.
     */
    private boolean released;

    public AttachmentUploadManager(Context context, UploadCallback callback) {
        super();
        released = false;
        mApplication = context.getApplicationContext();
        mUploadCallback = callback;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Field initializers run before this constructor body, so receiver and the task list
        // already exist when registration happens.
        mApplication.registerReceiver(receiver, intentFilter);
    }

    /**
     * 释放网络状态监听。
     */
    public void release() {
        try {
            if (mApplication != null) {
                // A second call, as finalize may make after an explicit release, throws because
                // the receiver is no longer registered; the catch absorbs that.
                mApplication.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        released = true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    /**
     * 网络状态监听器
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Utils.isWifiNetworkAvailable(mApplication)) {
                // 网络状态变成wifi的时候触发上传任务，否则不动作（静默停止）
                tryPopTask();
            }
        }
    };

    /**
     * 上传任务的篮子。上传任务以这个List为载体进行调度。
     */
    private ArrayList<UploadTask> attachmentMap = new ArrayList<AttachmentUploadManager.UploadTask>();

    /**
     * 添加一个附件到上传任务篮子
     *
     * @param att 待上传的附件
     */
    public void addAttachment(LocalAttachment att) {
        // The task is queued even when not on Wi-Fi; it then waits for a Wi-Fi broadcast or
        // startUpload.
        synchronized (attachmentMap) {
            attachmentMap.add(new UploadTask(att));
            if (Utils.isWifiNetworkAvailable(mApplication)) {
                tryPopTask();
            }
        }
    }

    /**
     * 尝试启动下一个待上传的任务。
     */
    public void startUpload() {
        tryPopTask();
    }

    /**
     * 尝试从任务列表中pop出任务执行，如果篮子中已经没有需要启动的任务且全部上传成功，则通知UI上传完成
     */
    private void tryPopTask() {
        synchronized (attachmentMap) {
            // allSuccess only matters when the loop ends without a startable task, and in that
            // case it has seen every entry; e.g. tasks [success, failed] give nothing to start and
            // allSuccess false, so nothing is reported.
            boolean allSuccess = true;
            UploadTask myTask = null;
            for (UploadTask t : attachmentMap) {
                if (allSuccess && !t.isSuccess()) {
                    allSuccess = false;
                }
                if (t.isStartable()) {
                    myTask = t;
                    break;
                }
            }
            if (myTask != null) {
                myTask.start();
            } else {
                // An empty list also leaves allSuccess true, so startUpload with no attachments
                // reports a successful finish.
                if (allSuccess) {
                    onUploadAllSuccess();
                }
            }
        }
    }

    private void onAttachmentUploadSuccess(LocalAttachment att) {
        if (released) {
            return;
        }
        if (mUploadCallback != null) {
            // Counts are taken under the list lock; e.g. with three tasks, after the first and
            // second succeed this reports total 3 and finished 2.
            int total = 0;
            int success = 0;
            synchronized (attachmentMap) {
                total = attachmentMap.size();
                for (UploadTask t : attachmentMap) {
                    if (t.isSuccess()) {
                        success++;
                    }
                }
            }
            mUploadCallback.onAttachmentProgress(AttachmentUploadManager.this, att, total, success);
        }
        // Chains the next startable task, or reports the whole finish when none remain and all
        // succeeded.
        tryPopTask();
    }

    private void onUploadFailed() {
        if (released) {
            return;
        }
        // No next task is started here, so the chain halts after a failure; the failed task is not
        // startable again, because only a null or unscheduled status qualifies.
        if (mUploadCallback != null) {
            mUploadCallback.onUploadFinish(AttachmentUploadManager.this, false);
        }
    }

    private void onUploadAllSuccess() {
        if (released) {
            return;
        }
        if (mUploadCallback != null) {
            mUploadCallback.onUploadFinish(AttachmentUploadManager.this, true);
        }
    }

    /**
     * 判断是否所有图片都已经上传成功
     *
     * @return 如果所有提交的图片都已经上传成功则返回true
     */
    public boolean isAllUploaded() {
        synchronized (attachmentMap) {
            for (UploadTask t : attachmentMap) {
                if (!t.isSuccess()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 上传线程封装类。压缩图片并上传
     */
    private class UploadTask extends Thread {
        private final LocalAttachment att;

        /**
         * Guarded by the attachment's lock together with its status; true from start until
         * onUploadFinish records a result.
         */
        private boolean isRunning = false;

        private UploadTask(LocalAttachment att) {
            super();
            this.att = att;
        }

        public boolean isSuccess() {
            synchronized (this.att) {
                return UploadStatus.success == this.att.getStatus();
            }
        }

        public boolean isStartable() {
            synchronized (this.att) {
                // After a run ends the status is success or failed, so a finished thread is never
                // offered to start again.
                return !isRunning && (this.att.getStatus() == null || this.att.getStatus() == UploadStatus.unschedule);
            }
        }

        @Override
        public void start() {
            synchronized (this.att) {
                // Setting the flag under the lock before super.start keeps a second start of the
                // same thread from racing in.
                if (isRunning) {
                    return;
                }
                isRunning = true;
            }
            super.start();
        }

        @Override
        public void run() {
            String resp = null;
            try {
                // Compressed copies go into this temp folder, each named after its source file;
                // the folder and new files are marked for deletion at JVM exit.
                File folder = new File(CommonParams.DIR_TEMP_DATA + "/community_post");
                if (!folder.exists()) {
                    folder.mkdirs();
                    folder.deleteOnExit();
                }
                File localTemp = new File(folder.getAbsolutePath(), att.getFile().getName());
                if (!localTemp.exists()) {
                    localTemp.deleteOnExit();
                    try {
                        localTemp.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String path = att.getFile().getAbsolutePath();
                int width = 1920;
                int height = 1920;
                // If compression fails, the original file's path is uploaded unchanged; 1920 by
                // 1920 bounds the compressed image.
                if (ImageUtils.compress(att.getFile(), localTemp, width, height)) {
                    path = localTemp.getAbsolutePath();
                }
                resp = API.uploadImage(path, API.FileType.community).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileUploadJsonResult result = null;
            try {
                result = Json.parse(resp, FileUploadJsonResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing result, a parse exception or a server-reported failure all lead to the
            // failed status.
            if (result != null && result.isSuccess()) {
                onUploadFinish(result.getImageUrl(), UploadStatus.success);
            } else {
                onUploadFinish(UploadStatus.failed);
            }

        }

        /**
         * 上传失败调用
         *
         * @param status 上传状态
         */
        private void onUploadFinish(UploadStatus status) {
            onUploadFinish(null, status);
        }

        /**
         * 上传结束调用，记录状态并通知管理类
         *
         * @param fileId 服务器返回的文件地址
         * @param status 上传状态
         */
        private void onUploadFinish(String fileId, UploadStatus status) {
            // Status, server id and the running flag change together under the lock before the
            // manager is told, so the progress count already includes this attachment.
            synchronized (this.att) {
                this.att.setStatus(status);
                this.att.setFileServerId(fileId);
                isRunning = false;
            }
            if (UploadStatus.success == status) {
                onAttachmentUploadSuccess(att);
            } else {
                onUploadFailed();
            }
        }
    }
}
