/*
 * Drives the game from the GL render thread as its own renderer, stepping a static state through
 * first frames, one-time initialisation, running, pause and a three-frame resume that reloads
 * textures and meshes. The UI thread pauses and resumes it through onPause and onResume, sharing
 * the stopped flag and a lock with the render thread so a pause is not overwritten. On low-memory
 * devices it renders into a fixed-size buffer scaled to the display and, when the view is not
 * landscape or needs restarting, asks the activity to rebuild the GL view. Static fields carry
 * state, screen size and initialisation across recreated surfaces.
 */
package xlarge.dk.progressivemedia.render;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMGLSurface;
import dk.torlatro.android.PMOS;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.device.FrameLimiter;
import xlarge.dk.progressivemedia.device.FrameTimer;
import xlarge.dk.progressivemedia.device.Stage;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.gfx.cache.GlState;
import xlarge.dk.progressivemedia.gfx.cache.MeshCache;
import xlarge.dk.progressivemedia.input.KeyInput;
import xlarge.dk.progressivemedia.input.TouchDispatcher;
import xlarge.dk.progressivemedia.profile.Binding;
import xlarge.dk.progressivemedia.profile.DefaultCredentials;
import xlarge.dk.progressivemedia.profile.ProviderHolder;
import xlarge.dk.progressivemedia.lib.audio.Memory;
import xlarge.dk.progressivemedia.lib.audio.SoundPlayers;
import xlarge.dk.progressivemedia.util.LookupTables;
import xlarge.dk.progressivemedia.skeleton.GameMain;

public final class GameSurface extends PMGLSurface
{
	/**
	 * When true, onDrawFrame skips clearFrame and the stage update loop.
	 */
	private boolean paused;
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Written by UI-thread callbacks and read on the render thread.
	 */
	boolean stopped;
	/**
	 * Set on each surface change, so the next frame only clears and then clears this flag.
	 */
	private boolean resizePending;
	/**
	 * Once a view rebuild is posted, this instance never runs the game branch again; the flag is
	 * never cleared here.
	 */
	private boolean glViewPending;
	/**
	 * Static so Graphics.init runs once per process, even as new surfaces are created.
	 */
	private static boolean initialized;
	// 0: first frames, 1: initialise, 3: running, 4: paused, -2 and -1: resuming after a pause
	private static int state = 0;
	/**
	 * True only while a layout with changes runs, blocking game drawing during it.
	 */
	private boolean inLayout;
	/**
	 * Set by a pause or a portrait surface so a fixed-size device rebuilds the GL view on its next
	 * active frame.
	 */
	private boolean needsRestart = false;
	/**
	 * Guards state changes between onPause on the UI thread and onDrawFrame on the render thread.
	 */
	private Object lock = new Object();
	private boolean fixedSize;

	public GameSurface(Context context)
	{
		super(context);
		
		// Above 64 it asks for an 8-bit RGBA buffer with 16-bit depth, falling back to the default
		// chooser if that throws.
		if (PMActivity.instance.getMemoryClass() > 64)
		{
			try
			{
				setEGLConfigChooser(8, 8, 8, 8, 16, 0);
				getHolder().setFormat(PixelFormat.RGBA_8888);
			}
			catch (Exception e)
			{
				setEGLConfigChooser(true);
				getHolder().setFormat(PixelFormat.OPAQUE);
			}
		}
		else
		{
			setEGLConfigChooser(true);
		}
		
		setRenderer(this);
		
		// Memory class 40 or below selects the fixed-size buffer.
		fixedSize = PMActivity.instance.getMemoryClass() > 40 ? false : true;
		
		// Low-memory devices render into a smaller fixed-size buffer scaled to the display.
		if (fixedSize)
		{
			// Only computed while state is 0, so later instances reuse the stored size. Example: a
			// 1280x720 display against a 480x320 design gives scales 2.667 and 2.25; the smaller,
			// 2.25, yields 569x320, and touch coordinates are scaled by about 0.444.
			if (state == 0)
			{
				DisplayMetrics metrics = new DisplayMetrics();
				PMActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				float xs = metrics.widthPixels / (float)Graphics.designWidth;
				float ys = metrics.heightPixels / (float)Graphics.designHeight;
				float scale = xs > ys ? ys : xs;

				screenWidth = Math.round(metrics.widthPixels / scale);
				screenHeight = Math.round(metrics.heightPixels / scale);

				Graphics.designWidth = screenWidth;
				Graphics.designHeight = screenHeight;
				TouchDispatcher.scale = 1f/ scale;
			}
			getHolder().setFixedSize(screenWidth, screenHeight);
		}
	}

