/*
 * Text widget that opens its url through PMiPSP.openURL when the inherited updateTree returns
 * either of two specific state values while the widget is visible, containsScaled holds and a url
 * is set.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class LinkWidget extends TextWidget {

   /**
    * May be null, and then nothing is opened.
    */
   public String url;

   public LinkWidget(int x, int y, int width, int height, int margin, String text, int font, String url) {
      super(x, y, width, height, margin, text, font);
      this.url = url;
   }

   @Override
   public final int updateTree() {
      int state = super.updateTree();
      // GameConfig.inputConsumed is set after opening, so only one URL opens until something clears it.
      if(!GameConfig.inputConsumed && (state == 16777215 || state == 16777214) && this.isVisible() && this.containsScaled() && this.url != null) {
         PMiPSP.openURL(this.url);
         GameConfig.inputConsumed = true;
      }

      return state;
   }
}
