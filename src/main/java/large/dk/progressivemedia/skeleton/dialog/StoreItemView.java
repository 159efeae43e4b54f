/*
 * Shows one store product as a carousel entry with a framed title, a purchase button labelled for
 * free or paid items, and the product image drawn in a box between them. The constructor picks the
 * image source: either data embedded in the product, stored under imageId, or an ImageUpdater in
 * ImageUpdaterRegistry matched by the product's dynamic image name. It then computes that box.
 * tickChildren redraws the image each tick from whichever source is ready. measureHeight gives the
 * item height needed for a given image height.
 */
package large.dk.progressivemedia.skeleton.dialog;

import large.dk.progressivemedia.render.TextureDataWriter;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.CarouselItem;
import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.Rect;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.ipsp.EAGameItem;
import large.dk.progressivemedia.skeleton.math.ImageUpdater;
import large.dk.progressivemedia.skeleton.math.ImageUpdaterRegistry;
import large.dk.progressivemedia.skeleton.math.TextUtils2;

public final class StoreItemView extends CarouselItem {

    public EAGameItem item;
    public int imageId;
    AnimatedWidget background;
    Label titleLabel;
    Button iconButton;
    Rect layout;
    public ImageUpdater dynamicImage;

    public StoreItemView(EAGameItem eaItem, int imageId, int purchaseIconId, int width, int height) {
        super(width, height);
        this.imageId = imageId;
        this.item = eaItem;

        // Background
        background = new AnimatedWidget(false, MenuLayout.buttonBgFrames, 255, 0, 0, getWidth(), getHeight());
        addChild(background);

        // Title
        titleLabel = new Label(0, 0, getWidth(), getHeight(), 0, TextUtils2.normalizeText(eaItem.title),
                6);
        titleLabel.setWrap(true);
        titleLabel.setTextAlign(1);
        background.addChild(titleLabel);

        // Button
        iconButton = new Button(false, -1, 0, 0);
        iconButton.setEvent(1, purchaseIconId, -1);
        background.addChild(iconButton);

        // image
        this.layout = new Rect();
        if (eaItem.freeItem) {
            iconButton.setLabel(StringTable.getString(1703944));
        } else {
            iconButton.setLabel(StringTable.getString(1441799));
        }

        if (eaItem.mtxImageData != null) {
            // Store the product's image data under this item's texture id.
            TextureDataWriter.storeData(this.imageId, eaItem.mtxImageData);
        }
        else if (eaItem.dynamicImageName != null) {
            int index = -1;
            String name = eaItem.dynamicImageName;
            // Linear search for an updater already registered under this image name; index stays
            // -1 when none matches.
            for (int i = 0; i < ImageUpdaterRegistry.instances.size(); i++) {
                if (((ImageUpdater) ImageUpdaterRegistry.instances.get(i)).getImageName().equals(name)) {
                    index = i;
                    break;
                }
            }
            this.dynamicImage = index != -1 ? ImageUpdaterRegistry.get(index) : null;

            // If no dynamic image was found then we need to register one for this menu item
            // otherwise a failed download is retried
            if (this.dynamicImage == null) {
                // With no updater for the name, the first updater found under imageId is cleared
                // and removed. A new updater for the name is then registered under imageId in its
                // place.
                this.dynamicImage = ImageUpdaterRegistry.findById(this.imageId);
                if (this.dynamicImage != null) {
                    index = ImageUpdaterRegistry.indexOfId(this.imageId);
                    if (index != -1) {
                        ((ImageUpdater) ImageUpdaterRegistry.instances.get(index)).clearRequests();
                        ImageUpdaterRegistry.instances.removeAt(index);
                    }
                }
                this.dynamicImage = new ImageUpdater(this.imageId, (short) -1, eaItem.dynamicImageName, "iphone", "en");
                ImageUpdaterRegistry.add(this.dynamicImage, true);
            } else if (this.dynamicImage.isFailed()) {
                // If image download failed but we have dynamic image item data we force another attempt.
                LevelManager.log("STMenuItem:" + eaItem.title + " dynamicImage download failed. Force retry for:" + eaItem.dynamicImageName);
                this.dynamicImage.checkForUpdate();
            } else {
                // Otherwise load the already registered image.
                this.dynamicImage.loadCached();
            }
        } else {
            LevelManager.log("MTX product does not have image:" + eaItem.title);
        }

        titleLabel.setWidth(getWidth());
        titleLabel.setHeight(MenuLayout.charSpan(6, 3));
        titleLabel.setLocalPosition(0, 12);
        background.setLocalPosition(0, 0);
        // The background loses half the button's height, and the button is positioned at the
        // background's bottom-right corner.
        background.setHeight(getHeight() - (iconButton.getHeight() / 2));
        background.setWidth(getWidth());
        iconButton.setAbsolutePosition(background.getAbsoluteRight(), background.getAbsoluteBottom());
        layout.width = getWidth() - 24;
        // Shift binds looser than minus, so this is (width - box width) >> 1. For a width of 200
        // the box is 176 wide and starts at 12, centred.
        layout.left = getWidth() - layout.width >> 1;
        layout.top = titleLabel.getBottom();
        // The image box runs from the title's bottom to 12 px above the background's bottom.
        layout.height = background.getBottom() - layout.top - 12;
    }

    /**
     * Sums 12 above the title, the title's three-line span, 12, the image, 12 and 41. For an image
     * 100 high this is 177 plus the title span.
     */
    public static int measureHeight(int imageHeight) {
        return 12 +
                MenuLayout.charSpan(6, 3) +
                12 + imageHeight +
                12 + 41;
    }

    /**
     * Draws the texture centred on the point, using a value that CarouselView.clampDistance
     * computes from the texture's raw size and the image box.
     */
    private void drawItemImage(int textureId, int centerX, int centerY) {
        int rawWidth = TextureManager.getWidth(textureId);
        int rawHeight = TextureManager.getHeight(textureId);
        MenuLayout.drawFrameWithTint(textureId, centerX, centerY, 255,
                CarouselView.clampDistance(rawWidth, rawHeight, this.layout.width, this.layout.height), null, 0);
    }

    @Override
    public final void dispose() {
        titleLabel = null;
        iconButton = null;
        layout = null;
        item = null;
        super.dispose();
    }

    @Override
    public final void tickChildren() {
        super.tickChildren();
        // Centre of the image box in absolute coordinates.
        int drawX = getAbsoluteLeft() + this.layout.left + (this.layout.width >> 1);
        int drawY = getAbsoluteTop() + this.layout.top + (this.layout.height >> 1);
        if (item.mtxImageData != null) {
            drawItemImage(imageId, drawX, drawY);
        }
        else if (this.dynamicImage != null) {
            // The updater's own image is drawn only for source kind 2. Otherwise, unless the
            // download failed, a cursor and an eight-frame cycle from 1243 are drawn, advancing
            // every 100 units of currentTime.
            if (this.dynamicImage.getSourceKind() == 2) {
                drawItemImage(this.dynamicImage.getImageId(), drawX, drawY);
            } else if (!this.dynamicImage.isFailed()) {
                MenuLayout.drawCursorAt(drawX, drawY);
                TextureManager.draw((((int) (LevelManager.currentTime() / 100L)) & 7) + 1243, drawX, drawY);
            }
        }
        // The button is ticked last, after the image is drawn.
        this.iconButton.tickChildren();
    }

}
