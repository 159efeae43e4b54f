/*
 * Wraps OpenGL ES 1.1 state in static fields that cache the last value sent, so color, clear color
 * and scissor calls reach GL only on a change. init must run first, with a GL context, to build
 * the matrices, read the extension flags and apply defaults. In 2D mode drawing uses projMatrix
 * with identity texture and modelview matrices. In 3D mode, entered by enable3D, viewMatrix goes
 * into the GL texture matrix and modelMatrix into the GL projection matrix, with depth testing and
 * culling on. Both mode switches go through applyMatrices.
 */
package normal.dk.progressivemedia.mesh;

import android.opengl.GLES11;

import dk.torlatro.android.PMGraphics;
import dk.torlatro.android.PMOS;
import normal.dk.progressivemedia.font.RenderCaps;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.math.Vector3;

public final class GlState
{
    /**
     * Last ARGB value sent by setColor; a later call with the same value is skipped.
     */
    public static int currentColor;
    public static int viewWidth;
    public static int viewHeight;
    public static int vertexBufferBound;
    public static Matrix2 projMatrix;
    public static Matrix2 viewMatrix;
    public static Matrix2 modelMatrix;
    public static Matrix2 identityMatrix;
    public static boolean scissorEnabled;
    public static boolean depthEnabled = true;
    public static int clearColor = -65281;
    /**
     * Viewport origin from viewport(), used as the offset in setScissor and to choose the clear
     * path in clearBuffers.
     */
    public static int scissorX;
    public static int scissorY;
    /**
     * Selects one of four scissor box mappings in setScissor, 0 to 3.
     */
    public static int orientation;
    public static boolean matrixMode3D;

    public static Vector3 unproject(float u, float v, float w, Matrix2 viewMat)
    {
        // Inverts modelMatrix premultiplied by viewMat, maps u and v from 0..1 to -1..1 with v
        // flipped, and transforms that point at z = 1. For example, u = 0.5 and v = 0.5 give (0,
        // 0, 1) before the transform.
        final Matrix2 proj = modelMatrix;
        final Matrix2 inv = new Matrix2();
        inv.copyFrom(proj);
        inv.preMultiply(viewMat);
        inv.invert();
        final Vector3 ndc = new Vector3();
        ndc.x = u * 2.0f - 1.0f;
        ndc.y = (1.0f - v) * 2.0f - 1.0f;
        ndc.z = 1.0f;
        ndc.transform(inv);
        return ndc;
    }

    public static void init()
    {
        projMatrix = new Matrix2();
        modelMatrix = new Matrix2();
        viewMatrix = new Matrix2();
        // Despite its name this is a uniform scale by 1/4096, which setViewMatrix puts in front of
        // every view.
        identityMatrix = Matrix2.scale(new Vector3(0.00024414062f, 0.00024414062f, 0.00024414062f));
        viewMatrix.copyFrom(identityMatrix);
        final String exts = GLES11.glGetString(GLES11.GL_EXTENSIONS);
        RenderCaps.discardFramebufferSupported = (exts.indexOf("GL_EXT_discard_framebuffer") != -1);
        RenderCaps.framebufferObjectSupported = (exts.indexOf("GL_OES_framebuffer_object") != -1);
        resetDefaults();
    }

    public static void alphaFunc(float threshold, int mode)
    {
        // Always compares with GL_GEQUAL, so fragments whose alpha is at least threshold pass.
        GLES11.glAlphaFunc(GLES11.GL_GEQUAL, threshold);
    }

    public static void clearColor(int color)
    {
        if (color != clearColor)
        {
            clearColor = color;
            // Unpacks the ARGB bytes into 0..1 floats in GL's RGBA order; for example, 0xFF000000
            // gives (0, 0, 0, 1).
            GLES11.glClearColor((color >> 16 & 0xFF) / 255.0f, (color >> 8 & 0xFF) / 255.0f, (color & 0xFF) / 255.0f, (color >> 24 & 0xFF) / 255.0f);
        }
    }

    public static void blendFunc(int src, int dst)
    {
        GLES11.glBlendFunc(src, dst);
    }

    public static void viewport(int x, int y, int w, int h)
    {
        scissorX = x;
        scissorY = y;
        viewWidth = w;
        viewHeight = h;
        GLES11.glViewport(x, y, w, h);
    }

