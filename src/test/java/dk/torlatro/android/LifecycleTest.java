/*
 * Starts the large copy with an accelerometer registered in the sensor service and drives it
 * through tilt(). It checks that readings reach AccelerometerListener.Values only while resumed,
 * and that destroy clears and closes ResourceReader's archive stream.
 */
package dk.torlatro.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.io.DataInputStream;
import java.io.IOException;

import large.dk.progressivemedia.cache.ResourceReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The activity's lifecycle (large group): the accelerometer's readings reach Values while the
 * game is in front and not while it is paused, and destroy closes the copy's archive stream.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class LifecycleTest
{
	// One sensor object is shared so that tilt() sends its events to the same sensor the activity
	// registered for.
	static final Sensor ACCELEROMETER = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/** The device tilts: the sensor service sends an event to the accelerometer's listeners. */
	static void tilt(float x, float y, float z)
	{
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ACCELEROMETER, new float[] { x, y, z }).build(), ACCELEROMETER);
	}

	@Test
	public void readsTheAccelerometerWhileInFrontAndClosesTheArchiveOnDestroy() throws Exception
	{
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The sensor must be added before the start, or the activity finds no accelerometer to
		// listen to.
		shadowOf(sensors).addSensor(ACCELEROMETER);
		Start.start("large", 100);
		// Holds the array itself, which the listener fills in place, so later tilts show up in
		// values.
		float[] values = PMActivity.AccelerometerListener.Values;
		tilt(1, 2, 9.8f);
		assertArrayEquals(new float[] { 1, 2, 9.8f }, values, 0);

		// While the game is paused the 3,0 tilt is not delivered, and values keep 1,2,9.8.
		Start.controller.pause();
		tilt(3, 0, 9.8f);
		assertArrayEquals(new float[] { 1, 2, 9.8f }, values, 0);
		// After resume the same tilt gets through, so the listener is registered again.
		Start.controller.resume();
		tilt(3, 0, 9.8f);
		assertArrayEquals(new float[] { 3, 0, 9.8f }, values, 0);

		// The reference is kept before destroy, so the stream can still be tried after the field
		// is cleared.
		DataInputStream archive = ResourceReader.stream;
		assertNotNull(archive);
		Start.controller.pause().stop().destroy();
		assertNull(ResourceReader.stream);
		try
		{
			// The test expects a read on the destroyed archive to throw IOException. Reaching
			// fail() means the stream was not closed.
			archive.read();
			fail("the archive stream is still open");
		}
		catch (IOException closed)
		{
		}
	}
}
