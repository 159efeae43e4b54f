package dk.torlatro.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and keeps its latest readings.
 */
public class PMAccelerometerListener implements SensorEventListener {

    /** Current Values from the Accelerometer. */
    public float[] Values = new float[3];

    private SensorManager sensorManager;
    private Sensor accelerometer;
    boolean paused;
    boolean registered;

    /**
     * Accuracy is not implemented, so this function is left in blank
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Updates the Values variables when ever the sensor informs us of a change
     */
    public void onSensorChanged(SensorEvent e) {
        // Copies only the first three axes (x, y, z); the event must supply at least three values.
        for ( int i = 0; i < Values.length; i++ ) {
            Values[i] = e.values[i];
        }
    }

    /**
     * Pause the Accelerometer sensor
     */
    public void pause() {
        // Only a registered, not-yet-paused listener is unregistered; otherwise this does nothing.
        if ( !paused ) {
            if ( registered ) {
                sensorManager.unregisterListener(this, accelerometer);
                paused = true;
            }
        }
    }

    /**
     * Continue from pause
     */
    public void resume() {
        // Re-registers only if start() ran and stop() was not called since the pause.
        if ( paused ) {
            if ( registered ) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                paused = false;
            }
        }
    }

    /**
     * Start the accelerometer sensor. If the sensor is already running and not paused nothing happens.
     */
    public void start() {
        if ( sensorManager == null ) {
            // Needs PMActivity.instance to be set before the first start().
            sensorManager = (SensorManager)PMActivity.instance.getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // Covers a fresh start and a restart after pause; if already running, this is a no-op.
        if ( !registered || paused ) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            registered = true;
            paused = false;
        }
    }

    /**
     * Stop the Accelerometer sensor.
     */
    public void stop() {
        // Clears both flags so a later resume() does nothing until start() is called again.
        if ( registered ) {
            sensorManager.unregisterListener(this, accelerometer);
            registered = false;
            paused = false;
        }
    }

}
