/*
 * Runs ShakeDetector under Robolectric with a shadow accelerometer, feeding five x-axis readings
 * that alternate 0 and 30. The listener counts onShake calls. The test expects none after the
 * third reading and exactly one after the fifth, then stops the detector.
 */
package app.shake;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.TimeUnit;

/** Shake to change song: three strong movements within a motion cycle fire one shake. */
@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
    @Test
    public void thirdStrongMovementFiresOneShake() {
        SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());   // the device's wall clock reads today's date, as the start sets it
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added to the shadow manager before the detector is built, so it is there
        // when the detector is created.
        shadowOf(sensorManager).addSensor(sensor);
        ShakeDetector detector = new ShakeDetector(context);
        // A one-element array, so the anonymous listener can increment a captured counter.
        int[] shakes = {0};
        detector.setListener(new ShakeDetector.ShakeListener() {
            @Override public void onShake() { shakes[0]++; }
            @Override public void onSensorUnavailable() { }
        });
        float[] axes = {0f, 30f, 0f, 30f, 0f};
        for (int i = 0; i < axes.length; i++) {
            // 150 ms of looper time pass before each reading, 750 ms over the five.
            ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);   // the device's clock runs between movements
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setTimestamp(i).setValues(new float[]{axes[i], 0f, 0f}).build());
            // Checked once the readings 0, 30 and 0 have been sent.
            if (i == 2) assertEquals("two movements are not a shake", 0, shakes[0]);
        }
        assertEquals(1, shakes[0]);
        detector.stop();
    }
}
