/*
 * Shows a store product as a scroll-list item: a panel background, a wrapped title, a price or
 * free label at the background's bottom-right edge, and the product image in a rectangle between
 * the title and the background's bottom. The constructor resolves the image source. Embedded image
 * data is uploaded into the imageId frame; otherwise a named dynamic image is reused from
 * ImageUpdateManager or registered there. Each update call then draws either the image or a
 * loading spinner.
 */
package normal.dk.progressivemedia.skeleton.d.cache;

import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.font.TextureUploader;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.Rect;
import normal.dk.progressivemedia.skeleton.button.ScrollItem;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.ipsp.EAGameItem;
import normal.dk.progressivemedia.skeleton.util.ImageUpdateManager;
import normal.dk.progressivemedia.skeleton.util.ImageUpdater;
import normal.dk.progressivemedia.skeleton.util.StringUtils;

public final class StoreItemButton extends ScrollItem {
    public int imageId;
    public EAGameItem item;
    AnimatedWidget background;
    TextWidget titleLabel;
    AnimatedButton priceLabel;
    Rect layout;
    public ImageUpdater dynamicImage;

    public StoreItemButton(EAGameItem item, int imageId, int labelWidth, int width, int height) {
        super(width, height);
        this.imageId = imageId;
        this.item = item;
        background = new AnimatedWidget(false, PanelRenderer.panelFrameIds, 255, 0, 0, getWidth(), getHeight());
        addChild(background);
        titleLabel = new TextWidget(0, 0, getWidth(), getHeight(), 0,
                StringUtils.normalizeText(item.title), 6);
        titleLabel.setWrap(true);
        titleLabel.setStyle(1);
        background.addChild(titleLabel);
        priceLabel = new AnimatedButton(false, -1, 0, 0);
        priceLabel.setColorAt(1, labelWidth, -1);
        background.addChild(priceLabel);
        layout = new Rect();
        // The label text depends only on freeItem, picking one of two string-table entries.
        if (item.freeItem) {
            priceLabel.setLabel(StringTable.getString(1703944));
        } else {
            priceLabel.setLabel(StringTable.getString(1441799));
        }
        // Embedded image data takes priority over a dynamic image name.
        if (item.mtxImageData != null) {
            TextureUploader.replaceFrame(this.imageId, item.mtxImageData);
        } else if (item.dynamicImageName != null) {
            String dynamicImageName = item.dynamicImageName;
            // This is a linear search of the registered updaters by image name, leaving index at
            // -1 when none matches.
            int index = 0;
            while (true) {
                if (index >= ImageUpdateManager.updaters.size()) {
                    index = -1;
                    break;
                }
                if (((ImageUpdater)ImageUpdateManager.updaters.get(index)).getImageName().equals(dynamicImageName)) {
                    break;
                }
                index++;
            }
            dynamicImage = index != -1 ? ImageUpdateManager.get(index) : null;
            // When no updater has this name, the one that indexOfImageId finds for this image id
            // is reset and removed, and a new updater for the name is registered. The result of
            // findByImageId is only used as a null test before being replaced.
            if (dynamicImage == null) {
                dynamicImage = ImageUpdateManager.findByImageId(this.imageId);
                if (dynamicImage != null) {
                    int removeIndex = ImageUpdateManager.indexOfImageId(this.imageId);
                    if (removeIndex != -1) {
                        ((ImageUpdater)ImageUpdateManager.updaters.get(removeIndex)).reset();
                        ImageUpdateManager.updaters.removeAt(removeIndex);
                    }
                }
                dynamicImage = new ImageUpdater(this.imageId, (short) -1, item.dynamicImageName, "iphone", "en");
                ImageUpdateManager.add(dynamicImage, true);
            } else if (dynamicImage.isFailed()) {
                Logger.log("STMenuItem:" + item.title + " dynamicImage download failed. Force retry for:" + item.dynamicImageName);
                dynamicImage.checkForUpdate();
            } else {
                dynamicImage.loadFromCacheOrDefault();
            }
        } else {
            Logger.log("MTX product does not have image:" + item.title);
        }
        titleLabel.setWidth(getWidth());
        titleLabel.setHeight(PanelRenderer.linesHeight(6, 3));
        titleLabel.setRawPosition(0, 8);
        background.setRawPosition(0, 0);
        // The background leaves half the price label's height below it, and the label is then
        // positioned at the background's right and bottom edges.
        background.setHeight(getHeight() - priceLabel.getHeight() / 2);
        background.setWidth(getWidth());
        priceLabel.setRawPosition(background.getRightEdge(), background.getBottomEdge());
        // This keeps an 8 px margin on each side; an item width of 120 gives layout width 104 at x
        // 8. The rectangle runs from the title's bottom to 8 px above the background's bottom.
        layout.width = getWidth() - 16;
        layout.x = (getWidth() - layout.width) >> 1;
        layout.y = titleLabel.getBottom();
        layout.height = (background.getBottom() - layout.y) - 8;
    }

    public static int widthFor(int labelWidth) {
        // The sum is the three-line height of text style 6, three 8 px margins, labelWidth and 26.
        return PanelRenderer.linesHeight(6, 3) + 8 + 8 + labelWidth + 8 + 26;
    }

    private void drawProductImage(int imageId, int originX, int originY) {
        // The scale is fitted from the texture's size to the layout rectangle, and the image is
        // drawn at the given origin.
        PanelRenderer.drawSpriteFramed(imageId, originX, originY, 255,
                SnapScroller.fitScale(TextureManager.getWidth(imageId), TextureManager.getHeight(imageId),
                        layout.width, layout.height), null, 0);
    }

    @Override
    public final void dispose() {
        // background and dynamicImage stay referenced after dispose.
        titleLabel = null;
        priceLabel = null;
        layout = null;
        item = null;
        super.dispose();
    }

    @Override
    public final void update() {
        super.update();
        // This is the centre of the layout rectangle in the item's current origin space.
        int imageX = getOriginX() + layout.x + (layout.width >> 1);
        int imageY = getOriginY() + layout.y + (layout.height >> 1);
        if (item.mtxImageData != null) {
            drawProductImage(imageId, imageX, imageY);
        } else if (dynamicImage != null) {
            // The dynamic image is drawn only when getLoadSource returns 2. A failed updater draws
            // nothing.
            if (dynamicImage.getLoadSource() == 2) {
                int dynamicImageId = dynamicImage.getImageId();
                drawProductImage(dynamicImageId, imageX, imageY);
            } else if (!dynamicImage.isFailed()) {
                // Loading spinner: cycles through 8 frames every 100 ms
                PanelRenderer.drawAnimatedCursor(imageX, imageY);
                // Time / 100 masked with 7 gives 0 to 7, so frames 1243 to 1250 cycle; at time
                // 1250 the value is 12 & 7 = 4, which draws frame 1247.
                TextureManager.drawFrame(((int)(Logger.currentTime() / 100L) & 7) + 1243, imageX, imageY);
            }
        }
        priceLabel.update();
    }
}
