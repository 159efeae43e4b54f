/*
 * A dialog that shows an image on the left, with a subtitle in a TitleBar and the body text to its
 * right. The eleven-argument configure runs the base configure, then adds the frame, the title bar
 * and the subtitle. The inherited eight-argument configure is overridden to do nothing, so content
 * is set up only through the longer form. layout replaces the base layout with positions taken
 * from the frame, and tickChildren draws the image and an optional border after the children.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;

public class ImageDialogView extends DialogView {

   private int imageId = -1;
   private TitleBar titleBar;
   private Label subtitleLabel;
   protected Rect frame;
   protected boolean showFrame;

   /**
    * Builds an empty dialog; configure must run before layout or drawing, because frame and the
    * subtitle are created there.
    */
   public ImageDialogView() {
   }

   public ImageDialogView (int imageId, boolean showFrame,
                              String body, String subtitle, String title,
                              Object payload, int primaryId, int secondaryId,
                              boolean pauseGame, int extra, boolean dismissable) {
      configure(imageId, showFrame, body, subtitle, title, payload, primaryId, secondaryId, pauseGame, extra, dismissable);
   }

   @Override
   public final void dispose() {
      subtitleLabel = null;
      frame = null;
      super.dispose();
   }

   public void drawFrame(int textureId, int absX, int absY, int limit, int maxWidth) {
      // With a border, the image keeps 12 pixels clear on each side and is centred in the frame.
      // Without one, it is drawn from the frame's top-left corner at the full frame size.
      int inset = showFrame ? 12 : 0;
      int fitted = CarouselView.clampDistance(
            TextureManager.getWidth(textureId),
            TextureManager.getHeight(textureId),
            limit - (inset << 1),
            maxWidth - (inset << 1));
      if (showFrame) {
         MenuLayout.drawScaledFrame(textureId, absX + (limit >> 1), absY + (maxWidth >> 1), fitted, 0.5f, 0.5f);
      } else {
         MenuLayout.drawScaledFrame(textureId, absX, absY, fitted, 0.0f, 0.0f);
      }
   }

   public final void configure (final int imageId, boolean showFrame,
                                      final String body, final String subtitle,
                                      final String title, final Object payload,
                                      int primaryId, int secondaryId, boolean pauseGame,
                                      int extra, boolean dismissable) {
      // Calls the base version explicitly, because the eight-argument override below is empty.
      super.configure(body, title, payload, primaryId, secondaryId, pauseGame, extra, dismissable);

      this.imageId = imageId;
      this.showFrame = showFrame;
      frame = new Rect();
      titleBar = new TitleBar(0, 0, 1, 1);
      titleBar.setScrolling(false);
      addChild(titleBar);

      subtitleLabel = new Label(0, 0, 1, 1, 0, subtitle, 6);
      subtitleLabel.setWrap(false);
      subtitleLabel.setTextAlign(0);
      titleBar.addItem(subtitleLabel, false);

   }

   /**
    * Left empty, so the base setup runs only through the longer configure above.
    */
   @Override
   public final void configure(final String body, final String title,
                               final Object payload, final int primaryId,
                               int secondaryId, final boolean pauseGame,
                               final int extra, final boolean dismissable) {}

   @Override
   public final void tickChildren() {
      // The children are drawn first, so the image and border are painted over them.
      super.tickChildren();
      int absX = getAbsoluteX();
      int absY = getAbsoluteY();

      if(imageId != -1) {
         drawFrame(imageId, absX + frame.left, absY + frame.top, frame.width, frame.height);
      }

      if(showFrame) {
         MenuLayout.drawNineSlice(MenuLayout.buttonDisabledFrames, 255, frame.left + absX, frame.top + absY, frame.width, frame.height);
      }
   }

   @Override
   public void layout() {
      setWidth(preferredWidth());

      if (hasTwoButtons()){
         secondaryButton.setLocalPosition(getWidth()-secondaryButton.getWidth(), secondaryButton.getHeight());    
         titleLabel.setWidth(secondaryButton.getLeft()-18);
      } else {
         titleLabel.setWidth(preferredWidth()-36);
      }
      titleLabel.setHeight(titleLabel.getWrappedHeight());
      titleLabel.setLocalPosition(18, 18);
      
      // preferredWidth is 0.85 of the design width; the frame takes a third of it after 27 pixels
      // of margins.
      frame.width = (preferredWidth()-27) / 3;
      int oriWidth = TextureManager.getWidth(imageId);
      int oriHeight = TextureManager.getHeight(imageId);
      // The height keeps the image's aspect ratio in both branches. A 200×100 image in a
      // 91-pixel frame gives a height of 45; a portrait image gets a frame taller than it is wide.
      if (oriWidth > oriHeight) {
         frame.height = oriHeight * frame.width / oriWidth;
      } else {
         frame.height = oriHeight * frame.width / oriWidth;
      }

      // The text column's width is what remains after the frame, 36 pixels of margins and half the
      // main button. It needs a main button, so at least one action id must be set.
      int remainingWidth = preferredWidth()-frame.getRight()-36-(mainButton().getWidth()>>1);
      bodyPane.setWidth(remainingWidth);

      titleBar.setWidth(remainingWidth);
      // If the subtitle would wrap to 3 or more lines, it becomes one line at its full text width
      // in a scrolling bar. Otherwise it wraps within the column.
      if (subtitleLabel.getText()!=null
            && MenuLayout.countLines(subtitleLabel.getText(), subtitleLabel.getFont(), remainingWidth, subtitleLabel.getPadding()) >= 3){
         subtitleLabel.setWidth(subtitleLabel.getTextWidth());
         subtitleLabel.setHeight(
               MenuLayout.measurePadded(subtitleLabel.getFont(), 1, 9));
         titleBar.setScrolling(true);
      }else{
         subtitleLabel.setWidth(remainingWidth);
         subtitleLabel.setHeight(subtitleLabel.getWrappedHeight());
         titleBar.setScrolling(false);
      }
      subtitleLabel.setWrap(true);
      titleBar.setHeight(subtitleLabel.getHeight());
      // The body fills the frame height below the title bar, so the text column matches the
      // image's height.
      bodyPane.setHeight(frame.height-titleBar.getHeight());

      frame.setOrigin(18, titleLabel.getBottom()+9);      
      subtitleLabel.setOffset(0,0);
      titleBar.setLocalPosition(frame.getRight()+9, titleLabel.getBottom()+9);
      titleBar.layoutItems();
      bodyPane.setLocalPosition(frame.getRight()+9, titleBar.getBottom());

      // The dialog height follows whichever column is taller, plus an 18-pixel margin.
      setHeight(Math.max(frame.getBottom(), bodyPane.getBottom())+18);

      mainButton().setLocalPosition(getWidth(), bodyPane.getTop()+(bodyPane.getHeight()>>1));

      centerInParent();
   }

   @Override
   public final int preferredWidth() {
      return (int) (0.85f * TextRenderer.designWidth);
   }

}
