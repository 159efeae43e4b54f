/*
 * Wraps OpenGL ES 1.1 state behind static setters that cache the current color, clear color and
 * scissor switch, so unchanged values are not sent again. init builds the matrices, reads
 * extension support into GlCaps and calls resetState. use2D and use3D switch between an
 * orthographic pass and a 3D pass, and applyMatrices reloads the GL matrices and the depth and
 * cull state for the active mode. The viewport saved by setViewport is the origin and size that
 * setClipRect and clearScreen test. scissorMode picks how clip rectangles are turned to match the
 * screen orientation.
 */
package xlarge.dk.progressivemedia.gfx.cache;

import android.opengl.GLES11;

import dk.torlatro.android.PMGraphics;
import dk.torlatro.android.PMOS;
import xlarge.dk.progressivemedia.gfx.GlCaps;
import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.math.Vector3;

public final class GlState {
  public static int currentColor;
  public static int clearColor = -65281;
  public static boolean clearOnFrame = true;
  public static int activeBuffer;
  public static boolean scissorOn;
  public static int scissorX;
  public static int scissorY;
  public static int scissorW;
  public static int scissorH;
  public static int scissorMode;
  public static Matrix4 projection;
  public static Matrix4 orthoMatrix;
  public static Matrix4 modelView;
  public static Matrix4 identity;
  public static boolean use3D;

  /**
   * Unprojects a point given as 0..1 screen fractions with y down. It maps the point to -1..1 with
   * y up at depth 1, then puts it through the inverse of projection times matrix. For example x
   * 0.5, y 0.5 becomes (0, 0, 1) before the transform. Each call allocates a new matrix and
   * vector.
   */
  public static Vector3 transformPoint(float x, float y, float z, Matrix4 matrix) {
    Matrix4 proj = projection;
    Matrix4 vp = new Matrix4();
    vp.set(proj);
    vp.multiply(matrix);
    vp.invert();
    Vector3 vector = new Vector3();
    vector.x = (x * 2.0f) - 1.0f;
    vector.y = ((1.0f - y) * 2.0f) - 1.0f;
    vector.z = 1.0f;
    vector.transform(vp);
    return vector;
  }

  public static void init() {
    orthoMatrix = new Matrix4();
    projection = new Matrix4();
    modelView = new Matrix4();
    // 0.00024414062 is 1/4096, and setModelView combines every matrix it is given with this scale.
    identity = Matrix4.fromScale(new Vector3(0.00024414062f, 0.00024414062f, 0.00024414062f));
    modelView.set(identity);
    // 7939 is GL_EXTENSIONS; each flag comes from a plain substring match on the returned list.
    String extensions = GLES11.glGetString(7939);
    GlCaps.discardFramebuffer = extensions.indexOf("GL_EXT_discard_framebuffer") != -1;
    GlCaps.framebufferObject = extensions.indexOf("GL_OES_framebuffer_object") != -1;
    resetState();
  }

  public static void setAlphaFunc(float ref, int func) {
    GLES11.glAlphaFunc(518, ref);
  }

  /**
   * Takes an ARGB int and sends it only when it differs from the cached value, so the cache must
   * match the GL state. resetState and clearScreen rely on this.
   */
  public static void setClearColor(int c) {
    if (c != clearColor) {
      clearColor = c;
      GLES11.glClearColor(((float) ((c >> 16) & 255)) / 255.0f, ((float) ((c >> 8) & 255)) / 255.0f, ((float) (c & 255)) / 255.0f, ((float) ((c >> 24) & 255)) / 255.0f);
    }
  }

  public static void setBlendFunc(int src, int dst) {
    GLES11.glBlendFunc(src, dst);
  }

  /**
   * Besides setting the GL viewport, the stored values serve as the origin and size that
   * setClipRect and clearScreen test.
   */
  public static void setViewport(int x, int y, int width, int height) {
    scissorX = x;
    scissorY = y;
    scissorW = width;
    scissorH = height;
    GLES11.glViewport(x, y, width, height);
  }

