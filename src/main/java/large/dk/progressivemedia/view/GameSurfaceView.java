/*
 * Drives the game from the GL render thread. Each onDrawFrame advances a static gameState through
 * startup or resume steps, then runs StateMachine updates until one reports a finished frame. A
 * fresh start goes 0 → 1 (engine and tables set up) → 3, and a resume goes 4 → -2 (ticker shown) →
 * -1 (textures reloaded) → 3, one step per frame. UI-thread lifecycle callbacks pause audio, media
 * and the frame clock and set 4 under stateLock, which the GL thread also takes when it sets 3.
 * Flags such as surfaceChanged, inLayout and pendingRecreate make frames draw black instead of
 * running the game.
 */
package large.dk.progressivemedia.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMGLSurface;
import dk.torlatro.android.PMOS;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import large.dk.progressivemedia.platform.audio.AudioManager;
import large.dk.progressivemedia.platform.audio.MediaPool;
import large.dk.progressivemedia.mesh.GlState;
import large.dk.progressivemedia.mesh.MeshCache;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.input.KeyState;
import large.dk.progressivemedia.input.TouchDispatcher;
import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.engine.system.FrameClock;
import large.dk.progressivemedia.engine.system.FrameLimiter;
import large.dk.progressivemedia.engine.system.StateMachine;
import large.dk.progressivemedia.util.IntTables;
import large.dk.progressivemedia.skeleton.GameMain;

public final class GameSurfaceView extends PMGLSurface {
    private boolean paused;
    private boolean inLayout;
    private boolean surfaceChanged;
    /**
     * Static, so the state survives across instances of this view; 3 runs the update loop and
     * onPause sets 4.
     */
    private static int gameState = 0;
    private boolean pendingRecreate;
    private boolean needsRelayout = false;
    private Object stateLock = new Object();
    private boolean useFixedSize;
    /**
     * Static, so TextRenderer.init runs once per process even when surfaces or views are
     * recreated.
     */
    private static boolean resourcesLoaded;
    /**
     * Computed once while gameState is 0 and reused by later instances.
     */
    private static int viewWidth, viewHeight;
    boolean inBackground;

