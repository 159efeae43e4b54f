/*
 * Maps sprite frames to GL ES 1.1 textures and draws them. loadFrameTable reads the frame and
 * texture tables from the bundle and must run first, since every other method indexes frames,
 * textures and textureTypes. Textures load lazily: draw, bind and format calls load a frame's
 * texture when its textures slot is null, decoding it by the low four bits of its type from bundle
 * data or from MutableTextureStore. Several frames can share one texture, so unloading a frame
 * frees that texture for all of them. replaceFrameData swaps a frame's image for caller-supplied
 * bytes and uploads it again.
 */
package normal.dk.progressivemedia.font;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11;
import android.opengl.GLUtils;
import android.util.Log;

import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMGraphics;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.util.FixedPoint;

import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class TextureManager {
    /**
     * Per-texture bundle position, used to seek to or read that texture's data.
     */
    public static short[] dataOffsets;
    public static short[] dataSizes;
    /**
     * Indexed by frame index; each frame's textureIndex selects its entry in textures,
     * textureTypes and dataOffsets.
     */
    public static SpriteFrame[] frames;
    /** Scratch array for GL texture names passed to glGenTextures and glDeleteTextures */
    public static int[] glNameBuffer = new int[1];
    public static String logTag = "PMImageManager";
    public static int frameCount;
    /** Table of all loaded textures */
    public static TextureSize[] textures;
    /** Load type per texture; the low four bits select how the texture data is decoded. */
    public static byte[] textureTypes;
    /**
     * Number of textures read from the table; it sizes textures, textureTypes, dataOffsets and
     * dataSizes.
     */
    private static int textureCount;

    public static int getWidth(int index) {
        // A negative index means no frame and yields 0, as in getHeight, getOriginX and
        // getOriginY.
        return index >= 0 ? frames[index].width : 0;
    }

    public static void loadFrameTable() {
        // The table starts at a fixed bundle position and is read sequentially. The reads must
        // follow its layout: two counts, then eight shorts per frame, then a type byte and two
        // shorts per texture.
        BundleReader.seekTo((short) 4278);
        frameCount = BundleReader.readShort();
        textureCount = BundleReader.readShort();
        frames = new SpriteFrame[frameCount];
        textures = new TextureSize[textureCount];
        textureTypes = new byte[textureCount];
        dataOffsets = new short[textureCount];
        dataSizes = new short[textureCount];
        for (int i = 0; i < frameCount; i++) {
            frames[i] = new SpriteFrame();
            frames[i].textureIndex = BundleReader.readShort();
            frames[i].width = BundleReader.readShort();
            frames[i].height = BundleReader.readShort();
            frames[i].flags = BundleReader.readShort();
            frames[i].originX = BundleReader.readShort();
            frames[i].originY = BundleReader.readShort();
            frames[i].srcX = BundleReader.readShort();
            frames[i].srcY = BundleReader.readShort();
        }
        for (int i = 0; i < textureCount; i++) {
            textureTypes[i] = BundleReader.readByte();
            dataOffsets[i] = BundleReader.readShort();
            dataSizes[i] = BundleReader.readShort();
        }
        // The reader is released after the table; later texture loads seek again before reading.
        BundleReader.release();
    }

    /**
     * Float variant of drawFrameFull. Here rotate is a fraction of a full turn, so each
     * quarter-turn step from the frame flags adds 0.25, and the flags' high byte multiplies scale
     * by value/255. f and f2 pass straight to GraphicsCanvas.drawImageFloat.
     */
    public static void drawFloat(int frameIndex, float f, float f2, boolean hflip, float rotate, float scale, float tx, float ty) {
        if (frameIndex >= 0) {
            SpriteFrame spriteFrame = frames[frameIndex];
            TextureSize textureSize = textures[spriteFrame.textureIndex];
            // For an unloaded texture, load it now; if the slot is still null (a type with no
            // loader, or type 3 with no stored bytes), the draw is skipped.
            if (textureSize == null) {
                loadFrame(frameIndex);
                textureSize = textures[spriteFrame.textureIndex];
                if (textureSize == null) {
                    return;
                }
            }
            float ox = tx;
            float oy = ty;
            // Flags of exactly 0xFF00 leave hflip, rotate, scale and the offsets as given.
            // Otherwise bit 0 toggles hflip, bits 1-2 add quarter turns, and the high byte is a
            // factor out of 255. For example, flags 0x8003 toggles hflip, adds 0.25 and multiplies
            // scale by 128/255.
            if ((spriteFrame.flags & 65535) != 65280) {
                hflip ^= (spriteFrame.flags & 1) > 0;
                scale *= ((spriteFrame.flags & 65280) >> 8) / 255.0f;
                int rot = (spriteFrame.flags & 6) >> 1;
                rotate += ((float) rot) * 0.25f;
                // An odd number of quarter turns swaps the tx and ty offsets.
                if ((rot & 1) == 1) {
                    oy = tx;
                    ox = ty;
                }
            }
            if (rotate < 0.0f) {
                rotate -= (float) ((int) rotate + 1);
            }
            // Wraps values above one turn, e.g. 1.25 becomes 0.25; exactly 1.0 is kept.
            if (rotate > 1.0f) {
                rotate -= (float) ((int) rotate);
            }
            // Textures of type 2 are never drawn by this method or drawFrameFull.
            if ((textureTypes[spriteFrame.textureIndex] & 15) != 2) {
                // Mesh values are computed once per frame from its origin, size and the texture's
                // scale. meshA of -1 marks them stale, which replaceFrameData sets after changing
                // the frame size.
                if (spriteFrame.meshA == -1) {
                    spriteFrame.meshA = FixedPoint.multiply(spriteFrame.originX << 16, textureSize.scaleX);
                    spriteFrame.meshC = FixedPoint.multiply(spriteFrame.originY << 16, textureSize.scaleY);
                    spriteFrame.meshB = FixedPoint.multiply((spriteFrame.originX + spriteFrame.width) << 16, textureSize.scaleX);
                    spriteFrame.meshD = FixedPoint.multiply((spriteFrame.originY + spriteFrame.height) << 16, textureSize.scaleY);
                }
                GraphicsCanvas.drawImageFloat(textureSize.size, textureSize.flags, spriteFrame.width, spriteFrame.height, spriteFrame.srcX, spriteFrame.srcY, spriteFrame.meshA, spriteFrame.meshC, spriteFrame.meshB, spriteFrame.meshD, f, f2, hflip, rotate, scale, ox, oy);
            }
        }
    }

    public static void drawFrame(int frameIndex, int x, int y) {
        // This and the overloads below delegate to drawFrameFull, filling in no flip, 0 degrees,
        // alpha 255 and scale 65536 wherever a value is not given.
        drawFrameFull(frameIndex, x, y, false, 0, 255, 65536, 65536);
    }

    public static void drawFrameScaled(int frameIndex, int x, int y, int scale) {
        drawFrameFull(frameIndex, x, y, false, 0, 255, scale, scale);
    }

    public static void drawFrameScaledXY(int frameIndex, int x, int y, int scaleX, int scaleY) {
        drawFrameFull(frameIndex, x, y, false, 0, 255, scaleX, scaleY);
    }

    public static void drawFrameFlipped(int index, int x, int y, boolean hflip, int rotate) {
        drawFrameFull(index, x, y, hflip, rotate, 255, 65536, 65536);
    }

    public static void drawFrameFlippedClip(int frameIndex, int x, int y, boolean hflip, int rotDegrees, int alpha) {
        drawFrameFull(frameIndex, x, y, hflip, rotDegrees, alpha, 65536, 65536);
    }

    public static void drawFrameUniform(int frameIndex, int x, int y, boolean hflip, int rotdegree, int alpha, int scale) {
        drawFrameFull(frameIndex, x, y, hflip, rotdegree, alpha, scale, scale);
    }

    /**
     * Integer variant that takes rotation in degrees, an alpha (255 by default) and a scale per
     * axis; the frame's flags adjust flip, rotation and alpha before GraphicsCanvas.drawImage.
     */
    public static void drawFrameFull(int frameIndex, int x, int y, boolean hflip, int rotDegrees, int alpha, int scaleX, int scaleY) {
        int rot;
        if (frameIndex >= 0) {
            SpriteFrame spriteFrame = frames[frameIndex];
            TextureSize textureSize = textures[spriteFrame.textureIndex];
            if (textureSize == null) {
                loadFrame(frameIndex);
                textureSize = textures[spriteFrame.textureIndex];
                if (textureSize == null) {
                    return;
                }
            }
            int finalScaleX = scaleX;
            int finalScaleY = scaleY;
            rot = rotDegrees;
            // Unless flags are exactly 0xFF00, bits 1-2 add 90-degree steps and the high byte
            // scales alpha. For example, high byte 0x80 with alpha 255 gives (0x8000*255)>>16 =
            // 127.
            if ((spriteFrame.flags & 65535) != 65280) {
                int rotCount = (spriteFrame.flags & 6) >> 1;
                hflip ^= (spriteFrame.flags & 1) > 0;
                rot += rotCount * 90;
                alpha = ((spriteFrame.flags & 65280) * alpha) >> 16;
                // Odd quarter-turn counts from the flags (90 or 270 degrees) swap scaleX and
                // scaleY.
                if ((rotCount & 1) == 1) {
                    finalScaleX = scaleY;
                    finalScaleY = scaleX;
                }
            }
            // Normalizes to 0-359; Java's % keeps the sign, so -90 stays -90 and then becomes 270.
            rot %= 360;
            if (rot < 0) {
                rot += 360;
            }
            if ((textureTypes[spriteFrame.textureIndex] & 15) != 2) {
                if (spriteFrame.meshA == -1) {
                    spriteFrame.meshA = FixedPoint.multiply(spriteFrame.originX << 16, textureSize.scaleX);
                    spriteFrame.meshC = FixedPoint.multiply(spriteFrame.originY << 16, textureSize.scaleY);
                    spriteFrame.meshB = FixedPoint.multiply((spriteFrame.originX + spriteFrame.width) << 16, textureSize.scaleX);
                    spriteFrame.meshD = FixedPoint.multiply((spriteFrame.originY + spriteFrame.height) << 16, textureSize.scaleY);
                }
                GraphicsCanvas.drawImage(textureSize.size, textureSize.flags, spriteFrame.width, spriteFrame.height, spriteFrame.srcX, spriteFrame.srcY, spriteFrame.meshA, spriteFrame.meshC, spriteFrame.meshB, spriteFrame.meshD, x, y, hflip, rot, alpha, finalScaleX, finalScaleY);
            }
        }
    }

    public static int getHeight(int frameIndex) {
        return frameIndex >= 0 ? frames[frameIndex].height : 0;
    }

    public static void unloadRange(int start, int count) {
        // Indexes here are frame indexes; unloading one frees the shared texture of every frame
        // that uses it.
        for (int i = start; i < start + count; i++) {
            unloadFrame(i);
        }
    }

    public static void releaseAll() {
        // For each loaded texture, unbinds it if bound, deletes its GL name and clears the slot.
        // Mutable textures (type 3) also have their stored bytes removed through
        // MutableTextureStore.deleteMutable.
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] != null) {
                if (PMGraphics.getTexture() == textures[i].size) {
                    PMGraphics.setTexture(0);
                }
                glNameBuffer[0] = textures[i].size;
                GLES11.glDeleteTextures(1, glNameBuffer, 0);
                textures[i] = null;
                if ((textureTypes[i] & 15) == 3) {
                    MutableTextureStore.deleteMutable(i);
                }
            }
        }
        // Leaves no texture bound once all are gone.
        PMGraphics.setTexture(0);
        System.gc();
    }

    public static void loadRange(int start, int count) {
        // Loads each frame's texture with repeat off; frames whose texture is already loaded are
        // skipped by loadTexture.
        for (int i = start; i < start + count; i++) {
            loadFrame(i);
        }
    }

    /**
     * Returns the frame's draw origin (its srcX), the offset callers apply to a draw position.
     */
    public static int getOriginX(int frameIndex) {
        return frameIndex >= 0 ? frames[frameIndex].srcX : 0;
    }

    public static void replaceFrameData(int frameIndex, byte[] data, boolean z) {
        // Drops the current texture first; for type 3 this also deletes its stored bytes. The file
        // is then replaced with the new bytes, and the image is decoded and uploaded.
        int texIdx = frames[frameIndex].textureIndex;
        deleteTexture(texIdx);
        String fileName = "PMMutable" + texIdx;
        // Removes any earlier file before the new one is written.
        PMActivity.instance.deleteFile(fileName);
        FileOutputStream fos = null;
        try {
            fos = PMActivity.instance.openFileOutput(fileName, 0);
            fos.write(data);
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e2) {
            // The file could not be written; keep the data in memory instead
            MutableTextureStore.storeMutable(texIdx, data);
            if(fos!=null){
                try {
                    fos.close();
                } catch (Exception e) {

                }
            }
        } catch (Throwable th) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e4) {
                }
            }
            // Errors other than Exception are rethrown after the stream is closed.
            throw th;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inDither = false;
        options.inDensity = 0;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Decoded without density scaling into 32-bit ARGB, so the bitmap has the image's own
        // pixel size; the frame takes that size with a zero origin.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int newWidth = bitmap.getWidth();
        int newHeight = bitmap.getHeight();
        frames[frameIndex].width = (short) newWidth;
        frames[frameIndex].height = (short) newHeight;
        frames[frameIndex].originX = (short) 0;
        frames[frameIndex].originY = (short) 0;
        // Forces the draw methods to recompute the mesh values for the new size.
        frames[frameIndex].meshA = -1;
        uploadBitmap(texIdx, bitmap);
    }

    /**
     * Creates a new GL texture in textures[textureIndex] with power-of-two dimensions from
     * TextureSize.roundUpPow2 and flags 2, uploads the bitmap and unbinds. The bitmap is recycled,
     * so callers must not use it afterwards.
     */
    private static void uploadBitmap(int textureIndex, Bitmap bitmap) {
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        short pow2Width = TextureSize.roundUpPow2((short) imgWidth);
        short pow2Height = TextureSize.roundUpPow2((short) imgHeight);
        // Clears any pending GL error so the check after the upload reports only errors from this
        // upload.
        GLES11.glGetError();
        GLES11.glGenTextures(1, glNameBuffer, 0);
        TextureSize texSize = new TextureSize(glNameBuffer[0], pow2Width, pow2Height);
        texSize.flags = 2;
        textures[textureIndex] = texSize;
        PMGraphics.setTexture(texSize.size);
        GLES11.glTexParameterf(3553, 10241, 9729.0f);
        GLES11.glTexParameterf(3553, 10240, 9729.0f);
        GLES11.glTexParameterf(3553, 10242, 33071.0f);
        GLES11.glTexParameterf(3553, 10243, 33071.0f);
        // When both sides are already powers of two, the bitmap is uploaded directly; otherwise
        // its rows are padded.
        if (pow2Width == imgWidth && pow2Height == imgHeight) {
            GLUtils.texImage2D(3553, 0, bitmap, 0);
            bitmap.recycle();
        } else {
            // Copy the rows into a buffer padded to the power-of-two texture size
            ByteBuffer sourceData = ByteBuffer.allocate((imgWidth * imgHeight) * 4);
            bitmap.copyPixelsToBuffer(sourceData);
            bitmap.recycle();
            ((Buffer) sourceData).position(0);
            // The buffer is zero-filled at the padded size, and each source row of imgWidth*4
            // bytes goes at the start of its padded row. For example, a 100x30 image rounded to
            // 128x32 puts row r at byte r*512, with 112 zero bytes after its 400.
            ByteBuffer paddedBuffer = ByteBuffer.allocate(((pow2Height * pow2Width) * 4));
            byte[] scanline = new byte[(imgWidth * 4)];
            for (int row = 0; row < imgHeight; row++) {
                sourceData.get(scanline, 0, scanline.length);
                ((Buffer) paddedBuffer).position((row * pow2Width) * 4);
                paddedBuffer.put(scanline);
            }

            ((Buffer) paddedBuffer).position(0);
            GLES11.glTexImage2D(3553, 0, 6408, texSize.widthPow2, texSize.heightPow2, 0, 6408, 5121, paddedBuffer);
        }
        // An error is logged only; the new entry stays in textures.
        int error = GLES11.glGetError();
        if (error != 0) {
            Log.e(logTag, "Texture load GLES11 error " + error);
        }
        PMGraphics.setTexture(0);
    }

    public static int getOriginY(int frameIndex) {
        return frameIndex >= 0 ? frames[frameIndex].srcY : 0;
    }

    /**
     * There is no negative check here, so frameIndex must be a valid frame index.
     */
    public static boolean isLoaded(int frameIndex) {
        return textures[frames[frameIndex].textureIndex] != null;
    }

    public static void loadFrame(int frameIndex) {
        if (frameIndex >= 0) {
            // Loads the texture with repeat off; loadTexture does nothing if it is already loaded.
            loadTexture(frames[frameIndex].textureIndex, false);
        }
    }

    public static void bindFrame(int frameIndex) {
        if (frameIndex < 0) {
            PMGraphics.setTexture(0);
            return;
        }
        int texIndex = frames[frameIndex].textureIndex;
        // The first use loads through loadMipmapped, with repeat on, which leaves the new texture
        // bound; later calls just bind it.
        if (textures[texIndex] == null) {
            loadMipmapped(frameIndex);
        } else {
            PMGraphics.setTexture(textures[texIndex].size);
        }
    }

    private static void deleteTexture(int textureIndex) {
        if (textureIndex >= 0) {
            TextureSize texSize = textures[textureIndex];
            if (texSize != null) {
                if (PMGraphics.getTexture() == texSize.size) {
                    PMGraphics.setTexture(0);
                }
                glNameBuffer[0] = texSize.size;
                GLES11.glDeleteTextures(1, glNameBuffer, 0);
                textures[textureIndex] = null;
                if ((textureTypes[textureIndex] & 15) == 3) {
                    MutableTextureStore.deleteMutable(textureIndex);
                }
            }
        }
    }

    public static void unloadFrame(int frameIndex) {
        if (frameIndex >= 0) {
            deleteTexture(frames[frameIndex].textureIndex);
        }
    }

    public static int getFormat(int frameIndex) {
        int texIdx = frames[frameIndex].textureIndex;
        if (textures[texIdx] == null) {
            loadMipmapped(frameIndex);
        }
        // Returns 0 when the texture could not be loaded or has flags 0, and 2 otherwise; flags 1
        // (type 13 with fastBlend) therefore also gives 2.
        return textures[texIdx] == null || textures[texIdx].flags == 0 ? 0 : 2;
    }

    /**
     * Loads with repeat wrapping and mipmap filtering. Mipmaps are generated only when the
     * framebuffer capability flag is set; the new texture is bound first, as they are made for the
     * bound texture.
     */
    private static void loadMipmapped(int frameIndex) {
        loadTexture(frames[frameIndex].textureIndex, true);
        TextureSize textureSize = textures[frames[frameIndex].textureIndex];
        // Types with no loader, or type 3 with no stored bytes, leave the slot null, and then
        // nothing is bound.
        if (textureSize == null) {
            return;
        }
        PMGraphics.setTexture(textureSize.size);
        if (RenderCaps.framebufferObjectSupported) {
            PMGraphics.glGenerateMipmapOES();
        }
    }

    public static void reloadAll() {
        // Rebuilds each loaded texture from its source. The slot is cleared first because
        // loadTexture only fills an empty slot, and old.dirty repeats the repeat setting the
        // texture was loaded with.
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] != null) {
                TextureSize old = textures[i];
                textures[i] = null;
                loadTexture(i, old.dirty);
            }
        }
        PMGraphics.setTexture(0);
        System.gc();
    }

    /**
     * Fills an empty slot only. The low four bits of the type choose the source: 0 decodes an
     * image block from the bundle, 3 decodes stored mutable bytes, and 11, 12 and 13 read raw
     * pixel rows. Any other value leaves the slot null.
     */
    private static void loadTexture(int textureIndex, boolean repeat) {
        if (textures[textureIndex] == null) {
            switch (textureTypes[textureIndex] & 15) {
                case 0: {
                    GLES11.glGenTextures(1, glNameBuffer, 0);
                    byte[] imageData = BundleReader.readBlock(dataOffsets[textureIndex]);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = false;
                    options.inDither = false;
                    // Decoded as RGB_565; flags is 2 when the bitmap has alpha, else 0. The
                    // texture keeps the bitmap's own size, with no padding.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
                    GLUtils.getInternalFormat(bitmap);
                    short width = (short) bitmap.getWidth();
                    short bh = (short) bitmap.getHeight();
                    TextureSize textureSize = new TextureSize(glNameBuffer[0], width, bh);
                    textureSize.flags = bitmap.hasAlpha() ? 2 : 0;
                    textures[textureIndex] = textureSize;
                    PMGraphics.setTexture(textureSize.size);
                    GLES11.glTexParameterf(3553, 10241, 9729.0f);
                    GLES11.glTexParameterf(3553, 10240, 9729.0f);
                    // The repeat branch overrides the filters set just above and marks the entry
                    // dirty, which reloadAll reads so that it loads with repeat again.
                    if (repeat) {
                        GLES11.glTexParameterf(3553, 10242, 10497.0f);
                        GLES11.glTexParameterf(3553, 10243, 10497.0f);
                        GLES11.glTexParameterf(3553, 10241, 9986.0f);
                        GLES11.glTexParameterf(3553, 10240, 9729.0f);
                        GLES11.glTexParameterf(3553, 33169, 1.0f);
                        textureSize.dirty = true;
                    } else {
                        GLES11.glTexParameterf(3553, 10242, 33071.0f);
                        GLES11.glTexParameterf(3553, 10243, 33071.0f);
                    }
                    GLES11.glTexEnvf(8960, 8704, 8448.0f);
                    GLUtils.texImage2D(3553, 0, bitmap, 0);
                    GLES11.glGetError();
                    bitmap.recycle();
                    break;
                }
                case 3: {
                    byte[] imageData = MutableTextureStore.loadMutable(textureIndex);
                    if (imageData != null) {
                        deleteTexture(textureIndex);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inScaled = false;
                        options.inDither = false;
                        options.inDensity = 0;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // uploadBitmap sets its own texture parameters, so repeat has no effect
                        // for type 3 and dirty is not set here.
                        uploadBitmap(textureIndex, BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options));
                    }
                    break;
                }
                case 11: {
                    GLES11.glGenTextures(1, glNameBuffer, 0);
                    BundleReader.seekTo(dataOffsets[textureIndex]);
                    // The header holds width and height as byte-swapped shorts, followed by
                    // tightly packed pixel rows.
                    short width = BundleReader.swapBytes(BundleReader.readShort());
                    short by = BundleReader.swapBytes(BundleReader.readShort());
                    TextureSize size = new TextureSize(glNameBuffer[0], width, by);
                    size.flags = 0;
                    textures[textureIndex] = size;
                    // Two bytes per pixel in a power-of-two buffer: each row's width*2 bytes go at
                    // a stride of widthPow2*2. For example, width 100 with widthPow2 128 copies
                    // 200 bytes per row at a 256-byte stride, and the padding stays zero.
                    byte[] data = new byte[((size.widthPow2 * size.heightPow2) * 2)];
                    int length = width << 1;
                    int bytesPerRow = size.widthPow2 << 1;
                    int offset = 0;
                    for (int i = 0; i < by; i++) {
                        BundleReader.readBytes(data, offset, length);
                        offset += bytesPerRow;
                    }
                    BundleReader.release();
                    ByteBuffer pixels = ByteBuffer.wrap(data);
                    PMGraphics.setTexture(size.size);
                    GLES11.glTexParameterf(3553, 10241, 9729.0f);
                    GLES11.glTexParameterf(3553, 10240, 9729.0f);
                    if (repeat) {
                        GLES11.glTexParameterf(3553, 10242, 10497.0f);
                        GLES11.glTexParameterf(3553, 10243, 10497.0f);
                        GLES11.glTexParameterf(3553, 10241, 9986.0f);
                        GLES11.glTexParameterf(3553, 10240, 9729.0f);
                        GLES11.glTexParameterf(3553, 33169, 1.0f);
                        size.dirty = true;
                    } else {
                        GLES11.glTexParameterf(3553, 10242, 33071.0f);
                        GLES11.glTexParameterf(3553, 10243, 33071.0f);
                    }
                    // flags 0 here matches the value case 0 gives a bitmap without alpha.
                    GLES11.glTexImage2D(3553, 0, 6407, size.widthPow2, size.heightPow2, 0, 6407, 33635, pixels);
                    int er = GLES11.glGetError();
                    // A failed upload is logged, but the entry stays in textures, so later calls
                    // do not retry it.
                    if (er != 0) {
                        Log.e(logTag, "Texture load GLES11 error " + er);
                        break;
                    }
                    break;
                }
                case 12: {
                    GLES11.glGenTextures(1, glNameBuffer, 0);
                    BundleReader.seekTo(dataOffsets[textureIndex]);
                    short width = BundleReader.swapBytes(BundleReader.readShort());
                    short by = BundleReader.swapBytes(BundleReader.readShort());
                    TextureSize size = new TextureSize(glNameBuffer[0], width, by);
                    // Four bytes per pixel, with the same row padding as case 11 but scaled by 4,
                    // and flags 2.
                    size.flags = 2;
                    textures[textureIndex] = size;
                    byte[] data = new byte[((size.widthPow2 * size.heightPow2) * 4)];
                    int length = width << 2;
                    int bytesPerRow = size.widthPow2 << 2;
                    int offset = 0;
                    for (int i = 0; i < by; i++) {
                        BundleReader.readBytes(data, offset, length);
                        offset += bytesPerRow;
                    }
                    BundleReader.release();
                    ByteBuffer pixels = ByteBuffer.wrap(data);
                    PMGraphics.setTexture(size.size);
                    GLES11.glTexParameterf(3553, 10241, 9729.0f);
                    GLES11.glTexParameterf(3553, 10240, 9729.0f);
                    if (repeat) {
                        GLES11.glTexParameterf(3553, 10242, 10497.0f);
                        GLES11.glTexParameterf(3553, 10243, 10497.0f);
                        GLES11.glTexParameterf(3553, 10241, 9986.0f);
                        GLES11.glTexParameterf(3553, 10240, 9729.0f);
                        GLES11.glTexParameterf(3553, 33169, 1.0f);
                        size.dirty = true;
                    } else {
                        GLES11.glTexParameterf(3553, 10242, 33071.0f);
                        GLES11.glTexParameterf(3553, 10243, 33071.0f);
                    }
                    GLES11.glTexImage2D(3553, 0, 6408, size.widthPow2, size.heightPow2, 0, 6408, 5121, pixels);
                    int er = GLES11.glGetError();
                    if (er != 0) {
                        Log.e(logTag, "Texture load GLES11 error " + er);
                        break;
                    }
                    break;
                }
                case 13: {
                    GLES11.glGenTextures(1, glNameBuffer, 0);
                    BundleReader.seekTo(dataOffsets[textureIndex]);
                    short width = BundleReader.swapBytes(BundleReader.readShort());
                    short by = BundleReader.swapBytes(BundleReader.readShort());
                    TextureSize size = new TextureSize(glNameBuffer[0], width, by);
                    // Laid out like case 11 but uploaded with a different 16-bit pixel type; flags
                    // is 1 when GraphicsCanvas.fastBlend is set, else 2.
                    size.flags = GraphicsCanvas.fastBlend ? 1 : 2;
                    textures[textureIndex] = size;
                    byte[] data = new byte[((size.widthPow2 * size.heightPow2) * 2)];
                    int length = width << 1;
                    int bytesPerRow = size.widthPow2 << 1;
                    int offset = 0;
                    for (int i = 0; i < by; i++) {
                        BundleReader.readBytes(data, offset, length);
                        offset += bytesPerRow;
                    }
                    BundleReader.release();
                    ByteBuffer pixels = ByteBuffer.wrap(data);
                    PMGraphics.setTexture(size.size);
                    GLES11.glTexParameterf(3553, 10241, 9729.0f);
                    GLES11.glTexParameterf(3553, 10240, 9729.0f);
                    if (repeat) {
                        GLES11.glTexParameterf(3553, 10242, 10497.0f);
                        GLES11.glTexParameterf(3553, 10243, 10497.0f);
                        GLES11.glTexParameterf(3553, 10241, 9986.0f);
                        GLES11.glTexParameterf(3553, 10240, 9729.0f);
                        GLES11.glTexParameterf(3553, 33169, 1.0f);
                        size.dirty = true;
                    } else {
                        GLES11.glTexParameterf(3553, 10242, 33071.0f);
                        GLES11.glTexParameterf(3553, 10243, 33071.0f);
                    }
                    GLES11.glTexImage2D(3553, 0, 6408, size.widthPow2, size.heightPow2, 0, 6408, 32820, pixels);
                    int er = GLES11.glGetError();
                    if (er != 0) {
                        Log.e(logTag, "Texture load GLES11 error " + er);
                        break;
                    }
                    break;
                }
            }
        }
    }
}