  /**
   * Given any matrix other than modelView itself, rebuilds modelView from the 1/4096 base and that
   * matrix; passing modelView just reloads it. The GL load happens only in 3D mode and leaves
   * GL_MODELVIEW (5888) as the current mode.
   */
  public static void setModelView(Matrix4 matrix) {
    if (matrix != modelView) {
      modelView.set(identity);
      modelView.premultiply(matrix);
    }
    if (use3D) {
      GLES11.glMatrixMode(5890);
      GLES11.glLoadMatrixf(modelView.values, 0);
      GLES11.glMatrixMode(5888);
    }
  }

  public static void enableBlend(boolean enabled) {
    PMGraphics.setAlphaBlendEnabled(enabled);
    if (enabled) {
      GLES11.glEnable(3042);
    } else {
      GLES11.glDisable(3042);
    }
  }

  public static void clearFrame() {
    clearScreen(clearOnFrame);
  }

  /**
   * Sends an ARGB int as four channels scaled by 1/255, only when it differs from currentColor; -1
   * sends opaque white.
   */
  public static void setColor(int c) {
    if (c != currentColor) {
      currentColor = c;
      GLES11.glColor4f(((float) ((16711680 & c) >> 16)) * 0.003921569f, ((float) ((65280 & c) >> 8)) * 0.003921569f, ((float) (c & 255)) * 0.003921569f, ((float) (((-16777216 & c) >> 24) & 255)) * 0.003921569f);
    }
  }

  /**
   * Flushes batched 2D drawing first, so that drawing uses the old clip. If the viewport sits at
   * the origin and the rectangle covers it, scissoring is turned off instead. Otherwise y is
   * measured from the top and becomes GL's bottom-left scissor origin. For example, in mode 0 with
   * a 480 by 320 viewport at the origin, x 10, y 20, width 100, height 50 gives glScissor(10, 250,
   * 100, 50).
   */
  public static void setClipRect(int x, int y, int width, int height) {
    PMGraphics.flushBuffer();
    if (scissorX == 0 && scissorY == 0 && x <= 0 && y <= 0 && width >= scissorW && height >= scissorH) {
      setScissor(false);
      return;
    }
    setScissor(true);
    // The scissor box follows the screen orientation.
    switch (scissorMode) {
      case 0:
        GLES11.glScissor(scissorX + x, scissorH - height - (y - scissorY), width, height);
        return;
      case 1:
        GLES11.glScissor(scissorW - width - (scissorX + x), scissorH - height - (y - scissorY), width, height);
        return;
      case 2:
        GLES11.glScissor(scissorW - width - (scissorX + x), y - scissorY, width, height);
        return;
      case 3:
        GLES11.glScissor(scissorX + x, y - scissorY, width, height);
        return;
      default:
        return;
    }
  }

  /**
   * Copies matrix into projection unless it is projection itself, and loads it into GL only in 3D
   * mode.
   */
  public static void setProjection(Matrix4 matrix) {
    if (matrix != projection) {
      projection.set(matrix);
    }
    if (use3D) {
      GLES11.glMatrixMode(5889);
      GLES11.glLoadMatrixf(matrix.values, 0);
      GLES11.glMatrixMode(5888);
    }
  }

  public static void setAlphaTest(boolean enabled) {
    PMGraphics.setAlphaTestEnabled(enabled);
    if (enabled) {
      GLES11.glEnable(3008);
    } else {
      GLES11.glDisable(3008);
    }
  }

  public static void beginFrame() {
    clearScreen(true);
    applyMatrices();
  }

  /**
   * Builds a y-down orthographic matrix from the width and height, with the top edge at 0;
   * applyMatrices loads it in 2D mode.
   */
  public static void setOrtho(int x, int y, int width, int height) {
    orthoMatrix.set(Matrix4.ortho(0.0f, (float) width, (float) height, 0.0f, 0.0f, -1024.0f));
  }