    public static void setViewMatrix(Matrix2 view)
    {
        // The identity check matters: when view is viewMatrix itself, copying the scale into it
        // first would destroy the input.
        if (view != viewMatrix)
        {
            viewMatrix.copyFrom(identityMatrix);
            viewMatrix.multiply(view);
        }
        // In 2D mode GL does not see the change until enable3D runs applyMatrices.
        if (matrixMode3D)
        {
            GLES11.glMatrixMode(GLES11.GL_TEXTURE);
            GLES11.glLoadMatrixf(viewMatrix.values, 0);
            GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
        }
    }

    public static void setBlend(boolean enable)
    {
        PMGraphics.setAlphaBlendEnabled(enable);
        if (enable)
        {
            GLES11.glEnable(GLES11.GL_BLEND);
        }
        else
        {
            GLES11.glDisable(GLES11.GL_BLEND);
        }
    }

    public static void restoreColor()
    {
        clearBuffers(depthEnabled);
    }

    public static void setModelMatrix(Matrix2 model)
    {
        if (model != modelMatrix)
        {
            modelMatrix.copyFrom(model);
        }
        if (matrixMode3D)
        {
            GLES11.glMatrixMode(GLES11.GL_PROJECTION);
            // Loads the argument, not the cached copy; the two match because modelMatrix was just
            // copied from it.
            GLES11.glLoadMatrixf(model.values, 0);
            GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
        }
    }

    public static void setAlphaTest(boolean enable)
    {
        PMGraphics.setAlphaTestEnabled(enable);
        if (enable)
        {
            GLES11.glEnable(GLES11.GL_ALPHA_TEST);
        }
        else
        {
            GLES11.glDisable(GLES11.GL_ALPHA_TEST);
        }
    }

    public static void setColor(int color)
    {
        if (color != currentColor)
        {
            currentColor = color;
            // 0.003921569 is 1/255. Alpha is masked again after the shift because the shift keeps
            // the sign bit; -1 gives 1.0 for all four components.
            GLES11.glColor4f(((color & 0xFF0000) >> 16) * 0.003921569f, ((color & 0xFF00) >> 8) * 0.003921569f, (color & 0xFF) * 0.003921569f, ((color & 0xFF000000) >> 24 & 0xFF) * 0.003921569f);
        }
    }

    public static void setScissor(int x, int y, int w, int h)
    {
        // Flushes pending batched drawing first, so that drawing is clipped by the old box and not
        // the new one.
        PMGraphics.flushBuffer();
        // With the viewport at the origin, a box covering the whole view turns scissoring off
        // instead of setting a box.
        if (scissorX == 0 && scissorY == 0 && x <= 0 && y <= 0 && w >= viewWidth && h >= viewHeight)
        {
            setScissorEnabled(false);
            return;
        }
        setScissorEnabled(true);
        // GL counts y from the bottom, so orientation 0 flips y: with viewHeight 480, y 10, h 100
        // and scissorY 0 the box starts at 370. Orientations 1 and 2 also mirror x, and 2 and 3
        // leave y unflipped. Any other value leaves the previous box in place.
        switch (orientation)
        {
        case 0:
            GLES11.glScissor(scissorX + x, viewHeight - h - (y - scissorY), w, h);
            break;
        case 1:
            GLES11.glScissor(viewWidth - w - (scissorX + x), viewHeight - h - (y - scissorY), w, h);
            break;
        case 2:
            GLES11.glScissor(viewWidth - w - (scissorX + x), y - scissorY, w, h);
            break;
        case 3:
            GLES11.glScissor(scissorX + x, y - scissorY, w, h);
            break;
        }
    }

    public static void resetFrame()
    {
        clearBuffers(true);
        applyMatrices();
    }

    public static void setOrtho(int x, int y, int width, int height)
    {
        // Only stores the matrix; GL gets it when applyMatrices runs in 2D mode.
        projMatrix.copyFrom(Matrix2.ortho(0.0f, width, height, 0.0f, 0.0f, -1024.0f));
    }

    private static void clearBuffers(boolean restoreClear)
    {
        // 2D mode keeps depth writes off, and glClear skips the depth buffer while the depth mask
        // is false, so the mask is opened just for the clear.
        if (!matrixMode3D)
        {
            GLES11.glDepthMask(true);
        }
        // 256 clears depth only, and 16640 is the depth plus color bits. The full clear runs with
        // scissoring off and an opaque black clear color, which stays cached afterwards.
        if (scissorX == 0 && scissorY == 0 || !restoreClear)
        {
            GLES11.glClear(256);
        }
        else
        {
            setScissorEnabled(false);
            clearColor(-16777216);
            GLES11.glClear(16640);
            setScissorEnabled(true);
        }
        if (!matrixMode3D)
        {
            GLES11.glDepthMask(false);
        }
    }

