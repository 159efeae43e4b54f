/*
 * start() picks a device row, starts or reuses the game server, sets Robolectric's qualifiers,
 * storage, memory class and music, and brings the game activity up and into focus. frames() does
 * the GL host's part, surface setup and one draw per frame, then moves the clock a frame's time.
 * framesUntil, touch and tap are built on frames(). The shared statics (server, controller,
 * surface, device) tie these calls to the last start(), so start() must come first.
 */
package dk.torlatro.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.eamobile.themepark_ro.PMGameActivity;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import server.GameServer;

/**
 * Starts the program: the launcher activity through its lifecycle on a device of the screen group
 * given by -Dscreen (normal, large or xlarge), with the game server stand-in running; then does the
 * GL host's part, onSurfaceCreated and onSurfaceChanged for each surface that the activity puts up,
 * and -Dframes calls of onDrawFrame, with the stand-in GL, moving the clock a frame's time each
 * frame. The log goes to standard output. Tests play the park through frames() and tap().
 *
 *   mvn -q test -Dtest=Start -Dscreen=large -Dframes=100
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGL.Gles10.class, StandInGL.Gles11.class})
public class Start
{
	/** Landscape size in pixels at mdpi and memory class in MB of a device of each group. */
	static final int[][] DEVICES = { { 480, 320, 24 }, { 800, 480, 48 }, { 1280, 800, 64 } };

	// Each name's position picks the DEVICES row of the same index.
	static final String[] GROUPS = { "normal", "large", "xlarge" };

	/** The music tracks in the assets, played through MediaPlayer. */
	static final String[] TRACKS = { "audio_music_track_1.mp3", "audio_music_track_2.mp3", "audio_music_track_3.mp3" };

	/** A frame's time at 30 frames a second. */
	static final int FRAME_MS = 33;

	// Kept across starts: start() creates a server only while this is null.
	public static GameServer server;
	public static ActivityController<PMGameActivity> controller;
	/** The surface that was given onSurfaceCreated/onSurfaceChanged last. */
	public static PMGLSurface surface;
	// The device row of the last start. frames() uses its width and height for onSurfaceChanged.
	static int[] device;
	// The proxy answers every GL10 method with null and does nothing else.
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class },
			(proxy, method, args) -> null);

	/** Starts the launcher on a device of the group and draws the frames; returns the activity. */
	public static ActivityController<PMGameActivity> start(String group, int frames) throws Exception
	{
		// The stand-ins' settings, unless a test set its own: the store's items.
		if (System.getProperty("store.items") == null) System.setProperty("store.items", "101:0.99:Small pack,102:4.99:Medium pack,103:9.99:Large pack");
		// A group name not in GROUPS gives index -1, and the lookup throws.
		device = DEVICES[java.util.Arrays.asList(GROUPS).indexOf(group)];
		if (server == null) server = GameServer.start(0);
		System.setProperty("mayhem.url", server.url());
		// For example, the large group gives "w800dp-h480dp-land-mdpi".
		RuntimeEnvironment.setQualifiers("w" + device[0] + "dp-h" + device[1] + "dp-land-mdpi");
		// A device has free storage; Robolectric's reports none (blocks of 4096 bytes: 2 GB free).
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
		registerMusic();
		controller = Robolectric.buildActivity(PMGameActivity.class);
		// The memory class is set before setup(), so the activity sees it while it is being
		// created.
		shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(device[2]);
		controller.setup();
		// The window manager's part: Robolectric leaves the app's window hidden until told.
		controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		// Window focus is given after the window is made visible.
		controller.windowFocusChanged(true);
		ShadowLooper.idleMainLooper();
		// Reset, so the first frame gives this activity's surface onSurfaceCreated and
		// onSurfaceChanged.
		surface = null;
		frames(frames);
		return controller;
	}

	/**
	 * The host's part for the music: MediaPlayer knows each track of the assets (by the file that
	 * holds it and its offset there) as a playable source of a second.
	 */
	static void registerMusic() throws Exception
	{
		// Reads FileDescriptor's private int by reflection to find which file the descriptor
		// points to.
		Field fd = FileDescriptor.class.getDeclaredField("fd");
		fd.setAccessible(true);
		DataSource.setFileDescriptorTransform((descriptor, offset) -> {
			try
			{
				// Resolves the descriptor's /proc/self/fd link to a path and appends "@offset".
				// ExpansionDataTest splits on this same separator.
				return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + fd.getInt(descriptor))) + "@" + offset;
			}
			catch (Exception e)
			{
				// If the link can't be read, the descriptor's string stands in for the path, still
				// with "@offset".
				return descriptor + "@" + offset;
			}
		});
		for (String track : TRACKS)
		{
			AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets().openFd(track);
			// Each track is registered under the same data source that MediaPlayer gets when the
			// game opens that asset.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
			asset.close();
		}
	}

	/** Draws n frames, each after the clock has moved a frame's time and the main looper has run. */
	public static void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			PMGLSurface current = controller.get().mGLSurfaceView;
			// Compared by reference, so a rebuilt surface gets onSurfaceCreated and
			// onSurfaceChanged once, before its first draw.
			if (current != surface)
			{
				surface = current;
				surface.onSurfaceCreated(GL, null);
				surface.onSurfaceChanged(GL, device[0], device[1]);
			}
			surface.onDrawFrame(GL);
			// Moves the clock by one frame and runs what has fallen due on the main looper.
			ShadowLooper.idleMainLooper(FRAME_MS, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Draws frames until done holds, at most max of them, giving the server stand-in's threads a
	 * moment between frames; returns whether done held.
	 */
	public static boolean framesUntil(BooleanSupplier done, int max) throws InterruptedException
	{
		for (int i = 0; i < max; i++)
		{
			// Checked before each frame, so nothing is drawn if done already holds. After max
			// frames the result of one last check is returned.
			if (done.getAsBoolean()) return true;
			frames(1);
			// The short real sleep gives the server's threads time to answer between frames.
			Thread.sleep(2);
		}
		return done.getAsBoolean();
	}

	/** Sends a touch event of the action at (x, y) in screen pixels to the current surface. */
	public static void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// The down time and event time are the same, and both use the uptime clock that
		// MotionEvent expects.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		controller.get().mGLSurfaceView.dispatchTouchEvent(event);
		// The event goes back to MotionEvent's pool once the view has handled it.
		event.recycle();
	}

	/** A player's tap at (x, y) in screen pixels: down, a few frames, up, a few frames. */
	public static void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(3);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(3);
	}

	@Test
	public void run() throws Exception
	{
		// Sends Robolectric's log to standard output, so a run from the command line shows the
		// program's log.
		ShadowLog.stream = System.out;
		// Defaults to the normal group and 100 frames when the properties are not set.
		start(System.getProperty("screen", "normal"), Integer.getInteger("frames", 100));
		controller.pause().stop().destroy();
	}
}
