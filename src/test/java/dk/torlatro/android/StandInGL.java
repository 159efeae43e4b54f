/*
 * Shadows the few GLES10 and GLES11 calls whose answers the engine reads. All the shadows draw
 * texture and buffer names from one counter.
 */
package dk.torlatro.android;

import android.opengl.GLES10;
import android.opengl.GLES11;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A plain stand-in for the device's OpenGL ES (a host): Robolectric runs the GLES calls as no-ops
 * returning zero, and these shadows answer the few whose results the engine reads: a renderer
 * string and fresh texture and buffer names.
 */
public class StandInGL
{
	/**
	 * One counter serves textures and buffers alike, so no two names are the same and none is 0.
	 */
	static int names;

	static void generate(int n, int[] out, int offset)
	{
		// Fills n slots from offset. For example, with names at 3, n = 2 and offset 0, out[0]
		// becomes 4 and out[1] becomes 5.
		for (int i = 0; i < n; i++) out[offset + i] = ++names;
	}

	@Implements(GLES10.class)
	public static class Gles10
	{
		@Implementation
		protected static String glGetString(int name)
		{
			return "stand-in";
		}

		@Implementation
		protected static void glGenTextures(int n, int[] textures, int offset)
		{
			generate(n, textures, offset);
		}
	}

	@Implements(GLES11.class)
	public static class Gles11
	{
		@Implementation
		protected static void glGenBuffers(int n, int[] buffers, int offset)
		{
			generate(n, buffers, offset);
		}
	}
}
