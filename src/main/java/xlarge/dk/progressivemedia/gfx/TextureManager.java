/*
 * Manages the game's OpenGL ES 1.1 textures, drawing images from archive data or from encoded
 * bitmaps supplied at run time. loadIndex must run first: it fills the per-image infos table and
 * the per-slot flags, dataIds and extras tables, and every other method indexes into them. Each
 * image index names a slot through infos[i].slot, and a slot is uploaded lazily by load, bind,
 * draw or getFormat into textures[], where loadTexture picks the decoder from the low four bits of
 * flags. The draw overloads apply the image's stored effect bits, then hand the quad to Graphics.
 * Mutable slots keep their encoded bytes in a private file or in MutableTextureStore, so reloadAll
 * can rebuild them, while unloading or releasing them deletes that copy.
 */
package xlarge.dk.progressivemedia.gfx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11;
import android.opengl.GLUtils;
import android.util.Log;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMGraphics;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.util.FixedMath;

public final class TextureManager
{
	public static int    infoCount;
	/**
	 * One record per image index, filled by loadIndex; several records may name the same slot, and
	 * each keeps its own source rectangle, anchor, effect bits and cached texture coordinates.
	 */
	public static TextureInfo[]  infos;
	/**
	 * One entry per slot; null means not uploaded, and every load path tests this null rather than
	 * keeping a separate flag.
	 */
	public static TextureSize[] textures;
	private static int    slotCount;
    /**
     * Shared one-element scratch array for every glGenTextures and glDeleteTextures call; each
     * caller reads the new name from glNames[0] straight after generating it.
     */
    public static int[] glNames = new int[1];
	public static String logTag = "PMImageManager";
	
	
	/**
	 * Loads without mipmaps and ignores negative indices; unload on a mutable slot also deletes
	 * its stored bytes, so that slot cannot be restored afterwards.
	 */
	public static void  load(int i) { if(i >= 0) loadTexture(infos[i].slot,false); }
	public static void  unload(int i) { if(i >= 0) unloadTexture(infos[i].slot); }
	/**
	 * Unlike the neighbouring getters there is no negative-index guard here, so a negative index
	 * throws.
	 */
	public static boolean isLoaded(int i) { return textures[infos[i].slot] != null; }
	public static int   getWidth(int i) { return i >= 0 ? infos[i].width : 0; }
	public static int   getHeight(int i) { return i >= 0 ? infos[i].height : 0; }
	/**
	 * Both aux getters return the image's anchor offsets, and 0 for a negative index.
	 */
	public static int   getAux(int i) { return i >= 0 ? infos[i].anchorX : 0; }
	public static int   getAuxB(int i) { return i >= 0 ? infos[i].anchorY : 0; }
	
	
    /**
     * A negative index binds texture 0; otherwise a missing slot is loaded with mipmaps, and
     * loadWithMipmaps leaves it bound, so either branch ends with the slot's texture bound.
     */
    public static void bind(int i)
    {
        // Texture 0 is used to disable texturing
        if (i < 0)
        {
            PMGraphics.setTexture(0);
            return;
        }
        
        // Ensure texture is loaded, otherwise bind it
        short id = infos[i].slot;
        if (textures[id] == null) loadWithMipmaps(i);
        else PMGraphics.setTexture(textures[id].texels);
    }
    
        
    public static void loadRange(int first, int count)
    {
    	// A count of 0 or less gives last <= first, so the loop loads nothing.
    	int last = first + count;
    	for (int i=first; i<last; i++) load(i);
    }
    
    
    public static void unloadRange(int first, int count)
    {
    	int last = first + count;
    	for (int i=first; i<last; i++) unload(i);
    }
    
    
    /**
     * Rebuilds every slot that is currently loaded, keeping each one's mipmap choice, then unbinds
     * and requests garbage collection for the freed bitmaps.
     */
    public static void reloadAll()
    {
        for (int i=0; i<textures.length; i++)
        {
            TextureSize s = textures[i];
            if (s != null)
            {
                // The entry must be cleared first, since loadTexture returns at once for a
                // non-null slot and would otherwise skip the reload.
                textures[i] = null;
                // dirty is set only where loadTexture built mipmaps, so it reproduces the
                // filtering the slot had; mutable slots are read back from MutableTextureStore
                // here.
                loadTexture(i,s.dirty);
            }
        }
        PMGraphics.setTexture(0);
        System.gc();
    }
    
    
    /**
     * Deletes every loaded GL texture and clears its slot; any slot left bound is unbound first so
     * PMGraphics does not keep a deleted name.
     */
    public static void releaseAll()
    {
        for (int i=0; i<textures.length; i++)
        {
            TextureSize s = textures[i];
            if (s != null)
            {                
                // Unbind an existing texture
                if (PMGraphics.getTexture() == s.texels) PMGraphics.setTexture(0);
                glNames[0] = s.texels;
                GLES11.glDeleteTextures(1, glNames, 0);
                textures[i] = null;

                // For mutable slots the stored encoded bytes are removed as well, so a later load
                // finds nothing and leaves the slot empty.
                if ((flags[i] & 0xf) == TEXTURE_MUTABLE)
                {
                    MutableTextureStore.deleteMutable(i);
                }
            }
        }
        PMGraphics.setTexture(0);
        System.gc();
    }

    
    /**
     * Loads the image's slot with mipmaps if needed and reports 0 for a missing or opaque texture
     * (cursor 0), else 2; RGBA5551 slots with cursor 1 therefore also report 2.
     */
    public static int getFormat(int id) 
    {
    	short s = infos[id].slot;
        if (textures[s] == null) loadWithMipmaps(id);
        return textures[s] == null || textures[s].cursor == 0 ? 0 : 2;
    }

    
	/*
	=======================================================================================

	Drawing methods

	=======================================================================================
	*/