  /**
   * Depth writes are off in 2D mode, and glClear leaves the depth buffer untouched while they are
   * off, so they are turned on around the clear.
   */
  private static void clearScreen(boolean full) {
    if (!use3D) {
      GLES11.glDepthMask(true);
    }
    // 256 clears depth only. When the viewport is off the origin and a full clear is asked for,
    // scissoring is dropped and the whole surface is cleared to opaque black, color and depth
    // together (16640). Afterwards the clear color stays black and scissoring is on.
    if ((scissorX == 0 && scissorY == 0) || !full) {
      GLES11.glClear(256);
    } else {
      setScissor(false);
      setClearColor(-16777216);
      GLES11.glClear(16640);
      setScissor(true);
    }
    if (!use3D) {
      GLES11.glDepthMask(false);
    }
  }

  /**
   * Sets the baseline state this class expects. That means LEQUAL depth testing, counter-clockwise
   * front faces, a depth clear value of 1.0 in 16.16 fixed point, flat shading below API level 8,
   * and scissoring, dithering and lighting off. It also resends the cached colors and sets
   * blending to ONE, ONE_MINUS_SRC_ALPHA.
   */
  public static void resetState() {
    PMGraphics.reset2DBuffers();
    PMGraphics.setTexture(0);
    GLES11.glDepthFunc(515);
    GLES11.glFrontFace(2305);
    if (PMOS.API_LEVEL < 8) {
      GLES11.glShadeModel(7424);
    }
    GLES11.glClearDepthx(65536);
    GLES11.glHint(3152, 4354);
    // Setting the flag first makes setScissor see a change and actually issue the disable.
    scissorOn = true;
    setScissor(false);
    GLES11.glDisable(3024);
    GLES11.glDisable(2896);
    PMGraphics.resetStates();
    // Force the clear color to be sent again.
    if (clearColor == 0) {
      clearColor = 1;
      setClearColor(0);
    } else {
      int c = clearColor;
      clearColor = 0;
      setClearColor(c);
    }
    // With the cache at 0, setColor(-1) is sent, giving opaque white.
    currentColor = 0;
    setColor(-1);
    GLES11.glBlendFunc(1, 771);
  }

  /**
   * Calls GL only when the requested state differs from scissorOn.
   */
  private static void setScissor(boolean enabled) {
    if (scissorOn != enabled) {
      scissorOn = enabled;
      if (scissorOn) {
        GLES11.glEnable(3089);
      } else {
        GLES11.glDisable(3089);
      }
    }
  }

  /**
   * use2D and use3D do nothing when the mode is unchanged; otherwise they reapply the matrices and
   * depth state for the new mode.
   */
  public static void use2D() {
    if (use3D) {
      use3D = false;
      applyMatrices();
    }
  }

  public static void use3D() {
    if (!use3D) {
      use3D = true;
      applyMatrices();
    }
  }

  public static void resetBlend() {
    GLES11.glBlendFunc(1, 771);
  }

  public static void nop() {
  }

  private static void applyMatrices() {
    PMGraphics.reset2DBuffers();
    if (use3D) {
      GLES11.glMatrixMode(5890);
      GLES11.glLoadMatrixf(modelView.values, 0);
      // use3D is already true here, so setProjection also loads the projection into GL.
      setProjection(projection);
      // 3D mode turns on depth writes, depth testing and face culling, and turns off the color
      // array.
      GLES11.glDepthMask(true);
      GLES11.glEnable(2929);
      GLES11.glEnable(2884);
      PMGraphics.setColorArrayEnabled(false);
      // Change the cached color so the current one is sent again.
      int color = currentColor;
      currentColor = color - 1;
      setColor(color);
      return;
    }
    // 2D mode loads the orthographic matrix as the projection and identity into the other two
    // stacks. It turns off depth and culling and unbinds the array buffer (34962), so activeBuffer
    // is reset to match.
    GLES11.glMatrixMode(5889);
    GLES11.glLoadMatrixf(orthoMatrix.values, 0);
    GLES11.glMatrixMode(5890);
    GLES11.glLoadIdentity();
    GLES11.glMatrixMode(5888);
    GLES11.glLoadIdentity();
    GLES11.glDepthMask(false);
    GLES11.glDisable(2929);
    GLES11.glDisable(2884);
    GLES11.glBindBuffer(34962, 0);
    activeBuffer = 0;
  }
}
