package dk.torlatro.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.eamobile.themepark_ro.PMGameActivity;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import server.GameServer;

/**
 * Starts the program: the launcher activity through its lifecycle on a device of the screen group
 * given by -Dscreen (normal, large or xlarge), with the game server stand-in running; then does the
 * GL host's part, onSurfaceCreated, onSurfaceChanged and -Dframes calls of onDrawFrame, with the
 * stand-in GL. The log goes to standard output.
 *
 *   mvn -q test -Dtest=Start -Dscreen=large -Dframes=100
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class Start
{
	/** Landscape size in pixels at mdpi and memory class in MB of a device of each group. */
	static final int[][] DEVICES = { { 480, 320, 24 }, { 800, 480, 48 }, { 1280, 800, 64 } };

	static final String[] GROUPS = { "normal", "large", "xlarge" };

	static GameServer server;

	/** Starts the launcher on a device of the group and draws the frames; returns the activity. */
	public static ActivityController<PMGameActivity> start(String group, int frames) throws Exception
	{
		int[] device = DEVICES[java.util.Arrays.asList(GROUPS).indexOf(group)];
		if (server == null) server = GameServer.start(0);
		System.setProperty("mayhem.url", server.url());
		RuntimeEnvironment.setQualifiers("w" + device[0] + "dp-h" + device[1] + "dp-land-mdpi");
		// A device has free storage; Robolectric's reports none (blocks of 4096 bytes: 2 GB free).
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
		ActivityController<PMGameActivity> controller = Robolectric.buildActivity(PMGameActivity.class);
		shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(device[2]);
		controller.setup();
		// The window manager's part: Robolectric leaves the app's window hidden until told.
		controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		controller.windowFocusChanged(true);
		ShadowLooper.idleMainLooper();
		PMGLSurface surface = controller.get().mGLSurfaceView;
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
				(proxy, method, args) -> null);
		surface.onSurfaceCreated(gl, null);
		surface.onSurfaceChanged(gl, device[0], device[1]);
		for (int i = 0; i < frames; i++)
		{
			surface.onDrawFrame(gl);
			ShadowLooper.idleMainLooper();
		}
		return controller;
	}

	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		ActivityController<PMGameActivity> controller = start(System.getProperty("screen", "normal"), Integer.getInteger("frames", 100));
		controller.pause().stop().destroy();
	}
}
