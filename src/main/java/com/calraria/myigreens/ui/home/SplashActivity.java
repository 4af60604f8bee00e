/*
 * Shows the splash cover and loads its content once every permission in MainActivity.permistions
 * is granted. When the cover asks to exit, the splash finishes and MainActivity starts with no
 * extras. Permission handling uses a callback that stores the deferred task and runs it only after
 * a grant, the same scheme MainActivity uses.
 */
package com.calraria.myigreens.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.calraria.myigreens.R;
import com.calraria.myigreens.ui.base.BaseActivity;
import com.calraria.myigreens.utils.PermissionUtil;
import com.calraria.myigreens.widget.CoverStoryWidget;

public class SplashActivity extends BaseActivity {

    private CoverStoryWidget coverStoryWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        coverStoryWidget = (CoverStoryWidget) findViewById(R.id.splash_widget);
        coverStoryWidget.setCoverCallback(new CoverStoryWidget.CoverCallback() {
            @Override
            public void onCoverRequestExit(CoverStoryWidget cover) {
                // Finishing and then starting MainActivity leaves the splash out of the back
                // stack, and MainActivity opens on its default tab.
                SplashActivity.this.finish();
                MainActivity.start(SplashActivity.this);
            }
        });
        // The cover content is synced only after a grant; if permissions are denied it is never
        // loaded.
        onPermissionsRun(MainActivity.permistions, new Runnable() {
            @Override
            public void run() {
                coverStoryWidget.syncCoverInfo();
            }
        });

    }


    private PermissionResultCallBackImlp mPermissionResultCallBackImlp = new PermissionResultCallBackImlp();

    /**
     * Runs the task at once when every permission is held, otherwise stores it and requests the
     * list; the task then runs from onPermissionGranted().
     */
    private void onPermissionsRun(String[] permistions, Runnable run) {
        mPermissionResultCallBackImlp.act = this;
        if (checkPermission(permistions)) {
            run.run();
        } else {
            mPermissionResultCallBackImlp.run = run;
            PermissionUtil.getInstance().request(SplashActivity.this, permistions, mPermissionResultCallBackImlp);
        }
    }

    private static class PermissionResultCallBackImlp implements PermissionUtil.PermissionResultCallBack {

        Activity act;
        Runnable run;

        @Override
        public void onPermissionGranted() {
            if (run != null) {
                run.run();
            }
        }

        @Override
        public void onPermissionGranted(String... permissions) {

        }

        @Override
        public void onPermissionDenied(String... permissions) {
            PermissionUtil.getInstance().showPermissionDeniedComstomDialog(act, R.string.permission_denied_tip_title);
        }

        @Override
        public void onRationalShow(String... permissions) {
            // The OK button requests MainActivity.permistions again with this same callback, so a
            // later grant still runs the stored task.
            new AlertDialog.Builder(act)
                    .setMessage(R.string.permission_denied_confirm)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionUtil.getInstance().request(act, MainActivity.permistions, PermissionResultCallBackImlp.this);
                                }
                            }
                    )
                    .show();
        }
    }

    /**
     * Returns false at the first permission not granted; a null or empty list counts as granted.
     */
    private boolean checkPermission(String[] permistions) {
        if (permistions != null && permistions.length > 0) {
            for (String p : permistions) {
                if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

}
