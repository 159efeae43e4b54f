/*
 * Maps image indices to rectangles inside GL textures and creates those textures on demand.
 * loadTable must run first, because it fills the slot and per-texture tables that every other
 * method indexes. Drawing, binding or getFormat on an image whose texture entry is null calls
 * loadTexture, which decodes by type (0 bitmap chunk, 3 stored mutable bytes, 11 to 13 raw pixels
 * padded to TextureSize's widthPow2 × heightPow2). The draw methods fold slot flags into flip,
 * angle, alpha and scale, cache fixed-point UVs in the slot and pass everything to TextRenderer.
 * The release paths delete GL names and clear entries, so the next draw reloads them.
 */
package large.dk.progressivemedia.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11;
import android.opengl.GLUtils;
import android.util.Log;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMGraphics;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.util.FixedMath;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public final class TextureManager {

	/**
	 * Indexed by image index; several slots can share one texture, and each slot holds its source
	 * rectangle, draw offset, flags and cached UVs.
	 */
	public static TextureSlot[] slots;
	/**
	 * Indexed by texture index, as are the arrays below; a null entry means not loaded, and every
	 * draw and bind path checks for that before loading.
	 */
	public static TextureSize[] textures;
	public static byte[] textureTypes;
	/**
	 * Chunk ids given to ResourceReader: readChunk for type 0, seek for types 11 to 13.
	 */
	public static short[] dataIds;
	public static short[] dataFlags;
	
	public static int slotCount;
	private static int textureCount;
	
	/**
	 * Scratch array for glGenTextures and glDeleteTextures; each caller reads glNames[0] right
	 * after the call, before another call can overwrite it.
	 */
	public static int[] glNames = new int[1];
	
	public static String logTag = "PMImageManager";
	
	/**
	 * A negative image index yields 0; the three getters below follow the same rule.
	 */
	public static int getWidth( int imageIndex ) {
		if ( imageIndex >= 0 )
			return slots[ imageIndex ].width;
		return 0;
	}
	
	public static int getHeight( int imageIndex ) {
		if ( imageIndex >= 0 )
			return slots[ imageIndex ].height;
		return 0;
	}
	
	public static int getOffsetX( int imageIndex ) {
		if ( imageIndex >= 0 )
			return slots[ imageIndex ].offsetX;
		return 0;
	}
	
	public static int getOffsetY( int imageIndex ) {
		if ( imageIndex >= 0 )
			return slots[ imageIndex ].offsetY;
		return 0;
	}
	
	/**
	 * Answers for the whole texture, so it is true for every image that shares that texture.
	 */
	public static boolean isLoaded( int imageIndex ) {
		int texture = slots[ imageIndex ].textureIndex;
		return textures[ texture ] != null;
	}
	
	/**
	 * Layout after the seek: the slot count and texture count as shorts, then eight shorts per
	 * slot, then a byte and two shorts per texture; 2 slots and 1 texture take 4 + 2 × 16 + 5 = 41
	 * bytes.
	 */
	public static void loadTable() {
		// image table chunk
		ResourceReader.seek( (short) 4278 );
		
		slotCount = ResourceReader.readShort();
		textureCount = ResourceReader.readShort();
		
		slots = new TextureSlot[ slotCount ];
		textures = new TextureSize[ textureCount ];
		textureTypes = new byte[ textureCount ];
		dataIds = new short[ textureCount ];
		dataFlags = new short[ textureCount ];
		
		for ( int i = 0; i < slotCount; ++i ) {
			slots[ i ] = new TextureSlot();
			slots[ i ].textureIndex = ResourceReader.readShort();
			slots[ i ].width = ResourceReader.readShort();
			slots[ i ].height = ResourceReader.readShort();
			slots[ i ].flags = ResourceReader.readShort();
			slots[ i ].srcX = ResourceReader.readShort();
			slots[ i ].srcY = ResourceReader.readShort();
			slots[ i ].offsetX = ResourceReader.readShort();
			slots[ i ].offsetY = ResourceReader.readShort();
		}
		
		for ( int i = 0; i < textureCount; ++i ) {
			// Only the low four bits of a type are used; every place that reads the type masks it
			// with 0x0F.
			textureTypes[ i ] = ResourceReader.readByte();
			dataIds[ i ] = ResourceReader.readShort();
			dataFlags[ i ] = ResourceReader.readShort();
		}
		
		// Every seek in this class is followed by reset once reading is done.
		ResourceReader.reset();
	}
	
	/**
	 * Covers image indices first to first + count − 1 and loads each with clamping; images sharing
	 * a texture load it only once, because loadTexture returns early for a loaded entry.
	 */
	public static void loadRange( int first, int count ) {
		int last = first + count;
		for ( int i = first; i < last; ++i )
			loadImage( i );
	}
	
	/**
	 * Release works per texture, so a texture shared with an image outside the range is unloaded
	 * for that image too.
	 */
	public static void unloadRange( int first, int count ) {
		int last = first + count;
		for ( int i = first; i < last; ++i )
			unloadTexture( i );
	}
	
	/**
	 * Releases the old GL texture first, which for type 3 also deletes the stored copy. It then
	 * saves the bytes under the texture index, not the image index, so loadMutable can find them.
	 * Finally it decodes them as ARGB_8888, resizes the slot to the bitmap and uploads it.
	 */
	public static void storeImage(int imageIndex, byte[] content, boolean clamp) {
		int texture = slots[ imageIndex ].textureIndex;
		
		releaseTexture( texture );

		String fileName = "PMMutable" + texture;
		// Deletes any earlier file directly, since releaseTexture does so only for type 3 and
		// returns early when nothing is loaded.
		PMActivity.instance.deleteFile( fileName );
		
		FileOutputStream os = null;
		try {
			os = PMActivity.instance.openFileOutput(fileName, 0);
			os.write(content);
		} catch ( Exception e ) {
			// When the file cannot be written, the bytes stay in memory, and loadMutable uses that
			// copy when no file is listed.
			MutableStore.storeMutable( texture, content );
		} finally {
			if ( os != null ) {
				try {
					os.close();
				} catch ( Exception e ) {}
			}
		}
		
		Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inDither = false;
        options.inDensity = 0;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmap = BitmapFactory.decodeByteArray(content, 0, content.length, options );			
		int awidth = bitmap.getWidth();
		int aheight = bitmap.getHeight();		
		
		// The slot now covers the whole bitmap from its top-left corner; setting u0 to -1 makes
		// the next draw recompute all four UVs from these values.
		slots[ imageIndex ].width = (short)awidth;
		slots[ imageIndex ].height = (short)aheight;
		slots[ imageIndex ].srcX = 0;
		slots[ imageIndex ].srcY = 0;
		slots[ imageIndex ].u0 = -1;
		
		uploadBitmap( texture, bitmap );
	}
	
	/**
	 * Either branch leaves the image's texture bound, because loadMipmapped binds it after a
	 * successful load; a negative index binds texture 0.
	 */
	public static void bindTexture( int imageIndex ) {
		if ( imageIndex < 0 ) {
			PMGraphics.setTexture( 0 );
		} else {
			short textureIndex = slots[imageIndex].textureIndex;
			if ( textures[textureIndex] == null )
				loadMipmapped( imageIndex );
			else
				PMGraphics.setTexture( textures[textureIndex].handle );
		}
	}

	/**
	 * Float variant of the full draw: a is measured in turns rather than degrees, and alpha is a
	 * float multiplier. A missing texture is loaded with clamping; if it still cannot be loaded,
	 * for example because of an unknown type, nothing is drawn.
	 */
	public static void drawFloat( int imageIndex, float x, float y, boolean flipX, float a, float alpha, float scaleX, float scaleY ) {
		if ( imageIndex >= 0 ) {
			TextureSlot slot = slots[imageIndex];
			TextureSize texSize = textures[slot.textureIndex];
			if ( texSize == null ) {
				loadImage( imageIndex );
				texSize = textures[slot.textureIndex];
				if ( texSize == null )
					return;
			}
			
			// flags: bit 0 flips, bits 1-2 add quarter turns, high byte scales alpha; 0xFF00 means none
			if ( ( slot.flags & 0xFFFF) != 0xFF00) {
				// Example: flags 0x8003 sets the flip bit and gives r = 1, so a grows by 0.25,
				// scaleX and scaleY swap, and alpha is multiplied by 128 / 255.
				flipX ^= ( slot.flags & (1 << 0) ) > 0;
				alpha *= ( ( slot.flags & 0xFF00 ) >> 8 ) / 255.0f;
				int r = (slot.flags & (3 << 1)) >> 1;
				a += r * 0.25f;
				if ( ( r & 1 ) == 1) {
					float temp = scaleX;
					scaleX = scaleY;
					scaleY = temp;
				}
			}
			if ( a < 0 )
				a -= ((int)a + 1);
			// An angle above 1 keeps only its fraction, so 1.25 becomes 0.25; exactly 1 is left as
			// it is.
			if ( a > 1 )
				a -= ((int)a);
				
			// Textures of type 2 are never drawn by this path.
			if ( ( textureTypes[ slot.textureIndex ] & 0x0F ) != 2 ) {
				if ( slot.u0 == -1 ) {
					// UVs are computed once per slot: the source pixel edges are shifted left 16
					// bits and multiplied by the texture's scale factors, and they stay cached
					// until storeImage sets u0 back to -1.
					slot.u0 = FixedMath.multiply( slot.srcX << 16, texSize.scaleX );
					slot.v0 = FixedMath.multiply( slot.srcY << 16, texSize.scaleY );
					slot.u1 = FixedMath.multiply( ( slot.srcX + slot.width ) << 16, texSize.scaleX );
					slot.v1 = FixedMath.multiply( ( slot.srcY + slot.height ) << 16, texSize.scaleY );
				}
				TextRenderer.drawImageF( texSize.handle, texSize.mark,
						slot.width, slot.height, slot.offsetX, slot.offsetY,
						slot.u0, slot.v0, slot.u1, slot.v1,
						x, y, flipX, a, alpha, scaleX, scaleY );
			}
		}
	}
	
	/**
	 * The overloads default to no flip, angle 0, alpha 255 and scale 65536, which is 1 << 16, the
	 * same fixed-point unit the UV code builds with.
	 */
	public static void draw( int imageIndex, int x, int y ) {
		draw( imageIndex, x, y, false, 0, 255, 65536, 65536 );
	}
	
	public static void draw( int imageIndex, int x, int y, int scale ) {
		draw( imageIndex, x, y, false, 0, 255, scale, scale );
	}
	
	public static void draw( int imageIndex, int x, int y, int scaleX, int scaleY ) {
		draw( imageIndex, x, y, false, 0, 255, scaleX, scaleY );
	}
	
	public static void draw( int imageIndex, int x, int y, boolean flipX, int a ) {
		draw( imageIndex, x, y, flipX, a, 255, 65536, 65536 );
	}
	
	public static void draw( int imageIndex, int x, int y, boolean flipX, int a, int alpha ) {
		draw( imageIndex, x, y, flipX, a, alpha, 65536, 65536 );
	}
	
	public static void draw( int imageIndex, int x, int y, boolean flipX, int a, int alpha, int scaleXY ) {
		draw( imageIndex, x, y, flipX, a, alpha, scaleXY, scaleXY );
	}
	
	/**
	 * Integer variant: a is in degrees and alpha is on a 0 to 255 scale.
	 */
	public static void draw( int imageIndex, int x, int y, boolean flipX, int a, int alpha, int scaleX, int scaleY ) {
		if ( imageIndex >= 0 ) {
			TextureSlot slot = slots[imageIndex];
			TextureSize texSize = textures[slot.textureIndex];
			if ( texSize == null ) {
				loadImage( imageIndex );
				texSize = textures[slot.textureIndex];
				if ( texSize == null )
					return;
			}
			
			// flags: bit 0 flips, bits 1-2 add quarter turns, high byte scales alpha; 0xFF00 means none
			if ( ( slot.flags & 0xFFFF) != 0xFF00) {
				// Each of the r quarter turns adds 90 degrees; for odd r the image's width and
				// height trade places, so the two scales are swapped to follow them.
				int r = (slot.flags & (3 << 1)) >> 1;
				flipX ^= ( slot.flags & (1 << 0) ) > 0;
				a += r * 90;
				// The flag's high byte scales alpha, and the shift removes 16 bits: a high byte of
				// 0x80 with alpha 255 gives 0x8000 × 255 >> 16 = 127.
				alpha = (( slot.flags & 0xFF00 ) * alpha) >> 16;
				if ( ( r & 1 ) == 1) {
					int temp = scaleX;
					scaleX = scaleY;
					scaleY = temp;
				}
			}
			// Brings the angle into 0 to 359, because % keeps the sign: -90 % 360 is -90, which
			// then becomes 270.
			a %= 360;
			if ( a < 0 )
				a += 360;

			if ( ( textureTypes[ slot.textureIndex ] & 0x0F ) != 2 ) {
				if ( slot.u0 == -1 ) {
					slot.u0 = FixedMath.multiply( slot.srcX << 16, texSize.scaleX );
					slot.v0 = FixedMath.multiply( slot.srcY << 16, texSize.scaleY );
					slot.u1 = FixedMath.multiply( ( slot.srcX + slot.width ) << 16, texSize.scaleX );
					slot.v1 = FixedMath.multiply( ( slot.srcY + slot.height ) << 16, texSize.scaleY );
				}
				TextRenderer.drawImage( texSize.handle, texSize.mark,
						slot.width, slot.height, slot.offsetX, slot.offsetY,
						slot.u0, slot.v0, slot.u1, slot.v1,
						x, y, flipX, a, alpha, scaleX, scaleY );
			}
		}
	}
	
	/**
	 * Creates the GL texture for one texture index from its resource data. It does nothing if the
	 * texture is already loaded, so repeat only counts on the first load. The low four bits of the
	 * type choose the source, and any other value leaves the entry null, which callers treat as
	 * unloadable.
	 */
	private static void loadTexture( int texture, boolean repeat) {
		if ( textures[ texture ] != null )
			return;
		
		switch( textureTypes[ texture ] & 0x0F ) {
		case 0:
			GLES11.glGenTextures( 1, glNames, 0);
						
			byte[] temp = ResourceReader.readChunk( dataIds[ texture ] );
			Bitmap bitmap = null;
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inScaled = false;
	        options.inDither = false;
	        options.inPreferredConfig = Bitmap.Config.RGB_565;
	        bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length, options );
	        
	        GLUtils.getInternalFormat( bitmap );
			
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			
			TextureSize texSize = new TextureSize( glNames[0], (short) width, (short) height );
			// mark is 2 when the decoded bitmap has alpha and 0 otherwise; getFormat reports it,
			// and TextRenderer receives it.
			texSize.mark = bitmap.hasAlpha() ? 2 : 0;
			textures[ texture ] = texSize;
			
			PMGraphics.setTexture( texSize.handle );
			GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR );
			GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR );
			// GL_GENERATE_MIPMAP is set before the upload below because GLES 1.1 builds the mipmap
			// chain when level 0 is specified. loaded = true is what reloadAll later passes back
			// as repeat.
			if ( repeat ) {
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST_MIPMAP_LINEAR );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, 1.0F );
				texSize.loaded = true;
			} else {
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE );
			}
			
			GLES11.glTexEnvf( GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_MODULATE );
			
			GLUtils.texImage2D( GLES11.GL_TEXTURE_2D, 0, bitmap, 0 );
			// Clears any pending GL error; this branch does not check the result.
			GLES11.glGetError();
			
			// The bitmap is recycled once uploaded, since GL keeps its own copy of the pixels.
			bitmap.recycle();
			break;
		case 3:
			// Type 3 textures come from bytes saved by storeImage, and with none stored the entry
			// stays null. uploadBitmap always clamps and leaves loaded false, so repeat has no
			// effect here.
			temp = MutableStore.loadMutable( texture );
			if ( temp != null ) {
				releaseTexture( texture );
				bitmap = null;
		        options = new BitmapFactory.Options();
		        options.inScaled = false;
		        options.inDither = false;
		        options.inDensity = 0;
		        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		        bitmap = BitmapFactory.decodeByteArray( temp, 0, temp.length, options );
		        
		        uploadBitmap( texture, bitmap );
			}
			break;
			
		case 11:
			GLES11.glGenTextures( 1, glNames, 0 );
			ResourceReader.seek( dataIds[ texture ] );
			// Width and height are stored byte-swapped relative to readShort, so swapBytes puts
			// them back.
			width = ResourceReader.swapBytes( ResourceReader.readShort() );
			height = ResourceReader.swapBytes( ResourceReader.readShort() );
			
			texSize = new TextureSize( glNames[0], (short) width, (short) height );
			texSize.mark = 0;
			textures[ texture ] = texSize;
			
			// Rows are laid into a buffer of widthPow2 × heightPow2 pixels at two bytes per RGB
			// 565 pixel: with width 100 and widthPow2 128, each 200-byte row starts 256 bytes
			// after the one before, and the padding stays zero.
			temp = new byte[texSize.widthPow2 * texSize.heightPow2 * 2];
			int mark1 = width * 2;
			int mark2 = texSize.widthPow2 * 2;
			int offset = 0;
			for ( int y = 0; y < height; ++y ) {
				ResourceReader.readBytes( temp, offset, mark1 );
				offset += mark2;
			}
			ResourceReader.reset();
			ByteBuffer dup = ByteBuffer.wrap( temp );
			
			PMGraphics.setTexture( texSize.handle );
			GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR );
			GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR );
			if ( repeat ) {
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST_MIPMAP_LINEAR );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, 1.0F );
				texSize.loaded = true;
			} else {
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE );
			}
						
			GLES11.glTexImage2D( GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGB, texSize.widthPow2, texSize.heightPow2, 0, GLES11.GL_RGB, GLES11.GL_UNSIGNED_SHORT_5_6_5, dup );
			int error = GLES11.glGetError();
			if ( error != 0 )
				Log.e( logTag, "Texture load GLES11 error " + error );
			break;
			
		// Same as type 11 but with four bytes per pixel, uploaded as RGBA 8888 with mark 2.
		case 12:
			GLES11.glGenTextures( 1, glNames, 0 );
			ResourceReader.seek( dataIds[ texture ] );
			width = ResourceReader.swapBytes( ResourceReader.readShort() );
			height = ResourceReader.swapBytes( ResourceReader.readShort() );
			
			texSize = new TextureSize( glNames[0], (short) width, (short) height );
			texSize.mark = 2;
			textures[ texture ] = texSize;
			
			temp = new byte[texSize.widthPow2 * texSize.heightPow2 * 4];
			mark1 = width * 4;
			mark2 = texSize.widthPow2 * 4;
			offset = 0;
			for ( int y = 0; y < height; ++y ) {
				ResourceReader.readBytes( temp, offset, mark1 );
				offset += mark2;
			}
			ResourceReader.reset();
			dup = ByteBuffer.wrap( temp );
			
			PMGraphics.setTexture( texSize.handle );
			GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR );
			GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR );
			if ( repeat ) {
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST_MIPMAP_LINEAR );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, 1.0F );
				texSize.loaded = true;
			} else {
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE );
			}
			
			GLES11.glTexImage2D( GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGBA, texSize.widthPow2, texSize.heightPow2, 0, GLES11.GL_RGBA, GLES11.GL_UNSIGNED_BYTE, dup );
			error = GLES11.glGetError();
			if ( error != 0 )
				Log.e( logTag, "Texture load GLES11 error " + error );
			break;

		// Same row padding at two bytes per pixel, uploaded as RGBA 5551; mark is 1 when
		// TextRenderer uses hardware text and 2 otherwise.
		case 13:
			GLES11.glGenTextures( 1, glNames, 0 );
			ResourceReader.seek( dataIds[ texture ] );
			width = ResourceReader.swapBytes( ResourceReader.readShort() );
			height = ResourceReader.swapBytes( ResourceReader.readShort() );
			
			texSize = new TextureSize( glNames[0], (short) width, (short) height );
			texSize.mark = TextRenderer.useHardwareText ? 1 : 2;
			textures[ texture ] = texSize;
			
			temp = new byte[texSize.widthPow2 * texSize.heightPow2 * 2];
			mark1 = width * 2;
			mark2 = texSize.widthPow2 * 2;
			offset = 0;
			for ( int y = 0; y < height; ++y ) {
				ResourceReader.readBytes( temp, offset, mark1 );
				offset += mark2;
			}
			ResourceReader.reset();
			dup = ByteBuffer.wrap( temp );
			
			PMGraphics.setTexture( texSize.handle );
			GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR );
			GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR );
			if ( repeat ) {
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST_MIPMAP_LINEAR );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, 1.0F );
				texSize.loaded = true;
			} else {
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE );
				GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE );
			}
			GLES11.glTexImage2D( GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGBA, texSize.widthPow2, texSize.heightPow2, 0, GLES11.GL_RGBA, GLES11.GL_UNSIGNED_SHORT_5_5_5_1, dup );
			error = GLES11.glGetError();
			if ( error != 0 )
				Log.e( logTag, "Texture load GLES11 error " + error );
			break;
		}	
	}

	/**
	 * Loads the image's texture with repeat and mipmapped filtering; an explicit mipmap build
	 * happens only when lowMemory is set. If the texture cannot be loaded, it returns without
	 * binding anything.
	 */
	private static void loadMipmapped( int imageIndex ) {
		loadTexture( slots[ imageIndex ].textureIndex, true );
		TextureSize texSize = textures[ slots[ imageIndex ].textureIndex ];
		if ( texSize == null )
			return;
		// glGenerateMipmapOES acts on the bound texture, so the new texture is bound first.
		PMGraphics.setTexture( texSize.handle );
		if ( TextureFlags.lowMemory )
			PMGraphics.glGenerateMipmapOES();
	}
	
	/**
	 * Clamped, non-mipmapped load, used by the draw methods and loadRange.
	 */
	public static void loadImage( int imageIndex ) {
		if ( imageIndex >= 0 )
			loadTexture( slots[ imageIndex ].textureIndex, false );
	}
	
	/**
	 * Uploads an ARGB_8888 bitmap as an RGBA texture of nextPowerOfTwo size, replacing
	 * textures[textureIndex] with mark 2. It ends with texture 0 bound, and it recycles the bitmap
	 * in both branches, so callers must not use the bitmap afterwards.
	 */
	private static void uploadBitmap(int textureIndex, Bitmap bitmap) {
		int awidth = bitmap.getWidth();
		int aheight = bitmap.getHeight();
		short width = TextureSize.nextPowerOfTwo( (short) awidth );
		short height = TextureSize.nextPowerOfTwo( (short) aheight );
		
		// Clears any earlier GL error, so the check after the upload reports only errors from this
		// texture.
		GLES11.glGetError();
		GLES11.glGenTextures( 1, glNames, 0 );
		
		TextureSize texSize = new TextureSize( glNames[0], width, height );
		texSize.mark = 2;
		textures[ textureIndex ] = texSize;
		
		PMGraphics.setTexture( texSize.handle );
		GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR );
		GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR );
        GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE );
        GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE );
        
        // A bitmap whose size is unchanged by nextPowerOfTwo goes straight to GLUtils; any other
        // bitmap is padded.
        if ( width == awidth && height == aheight ) {
        	GLUtils.texImage2D( GLES11.GL_TEXTURE_2D, 0, bitmap, 0 );
			bitmap.recycle();
        } else {
        	// copy the rows into a power-of-two sized buffer
        	ByteBuffer buffer = ByteBuffer.allocate( awidth * aheight * 4 );
			bitmap.copyPixelsToBuffer( buffer );
			bitmap.recycle();
			buffer.position( 0 );
			
			// Example: if nextPowerOfTwo turns 100 × 60 into 128 × 64, buffer2 holds 32768 bytes,
			// and each 400-byte row i is placed at i × 512, with zeros in the rest.
			ByteBuffer buffer2 = ByteBuffer.allocate( height * width * 4 );
			byte[] temp = new byte[awidth * 4];
			for ( int i = 0; i < aheight; ++i ) {
				buffer.get( temp, 0, awidth * 4 );
				buffer2.position( i * width * 4 );
				buffer2.put( temp );
			}
			buffer2.position( 0 );
			GLES11.glTexImage2D( GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGBA, texSize.widthPow2, texSize.heightPow2, 0, GLES11.GL_RGBA, GLES11.GL_UNSIGNED_BYTE, buffer2 );
        }
        
        
		int error = GLES11.glGetError();
		if ( error != 0 )
			Log.e( logTag, "Texture load GLES11 error " + error );

		PMGraphics.setTexture( 0 );
	}
	
	/**
	 * Loads the texture with repeat if needed, then returns 0 when it is still missing or has mark
	 * 0, and 2 for mark 1 or 2.
	 */
	public static int getFormat( int imageIndex ) {
		short texIndex = slots[ imageIndex ].textureIndex; 
		if ( textures[ texIndex ] == null )
			loadMipmapped( imageIndex );
		return textures[ texIndex ] == null || textures[ texIndex ].mark == 0 ? 0: 2; 
	}
	
	/**
	 * Unbinds the texture if it is current, deletes its GL name and clears the entry. For type 3
	 * it also calls deleteMutable, removing the bytes loadMutable would read, so that texture
	 * returns only after another storeImage.
	 */
	private static void releaseTexture(int textureIndex) {
		if ( textureIndex < 0 )
			return;
		
		TextureSize texSize = textures[ textureIndex ];
		if ( texSize == null )
			return;
		
		if ( PMGraphics.getTexture() == texSize.handle )
			PMGraphics.setTexture( 0 );
		
		glNames[0] = texSize.handle;
		GLES11.glDeleteTextures( 1, glNames, 0 );
		textures[ textureIndex ] = null;
		
		if ( ( textureTypes[ textureIndex ] & 0x0F ) == 3 )
			MutableStore.deleteMutable( textureIndex );

	}
	
	/**
	 * Takes an image index but frees the whole texture, so every image sharing it reloads on its
	 * next draw.
	 */
	public static void unloadTexture( int imageIndex ) {
		if ( imageIndex >= 0 )
			releaseTexture( slots[ imageIndex ].textureIndex );
	}
	
	/**
	 * Applies releaseTexture's steps to every loaded entry, including deleting the stored bytes of
	 * type 3 textures.
	 */
	public static void unloadAll() {
		for ( int i=0; i<textures.length; i++ ) {
			TextureSize texSize = textures[ i ];
			if ( texSize == null )
				continue;
			
			if ( PMGraphics.getTexture() == texSize.handle )
				PMGraphics.setTexture( 0 );
			
			glNames[0] = texSize.handle;
			GLES11.glDeleteTextures( 1, glNames, 0 );
			textures[ i ] = null;
			
			if ( ( textureTypes[ i ] & 0x0F ) == 3 )
				MutableStore.deleteMutable( i );
		}

		PMGraphics.setTexture( 0 );
		System.gc();
	}
	
	/**
	 * Rebuilds every loaded texture and passes each one's loaded flag as repeat, so mipmapped
	 * textures come back mipmapped; entries that are not loaded stay unloaded.
	 */
	public static void reloadAll() {
		for ( int i=0; i<textures.length; i++ ) {
			TextureSize texSize = textures[ i ];
			if ( texSize == null )
				continue;
			
			// The entry must be cleared first, because loadTexture returns at once for a non-null
			// entry.
			textures[ i ] = null;
			loadTexture( i, texSize.loaded );
		}

		PMGraphics.setTexture( 0 );
		System.gc();
	}
	
	
}