	public static void draw(int i, float x, float y, boolean mir, float rot, float alpha, float sx, float sy)
	{
		// Negative indices draw nothing, matching the guards in the getters.
		if (i < 0) return;
		
		// Determine the image data
		TextureInfo imgTag = infos[i];
		// Determine the texture data
		TextureSize texInfo = textures[imgTag.slot];
		// A missing slot is loaded on demand without mipmaps; if it is still null (buffer or
		// unknown format, or mutable data not found) nothing is drawn.
		if (texInfo == null)
		{
		    load(i);
		    texInfo = textures[imgTag.slot];
		    if (texInfo == null) return;
		}

		// Apply image data effects (rotation is given in full turns)
		if ((imgTag.effects & 0xffff) != 0xff00)
		{
			// Effect bits: bit 0 toggles mirroring, bits 1 and 2 add quarter turns, bits 8 to 15
			// scale alpha; 0xff00, full alpha and no other bits, skips all of this.
			mir ^= ((imgTag.effects & 1) > 0);
			alpha *= ((imgTag.effects & 0xff00) >> 8) / 255.0f;
			// Example: effects 0x8003 flips mir, gives pmtRot 1 so rot grows by 0.25, and
			// multiplies alpha by 128/255, about 0.502.
			int pmtRot = (imgTag.effects & 6) >> 1;
			rot += pmtRot * 0.25f;
			// An odd number of quarter turns swaps the image's axes, so the scale factors are
			// swapped to keep each one on the axis it was given for.
			if ((pmtRot&1) == 1)
			{
				float tmp = sx;
				sx = sy;
				sy = tmp;
			}
		}
		
		// Wrap rotation
		if (rot < 0.0f) rot -= (int)rot + 1;
		// Turns above one keep only the fraction, e.g. 1.25 becomes 0.25; exactly 1.0 is left as
		// it is.
		if (rot > 1.0f) rot -= (int)rot;
		
		
		// Draw the image
		if ((flags[imgTag.slot] & 15) != TEXTURE_BUFFER)
		{
			// Calculate cached OpenGL texture coordinates (fix.16)
			if (imgTag.u0 == -1)
			{
				// Source pixels are turned into 16.16 fixed point and multiplied by the slot's
				// widthPow or heightPow; the results are cached until u0 is set back to -1, which
				// replaceData does.
				imgTag.u0 = FixedMath.multiply(imgTag.srcX << 16, texInfo.widthPow);		// left tex coordinate (u fix)
				imgTag.v0 = FixedMath.multiply(imgTag.srcY << 16, texInfo.heightPow);		// top tex coordinate (v fix)
	    		imgTag.u1 = FixedMath.multiply((imgTag.srcX + imgTag.width) << 16, texInfo.widthPow);	// right tex coordinate (u fix)
	    		imgTag.v1 = FixedMath.multiply((imgTag.srcY + imgTag.height) << 16, texInfo.heightPow);	// bottom tex coordinate (v fix)
			}

			// Draw the textured quad
			Graphics.drawImagef(texInfo.texels, texInfo.cursor,imgTag.width, imgTag.height,imgTag.anchorX, imgTag.anchorY,imgTag.u0, imgTag.v0,imgTag.u1, imgTag.v1,x,y,mir,rot,alpha,sx,sy);
		}
	}


