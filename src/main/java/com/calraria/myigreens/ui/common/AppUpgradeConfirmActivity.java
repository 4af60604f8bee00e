/*
 * Shows a new version's number and description in a full-screen, untitled window, then downloads
 * and installs the package. The Update button first reuses a package path saved by an earlier
 * completed download. Otherwise it recreates a fixed apk file and starts a DownloadThread. The
 * thread reports through DownloadCallback, which posts messages to a Handler that updates the
 * progress bar and, on completion, saves the path and launches the installer. A flag of 2 makes
 * finish refuse to close the screen.
 */
package com.calraria.myigreens.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.common.CommonParams;
import com.calraria.myigreens.manager.AppProfileManager;
import com.calraria.myigreens.model.ClientVersionCheckInfo;
import com.calraria.myigreens.ui.base.BaseActivity;
import com.calraria.myigreens.utils.AppUtil;
import com.calraria.myigreens.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AppUpgradeConfirmActivity extends BaseActivity implements OnClickListener, BaseActivity.IgnoreSystemBarStyle {

    /**
     * what codes routed by the handler; the error message carries no arguments, while the progress
     * message carries total and loaded byte counts.
     */
    private static final int MSG_DOWNLOAD_ERROR = 1;
    private static final int MSG_DOWNLOAD_PROGRESS_UPDATE = 2;

    private TextView mTitleTipText, mUpgradeDesc;
    private ClientVersionCheckInfo mClientNewVersion;
    private Button mIgnoreBtn, mUpdateBtn;
    private ProgressBar mProgressBar;
    private DownloadThread mDownloadThread;
    private File localNewVerionFile;
    private AppProfileManager mAppProfile;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DOWNLOAD_ERROR:
                    Utils.toast(AppUpgradeConfirmActivity.this, "下载失败，请重试");
                    // Clearing the saved path to "" makes the next tryStartDownload skip the reuse
                    // branch, because "" does not end with ".apk".
                    mAppProfile.setNewVersionLocalFile("");
                    mUpdateBtn.setEnabled(true);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    break;
                case MSG_DOWNLOAD_PROGRESS_UPDATE:
                    // arg1 is the total and arg2 the loaded size. For example, 1000 and 500 show
                    // the bar half full.
                    mProgressBar.setMax(msg.arg1);
                    mProgressBar.setProgress(msg.arg2);
                    // Completion is detected only when loaded equals total. With a known length,
                    // the last in-loop message already matches. With an unknown length, run sends
                    // a final message with total set to loaded.
                    if (msg.arg1 == msg.arg2) {
                        if (localNewVerionFile != null
                                && localNewVerionFile.exists()) {
                            mAppProfile.setNewVersionLocalFile(localNewVerionFile.getAbsolutePath());
                            AppUtil.installApp(AppUpgradeConfirmActivity.this, localNewVerionFile.getAbsolutePath());
                            mProgressBar.setVisibility(View.INVISIBLE);
                            mUpdateBtn.setEnabled(true);
                        } else {
                            Utils.toast(AppUpgradeConfirmActivity.this,"下载失败，请重试");
                            mUpdateBtn.setEnabled(true);
                            mProgressBar.setVisibility(View.INVISIBLE);
                            mAppProfile.setNewVersionLocalFile("");
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_update);
        setFinishOnTouchOutside(false);

        mClientNewVersion = (ClientVersionCheckInfo) getIntent().getSerializableExtra("upgrade_info");
        mAppProfile = AppProfileManager.getInstance(this);
        // Views are bound and listeners set only when the intent carries upgrade info with a
        // version or an upgrade URL.
        if (mClientNewVersion != null && (mClientNewVersion.getVersion() != null || mClientNewVersion.getUpgradeURL() != null)) {
            initView();
            initData();
        }
    }

    private void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.INVISIBLE);

        mTitleTipText = (TextView) findViewById(R.id.update_title_tip);
        mUpgradeDesc = (TextView) findViewById(R.id.check_upgrade_content);
        mIgnoreBtn = (Button) findViewById(R.id.igonebtn);
        mUpdateBtn = (Button) findViewById(R.id.updatebtn);

        mIgnoreBtn.setOnClickListener(this);
        mUpdateBtn.setOnClickListener(this);
    }

    private void initData() {
        // Prefixes the version with "v"; for example, a version of "2.1" shows as "v2.1".
        mTitleTipText.setText("v" + mClientNewVersion.getVersion());
        mUpgradeDesc.setText(mClientNewVersion.getDesc());
    }


    public static void start(Context context, ClientVersionCheckInfo data) {
        Intent intent = new Intent(context, AppUpgradeConfirmActivity.class);
        intent.putExtra("upgrade_info", data);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.igonebtn:
                finish();
                break;
            case R.id.updatebtn:
                tryStartDownload();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Because finish itself is overridden, the Ignore button and every other finish call are
        // refused while the flag is 2. The screen also ignores touches outside it.
        if (mClientNewVersion != null && mClientNewVersion.getFlag() == 2) {// 强制更新
            Utils.toast(this, "请先升级版本");
        } else {
            super.finish();
        }
    }

    private void tryStartDownload() {
        // 如果安装包已存在
        String loadNewVersionFile = mAppProfile.getNewVersionLocalFile();
        // The handler saves a path only after a completed download and resets it to "" on errors.
        // The path is reused only if it ends in ".apk" and the file still exists.
        if (loadNewVersionFile != null && loadNewVersionFile.endsWith(".apk")) {
            File f = new File(loadNewVersionFile);
            if (f.exists()) {
                AppUtil.installApp(this, loadNewVersionFile);
                return;
            }
        }

        // Skipped while a download thread is alive, so repeated taps cannot start two downloads
        // into the same file.
        if (mDownloadThread == null || !mDownloadThread.isAlive()) {
            // The download always targets the same file name, and any previous copy is deleted so
            // writing starts from an empty file.
            localNewVerionFile = new File(CommonParams.DIR_UPGRADE_DATA + File.separator + "myigreens.apk");
            if (localNewVerionFile.exists()) {
                localNewVerionFile.delete();
            }
            try {
                File parent = localNewVerionFile.getParentFile();
                if (parent != null && !parent.exists())
                    parent.mkdirs();

                localNewVerionFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Utils.toast(this, "更新失败，请检查存储权限和空间");
                return;
            }

            // Stays disabled until the handler re-enables it on completion or error.
            mUpdateBtn.setEnabled(false);
            mProgressBar.setVisibility(View.VISIBLE);
            mDownloadThread = new DownloadThread(mClientNewVersion.getUpgradeURL(), localNewVerionFile, mDownloadCallback);
            mDownloadThread.start();
        }
    }

    public class DownloadThread extends Thread {
        /**
         * Each read takes at most 500 bytes, and every chunk posts one progress message.
         */
        private static final int BUFFER_SIZE = 500;

        private boolean finished = false;

        /**
         * Taken from the content length, which is -1 when the server sends none.
         */
        private int totalSize;
        private int loadedSize = 0;

        private String fileURL;
        private File file;
        private DownloadCallback cb;

        public DownloadThread(String url, File f, DownloadCallback c) {
            this.fileURL = url;
            this.file = f;
            this.cb = c;
        }

        @Override
        public void run() {
            int readedLength;
            byte[] buf = new byte[BUFFER_SIZE];

            URL url;
            try {
                url = new URL(fileURL);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                // Reached before any connection, so the error carries a null URL and totals of 0.
                // The callback ignores the arguments anyway.
                cb.onDownloadTaskError(null, totalSize, loadedSize);
                return;
            }

            FileOutputStream fos = null;
            BufferedInputStream bis = null;
            try {
                URLConnection con = url.openConnection();
                con.setAllowUserInteraction(true);
                totalSize = con.getContentLength();
                fos = new FileOutputStream(file);
                bis = new BufferedInputStream(con.getInputStream());
                // BufferedInputStream.read returns -1 at end of stream, which ends the loop. Each
                // positive count is appended to the file and added to loadedSize.
                while ((readedLength = bis.read(buf, 0, BUFFER_SIZE)) > 0) {
                    fos.write(buf, 0, readedLength);
                    loadedSize += readedLength;
                    this.cb.onProgressChanged(fileURL, totalSize, loadedSize);
                }
                // Without a length (-1) the end of the body completes the download; a body shorter
                // than its length failed.
                if (totalSize < 0) {
                    totalSize = loadedSize;
                    this.cb.onProgressChanged(fileURL, totalSize, loadedSize);
                } else if (loadedSize < totalSize) {
                    throw new IOException("body ended at " + loadedSize + " of " + totalSize);
                }
                // Set only after a complete body, so isFinished reports false after any error.
                finished = true;
            } catch (IOException e) {
                Log.w(this.getName() + " Error:", e.getMessage());
                // Every IOException, including the short-body one thrown above, becomes an
                // MSG_DOWNLOAD_ERROR for the handler.
                this.cb.onDownloadTaskError(fileURL, totalSize, loadedSize);
            } finally {
                // Streams are closed on every path, and errors while closing are ignored.
                try {
                    if (bis != null)
                        bis.close();
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                }
            }
        }

        public boolean isFinished() {
            return finished;
        }

        public int getDownloadSize() {
            return loadedSize;
        }
    }

    public interface DownloadCallback {
        void onProgressChanged(String url, int totalSize, int loadedSize);

        void onDownloadTaskError(String url, int totalSize, int loadedSize);
    }

    /**
     * Runs on the download thread and only posts messages, leaving all view work to the handler on
     * the UI thread.
     */
    private final DownloadCallback mDownloadCallback = new DownloadCallback() {
        @Override
        public void onProgressChanged(String url, int totalSize, int loadedSize) {
            Message msg = handler.obtainMessage(MSG_DOWNLOAD_PROGRESS_UPDATE);
            msg.arg1 = totalSize;
            msg.arg2 = loadedSize;
            msg.sendToTarget();
        }

        @Override
        public void onDownloadTaskError(String url, int totalSize, int loadedSize) {
            Message msg = handler.obtainMessage(MSG_DOWNLOAD_ERROR);
            msg.sendToTarget();
        }
    };
}
