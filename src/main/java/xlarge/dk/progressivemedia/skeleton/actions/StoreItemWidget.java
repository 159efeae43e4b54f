/*
 * Builds and draws one store carousel card for a purchasable item. The card holds a tiled
 * background with a centered title, a price button pinned to the background's bottom-right corner,
 * and the item image centered in an inner layout rectangle. The constructor chooses the image
 * source. Inline image data is registered as a mutable texture under the card's item id. Otherwise
 * the dynamic image name is looked up among the shared image updaters: a match is restarted or
 * loaded from cache, and no match gets a new updater. renderTree draws the background tree, then
 * the image or an eight-frame loading animation, then the price button again so it stays on top.
 */
package xlarge.dk.progressivemedia.skeleton.actions;

import xlarge.dk.progressivemedia.gfx.MutableTextureHelper;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.skeleton.ipsp.EAGameItem;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.util.ImageUpdater;
import xlarge.dk.progressivemedia.skeleton.util.ImageUpdaterManager;
import xlarge.dk.progressivemedia.skeleton.util.TextUtils2;
import xlarge.dk.progressivemedia.skeleton.widget.CarouselItem;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.skeleton.widget.Rect;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;
import xlarge.dk.progressivemedia.util.StringTable;

public final class StoreItemWidget extends CarouselItem {
	public int itemId;
	public EAGameItem item;
	SpriteWidget background;
	TextWidget titleLabel;
	StateButton priceLabel;
	Rect layout;
	public ImageUpdater itemImage;

	public StoreItemWidget(EAGameItem item, int id, int resBase, int itemWidth,
			int itemHeight) {
		super(itemWidth, itemHeight);
		this.itemId = id;
		this.item = item;
		this.background = new SpriteWidget(false, SkinRenderer.frameTiles, 255,
				0, 0, this.getWidth(), this.getHeight());
		this.addChild(this.background);
		this.titleLabel = new TextWidget(0, 0, this.getWidth(), this.getHeight(),
				0, TextUtils2.normalizeText(item.title), 6);
		this.titleLabel.setCentered(true);
		this.titleLabel.setTextColor(1);
		this.background.addChild(this.titleLabel);
		this.priceLabel = new StateButton(false, -1, 0, 0);
		this.priceLabel.setColorStop(1, resBase, -1);
		this.background.addChild(this.priceLabel);
		this.layout = new Rect();
		// Free items and priced items get different label strings from the string table.
		if (item.freeItem) {
			this.priceLabel.setLabel(StringTable.getString(1703944));
		} else {
			this.priceLabel.setLabel(StringTable.getString(1441799));
		}
		if (item.mtxImageData != null) {
			MutableTextureHelper.setMutable(this.itemId, item.mtxImageData);
		} else {
			if (item.dynamicImageName != null) {
				String findName = item.dynamicImageName;
				int imageIndex = -1;
				// Linear search by image name through the shared updater list; the first match
				// wins.
				for (int dyni = 0; dyni < ImageUpdaterManager.updaters.size(); dyni++) {
					ImageUpdater updater = (ImageUpdater) ImageUpdaterManager.updaters
							.get(dyni);

					if (updater.getImageName().equals(findName)) {
						imageIndex = dyni;
						break;
					}
				}
				this.itemImage = imageIndex != -1 ? ImageUpdaterManager
						.getUpdater(imageIndex) : null;
				// With no name match, any updater already holding this item id is released and
				// removed, so the new updater added next is the only one for that id.
				if (this.itemImage == null) {
					this.itemImage = ImageUpdaterManager.findByImageId(this.itemId);
					if (this.itemImage != null) {
						imageIndex = ImageUpdaterManager
								.indexOfImageId(this.itemId);
						if (imageIndex != -1) {
							((ImageUpdater) ImageUpdaterManager.updaters.get(imageIndex)).release();
							ImageUpdaterManager.updaters.removeAt(imageIndex);
						}
					}
					this.itemImage = new ImageUpdater(this.itemId,
							(short) -1, item.dynamicImageName, "iphone",
							"en");
					ImageUpdaterManager.add(this.itemImage, true);
				} else {
					// A matched updater that has finished is restarted with startCheck. One still
					// running only loads its cached image.
					if (this.itemImage.isDone()) {
						Clock.log("STMenuItem:"
								+ item.title
								+ " dynamicImage download failed. Force retry for:"
								+ item.dynamicImageName);
						this.itemImage.startCheck();
					} else {
						this.itemImage.loadCachedImage();
					}
				}
			} else {
				Clock.log("MTX product does not have image:" + item.title);
			}
		}
		// Sizes are assigned after the children exist.
		this.titleLabel.setWidth(this.getWidth());
		this.titleLabel.setHeight(SkinRenderer
				.spanHeight(6, 3));
		this.titleLabel.setPositionRaw(0, 16);
		this.background.setPositionRaw(0, 0);
		// The background stops half a price button short of the card's bottom, so the button
		// pinned at its bottom-right corner still fits inside the card height.
		this.background.setHeight(this.getHeight()
				- (this.priceLabel.getHeight() / 2));
		this.background.setWidth(this.getWidth());
		this.priceLabel.setPositionRaw(this.background.getAbsoluteRight(),
				this.background.getAbsoluteBottom());
		// The image area keeps a 16-pixel margin on each side. The shift binds after the
		// subtraction, so for a 138-wide card the width is 106 and x = (138 - 106) >> 1 = 16. The
		// area runs from the title's bottom to 16 pixels above the background's bottom.
		this.layout.width = this.getWidth() - 32;
		this.layout.x = this.getWidth() - this.layout.width >> 1;
		this.layout.y = this.titleLabel.getBottom();
		this.layout.height = this.background.getBottom() - this.layout.y - 16;
	}

