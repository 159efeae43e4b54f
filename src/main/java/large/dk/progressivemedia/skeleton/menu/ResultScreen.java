/*
 * Adds a corner button and a counter panel to PlayScreen's layout. The panel shows a title, a
 * scrollable description and a count out of 5. The widgets are static, so the count label can be
 * rewritten from currentCount, which other code can set. Each frame pollAction refreshes the "n/5"
 * text. When fully shown, action 0 queues wait action 5 and starts the slide out through
 * beginEnter.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.TextPane;
import large.dk.progressivemedia.skeleton.game2.StateInGame;

public final class ResultScreen extends PlayScreen {

   private static Button bgPanel;
   private static Label counterLabel;
   private static AnimatedWidget counterPanel;
   public static int currentCount = 0;

   @Override
   public final void reset() {
      super.reset();
      // Sends action 0 and is anchored 6 px from the bottom-right corner of the design area.
      bgPanel = new Button(false, null, 288, 221, 221, 221, 0, 0);
      bgPanel.setEvent(1, 0, 131);
      bgPanel.setAbsolutePosition(TextRenderer.designWidth - bgPanel.getWidth() - 6, TextRenderer.designHeight - bgPanel.getHeight() - 6);
      rightLayer.addChild(bgPanel);
      // At least 300 px wide, or the title in font 7 plus "5/5" in font 8 plus 24 px of padding if
      // that is wider.
      int width = Math.max(300, FontTable.measureWidth(StringTable.getString(1835017), 7) + FontTable.measureWidth("5/5", 8) + 24);
      counterPanel = new AnimatedWidget(false, MenuLayout.buttonBgFrames, 255, TextRenderer.designWidth - 6 - width, 6, width, 150);
      leftLayer.addChild(counterPanel);
      // Inset 12 px inside the counter panel and placed below the title row, taking the panel's
      // remaining height minus padding.
      AnimatedWidget textPanel = new AnimatedWidget(false, MenuLayout.buttonPressFrames, 255, 12, FontTable.glyphHeight[7] + 12, width - 24, 150 - FontTable.glyphHeight[7] - 24);
      counterPanel.addChild(textPanel);
      TextPane textPane = new TextPane(0, 0, textPanel.getWidth(), textPanel.getHeight());
      textPanel.addChild(textPane);
      Label descLabel = new Label(6, 6, textPanel.getWidth() - 12, textPanel.getHeight(), 6, StringTable.getString(1835018), 12);
      descLabel.setTextAlign(0);
      descLabel.setWrap(true);
      textPane.addTextItem(descLabel, true);
      Label titleLabel = new Label(12, 6, counterPanel.getWidth(), FontTable.glyphHeight[7], 0, StringTable.getString(1835017), 7);
      titleLabel.setTextAlign(0);
      counterPanel.addChild(titleLabel);
      // Same row as the title; align 2 keeps it apart from the title, which uses align 0.
      counterLabel = new Label(6, 6, counterPanel.getWidth() - 12, FontTable.glyphHeight[8], 0, currentCount + "/5", 8);
      counterLabel.setTextAlign(2);
      counterPanel.addChild(counterLabel);
   }

   @Override
   public final void release() {
      super.release();
   }

   @Override
   public final int pollAction() {
      int action = super.pollAction();
      counterLabel.setText(currentCount + "/5");
      switch(this.state) {
      case 2:
         switch(action) {
         // After starting the slide-out, this case falls through into the default return.
         case 0:
            StateInGame.queueWaitAction(5);
            this.beginEnter();
         default:
            return action;
         }
      default:
         return action;
      }
   }
}
