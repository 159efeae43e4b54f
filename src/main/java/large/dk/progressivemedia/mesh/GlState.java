/*
 * Mirrors OpenGL ES 1.1 fixed-function state in static fields so repeated color, clear-color and
 * scissor-enable calls skip the GL call, and tracks the viewport for scissor and clear math. In 2D
 * mode orthoMatrix is the projection with identity texture and model-view matrices and no depth;
 * in 3D mode viewMatrix is the projection and modelView goes into the texture matrix with depth
 * and culling on. init must run first, as it allocates the matrices, then reset re-sends the
 * cached state; begin3D and end3D switch modes through syncMatrices.
 */
package large.dk.progressivemedia.mesh;

import android.opengl.GLES11;

import dk.torlatro.android.PMGraphics;
import dk.torlatro.android.PMOS;
import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.render.TextureFlags;

/**
 * OpenGL ES 1.x fixed-function state cache.
 */
public final class GlState {

    public static int currentColor = 0;

    public static int activeBuffer = 0;

    public static boolean scissorOn;

    public static int viewportX;

    public static int viewportY;

    public static int viewportW;

    public static int viewportH;

    public static int scissorOrientation = 0;

    public static boolean is3D = false;

    public static Matrix4 viewMatrix;

    public static Matrix4 orthoMatrix;

    public static Matrix4 modelView;

    public static Matrix4 baseMatrix;

    public static int clearColor = 0xFFFF00FF;

    public static boolean clearEnabled = true;

    /**
     * Maps normalized screen coordinates through the inverse of the view
     * matrix combined with the given matrix.
     */
    public static Vector3 unproject(float x, float y, float z, Matrix4 invert) {
        Matrix4 projMatrix = viewMatrix;

        Matrix4 m = new Matrix4();
        m.set(projMatrix);
        m.multiply(invert);
        m.invert();

        Vector3 v = new Vector3();
        // Maps 0..1 screen coordinates to -1..1 with y flipped, so (0.5, 0.5) becomes (0, 0); z is
        // fixed at 1.
        v.x = (x * 2.0f) - 1.0f;
        v.y = ((1.0f - y) * 2.0f) - 1.0f;
        v.z = 1.0f;
        v.transform(m);

        return v;
    }

    public static void init() {
        orthoMatrix = new Matrix4();
        viewMatrix = new Matrix4();
        modelView = new Matrix4();

        // This is 1/4096, so baseMatrix shrinks every model-view by 4096.
        float scale = 0.00024414062f;
        Vector3 scale2 = new Vector3(scale, scale, scale);
        baseMatrix = Matrix4.scale(scale2);
        modelView.set(baseMatrix);

        String extensions = GLES11.glGetString(GLES11.GL_EXTENSIONS);

        // Each flag follows whether the extension string contains that name.
        TextureFlags.lowMemory = extensions.indexOf("GL_EXT_discard_framebuffer") != -1;
        TextureFlags.mipmaps = extensions.indexOf("GL_OES_framebuffer_object") != -1;
        reset();
    }

    /**
     * Fragments pass when alpha is at least threshold.
     */
    public static void setAlphaThreshold(float threshold, int unused) {
        GLES11.glAlphaFunc(GLES11.GL_GEQUAL, threshold);
    }

    /**
     * Unpacks ARGB, e.g. 0xFF000000 to (0, 0, 0, 1); the GL call is skipped when the color matches
     * the cache.
     */
    public static void setClearColor(int color) {
        if (color != clearColor) {
            clearColor = color;
            int r = (color >> 16) & 0xFF;
            int g = (color >> 8) & 0xFF;
            int b = color & 0xFF;
            int a = (color >> 24) & 0xFF;
            GLES11.glClearColor(r / 255.0f, g / 255.0f, b / 255.0f, a / 255.0f);
        }
    }

    public static void setBlendDst(int src, int dst) {
        GLES11.glBlendFunc(src, dst);
    }

