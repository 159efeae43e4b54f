/*
 * Runs the game on a GL surface through a state machine advanced by onDrawFrame on the render
 * thread. INITIAL becomes START, whose one-time setup leads to RUNNING. A pause moves to PAUSED,
 * then RESUMING, then LOADING, which reloads textures and meshes before RUNNING again, most steps
 * taking one frame each. Because state is static, progress carries over between instances. onPause
 * on the UI thread and the render thread share stateLock and stopped, so a paused game is not
 * switched back to RUNNING.
 */
package normal.dk.progressivemedia.surface;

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

import normal.dk.progressivemedia.audio.AudioManager;
import normal.dk.progressivemedia.audio.SoundEffects;
import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.device.FrameClock;
import normal.dk.progressivemedia.device.FrameController;
import normal.dk.progressivemedia.device.FrameLimiter;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.mesh.GlState;
import normal.dk.progressivemedia.mesh.MeshCache;
import normal.dk.progressivemedia.input.KeyInput;
import normal.dk.progressivemedia.input.TouchInput;
import normal.dk.progressivemedia.profile.FacebookSession;
import normal.dk.progressivemedia.profile.ProfileHolder;
import normal.dk.progressivemedia.profile.ProfileSource;
import normal.dk.progressivemedia.util.IntTables;
import normal.dk.progressivemedia.skeleton.GameMain;

public final class GameSurface extends PMGLSurface {

    /**
     * The order matters: input handlers test state > STATE_START, which only RUNNING and PAUSED
     * pass.
     */
    private static final int STATE_START = 1;
    private static final int STATE_RUNNING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_INITIAL = 0;
    private static final int STATE_LOADING =  -1;
    private static final int STATE_RESUMING = -2;

    // Value of FrameController.lastState once the game asked to exit.
    private static final int FRAME_STATE_EXIT = -1;

    private static int screenWidth;
    private static int screenHeight;
    private static boolean initialized = false;
    private static int state = STATE_INITIAL;

    private boolean recreateView = false;
    private Object stateLock = new Object();
    private boolean lowMemory;
    boolean stopped;
    private boolean restartPending;
    private boolean redrawPending;
    private boolean paused;
    private boolean inLayout;

    public GameSurface(Context context) {
        super(context);

        if (PMActivity.instance.getMemoryClass() > 64) {
            try {
                // A memory class above 64 asks for 8-bit RGBA with a 16-bit depth buffer, falling
                // back to the default chooser if that throws.
                setEGLConfigChooser(8, 8, 8, 8, 16, 0);
                getHolder().setFormat(PixelFormat.RGBA_8888);
            } catch (Exception e) {
                setEGLConfigChooser(true);
                getHolder().setFormat(PixelFormat.OPAQUE);
            }
        } else {
            setEGLConfigChooser(true);
        }
        setRenderer(this);

        lowMemory = PMActivity.instance.getMemoryClass() <= 40;

        // The surface is rendered at a reduced fixed size, divided by the smaller of the width and
        // height ratios, and touch input is scaled back. E.g. a 960x540 display with a 480x320
        // design size gives scale 1.6875, a 569x320 surface and TouchInput.scale ≈ 0.593. This is
        // computed only in state INITIAL; later instances reuse the stored static size.
        if (lowMemory) {
            if (state == STATE_INITIAL) {
                DisplayMetrics dm = new DisplayMetrics();
                PMActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
                float wScale = (float) dm.widthPixels / (float) GraphicsCanvas.designWidth;
                float hScale = (float) dm.heightPixels / (float) GraphicsCanvas.designHeight;
                float scale = wScale > hScale ? hScale : wScale;
                screenWidth = Math.round((float) dm.widthPixels / scale);
                screenHeight = Math.round((float) dm.heightPixels / scale);
                GraphicsCanvas.designWidth = screenWidth;
                GraphicsCanvas.designHeight = screenHeight;
                TouchInput.scale = 1.0f / scale;
            }
            getHolder().setFixedSize(screenWidth, screenHeight);
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before the game runs, every key is consumed unhandled; the search key is consumed even
        // while running.
        return (state > STATE_START && keyCode != KeyEvent.KEYCODE_SEARCH) ? KeyInput.handleKeyDown(event) : true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        return state > STATE_START ? KeyInput.handleKeyUp(event) : true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state > STATE_START) {
			TouchInput.onTouchEvent(event);

            if (PMOS.API_LEVEL < 5) {
                // Throttle touch events on old API levels.
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignore) {
                }
            }
		}
		return true;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
        if (!paused) {
            GlState.restoreColor();
        }
        // Draws a plain black frame and skips the game while the view cannot render, the design
        // size is portrait, a layout pass is running, the game has asked to exit, or a restart is
        // pending. redrawPending yields exactly one such frame after each surface change.
        if (!canRender() || !(GraphicsCanvas.designWidth >= GraphicsCanvas.designHeight) ||
                redrawPending || inLayout || FrameController.lastState == FRAME_STATE_EXIT ||
                restartPending
                ) {
            GraphicsCanvas.setBlack(0, 0, 0);
            GraphicsCanvas.clearScreen();

            if (redrawPending) {
                redrawPending = false;
            }
            return;
        }

