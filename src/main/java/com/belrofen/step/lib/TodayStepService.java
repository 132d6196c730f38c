/*
 * A long-running service that counts steps and serves today's totals through an IStepService.Stub.
 * onCreate prepares StepServiceHelper and registers for the step counter sensor, or for the step
 * detector when there is no counter. Each sensor event is passed to the helper, which holds the
 * count in preferences that the binder methods read.
 */
package com.belrofen.step.lib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

/**
 * Counts today's steps from the step counter sensor (or, without one, the step detector) and
 * serves them through IStepService.
 */
public class TodayStepService extends Service implements SensorEventListener {

    private SensorManager sensorManager;
    /**
     * True when the step counter was found, which decides how onSensorChanged reads each event.
     */
    private boolean counter;

    private final IStepService.Stub binder = new IStepService.Stub() {
        @Override
        public int getCurrentStepCount() {
            // Binder calls read the stored values, so they return the count as of the latest save.
            return StepServiceHelper.getTodaySteps();
        }

        @Override
        public String getStepArray() {
            return StepServiceHelper.getStepArray();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before registration, because every helper call reads the application set here.
        StepServiceHelper.init(getApplication());
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor manager nothing is registered, and the binder keeps serving whatever
        // counts are stored.
        if (sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        counter = sensor != null;
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        }
        if (sensor != null) {
            // With neither sensor present no listener is registered and the counts never change.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed, so counting resumes.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (counter) {
            // The counter sensor reports cumulative steps since boot, which onCounter turns into
            // today's count.
            StepServiceHelper.onCounter((int) event.values[0]);
        } else {
            // Each detector event stands for one step.
            StepServiceHelper.addSteps(1);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensorManager != null) {
            // Stops sensor callbacks once the service is gone.
            sensorManager.unregisterListener(this);
        }
    }
}
