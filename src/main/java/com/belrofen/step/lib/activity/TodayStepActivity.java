/*
 * Starts and binds to TodayStepService, shows the step count read through the IStepService binder,
 * and also shows a seconds counter as HH:MM:SS. onServiceConnected stores stepService and starts a
 * message loop on callbackHandler that polls the count every updateInterval. StepCallback compares
 * each result with the stepCount field and redraws only on change. onDestroy must undo the work in
 * the reverse direction: stop the timer, drop pending message 0 and unbind with the connection
 * saved in onCreate.
 */
package com.belrofen.step.lib.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.belrofen.step.lib.IStepService;
import com.belrofen.step.lib.R;
import com.belrofen.step.lib.StepServiceHelper;
import com.belrofen.step.lib.TodayStepService;

@Route(path = "/todaystep/activity/TodayStepActivity")
public class TodayStepActivity extends AppCompatActivity {

    /**
     * 用于显示当前时间
     */
    public TextView timeView;
    public TextView stepArrayView;

    public int stepCount;
    public static String TAG = "TodayStepActivity";
    public IStepService stepService;
    /**
     * 设置更新UI的时间为3秒
     */
    public long updateInterval = 3 * 1000;
    /**
     * Handles only message what == 0 through StepCallback; the first such message is sent after
     * the service connects.
     */
    public Handler callbackHandler = new Handler(new StepCallback());


    /**
     * Each run adds 1000 ms and reposts itself one second later, so the display counts one-second
     * posts since onCreate rather than reading a clock.
     */
    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedMillis += 1000;
            timeView.setText(formatTime(elapsedMillis));

            if (!timerStopped) {
                timerHandler.postDelayed(this, 1000);
            }
        }
    };
    public Handler timerHandler = new Handler();
    public boolean timerStopped = false;
    public long elapsedMillis = 0;
    public ServiceConnection connection;

    /**
     * Looks the view up on every call and appends "步" to the count, e.g. 1234 becomes "1234步".
     */
    public final void updateStepCount() {
        Log.e(TAG, "updateStepCount : " + stepCount);
        TextView stepTextView = findViewById(R.id.stepTextView);
        stepTextView.setText(stepCount + "步");
    }


    /**
     * Only the stepArrayButton id is handled; a click before the service connects does nothing,
     * and a remote failure only prints the stack trace.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.stepArrayButton) {
            if (stepService != null) {
                try {
                    String stepArray = stepService.getStepArray();
                    stepArrayView.setText(stepArray);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_step);
        StepServiceHelper.init(getApplication());
        timeView = findViewById(R.id.timeTextView);
        stepArrayView = findViewById(R.id.stepArrayTextView);
        Intent intent = new Intent(this, TodayStepService.class);
        // Starting the service as well as binding keeps it running after unbindService, until it
        // is stopped.
        startService(intent);
        bindService(intent, connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                stepService = IStepService.Stub.asInterface(iBinder);
                try {
                    stepCount = stepService.getCurrentStepCount();
                    updateStepCount();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Polling begins only here, so no refresh happens before a binder exists.
                callbackHandler.sendEmptyMessageDelayed(0, updateInterval);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        }, BIND_AUTO_CREATE);

        // 初始化计时器
        timerHandler.post(timerRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag stops a run that is already executing from reposting, and removeCallbacks drops
        // the run that is still queued.
        timerStopped = true;
        timerHandler.removeCallbacks(timerRunnable);
        callbackHandler.removeMessages(0);
        unbindService(connection);
    }

    /**
     * 格式化时间
     */
    public static String formatTime(long time) {
        // Example: 3,725,000 ms gives 3725 s, that is 1 h, 2 min, 5 s, shown as "01:02:05"; hours
        // do not wrap, so 90,000 s gives "25:00:00".
        long seconds = time / 1000;
        int hours = (int) (seconds / 3600);
        int minutes = (int) ((seconds % 3600) / 60);
        int secs = (int) (seconds % 60);

        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }

    /**
     * 更新步数的Handler回调
     */
    public class StepCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 0) {
                /**
                 * 当stepService可用时刷新
                 */
                if (stepService != null) {
                    int count = 0;
                    try {
                        count = stepService.getCurrentStepCount();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Skips the text update when the count has not changed since the last poll.
                    if (stepCount != count) {
                        stepCount = count;
                        updateStepCount();
                    }
                }
                // Reschedules even while stepService is null, so the loop runs until onDestroy
                // removes message 0.
                callbackHandler.sendEmptyMessageDelayed(0, updateInterval);
            }
            // Returning false lets the Handler's own handleMessage also run.
            return false;
        }
    }
}
