/*
 * Detects shakes from accelerometer events and calls the listener once enough direction reversals
 * pile up within a time window. start registers for accelerometer events at UI rate and resets the
 * state. Each event at least 20 ms after the last processed one is checked, with gravity taken off
 * Z. A reading over the magnitude limit whose sign is opposite to the last counted value on its
 * axis adds one count. checkShake then fires the listener at eight times threshold counts, and
 * clears the counts when more than 3 seconds have passed since the last counted reversal.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

public class ShakeDetector implements SensorEventListener {

    public interface ShakeListener {
        void onShake();
    }

    public static final long MIN_INTERVAL_NS = TimeUnit.NANOSECONDS.convert(20, TimeUnit.MILLISECONDS);
    public static final float SHAKE_WINDOW_NS = TimeUnit.NANOSECONDS.convert(3, TimeUnit.SECONDS);

    // last counted acceleration on the X, Y and Z axis
    public float lastX;
    public float lastY;
    public float lastZ;

    /**
     * Sensor timestamps in nanoseconds: lastShakeTime of the last counted reversal, lastEventTime
     * of the last processed event.
     */
    public long lastShakeTime;
    public long lastEventTime;

    // number of direction changes counted in the current window
    public int shakeCount;
    /**
     * Sensitivity multiplier: the listener fires after 8 * threshold counted reversals, e.g.
     * threshold 2 needs 16 within the window.
     */
    public int threshold;
    public final ShakeListener listener;
    @Nullable public SensorManager sensorManager;

    public ShakeDetector(ShakeListener listener, int threshold) {
        this.listener = listener;
        this.threshold = threshold;
    }

    /**
     * whether the current frame over threshold
     *
     * @param value - current sensor data on each axis.
     * @return true if over threshold, false otherwise
     */
    public final boolean isOverThreshold(float value) {
        // Uses the absolute value, so a strong reading counts whether it is positive or negative.
        return Math.abs(value) > 13.042845F;
    }

    public final void checkShake(long timestamp) {
        // Firing resets the counts and the last axis values, so the next shake has to build up
        // from zero.
        if (shakeCount >= 8 * threshold) {
            resetShake();
            listener.onShake();
        }
        // if current frame too far away from last vibrate, reset.
        if (timestamp - lastShakeTime > SHAKE_WINDOW_NS) {
            resetShake();
        }
    }

    public final void recordShake(long timestamp) {
        lastShakeTime = timestamp;
        ++shakeCount;
    }

    public final void resetShake() {
        shakeCount = 0;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    public void start(SensorManager sensorManager) {
        Preconditions.checkNotNull(sensorManager);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // With no accelerometer nothing is registered and sensorManager stays null, which makes
        // stop a no-op.
        if (sensor != null) {
            this.sensorManager = sensorManager;
            // A last time of -1 lets the first event pass the minimum-interval check.
            lastEventTime = -1;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            lastShakeTime = 0;
            resetShake();
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            // Clearing the field makes repeated stop calls harmless.
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // too quickly, do not process
        if (event.timestamp - lastEventTime < MIN_INTERVAL_NS) {
            return;
        }

        // At most one axis counts per event, checked in the order X, Y, Z. A last value of zero,
        // as after a reset, makes the product 0, so the first strong reading on any axis counts.
        float[] values = event.values;
        float x = values[0];
        float y = values[1];
        // Standard gravity is subtracted so that a device lying flat reads near zero on Z as well.
        float z = values[2] - SensorManager.GRAVITY_EARTH;
        lastEventTime = event.timestamp;
        // in the same direction, treat as one count.
        if (isOverThreshold(x) && (lastX * x <= 0)) {
            recordShake(event.timestamp);
            lastX = x;
        } else if (isOverThreshold(y) && (lastY * y <= 0)) {
            recordShake(event.timestamp);
            lastY = y;
        } else if (isOverThreshold(z) && (lastZ * z <= 0)) {
            recordShake(event.timestamp);
            lastZ = z;
        }
        checkShake(event.timestamp);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // do nothing
    }
}
