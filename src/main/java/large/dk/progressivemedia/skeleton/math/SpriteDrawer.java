/*
 * Draws textures and thick lines through TextureManager and TextRenderer. drawFittedSprite and
 * drawAnchoredSprite work in 16.16 fixed point, where 65536 is one, and both end in drawSprite,
 * which hands float positions and scales to TextureManager.drawFloat.
 */
package large.dk.progressivemedia.skeleton.math;

public final class SpriteDrawer {
	public static void drawSprite(int textureHandle, float offsetX, float offsetY, boolean lookRight, float rotation, float alpha, float scaleX, float scaleY) {
		large.dk.progressivemedia.render.TextureManager.drawFloat(textureHandle, offsetX, offsetY, false, 0.0F, alpha, scaleX, scaleY);
	}

	public static void drawFittedSprite(int textureHandle, int x, int y, int maxScale) {
		large.dk.progressivemedia.render.TextRenderer.setColor(16777215);
		large.dk.progressivemedia.render.TextRenderer.fillRect(0, 0, large.dk.progressivemedia.render.TextRenderer.designWidth, large.dk.progressivemedia.render.TextRenderer.designHeight);
		int screenWidth = large.dk.progressivemedia.render.TextRenderer.designWidth;
		int screenHeight = large.dk.progressivemedia.render.TextRenderer.designHeight;
		int spriteWidth = large.dk.progressivemedia.render.TextureManager.getWidth(textureHandle);
		int spriteHeight = large.dk.progressivemedia.render.TextureManager.getHeight(textureHandle);
		// Takes the smaller of the width and height ratios so the whole sprite fits, limited to
		// maxScale: a 240×240 sprite on a 480×320 design gets about 1.33, not 2.
		int scale = large.dk.progressivemedia.skeleton.math.CommonUtils.clampInt(Math.min(large.dk.progressivemedia.util.FixedMath.divide(screenWidth << 16, spriteWidth << 16), large.dk.progressivemedia.util.FixedMath.divide(screenHeight << 16, spriteHeight << 16)), 0, maxScale);
		// An anchor of 32768 is one half, so the sprite's centre lands on the screen centre.
		drawAnchoredSprite(textureHandle, large.dk.progressivemedia.render.TextRenderer.designWidth / 2, large.dk.progressivemedia.render.TextRenderer.designHeight / 2, scale, scale, 32768, 32768);
	}

	public static void drawThickLine(int x1, int y1, int x2, int y2, float thickness) {
		if (thickness > 1.0F) {
			// The perpendicular of the line direction gives the half-thickness offsets: a
			// horizontal line of thickness 4 gets offsets (0, -2) and (0, 2), and the two
			// triangles fill the rectangle between them.
			float angle = (float) Math.atan2((float) (y2 - y1), (float) (x2 - x1));
			float sinA = (float) Math.sin((double) angle + 1.5707963267948966D);
			float cosA = (float) Math.cos((double) angle + 1.5707963267948966D);
			int ax = (int) (-thickness * cosA * 0.5F);
			int ay = (int) (-thickness * sinA * 0.5F);
			int bx = (int) (thickness * cosA * 0.5F);
			int by = (int) (thickness * sinA * 0.5F);
			large.dk.progressivemedia.render.TextRenderer.fillTriangle(ax + x1, ay + y1, bx + x1, by + y1, bx + x2, by + y2);
			large.dk.progressivemedia.render.TextRenderer.fillTriangle(bx + x2, by + y2, ax + x2, ay + y2, ax + x1, ay + y1);
		} else {
			large.dk.progressivemedia.render.TextRenderer.drawLine(x1, y1, x2, y2);
		}

	}

	public static void drawAnchoredSprite(int textureHandle, int drawX, int drawY, int scaleX, int scaleY, int anchorX, int anchorY) {
		// Moves the draw point left and up by anchor times size, adds the texture offset and
		// scales the result: width 100, offset 0, anchor 32768 and scale 65536 put the left edge
		// at drawX - 50.
		drawSprite(textureHandle, (float) (large.dk.progressivemedia.util.FixedMath.multiply((large.dk.progressivemedia.render.TextureManager.getOffsetX(textureHandle) << 16) - large.dk.progressivemedia.util.FixedMath.multiply(large.dk.progressivemedia.render.TextureManager.getWidth(textureHandle) << 16, anchorX), scaleX) >> 16) + drawX, (float) (large.dk.progressivemedia.util.FixedMath.multiply((large.dk.progressivemedia.render.TextureManager.getOffsetY(textureHandle) << 16) - large.dk.progressivemedia.util.FixedMath.multiply(large.dk.progressivemedia.render.TextureManager.getHeight(textureHandle) << 16, anchorY), scaleY) >> 16) + drawY, false, 0.0F, 1.0F, (float) scaleX / 65536.0F, (float) scaleY / 65536.0F);
	}

}