	/**
	 * The integer overloads fill in alpha 0xff and scale 0x10000, which is 1.0 in 16.16 fixed
	 * point, and all resolve to the integer draw below.
	 */
	public static void draw(int i, int x, int y) 
	{ 
		draw(i,x,y,false,0,0xff,0x10000,0x10000); 
	}

	public static void draw(int i, int x, int y, int scale) 
	{ 
		draw(i,x,y,false,0,0xff,scale,scale); 
	}

	public static void draw(int i, int x, int y, int sx, int sy) 
	{ 
		draw(i,x,y,false,0,0xff,sx,sy); 
	}

	public static void draw(int i, int x, int y, boolean mir, int rot) 
	{ 
		draw(i,x,y,mir,rot,0xff,0x10000,0x10000); 
	}

	public static void draw(int i, int x, int y, boolean mir, int rot, int alpha) 
	{ 
		draw(i,x,y,mir,rot,alpha,0x10000,0x10000); 
	}

	public static void draw(int i, int x, int y, boolean mir, int rot, int alpha, int scale) 
	{ 
		draw(i,x,y,mir,rot,alpha,scale,scale); 
	}

	/**
	 * Integer form of draw: rot is in degrees, alpha is 0 to 255, and scales are passed on
	 * unchanged to Graphics.drawImage.
	 */
	public static void draw(int i, int x, int y, boolean mir, int rot, int alpha, int sx, int sy)
	{
		if (i < 0) return;
		
		// Determine the image data
		TextureInfo imgTag = infos[i];
		// Determine the texture data
		TextureSize texInfo = textures[imgTag.slot];
		if (texInfo == null)
		{
		    load(i);
		    texInfo = textures[imgTag.slot];
		    if (texInfo == null) return;
		}

		// Apply image data effects
		if ((imgTag.effects & 0xffff) != 0xff00)
		{
			// Same effect bits as the float form, with quarter turns added as 90 degrees each.
			int pmtRot = (imgTag.effects & 6) >> 1;
			mir ^= ((imgTag.effects & 1) > 0);
			rot += pmtRot * 90;
			// Alpha is scaled in integer steps: effects alpha byte 0x80 with alpha 255 gives
			// (0x8000 * 255) >> 16 = 127.
			alpha = ((imgTag.effects & 0xff00) * alpha) >> 16;
			if ((pmtRot&1) == 1)
			{
				int tmp = sx;
				sx = sy;
				sy = tmp;
			}
		}
		
		// Wrap rotation
		rot = rot % 360;
		// Java's % keeps the sign, so a negative remainder is moved up: -90 becomes 270, and 450
		// first becomes 90.
		if (rot < 0) rot += 360;
		
		
		// Draw the image
		if ((flags[imgTag.slot] & 15) != TEXTURE_BUFFER)
		{
			// Calculate cached OpenGL texture coordinates (fix.16)
			if (imgTag.u0 == -1)
			{
				imgTag.u0 = FixedMath.multiply(imgTag.srcX << 16, texInfo.widthPow);		// left tex coordinate (u fix)
				imgTag.v0 = FixedMath.multiply(imgTag.srcY << 16, texInfo.heightPow);		// top tex coordinate (v fix)
	    		imgTag.u1 = FixedMath.multiply((imgTag.srcX + imgTag.width) << 16, texInfo.widthPow);	// right tex coordinate (u fix)
	    		imgTag.v1 = FixedMath.multiply((imgTag.srcY + imgTag.height) << 16, texInfo.heightPow);	// bottom tex coordinate (v fix)
			}

			// Draw the textured quad
			Graphics.drawImage(texInfo.texels, texInfo.cursor,imgTag.width, imgTag.height,imgTag.anchorX, imgTag.anchorY,imgTag.u0, imgTag.v0,imgTag.u1, imgTag.v1,x,y,mir,rot,alpha,sx,sy);
		}
	}

	
	
