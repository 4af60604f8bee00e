/*
 * Button that disables itself after a code is sent and shows a seconds countdown beside its title
 * until it may be pressed again. A background thread counts down once a second and posts a refresh
 * to the UI thread. Calling setSendedStatus again starts a new thread, and the old one stops
 * because each loop checks that it is still the current timeThread.
 */
package com.calraria.myigreens.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VerifyCodeButton extends AppButton {

    private String rawTitle;
    private int remainSeconds;
    private Thread timeThread;
    private final Runnable refershRunnable = new Runnable() {
        @Override
        public void run() {
            if (remainSeconds > 0){
                setText(rawTitle+"("+remainSeconds+")");
            }
            else {
                setText(rawTitle);
                setEnabled(true);
            }
        }
    };

    public VerifyCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyCodeButton(Context context) {
        super(context);
    }

    public void setSendedStatus(){
        setSendedStatus(60);
    }

    public void setSendedStatus(int resendMinSeconds){
        remainSeconds = resendMinSeconds;
        // Current text becomes the base title; the countdown is appended, e.g. "Send(60)". A
        // countdown still running keeps the title it took.
        if (timeThread == null || !timeThread.isAlive()) {
            rawTitle = getText().toString();
        }
        setEnabled(false);
        timeThread = new Thread(){
            @Override
            public void run() {
                // The loop runs while remainSeconds is 0 or more, so starting from 3 the refreshes
                // show 3, 2 and 1, and at 0 they restore the title and enable the button again.
                while (this == timeThread && remainSeconds >= 0){
                    if (this == timeThread){
                        // Drops any refresh still queued, so refreshes don't pile up.
                        removeCallbacks(refershRunnable);
                        post(refershRunnable);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A newer thread owns the count once it has started.
                    if (this == timeThread) {
                        remainSeconds--;
                    }
                }
            }
        };
        timeThread.start();
    }
}