    public GameSurfaceView(Context context) {
        super(context);
        // Devices with a memory class above 64 try an RGBA8888 config with a 16-bit depth buffer,
        // and fall back to the default chooser with depth if that throws.
        if (PMActivity.instance.getMemoryClass() > 64) {
            try {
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
        useFixedSize = PMActivity.instance.getMemoryClass() <= 40;

        if (useFixedSize) {
            if (gameState == 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                PMActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // ratio is the smaller scale factor, so the fixed size covers the design size on
                // both axes and keeps the display's aspect. With a 480×320 design on an 800×480
                // display the ratios are 1.667 and 1.5, so ratio is 1.5, the size is 533×320 and
                // touches are scaled by 0.667.
                float wRatio = (float) metrics.widthPixels / TextRenderer.designWidth;
                float hRatio = (float) metrics.heightPixels / TextRenderer.designHeight;
                float ratio = wRatio > hRatio ? hRatio : wRatio;
                viewWidth  = Math.round(metrics.widthPixels / ratio);
                viewHeight = Math.round(metrics.heightPixels / ratio);
                TextRenderer.designWidth  = viewWidth;
                TextRenderer.designHeight = viewHeight;
                TouchDispatcher.scale = 1.0f / ratio;
            }
            getHolder().setFixedSize(viewWidth, viewHeight);
        }

        if (gameState != 0) {
        }
    }

    /**
     * In state 3 window focus is not required, so the game keeps running while visible without
     * focus.
     */
    private boolean isActive() {
        return !inBackground
            && getWindowVisibility() == View.VISIBLE
            && (PMActivity.instance.hasWindowFocus() || gameState == 3);
    }

    private boolean isLandscape() {
        return getWidth() >= getHeight();
    }

    /**
     * onResume, focus and visibility callbacks all call this, so whichever arrives last, once
     * every condition holds, is the one that calls super.onResume; this happens only from state 4
     * or 0.
     */
    private void resumeIfReady() {
        if (isActive() && (gameState == 4 || gameState == 0)) {
            super.onResume();
        }
    }

    @Override
    public final boolean isPaused() {
        return paused;
    }

    @Override
    public final void onActivityDestroy() {
        AudioManager.destroy();
        ResourceReader.closeStream();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        large.dk.progressivemedia.engine.social.ProfileSource profileSrc =
            large.dk.progressivemedia.engine.social.ProfileSourceHolder.source;
        if (profileSrc != null) {
            ((large.dk.progressivemedia.engine.social.FacebookSession) profileSrc.session)
                .graphClient.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        if (!paused) {
            GlState.clearScreen();
        }

        // This draws a black frame and skips the game when the window is inactive, the design size
        // is portrait, a surface change or layout is in progress, the state machine has ended, or
        // a rebuild is pending. surfaceChanged is cleared so each change skips only one frame.
        if (!isActive() || TextRenderer.designWidth < TextRenderer.designHeight
                || surfaceChanged || inLayout
                || StateMachine.currentState == -1 || pendingRecreate) {
            TextRenderer.setBlackColor(0, 0, 0);
            TextRenderer.clearFrame();
            if (surfaceChanged) {
                surfaceChanged = false;
            }
            return;
        }

        // In fixed-size mode, a portrait surface or a flagged relayout schedules a rebuild of the
        // GL view 500 ms later unless the app is in the background. pendingRecreate then keeps
        // every later frame of this instance black.
        if (useFixedSize && (!isLandscape() || needsRelayout)) {
            PMActivity.instance.mHandler.postDelayed(new Runnable() {
                public final void run() {
                    if (!inBackground) {
                        PMActivity.instance.makeGLView(true);
                    }
                }
            }, 500L);
            pendingRecreate = true;
            needsRelayout = false;
        } else {
            switch (gameState) {
                default:
                    break;

                // Each step returns after one black frame, so no update runs until a later frame
                // reaches state 3.
                case 0:
                case 4:
                case -2:
                    TextRenderer.setBlackColor(0, 0, 0);
                    TextRenderer.clearFrame();
                    if (gameState == 4) {
                        gameState = -2;
                        if (!PMActivity.instance.isTickerShown()) {
                            PMActivity.instance.runOnUiThread(new Runnable() {
                                public final void run() {
                                    PMActivity.instance.showTicker();
                                }
                            });
                        }
                        return;
                    }
                    if (gameState == -2) {
                        gameState = -1;
                        return;
                    }
                    if (gameState == 0) {
                        gameState = 1;
                        return;
                    }
                    return;

                // Textures are reloaded because the GL context can be lost while paused. Clock,
                // media and audio resume under stateLock, and only if no new pause has arrived.
                case -1:
                    TextRenderer.setBlackColor(0, 0, 0);
                    TextRenderer.clearFrame();
                    TextureManager.reloadAll();
                    MeshCache.flushBatch();
                    synchronized (stateLock) {
                        if (!inBackground) {
                            gameState = 3;
                            FrameClock.resume();
                            MediaPool.resumeAll();
                            AudioManager.resume();
                        }
                    }
                    return;

                case 1:
                    AudioManager.init();
                    TouchDispatcher.init();
                    StateMachine.resetEngine();
                    if (IntTables.first == null) {
                        IntTables.second = new int[360];
                        IntTables.first  = new int[360];
                        ResourceReader.seek((short) 31687);
                        // Each entry is a short from the resource stream, multiplied by 4 through
                        // the shift. second holds the same values rotated by 90 entries, so
                        // first[0] lands in second[90] and first[300] in second[30].
                        for (int i = 0; i < 360; i++) {
                            IntTables.first[i] = ResourceReader.readShort() << 2;
                            IntTables.second[(i + 90) % 360] = IntTables.first[i];
                        }
                    }
                    FrameLimiter.active = false;
                    // If a pause arrived meanwhile, gameState keeps the value onPause set and no
                    // update runs this frame.
                    if (inBackground) break;
                    synchronized (stateLock) {
                        if (!inBackground) {
                            gameState = 3;
                        }
                    }
                    break;
            }

            // Run game updates until a frame is done; quit when the state machine ends.
            if (gameState == 3) {
                boolean initialized = false;
                // Updates repeat within one frame until StateMachine.update returns true or the
                // view is paused, and touch slots are flushed before each step. A state of -1
                // blacks out the screen and exits the activity.
                while (!initialized && !paused) {
                    TouchDispatcher.flushSlots();
                    initialized = StateMachine.update();
                    if (StateMachine.currentState == -1) {
                        TextRenderer.setBlackColor(0, 0, 0);
                        TextRenderer.clearFrame();
                        PMActivity.exit();
                        break;
                    }
                }
            }

            // Once frames run normally, the ticker shown during resume is hidden.
            if (PMActivity.instance.isTickerShown()) {
                PMActivity.instance.runOnUiThread(new Runnable() {
                    public final void run() {
                        PMActivity.instance.hideTicker();
                    }
                });
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are consumed without reaching KeyState until gameState exceeds 1, which also covers
        // the resume steps -2 and -1; the search key is always consumed.
        if (gameState > 1 && keyCode != KeyEvent.KEYCODE_SEARCH) {
            return KeyState.onKeyDown(event);
        }
        return true;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (gameState > 1) {
            return KeyState.onKeyUp(event);
        }
        return true;
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // inLayout is true only while a changed layout is being applied, and onDrawFrame on the GL
        // thread draws black meanwhile.
        inLayout = changed;
        super.onLayout(changed, left, top, right, bottom);
        inLayout = false;
    }

    @Override
    public final void onPause() {
        // inBackground is set first so that checks on the GL thread see it. States 0 and 4 skip
        // the pause work, so it runs once per pause. needsRelayout forces a view rebuild on the
        // next frame in fixed-size mode.
        inBackground = true;
        if (gameState != 4 && gameState != 0) {
            synchronized (stateLock) {
                GameMain.onRenderHook();
                AudioManager.pause();
                MediaPool.pauseAll();
                FrameClock.pause();
                gameState = 4;
                needsRelayout = true;
            }
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Rendering restarts only when focus and visibility also allow it, possibly from a later
        // callback.
        inBackground = false;
        if (gameState == 4 || gameState == 0) {
            resumeIfReady();
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // The actual surface size becomes the design size. Through surfaceChanged the next frame
        // is black, and a portrait surface flags a relayout. Focus is requested on the UI thread,
        // where view methods must run.
        TextRenderer.designWidth  = width;
        TextRenderer.designHeight = height;
        GlState.reset();
        TextRenderer.beginFrame(-1, true);
        GlState.clearAll();
        surfaceChanged = true;
        if (!isLandscape()) {
            needsRelayout = true;
        }
        PMActivity.instance.runOnUiThread(new Runnable() {
            public final void run() {
                setFocusable(true);
                setFocusableInTouchMode(true);
                requestFocus();
            }
        });
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // GL state is reset for every new context, but TextRenderer is initialized only once per
        // process.
        GlState.reset();
        if (!resourcesLoaded) {
            TextRenderer.init();
            resourcesLoaded = true;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Touches reach TouchDispatcher only after startup, and every event is consumed either
        // way.
        if (gameState > 1) {
            TouchDispatcher.onTouch(event);
            if (PMOS.API_LEVEL < 5) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {}
            }
        }
        return true;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            resumeIfReady();
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            resumeIfReady();
        }
    }

    @Override
    public final void setPaused(boolean isPaused) {
        // paused stops both the screen clear and the inner update loop in onDrawFrame.
        paused = isPaused;
    }
}