    public static void resetDefaults()
    {
        PMGraphics.reset2DBuffers();
        PMGraphics.setTexture(0);
        GLES11.glDepthFunc(GLES11.GL_LEQUAL);
        GLES11.glFrontFace(GLES11.GL_CCW);
        if (PMOS.API_LEVEL < 8)
        {
            GLES11.glShadeModel(GLES11.GL_FLAT);
        }
        // 65536 is 1.0 in GL ES 16.16 fixed point, the farthest depth.
        GLES11.glClearDepthx(65536);
        GLES11.glHint(3152, 4354);
        // Setting the cache to the opposite value first forces setScissorEnabled to issue
        // glDisable, whatever the cache held before.
        scissorEnabled = true;
        setScissorEnabled(false);
        GLES11.glDisable(GLES11.GL_DITHER);
        GLES11.glDisable(GLES11.GL_LIGHTING);
        PMGraphics.resetStates();
        // Changes the cached value first so the clear color is sent to GL again.
        if (clearColor == 0)
        {
            clearColor = 1;
            clearColor(0);
        }
        else
        {
            final int temp = clearColor;
            clearColor = 0;
            clearColor(temp);
        }
        // Same approach as the clear color: a cached 0 makes setColor(-1) send opaque white.
        currentColor = 0;
        setColor(-1);
        GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
    }

    private static void setScissorEnabled(boolean enable)
    {
        if (scissorEnabled != enable)
        {
            scissorEnabled = enable;
            if (enable)
            {
                GLES11.glEnable(GLES11.GL_SCISSOR_TEST);
            }
            else
            {
                GLES11.glDisable(GLES11.GL_SCISSOR_TEST);
            }
        }
    }

    public static void disable3D()
    {
        // Calls made while that mode is already active do nothing.
        if (matrixMode3D)
        {
            matrixMode3D = false;
            applyMatrices();
        }
    }

    public static void enable3D()
    {
        if (!matrixMode3D)
        {
            // The flag is set before applyMatrices so that setModelMatrix inside it loads the
            // model matrix into GL.
            matrixMode3D = true;
            applyMatrices();
        }
    }

    public static void resetBlend()
    {
        GLES11.glBlendFunc(GLES11.GL_ONE, GLES11.GL_ONE_MINUS_SRC_ALPHA);
    }

    public static void noop()
    {
    }

    private static void applyMatrices()
    {
        PMGraphics.reset2DBuffers();
        if (matrixMode3D)
        {
            GLES11.glMatrixMode(GLES11.GL_TEXTURE);
            GLES11.glLoadMatrixf(viewMatrix.values, 0);

            // modelMatrix is passed to itself, so no copy happens. The call only loads it into
            // GL's projection matrix and returns to GL_MODELVIEW.
            setModelMatrix(modelMatrix);

            GLES11.glDepthMask(true);
            GLES11.glEnable(GLES11.GL_DEPTH_TEST);
            GLES11.glEnable(GLES11.GL_CULL_FACE);
            PMGraphics.setColorArrayEnabled(false);
            // The post-decrement makes setColor see a change and send the color again.
            setColor(currentColor--);
        }
        else
        {
            GLES11.glMatrixMode(GLES11.GL_PROJECTION);
            GLES11.glLoadMatrixf(projMatrix.values, 0);
            GLES11.glMatrixMode(GLES11.GL_TEXTURE);
            GLES11.glLoadIdentity();
            GLES11.glMatrixMode(GLES11.GL_MODELVIEW);
            GLES11.glLoadIdentity();
            GLES11.glDepthMask(false);
            GLES11.glDisable(GLES11.GL_DEPTH_TEST);
            GLES11.glDisable(GLES11.GL_CULL_FACE);
            // 34962 is GL_ARRAY_BUFFER; unbinding it and zeroing vertexBufferBound keeps the cache
            // in step with GL.
            GLES11.glBindBuffer(34962, 0);
            vertexBufferBound = 0;
        }
    }

}