	/*
	=======================================================================================

	Texture loading

	=======================================================================================
	*/

	/**
	 * Prepare for rendering using a texture
	 * @param id The image index
	 */
	private static void loadWithMipmaps(int id)
	{
	    // Uploads the slot with mipmap filtering; for a slot that is already loaded, loadTexture
	    // returns without changing it.
	    loadTexture(infos[id].slot,true);
	    TextureSize s = textures[infos[id].slot];
	    // Nothing to bind or build when the slot could not be loaded.
	    if (s == null) return;
	    // glGenerateMipmapOES acts on the bound texture, so the new texture is bound first.
	    PMGraphics.setTexture(s.texels);
	    // Only when GlCaps reports framebuffer object support is glGenerateMipmapOES called;
	    // otherwise the chain relies on GL_GENERATE_MIPMAP set during upload.
	    if (GlCaps.framebufferObject) PMGraphics.glGenerateMipmapOES();
	}
	
	
	/**
	 * Takes a slot number, not an image index; unloading an empty slot does nothing.
	 */
	private static void unloadTexture(int id)
	{
	    if (id < 0) return;
	    
	    TextureSize s = textures[id];
	    if (s != null)
	    {
	        // Unbind an existing texture
	        if (PMGraphics.getTexture() == s.texels) PMGraphics.setTexture(0);
	        glNames[0] = s.texels;
	        GLES11.glDeleteTextures(1, glNames, 0);
	        textures[id] = null;

	        // Mutable slots lose their stored encoded bytes here, so replaceData must write fresh
	        // data after calling this.
	        if ((flags[id] & 0xf) == TEXTURE_MUTABLE)
	        {
	            MutableTextureStore.deleteMutable(id);
	        }
	    }
	}
	
	
	/**
	 * Creates the GL texture for one slot if it is empty, choosing the decoder from the slot's low
	 * four flag bits; each branch stores the TextureSize in textures[id] and leaves the new
	 * texture bound, except the mutable one, which unbinds.
	 */
	private static void loadTexture(int id, boolean generateMipmaps) 
	{
	    if (textures[id] != null) return;
	    
		switch (flags[id] & 15) 
		{
			// 24-bit RGB and RGBA images
    		case TEXTURE_IMAGE: 
    		{
                GLES11.glGenTextures(1, glNames, 0);
    			// The archive block holds an encoded image that BitmapFactory decodes; inScaled
    			// false keeps the pixel size from being changed by screen density.
    			byte[] imgData = ArchiveReader.readBlock(dataIds[id]);
    			BitmapFactory.Options opts = new BitmapFactory.Options();
    			opts.inScaled = false;
    			opts.inDither = false;
    			opts.inPreferredConfig = Bitmap.Config.RGB_565;
    			Bitmap newBitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length, opts);
    			GLUtils.getInternalFormat(newBitmap);
    			short w = (short)newBitmap.getWidth();
    			short h = (short)newBitmap.getHeight();
    			TextureSize sz = new TextureSize(glNames[0],w,h);
                // A nonzero cursor marks the texture as having alpha, which getFormat reads back.
                sz.cursor = newBitmap.hasAlpha() ? 2 : 0;
                textures[id] = sz;
                PMGraphics.setTexture(sz.texels);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
                
                // With mipmaps the texture repeats and GL_GENERATE_MIPMAP is set before the
                // upload, so the mip chain is built when level 0 is loaded; dirty records this for
                // reloadAll.
                if (generateMipmaps)
                {
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST_MIPMAP_LINEAR);    
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);    
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, GLES11.GL_TRUE);    
                    sz.dirty = true;
                }
                else
                {
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
                }
                // This setting seems to be the default setting anyway
                GLES11.glTexEnvf(GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_MODULATE);
                
                // Load the texture into the slot selected
                GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, newBitmap, 0);
                
                // Reads and drops any pending GL error, so this branch logs nothing.
                GLES11.glGetError();
                // GL has its own copy of the pixels after texImage2D, so the bitmap's memory can
                // be freed at once.
                newBitmap.recycle();
    			break;
    		}
    				
            // 16-bit RGB565
            case TEXTURE_16BIT_RGB:
            {
                GLES11.glGenTextures(1, glNames, 0);
                ArchiveReader.seek(dataIds[id]);
                // The width and height are stored byte-swapped relative to readShort, so swapBytes
                // puts them in order.
                short w = ArchiveReader.swapBytes(ArchiveReader.readShort());
                short h = ArchiveReader.swapBytes(ArchiveReader.readShort());
                TextureSize sz = new TextureSize(glNames[0],w,h);
                sz.cursor = 0;
                textures[id] = sz;
                
                // Two bytes per RGB565 texel, sized from the slot's width and height rather than
                // the picture's.
                int bc = (sz.width * sz.height) << 1;
                byte[] texBuffer = new byte[bc];
                final int picSize = w << 1;
                final int texSize = sz.width << 1;
                int read = 0;
                // Each row copies w pixels but advances by the slot width, so when sz.width
                // exceeds w the rest of each row stays zero-filled.
                for(int l = 0; l < h; l++)
                {
                    ArchiveReader.readBytes(texBuffer, read, picSize);
                    read += texSize;
                }
                ArchiveReader.nothing();
                ByteBuffer bb = ByteBuffer.wrap(texBuffer);
                
                PMGraphics.setTexture(sz.texels);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
                if (generateMipmaps)
                {
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST_MIPMAP_LINEAR);    
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);    
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, GLES11.GL_TRUE);    
                    sz.dirty = true;
                } else {
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
                }
                
                GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGB, sz.width, sz.height, 0, GLES11.GL_RGB, GLES11.GL_UNSIGNED_SHORT_5_6_5, bb);
                int e = GLES11.glGetError();
                if (e != GLES11.GL_NO_ERROR)
                {
                    Log.e(logTag,"Texture load GLES11 error "+e);
                }
                break;
            }
            
            // 16-bit RGBA5551 (including alpha)
            case TEXTURE_16BIT_RGBA:
            {
                GLES11.glGenTextures(1, glNames, 0);
                ArchiveReader.seek(dataIds[id]);
                short w = ArchiveReader.swapBytes(ArchiveReader.readShort());
                short h = ArchiveReader.swapBytes(ArchiveReader.readShort());
                TextureSize sz = new TextureSize(glNames[0],w,h);
                // RGBA5551 slots use cursor 1 when Graphics.useHwText is set and 2 otherwise.
                sz.cursor = Graphics.useHwText ? 1 : 2;
                textures[id] = sz;
                
                int bc = (sz.width * sz.height) << 1;
                byte[] texBuffer = new byte[bc];
                final int picSize = w << 1;
                final int texSize = sz.width << 1;
                int read = 0;
                for(int l = 0; l < h; l++)
                {
                    ArchiveReader.readBytes(texBuffer, read, picSize);
                    read += texSize;
                }
                ArchiveReader.nothing();
                ByteBuffer bb = ByteBuffer.wrap(texBuffer);
                
                PMGraphics.setTexture(sz.texels);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
                if (generateMipmaps)
                {
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST_MIPMAP_LINEAR);    
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);    
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, GLES11.GL_TRUE);    
                    sz.dirty = true;
                } else {
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
                }
                
                GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGBA, sz.width, sz.height, 0, GLES11.GL_RGBA, GLES11.GL_UNSIGNED_SHORT_5_5_5_1, bb);
                int e = GLES11.glGetError();
                if (e != GLES11.GL_NO_ERROR)
                {
                    Log.e(logTag,"Texture load GLES11 error "+e);
                }
                break;
            }
    		
    		// 32-bit RGBA
    		case TEXTURE_ARGB:
    		{
                GLES11.glGenTextures(1, glNames, 0);
                ArchiveReader.seek(dataIds[id]);
                short w = ArchiveReader.swapBytes(ArchiveReader.readShort());
                short h = ArchiveReader.swapBytes(ArchiveReader.readShort());
                TextureSize sz = new TextureSize(glNames[0],w,h);
                sz.cursor = 2;
                textures[id] = sz;
                
                // Four bytes per texel here, with the same row stride rule as the 16-bit formats.
                int bc = (sz.width * sz.height) << 2;
                byte[] texBuffer = new byte[bc];
                final int picSize = w << 2;
                final int texSize = sz.width << 2;
                int read = 0;
                for(int l = 0; l < h; l++)
                {
                    ArchiveReader.readBytes(texBuffer, read, picSize);
                    read += texSize;
                }
                ArchiveReader.nothing();
                ByteBuffer bb = ByteBuffer.wrap(texBuffer);
                
                PMGraphics.setTexture(sz.texels);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
                GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
                if (generateMipmaps)
                {
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST_MIPMAP_LINEAR);    
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);    
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, GLES11.GL_TRUE);    
                    sz.dirty = true;
                } else {
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
                    GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
                }
                
                GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGBA, sz.width, sz.height, 0, GLES11.GL_RGBA, GLES11.GL_UNSIGNED_BYTE, bb);
                int e = GLES11.glGetError();
                if (e != GLES11.GL_NO_ERROR)
                {
                    Log.e(logTag,"Texture load GLES11 error "+e);
                }
    		    break;
    		}
    		
                
            case TEXTURE_MUTABLE:
            {
                // Stored bytes come from the private file if present, else from memory; with
                // neither, the slot stays null.
                byte[] imgData = MutableTextureStore.loadMutable(id);
                if (imgData != null)
                {
                    // textures[id] is always null here because of the check at the top, so this
                    // call deletes nothing, including the stored bytes.
                    unloadTexture(id);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inScaled = false;
                    opts.inDither = false;
                    opts.inDensity = 0;
                    // ARGB_8888 gives four bytes per pixel, which uploadBitmap's padding copy
                    // depends on.
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap newBitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length, opts);
                    uploadBitmap(id,newBitmap);
                }
                break;
            }

            // TEXTURE_BUFFER and any other value create no texture, leaving the slot null.
            default:
                break;
		}
		
		
	}


	/**
	 * Uploads a decoded bitmap to a new texture whose size comes from TextureSize.roundUpPow2,
	 * padding rows when the sizes differ, then unbinds; it neither builds mipmaps nor checks the
	 * slot's old entry.
	 */
	private static void uploadBitmap(int id, Bitmap bitmap)
    {
        int bmW = bitmap.getWidth();
        int bmH = bitmap.getHeight();
        
        // Dimensions are cut to shorts before rounding; if roundUpPow2 yields 128x64 for a 100x60
        // bitmap, the padded path below is taken.
        short texW = TextureSize.roundUpPow2((short)bmW);
        short texH = TextureSize.roundUpPow2((short)bmH);
        
        // Clears any stale GL error, so the check after the upload reports only this upload.
        GLES11.glGetError();
        GLES11.glGenTextures(1, glNames, 0);
        TextureSize sz = new TextureSize(glNames[0],texW,texH);
        sz.cursor = 2;
        textures[id] = sz;
        
        PMGraphics.setTexture(sz.texels);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
        
        // When the bitmap already has the texture's size, GLUtils uploads it directly without an
        // extra copy.
        if (texW == bmW && texH == bmH)
        {
            GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        } else {
            // Tightly packed copy of the pixels, four bytes each, matching the ARGB_8888 decode
            // used by both callers.
            ByteBuffer src = ByteBuffer.allocate(bmW*bmH*4);
            bitmap.copyPixelsToBuffer(src);
            bitmap.recycle();
            
            // Pad each row out to the power-of-two texture size
            src.position(0);
            // ByteBuffer.allocate zero-fills, so the columns and rows beyond the bitmap stay
            // transparent black.
            ByteBuffer padded = ByteBuffer.allocate(texH*texW*4);
            // Create a row buffer
            byte[] row = new byte[bmW*4];
            
            for (int y=0; y<bmH; y++)
            {
                src.get(row,0,bmW*4);
                // Each source row starts at a texture-width stride: for a 100-wide bitmap in a
                // 128-wide texture, row 1 starts at byte 512 and bytes 400 to 511 of every row
                // stay zero.
                padded.position(y*texW*4);
                padded.put(row);
            }
            
            padded.position(0);
            GLES11.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGBA, sz.width, sz.height, 0, GLES11.GL_RGBA, GLES11.GL_UNSIGNED_BYTE, padded);
        }
        int e = GLES11.glGetError();
        if (e != GLES11.GL_NO_ERROR)
        {
            Log.e(logTag,"Texture load GLES11 error "+e);
        }
        // Leaves no texture bound; loadWithMipmaps and bind rebind afterwards.
        PMGraphics.setTexture(0);
    }

	
    /**
     * The bytes are encoded image data, decoded with BitmapFactory; the mipmap flag is not
     * used.
     */
    public static void replaceData(int image, byte[] imageData, boolean generateMipmaps)
    {
        // The image index is turned into its slot, and the slot number is what names both the file
        // and the memory entry.
        short id0 = infos[image].slot;
        // Deletes the old GL texture and, for a mutable slot, its previously stored bytes.
        unloadTexture(id0);
        
        // Cache it on disk
        String fname = "PMMutable"+id0;
        // Any old file is removed first; if opening or writing the new one throws, the bytes are
        // kept in MutableTextureStore instead.
        PMActivity.instance.deleteFile(fname);
        FileOutputStream os = null;
        try
        {
            // Mode 0 is Context.MODE_PRIVATE. loadTexture reads this copy back only when the
            // slot's flag is TEXTURE_MUTABLE.
            os = PMActivity.instance.openFileOutput(fname, 0);
            os.write(imageData);
        } catch (Exception e) {
            // Fall back to an in-memory copy
            MutableTextureStore.storeMutable(id0,imageData);
        } finally {
            if (os != null) try{os.close();}catch(Exception e){}
        }
        
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        opts.inDither = false;
        opts.inDensity = 0;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap newBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, opts);

        int bmW = newBitmap.getWidth();
        int bmH = newBitmap.getHeight();
        // The image now covers the whole decoded bitmap from the origin, stored as shorts.
        infos[image].width = (short)bmW;
        infos[image].height = (short)bmH;
        infos[image].srcX = 0;
        infos[image].srcY = 0;
        // Ensure texcoords are recalculated
        infos[image].u0 = -1;        
        
        // The slot gets a fresh texture at the bitmap's rounded-up size, and draw recomputes
        // texture coordinates because u0 was reset.
        uploadBitmap(id0,newBitmap);        
    }
    
    
	/*
	=======================================================================================

	Initialization

	=======================================================================================
	*/


	/**
	 * Load image and texture metadata
	 */
	public static void loadIndex()
	{
		// The index sits at a fixed archive position; all reads below are sequential, so their
		// order must match the archive layout.
		ArchiveReader.seek((short)4278);
		// Counts are read without swapBytes, unlike the texture headers.
		infoCount = ArchiveReader.readShort(); // num_images
		slotCount = ArchiveReader.readShort(); // num_slots
		
		// These allocations discard any earlier tables, so textures loaded before a second call
		// are no longer tracked.
		infos = new TextureInfo[infoCount];
		textures = new TextureSize[slotCount];

		flags = new byte[slotCount];
		dataIds = new short[slotCount];
	    extras = new short[slotCount];

	    for(int i = 0; i < infoCount; i++)
		{
			// Image information
		    infos[i] = new TextureInfo();
			// Eight shorts per image: slot, size, effect bits, source origin and anchor.
			infos[i].slot = ArchiveReader.readShort(); // texture slot
			infos[i].width = ArchiveReader.readShort(); // image w
			infos[i].height = ArchiveReader.readShort(); // image h
			infos[i].effects = ArchiveReader.readShort(); // image effect flags
			
			infos[i].srcX = ArchiveReader.readShort(); // ox
			infos[i].srcY = ArchiveReader.readShort(); // oy

			infos[i].anchorX = ArchiveReader.readShort();
			infos[i].anchorY = ArchiveReader.readShort();
		}
		
		// Per slot one flag byte followed by two shorts.
		for(int i = 0; i < slotCount; i++)
		{
			flags[i] = ArchiveReader.readByte();
			dataIds[i] = ArchiveReader.readShort();
			extras[i] = ArchiveReader.readShort();
		}
		
		ArchiveReader.nothing();
    }    
    
    
	/*
	=======================================================================================

	Texture data

	=======================================================================================
	*/
	
    // Supported texture/image formats
    public static final int TEXTURE_IMAGE      = 0;        
    public static final int TEXTURE_16BIT_RGB  = 11;       
    public static final int TEXTURE_16BIT_RGBA = 13;
    public static final int TEXTURE_BUFFER     = 2;
    public static final int TEXTURE_MUTABLE = 3;
    public static final int TEXTURE_ARGB = 12;
    /**
     * Per slot; the low four bits select one of the format constants above, as every switch and
     * comparison masks with 15 or 0xf.
     */
    public static byte[] flags;
	/**
	 * Per slot archive position used by readBlock or seek when the slot is loaded.
	 */
	public static short[] dataIds;
    public static short[] extras;
}