        // On low-memory devices, a portrait surface or a prior pause schedules a rebuild of the GL
        // view 500 ms later. restartPending is never cleared in this class, so this instance draws
        // only black frames from then on.
        if (lowMemory && (!isWideScreen() || recreateView)) {
            PMActivity.instance.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!stopped) PMActivity.instance.makeGLView(true);
                }
            }, 500);
            restartPending = true;
            recreateView = false;
            return;
        }

        switch (state) {
            case STATE_RESUMING:
            case STATE_INITIAL:
            case STATE_PAUSED:
                GraphicsCanvas.setBlack(0, 0, 0);
                GraphicsCanvas.clearScreen();

                // Each branch advances one step per frame: PAUSED shows the ticker and becomes
                // RESUMING, RESUMING becomes LOADING, and INITIAL becomes START.
                if (state == STATE_PAUSED) {
                    state = STATE_RESUMING;
                    if (!PMActivity.instance.isTickerShown()) {
                        PMActivity.instance.runOnUiThread(new Runnable() {
                            public void run() {
                                PMActivity.instance.showTicker();
                            }
                        });
                    }
                    return;
                }
                if (state == STATE_RESUMING) {
                    state = STATE_LOADING;
                    return;
                }
                if (state == STATE_INITIAL) {
                    state = STATE_START;
                }
                return;

            case STATE_LOADING:
                GraphicsCanvas.setBlack(0, 0, 0);
                GraphicsCanvas.clearScreen();

                // The reload happens before the state can become RUNNING, since a pause can lose
                // the GL context.
                TextureManager.reloadAll();
                MeshCache.drawAll();

                synchronized (stateLock) {
                    // Checked under the lock so that a pause which already set stopped is not
                    // overwritten with RUNNING.
                    if (!stopped) {
                        state = STATE_RUNNING;

                        FrameClock.resume();

                        SoundEffects.resumeAll();
                        AudioManager.resume();
                    }
                    return;
                }

            case STATE_START:
                // Init function

                AudioManager.init();

                TouchInput.reset();
                FrameController.start();

                // The tables are static and built once per process. Each value is the read short
                // times 4, and primaryTable[0] also lands at secondaryTable[90], primaryTable[270]
                // at secondaryTable[0].
                if (IntTables.primaryTable == null) {
                    IntTables.secondaryTable = new int[360];
                    IntTables.primaryTable = new int[360];
                    // The secondary table holds the primary one shifted by 90 entries.
                    BundleReader.seekTo((short) 31687);
                    for (int i = 0; i < 360; i++) {
                        IntTables.primaryTable[i] = BundleReader.readShort() << 2;
                        IntTables.secondaryTable[(i + 90) % 360] = IntTables.primaryTable[i];
                    }
                }

                FrameLimiter.paused = false;
                synchronized (stateLock) {
                    if (!stopped) state = STATE_RUNNING;
                }
                // break rather than return, so the RUNNING block below starts in this same frame.
                break;

            default:
                break;
        }

        if (state == STATE_RUNNING) {
            boolean exit = false;
            // One onDrawFrame call keeps running game frames until FrameController.update returns
            // true or setPaused(true) is called.
            while (!exit && !paused) {
                TouchInput.dispatchRegions();
                exit = FrameController.update();

                if (FrameController.lastState == FRAME_STATE_EXIT) {
                    GraphicsCanvas.setBlack(0, 0, 0);
                    GraphicsCanvas.clearScreen();
                    PMActivity.exit();
                    break;
                }
            }
        }

        if (PMActivity.instance.isTickerShown()) {
            PMActivity.instance.runOnUiThread(new Runnable() {
                public void run() {
                    PMActivity.instance.hideTicker();
                }
            });
        }
    }

	@Override
	public void onPause() {
        // From PAUSED or INITIAL only stopped is set. Otherwise audio, sound effects and the frame
        // clock are paused under the lock, and recreateView makes low-memory devices rebuild the
        // view on the next draw.
        if (state != STATE_PAUSED && state != STATE_INITIAL) {
            synchronized (stateLock) {
                stopped = true;
                GameMain.onStartup();
                AudioManager.pause();
                SoundEffects.pauseAll();
                FrameClock.pause();
                state = STATE_PAUSED;

                recreateView = true;
            }
        }
        stopped = true;
        super.onPause();
	}

	@Override
	public void onResume() {
        stopped = false;
        // The GL view is not resumed here directly; resumeIfVisible waits for visibility and
        // focus.
        if (state == STATE_PAUSED || state == STATE_INITIAL) {
            resumeIfVisible();
        }
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        ProfileSource profile = ProfileHolder.profile;
        if (profile != null) ((FacebookSession) profile.authenticator).appClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) resumeIfVisible();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) resumeIfVisible();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // inLayout is true only while a changed layout is applied, so onDrawFrame draws black
        // during that pass.
        inLayout = changed;
        super.onLayout(changed, l, t, r, b);
        inLayout = false;
    }

    private boolean isWideScreen() {
        return getWidth() >= getHeight();
    }

    private boolean canRender() {
        // Focus is not needed once RUNNING, so a running game keeps drawing after losing focus.
        return !stopped && getWindowVisibility() == VISIBLE &&
                (PMActivity.instance.hasWindowFocus() || state == STATE_RUNNING);
    }

    private void resumeIfVisible() {
        // Called from onResume and the focus and visibility callbacks, so rendering resumes at the
        // first of these events at which every condition holds.
        if (canRender() && (state == STATE_PAUSED || state == STATE_INITIAL)) super.onResume();
    }

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // GL defaults are reset for every new context, but initGraphics runs once per process
        // because initialized is static.
        GlState.resetDefaults();

		if (!initialized) {
			GraphicsCanvas.initGraphics();

			initialized = true;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The design size follows the real surface, so a portrait surface makes onDrawFrame draw
		// black and marks the view for rebuilding.
		GraphicsCanvas.designWidth = width;
		GraphicsCanvas.designHeight = height;

        GlState.resetDefaults();
        GraphicsCanvas.beginFrame(-1, true);

        GlState.resetFrame();

        redrawPending = true;
        if (!isWideScreen()) recreateView = true;

        // Focus is requested via runOnUiThread because this callback runs on the render thread.
        PMActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                setFocusable(true);
                setFocusableInTouchMode(true);
                requestFocus();
            }
        });
	}

    @Override
    public void onActivityDestroy() {
        AudioManager.destroy();
        BundleReader.closeStream();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void setPaused(boolean paused) {
        // paused is separate from state: it stops the game loop in onDrawFrame and skips
        // GlState.restoreColor, without changing state.
        this.paused = paused;
    }
}
