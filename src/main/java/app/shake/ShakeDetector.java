/*
 * Turns accelerometer readings into shake callbacks: the constructor registers this object through
 * start(), onSensorChanged samples at most every 100 ms and counts strong changes, and three close
 * together fire onShake. stop() unregisters and start() registers again.
 */
package app.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects shake gestures from the accelerometer.
 */
public class ShakeDetector implements SensorEventListener {
    private ShakeListener listener;
    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;

    // last accelerometer reading on each axis
    private float lastX = -1.0f, lastY = -1.0f, lastZ = -1.0f;

    // number of strong movements seen in the current motion cycle
    private int shakeCount = 0;

    // motion time states (to manage resets before and after motion cycles)
    private long lastShakeTime;
    private long lastSampleTime;
    private long lastMotionTime;

    public ShakeDetector(Context context) {
        this.context = context;
        // setListener can only run after this, so a sensor failure here throws without reaching
        // onSensorUnavailable.
        start();
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, sensor);
            sensorManager = null;
        }
    }

    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager == null) {
            if (listener != null) {
                listener.onSensorUnavailable();
            }
            throw new UnsupportedOperationException("Sensors not supported");
        }

        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        if (sensor == null) return;

        long now = System.currentTimeMillis();

        // A pause over 500 ms since the last strong movement starts counting afresh.
        if ((now - lastMotionTime) > 500) {
            shakeCount = 0;
        }
        if ((now - lastSampleTime) > 100) {

            // absolute change of the summed axes since the last sample
            float deltas = Math.abs(x + y + z - lastX - lastY - lastZ);

            // Change scaled per elapsed milliseconds: a summed change of 9 over 200 ms gives 10000
            // × 9 / 200 = 450, above 400; a change of 8 gives exactly 400 and is not counted.
            float rate = 10000 * deltas / (now - lastSampleTime);

            if (rate > 400) {
                shakeCount++;
                // After a shake fires, the next one needs at least 1000 ms and three new strong
                // samples.
                if ((shakeCount >= 3) && (now - lastShakeTime) > 1000) {
                    lastShakeTime = now;
                    shakeCount = 0;
                    if (listener != null) {
                        listener.onShake();
                    }
                }
                lastMotionTime = now;
            }

            lastSampleTime = now;
            lastX = x;
            lastY = y;
            lastZ = z;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface ShakeListener {
        void onShake();

        void onSensorUnavailable();
    }
}
