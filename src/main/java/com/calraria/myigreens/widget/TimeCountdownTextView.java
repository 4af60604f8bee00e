/*
 * Shows an mm:ss countdown and works out the time left from System.nanoTime on every tick instead
 * of counting ticks, so ticks that run late or get skipped never make the display drift. setTime
 * stores the total and the reference moment, then starts a tick that reposts itself each second.
 * clearTimer stops the tick, and the registered callback fires once the count reaches zero.
 */
package com.calraria.myigreens.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TimeCountdownTextView extends AppTextView{

    private int timerSeconds;
    private long remainReferSystemNanoTime;
    private final Runnable timeTick = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is truncated to whole seconds: with timerSeconds 90 and 25.7 s gone,
            // pastSeconds is 25 and remainSeconds is 65, shown as "01:05".
            int pastSeconds = (int)((System.nanoTime() - remainReferSystemNanoTime) / 1000000000L);
            int remainSeconds = timerSeconds - pastSeconds;
            if (remainSeconds > 0){
                setText(String.format("%02d:%02d", remainSeconds /60, remainSeconds %60));
                postDelayed(this, 1000);
            }else {
                // Nothing is reposted here, so the chain ends and the callback runs once for each
                // setTime.
                setText("00:00");
                if (mTimerCallback != null){
                    mTimerCallback.onTimerDone(TimeCountdownTextView.this);
                }
            }
        }
    };
    private TimerCallback mTimerCallback;

    public TimeCountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeCountdownTextView(Context context) {
        super(context);
    }

    /**
     * The reference must be a System.nanoTime() value, since elapsed time is measured against it.
     * The first tick runs at once and replaces any pending one.
     */
    public void setTime(int timerSeconds, long remainReferSystemNanoTime) {
        this.timerSeconds = timerSeconds;
        this.remainReferSystemNanoTime = remainReferSystemNanoTime;
        removeCallbacks(timeTick);
        timeTick.run();
    }

    public void clearTimer(){
        removeCallbacks(timeTick);
    }

    public void setTimerCallback(TimerCallback timerCallback){
        mTimerCallback = timerCallback;
    }

    public interface TimerCallback{
        void onTimerDone(TimeCountdownTextView textView);
    }
}