	private boolean isActive()
	{
		// Visibility 0 is View.VISIBLE; once running, the window does not need focus.
		return !this.stopped && this.getWindowVisibility() == 0 && (PMActivity.instance.hasWindowFocus() || state == 3);
	}

	private boolean isLandscape()
	{
		return this.getWidth() >= this.getHeight();
	}

	private void resumeIfActive()
	{
		// States 4 and 0 are the ones where the GL view still has to be resumed.
		if(this.isActive() && (state == 4 || state == 0))
		{
			super.onResume();
		}
	}

	@Override
	public final boolean isPaused()
	{
		return paused;
	}

	@Override
	public final void onActivityDestroy()
	{
		Memory.destroy();
		ArchiveReader.closeStream();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Binding provider = ProviderHolder.provider;
		if (provider != null)
		{
			((DefaultCredentials)provider.credentials).appConfig.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onDrawFrame(GL10 gl)
	{
		if(!paused)
		{
			GlState.clearFrame();
		}

		// The game runs only while the size is landscape and no resize, layout, rebuild or stage
		// exit is pending.
		if (isActive() && ((Graphics.designWidth >= Graphics.designHeight)) && !this.resizePending && !this.inLayout && Stage.currentStage != -1 && !this.glViewPending)
		{
			if(fixedSize && (!isLandscape() || this.needsRestart))
			{
				// The rebuild is delayed 500 ms and skipped if the view was stopped in the
				// meantime.
				PMActivity.instance.mHandler.postDelayed(new Runnable()
				{
					public final void run()
					{
						if (!GameSurface.this.stopped)
						{
							PMActivity.instance.makeGLView(true);
						}
					}
				}, 500L);
				this.glViewPending = true;
				this.needsRestart = false;
				return;
			}
			switch (state)
			{
				// The first frame after a pause clears the screen and shows the ticker on the UI
				// thread.
				case 4:
				{
					Graphics.setColorBlack(0, 0, 0);
					Graphics.clearScreen();
					state = -2;
					if (!PMActivity.instance.isTickerShown())
					{
						PMActivity.instance.runOnUiThread(new Runnable()
						{
							public final void run()
							{
								PMActivity.instance.showTicker();
							}
						});
					}
					return;
				}
				case -2:
				{
					Graphics.setColorBlack(0, 0, 0);
					Graphics.clearScreen();
					state = -1;
					return;
				}
				case -1:
				{
					Graphics.setColorBlack(0, 0, 0);
					Graphics.clearScreen();
					// Textures and meshes are rebuilt before play resumes.
					TextureManager.reloadAll();
					MeshCache.drawAll();
					synchronized (this.lock)
					{
						// If paused again during the reload, state is left for the pause path.
						if (!this.stopped)
						{
							state = 3;
							FrameTimer.stop();
							SoundPlayers.resumeAll();
							Memory.resume();
						}
						return;
					}
				}
				case 0:
				{
					// A cleared frame is shown first, so initialisation happens on the next frame.
					Graphics.setColorBlack(0, 0, 0);
					Graphics.clearScreen();
					state = 1;
					return;
				}
				case 1:
				{
					Memory.init();
					TouchDispatcher.resetTouches();
					Stage.initialize();

					// The tables are loaded only once per process.
					if(LookupTables.primaryTable == null)
					{
						LookupTables.secondaryTable = new int[360];
						LookupTables.primaryTable = new int[360];
						ArchiveReader.seek((short)31687);
						int i = 0;
						do
						{
							if (i >= 360)
							{
								break;
							}

							// The secondary table is the primary one shifted by 90 entries.
							LookupTables.primaryTable[i] = ArchiveReader.readShort() << 2;
							// Example: entry 0 goes to secondary 90, and entry 300 wraps to
							// secondary 30.
							LookupTables.secondaryTable[(i + 90) % 360] = LookupTables.primaryTable[i];
							i++;
						} while (true);
					}
					FrameLimiter.frameLocked = false;
					// Checked under the lock, so a pause that sets state 4 is not overwritten.
					synchronized (this.lock)
					{
						if (!this.stopped)
						{
							state = 3;
						}
					}
					break;
				}
			}

			// Leaving the loop early (frame done or paused) skips the exit.
			runLoop:
			if (state == 3)
			{
				boolean finished = false;
				// Stage.update runs until it returns true or a pause occurs; the loop also ends if
				// the stage becomes -1, which falls through to the exit below.
				do
				{
					if (finished || this.paused)
					{
						break runLoop;
					}
					TouchDispatcher.dispatchFrame();
					finished = Stage.update();
				} while (Stage.currentStage != -1);
				Graphics.setColorBlack(0, 0, 0);
				Graphics.clearScreen();
				PMActivity.exit();
			}
			if (PMActivity.instance.isTickerShown())
			{
				PMActivity.instance.runOnUiThread(new Runnable()
				{
					public final void run()
					{
						PMActivity.instance.hideTicker();
					}
				});
			}
		}
		else
		{
			// Frames that cannot run the game are cleared black, and a pending resize is consumed
			// so the next frame may draw.
			Graphics.setColorBlack(0, 0, 0);
			Graphics.clearScreen();
			if (this.resizePending)
			{
				this.resizePending = false;
			}
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Before the game is running every key is consumed unhandled, and the search key is always
		// consumed.
		return state > 1 && keyCode != KeyEvent.KEYCODE_SEARCH ? KeyInput.onKeyDown(event) : true;
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return state > 1 ? KeyInput.onKeyUp(event) : true;
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		this.inLayout = changed;
		super.onLayout(changed, left, top, right, bottom);
		this.inLayout = false;
	}

	@Override
	public final void onPause()
	{
		// Set first, so the GL thread sees the pause before it can resume under the lock.
		this.stopped = true;
		// States 0 and 4 have nothing to pause.
		if (state != 4 && state != 0)
		{
			synchronized (this.lock)
			{
				GameMain.onIdle();
				Memory.pause();
				SoundPlayers.pauseAll();
				FrameTimer.start();
				state = 4;
				// Forces a view rebuild on fixed-size devices once drawing resumes.
				this.needsRestart = true;
			}
		}

		super.onPause();
	}

	@Override
	public final void onResume()
	{
		this.stopped = false;
		if (state == 4 || state == 0)
		{
			this.resumeIfActive();
		}
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// The actual surface size replaces the design size, so the landscape check in onDrawFrame
		// follows the real surface.
		Graphics.designWidth = width;
		Graphics.designHeight = height;
		GlState.resetState();
		Graphics.beginFrame(-1, true);
		GlState.beginFrame();
		this.resizePending = true;
		if (!this.isLandscape())
		{
			this.needsRestart = true;
		}
		// Focus calls on a view belong on the UI thread, so they are posted there from the render
		// thread.
		PMActivity.instance.runOnUiThread(new Runnable()
		{
			public final void run()
			{
				GameSurface.this.setFocusable(true);
				GameSurface.this.setFocusableInTouchMode(true);
				GameSurface.this.requestFocus();
			}
		});
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		GlState.resetState();
		if (!GameSurface.initialized)
		{
			Graphics.init();
			GameSurface.initialized = true;
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		// Touches are ignored until initialisation has run.
		if (state > 1)
		{
			TouchDispatcher.onTouchEvent(event);
			// On API levels below 5 the UI thread pauses 10 ms after each event.
			if (PMOS.API_LEVEL < 5)
			{
				try
				{
					Thread.sleep(10L);
				}
				catch (InterruptedException e) { }
			}
		}
		return true;
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus)
	{
		if(hasFocus)
		{
			this.resumeIfActive();
		}
	}

	@Override
	public final void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);

		if (visibility == 0)
		{
			this.resumeIfActive();
		}
	}
	
	@Override
	public final void setPaused(boolean value)
	{
		paused = value;
	}
}