	/**
	 * Card height needed for a given item margin: the title span plus three 16-pixel gaps plus 52,
	 * plus the margin. StoreScreen passes its cellSize here to cap the list height.
	 */
	public static int measure(int itemMargin) {
		return SkinRenderer.spanHeight(6, 3)
				+ 16 + 16 + itemMargin + 16 + 52;
	}

	/**
	 * Draws the texture tiled at the given point at full alpha, scaled by
	 * FlowScroller.minScaledValue from the texture's size and the layout rectangle's size.
	 */
	private void drawTexture(int textureId, int dstX, int dstY) {
		SkinRenderer.drawTiled(
				textureId,
				dstX,
				dstY,
				255,
				FlowScroller.minScaledValue(TextureManager.getWidth(textureId),
						TextureManager.getHeight(textureId), this.layout.width,
						this.layout.height), null, 0);
	}

	@Override
	public final void destroy() {
		this.titleLabel = null;
		this.priceLabel = null;
		this.layout = null;
		this.item = null;
		super.destroy();
	}

	@Override
	public final void renderTree() {
		// Children render first, so the image and animation drawn below appear over the background
		// and title.
		super.renderTree();
		int lx = this.getInnerX();
		int ly = this.getInnerY();
		// The icon point is the center of the layout rectangle, offset from the card's inner
		// origin.
		int iconX = lx + this.layout.x + (this.layout.width >> 1);
		int iconY = ly + this.layout.y + (this.layout.height >> 1);
		if (this.item.mtxImageData != null) {
			this.drawTexture(this.itemId, iconX, iconY);
		} else if (this.itemImage != null) {
			// Only cache source 2 draws the downloaded image. While the updater is not done, a
			// placeholder sprite and an animation frame are drawn. A finished updater with any
			// other source draws nothing.
			if (this.itemImage.getCacheSource() == 2) {
				this.drawTexture(this.itemImage.getImageId(), iconX, iconY);
			} else if (!this.itemImage.isDone()) {
				SkinRenderer.drawSprite(iconX, iconY);
				// The frame index is (now / 100) & 7. For example, now = 1234 gives 12 & 7 = 4,
				// which selects texture 1247.
				TextureManager.draw(
						1243
								+ ((int) (Clock
										.now() / 100L) & 7),
						iconX, iconY);
			}
		}
		// The price button is a child of the background and was already drawn by super.renderTree.
		// Drawing it again puts it above the item image.
		this.priceLabel.renderTree();
	}
}
