/*
 * Declares static native drawing, texture and render-state calls, all implemented in the library
 * loaded by the static block, so Java code can only pass primitive values and read back int
 * results.
 */
package dk.torlatro.android;

/**
 * A static class that exposes the rendering functions of the native library
 * to the Java game wrapper.
 */
public class PMGraphics
{
	public static native void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public static native void drawCircle(int cen_x, int cen_y, int radius);

	public static native void drawLine(int x1, int y1, int x2, int y2);

	public static native void drawRect(int x, int y, int width, int height);

	public static native void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public static native void fillCircle(int cen_x, int cen_y, int radius);

	public static native void fillRect(int x, int y, int width, int height);

	public static native void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

	public static native void flushBuffer();

	public static native int getColor();

	public static native int getTexture();
	
	public static native void glGenerateMipmapOES();

	public static native void init();

	/**
	 * Integer variant of the image draw: scale and colour components are ints, whereas drawImagef
	 * takes the same source rectangle and destination but floats for scale and colour.
	 */
	public static native void drawImage(int image_id, int flags, short u, short v, short w, short h, int dst_x, int dst_y, int x_origin, int y_origin, int scale_x, int scale_y, boolean invert, int red, int green, int blue, int alpha);

	public static native void drawImagef(int image_id, int flags, short u, short v, short w, short h, int dst_x, int dst_y, int x_origin, int y_origin, float scale_x, float scale_y, boolean invert, float red, float green, float blue, float alpha);

	public static native void reset2DBuffers();

	public static native void resetStates();

	public static native void setAlpha(int alpha);

	public static native void setAlphaBlendEnabled(boolean enabled);

	public static native void setAlphaTestEnabled(boolean enabled);

	public static native void setColor(int rgb);

	/**
	 * Overload taking separate red, green and blue values instead of the single rgb int.
	 */
	public static native void setColor(int red, int green, int blue);

	public static native void setColorArrayEnabled(boolean enabled);

	public static native void setNormalArrayEnabled(boolean enabled);

	public static native void setTargetSize(int width, int height);

	public static native void setTexCoordArrayEnabled(boolean enabled);

	public static native void setTexture(int texture);

	public static native void setTexture2DEnabled(boolean enabled);

	public static native void setTint(int red, int green, int blue);

	public static native void setVertexArrayEnabled(boolean enabled);

	/**
	 * Runs once when the class is first initialised, before any native method here can be called;
	 * if the library cannot be found the load throws UnsatisfiedLinkError and the class fails to
	 * initialise.
	 */
	static
	{
		System.loadLibrary("rflib");
	}
}