    /**
     * The stored viewport drives the scissor and clear calculations.
     */
    public static void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportW = width;
        viewportH = height;
        GLES11.glViewport(x, y, width, height);
    }

    /**
     * Passing modelView itself skips the rebuild; other matrices are combined with the base scale.
     * GL receives it only in 3D, otherwise syncMatrices loads it on begin3D.
     */
    public static void setModelView(Matrix4 m) {
        if (m != modelView) {
            modelView.set(baseMatrix);
            modelView.preMultiply(m);
        }

        if (is3D) {
            GLES11.glMatrixMode(GLES11.GL_TEXTURE);
            GLES11.glLoadMatrixf(modelView.values, 0);
            GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
        }
    }

    public static void enableBlend(boolean enable) {
        PMGraphics.setAlphaBlendEnabled(enable);

        if (enable) {
            GLES11.glEnable(GLES11.GL_BLEND);
        } else {
            GLES11.glDisable(GLES11.GL_BLEND);
        }

    }

    public static void clearScreen() {
        clearBuffers(clearEnabled);
    }

    public static void setColor(int color) {
        if (color != currentColor) {
            currentColor = color;

            // Masking after the shift drops the sign bits that >> 24 copies in; 0.003921569 is
            // 1/255.
            int a = ((0xFF000000 & color) >> 24) & 0xFF;
            int r = (0xFF0000 & color) >> 16;
            int g = (0xFF00 & color) >> 8;
            int b = color & 0xFF;
            GLES11.glColor4f(r * 0.003921569f, g * 0.003921569f, b * 0.003921569f, a * 0.003921569f);
        }
    }

    public static void setScissor(int x, int y, int w, int h) {
        PMGraphics.flushBuffer();
        int sx;
        int sy;

        // A rectangle covering a viewport at the origin turns scissoring off instead.
        if (viewportX == 0 && viewportY == 0)
        {
            if (x <= 0 && y <= 0) {
                if (w >= viewportW && h >= viewportH) {
                    setScissorEnabled(false);
                    return;
                }
            }
        }

        setScissorEnabled(true);
        // Orientations 0 and 1 flip y, 1 and 2 flip x: in case 0, viewportH 480, y 10, h 100 and
        // viewportY 0 give sy 370. Unknown values return with scissoring on and the box unchanged.
        switch (scissorOrientation) {
            case 0:
                sx = x + viewportX;
                sy = viewportH - h - (y - viewportY);
                break;
            case 1:
                sx = viewportW - w - (x + viewportX);
                sy = viewportH - h - (y - viewportY);
                break;
            case 2:
                sx = viewportW - w - (x + viewportX);
                sy = y - viewportY;
                break;
            case 3:
                sx = x + viewportX;
                sy = y - viewportY;
                break;
            default:
                return;
        }

        GLES11.glScissor(sx, sy, w, h);
    }

    public static void setViewMatrix(Matrix4 m) {
        if (m != viewMatrix) {
            viewMatrix.set(m);
        }

        // Loads m, not the cache, then returns to the model-view matrix mode.
        if (is3D) {
            GLES11.glMatrixMode(GLES11.GL_PROJECTION);
            GLES11.glLoadMatrixf(m.values, 0);
            GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
        }
    }

    public static void setAlphaTestEnabled(boolean enable) {
        PMGraphics.setAlphaTestEnabled(enable);

        if (enable) {
            GLES11.glEnable(GLES11.GL_ALPHA_TEST);
        } else {
            GLES11.glDisable(GLES11.GL_ALPHA_TEST);
        }
    }

    public static void clearAll() {
        clearBuffers(true);
        syncMatrices();
    }

    public static void setOrtho(int x, int y, int w, int h) {
        float nearPlane = 0.0f;

        float farPlane = -1024.0f;
        // Bottom h and top 0 put the origin top-left with y down; GL sees the matrix only when
        // syncMatrices runs in 2D.
        orthoMatrix.set(Matrix4.ortho(0.0f, w, h, 0.0f, nearPlane, farPlane));
    }

    /**
     * 2D mode keeps depth writes off, so the mask is opened around the clear for the depth clear
     * to take effect.
     */
    private static void clearBuffers(boolean canRestrict) {
        if (!is3D) {
            GLES11.glDepthMask(true);
        }
        int mask = GLES11.GL_DEPTH_BUFFER_BIT;

        if ((viewportX == 0 && viewportY == 0) || !canRestrict) {
            GLES11.glClear(mask);
        } else {
            setScissorEnabled(false);
            setClearColor(0xFF000000);
            GLES11.glClear(mask | GLES11.GL_COLOR_BUFFER_BIT);
            setScissorEnabled(true);
        }

        if (!is3D) {
            GLES11.glDepthMask(false);
        }
    }

    public static void reset() {
        PMGraphics.reset2DBuffers();
        PMGraphics.setTexture(0);

        GLES11.glDepthFunc(GLES11.GL_LEQUAL);

        GLES11.glFrontFace(GLES11.GL_CCW);

        int API_LEVEL = PMOS.API_LEVEL;

        if (API_LEVEL < 8) {
            GLES11.glShadeModel(GLES11.GL_FLAT);
        }

        // 65536 is 1.0 in 16.16 fixed point.
        GLES11.glClearDepthx(65536);

        GLES11.glHint(GLES11.GL_PERSPECTIVE_CORRECTION_HINT, GLES11.GL_NICEST);
        // Setting the cached flag first forces the disable below to reach GL.
        scissorOn = true;
        setScissorEnabled(false);

        GLES11.glDisable(GLES11.GL_DITHER);

        GLES11.glDisable(GLES11.GL_LIGHTING);
        PMGraphics.resetStates();

        // The cache is set to a different value first so setClearColor really sends the color.
        if (clearColor == 0) {
            clearColor = 1;
            setClearColor(0);
        } else {
            int prev = clearColor;
            clearColor = 0;
            setClearColor(prev);
        }

        // -1 is opaque white, sent because the cache was zeroed.
        currentColor = 0;
        setColor(-1);

        GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Only a change of state reaches GL.
     */
    private static void setScissorEnabled(boolean enable) {
        if (scissorOn != enable) {
            scissorOn = enable;

            if (enable) {
                GLES11.glEnable(GLES11.GL_SCISSOR_TEST);
            } else {
                GLES11.glDisable(GLES11.GL_SCISSOR_TEST);
            }
        }
    }

    public static void hook() {}

    public static void end3D() {
        if (!is3D) {
            return;
        }

        is3D = false;
        syncMatrices();
    }

    /**
     * Does nothing if already in 3D; otherwise reloads the matrices and depth state.
     */
    public static void begin3D() {
        if (is3D) {
            return;
        }

        is3D = true;
        syncMatrices();
    }

    public static void resetBlend() {
        GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
    }

    private static void syncMatrices() {
        PMGraphics.reset2DBuffers();

        if (is3D) {
            GLES11.glMatrixMode(GLES11.GL_TEXTURE);
            GLES11.glLoadMatrixf(modelView.values, 0);
            // Also returns GL to the model-view matrix mode.
            setViewMatrix(viewMatrix);
            GLES11.glDepthMask(true);
            GLES11.glEnable(GLES11.GL_DEPTH_TEST);
            GLES11.glEnable(GLES11.GL_CULL_FACE);
            PMGraphics.setColorArrayEnabled(false);

            // Changing the cached value forces the color to be sent again.
            int y = currentColor--;
            setColor(y);
        } else {
            GLES11.glMatrixMode(GLES11.GL_PROJECTION);
            GLES11.glLoadMatrixf(orthoMatrix.values, 0);

            GLES11.glMatrixMode(GLES11.GL_TEXTURE);
            GLES11.glLoadIdentity();

            GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
            GLES11.glLoadIdentity();
            GLES11.glDepthMask(false);
            GLES11.glDisable(GLES11.GL_DEPTH_TEST);
            GLES11.glDisable(GLES11.GL_CULL_FACE);
            // Unbinding the array buffer and zeroing activeBuffer keep the cache matching GL.
            GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
            activeBuffer = 0;
        }
    }
}
