/*
 * Shows a level badge and a coin progress bar in a panel on slideA, with slideB as a second layer
 * that moves in mirror, and slides both in from opposite screen edges. reset builds the widget
 * tree and parks slideA one design height above the screen and slideB one below. beginTransitionIn
 * and beginTransitionOut record the start y in baseY and the target in offset; pollResult then
 * advances the animation from the shared timer and state, refreshes the bar, digits and texts, and
 * passes on the first button result found on either slide. tick only renders the two slides, and
 * after dispose neither tick nor pollResult may run.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.IconItem;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.button.ToggleWidget;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public class CounterScreen extends TimedScreen
{
   private TextWidget coinsText;
   public IconItem tensDigit;
   public IconItem onesDigit;
   protected AnimatedWidget panel;
   protected ToggleWidget slideA;
   protected ToggleWidget slideB;
   private TextWidget totalText;
   private IconItem counterBox;
   private IconItem barFill;
   private IconItem barIcon;
   private IconItem levelLabel;
   /**
    * Vertical position of the progress bar row inside panel, set to 29 in reset.
    */
   private int rowY;
   /**
    * Level last drawn into the digit icons; -1 forces the first pollResult to draw them.
    */
   private int lastValue = -1;

   public void reset()
   {
       lastValue = -1;
       rowY = 29;
       slideA = new ToggleWidget();
       slideB = new ToggleWidget();
       panel = new AnimatedWidget(true, PanelRenderer.panelFrameIds, 255, 4, 4, 139, 53);
       slideA.addChild(panel);
       counterBox = new IconItem(227, 0, 26, false);
       // The bar starts at x = 37 - counterBox anchor - 4; the left cap is stretched 2.8 times
       // horizontally in 16.16 fixed point (2.8 * 65536 = 183500), and the right cap sits at its
       // stretched far edge.
       IconItem leftEnd = new IconItem(228, 37 - counterBox.getAnchorX() - 4, rowY, false);
       leftEnd.setScale((int)(2.8F * 65536F), 65536);
       panel.addChild(leftEnd);
       IconItem rightEnd = new IconItem(229, (37 - counterBox.getAnchorX() - 4) + leftEnd.getWidth(), rowY, false);
       panel.addChild(rightEnd);
       barFill = new IconItem(230, 37 - counterBox.getAnchorX() - 4, rowY, false);
       // Starts at a 0.01 horizontal scale; the first pollResult resizes it to the real progress.
       barFill.setScale((int)(0.01F * 65536F), 65536);
       panel.addChild(barFill);
       barIcon = new IconItem(231, (37 - counterBox.getAnchorX() - 4) + barFill.getWidth(), rowY, false);
       panel.addChild(barIcon);
       panel.addChild(counterBox);
       tensDigit = new IconItem(597, 0, 0, false);
       onesDigit = new IconItem(597, 0, 0, false);
       // Only one digit shows until the level reaches 10; pollResult decides visibility from then
       // on.
       onesDigit.setVisible(false);
       counterBox.addChild(tensDigit);
       counterBox.addChild(onesDigit);
       int counterIcon = MenuScreen.getResourceId(15);
       IconItem icon = new IconItem(counterIcon, 37 - counterBox.getAnchorX(), 6);
       panel.addChild(icon);
       levelLabel = new IconItem(232, (panel.getWidth() - 7) - 14, (panel.getHeight() - 13) - 4);
       panel.addChild(levelLabel);
       // The total is right-aligned to end 8 left of levelLabel; pollResult remeasures and
       // repositions it every poll because the threshold can change.
       String coins = "/" + GameUtils.formatThousands(GameProgress.getLevelThreshold());
       int textwidth = FontMetrics.measureWidth(coins, 1);
       totalText = new TextWidget((levelLabel.getX() - textwidth) - 8, (panel.getHeight() - 4) - FontMetrics.lineHeight[1], textwidth, FontMetrics.lineHeight[5], 0, coins, 1);
       totalText.setStyle(0);
       totalText.setWrap(false);
       panel.addChild(totalText);
       // Starts with the unformatted progress value; pollResult replaces it with the
       // thousands-formatted text and right-aligns it against totalText.
       coinsText = new TextWidget(totalText.getX() - totalText.getWidth(), (panel.getHeight() - 4) - FontMetrics.lineHeight[5], panel.getWidth(), FontMetrics.lineHeight[5], 0, "" + GameProgress.getLevelProgress(false), 5);
       coinsText.setStyle(0);
       coinsText.setWrap(false);
       panel.addChild(coinsText);
       // These parked positions are what beginTransitionIn reads as the start y.
       slideA.setAbsolutePosition(0, -GraphicsCanvas.designHeight);
       slideA.setVisible(true);
       slideB.setVisible(true);
       slideB.setAbsolutePosition(0, GraphicsCanvas.designHeight);
   }

   public void dispose()
   {
       super.dispose();
       slideA.dispose();
       slideA = null;
       slideB.dispose();
       slideB = null;
   }

   public void beginTransitionIn()
   {
       super.beginTransitionIn();
       // The slide starts from slideA's current y and ends at 0; slideB follows with the negated
       // value.
       baseY = (int)slideA.getPosition().y;
       offset = 0;
   }

   public int pollResult()
   {
       int result = super.pollResult();
       // The slides are polled only when the parent reports no result, and slideB only when slideA
       // also yields nothing.
       if(result == 0xfffffe)
       {
           result = slideA.updateTree();
           if(result == 0xfffffe)
               result = slideB.updateTree();
       }
       String coins = "/" + GameUtils.formatThousands(GameProgress.getLevelThreshold());
       int textwidth = FontMetrics.measureWidth(coins, 1);
       totalText.setText(coins);
       totalText.setRawPosition((levelLabel.getX() - textwidth) - 8, (panel.getHeight() - 4) - FontMetrics.lineHeight[1]);
       totalText.setWidth(textwidth);
       if(lastValue != GameProgress.getLevel())
       {
           lastValue = GameProgress.getLevel();
           int pos;
           // Example: level 7 centres one digit at half the box width with image 604 (597 + 7);
           // level 23 puts image 609 (607 + 2) at x 12 and image 600 (597 + 3) at x 29.
           if(lastValue < 10)
           {
               pos = counterBox.getWidth() >> 1;
               onesDigit.setVisible(false);
           } else
           {
               pos = 12;
               onesDigit.setVisible(true);
           }
           // split the level into tens and ones digit frames
           int tensframe = lastValue / 10;
           int onesframe = lastValue - tensframe * 10;
           if(lastValue < 10)
           {
               tensDigit.setImageId(onesframe + 597);
           } else
           {
               tensDigit.setImageId(tensframe + 607);
               onesDigit.setImageId(onesframe + 597);
           }
           tensDigit.setRawPosition(pos, 0);
           onesDigit.setRawPosition(pos + 17, 0);
       }
       String coinvalue = "" + GameUtils.formatThousands(GameProgress.getLevelProgress(false));
       int valuewidth = FontMetrics.measureWidth(coinvalue, 5);
       coinsText.setText(coinvalue);
       coinsText.setRawPosition(totalText.getX() - valuewidth, (panel.getHeight() - 4) - FontMetrics.lineHeight[5]);
       // Fill width is progress over threshold times the same 2.8 maximum as the left cap, in
       // 16.16 fixed point: 500 of 1000 gives 0.5 * 2.8 * 65536 = 91750.
       barFill.setScale((int)(((float)GameProgress.getLevelProgress(false) / (float)GameProgress.getLevelThreshold()) * 2.8F * 65536F), 65536);
       // Keeps barIcon at the moving end of the fill.
       barIcon.setRawPosition((37 - counterBox.getAnchorX() - 4) + barFill.getWidth(), rowY);
       switch(state)
       {
       case 1:
           // Counts down by the frame delta from the 250 set in TimedScreen.
           timer = (int)((float)timer - GameMain.frameDelta);
           if(timer <= 0)
           {
               slideA.setAbsolutePosition(slideA.getScreenX(), offset);
               slideB.setAbsolutePosition(slideB.getScreenX(), -offset);
               timer = 0;
               state = 2;
           } else
           {
               // The blend runs from 0 to 1 as the timer falls, for example 0.5 with 125 left; at
               // zero both slides snap to exactly offset and -offset and the state becomes 2.
               int newheight = (int)GameUtils.smoothStep(baseY, offset, (float)1 - (float)timer / 250F);
               slideA.setAbsolutePosition(slideA.getScreenX(), newheight);
               slideB.setAbsolutePosition(slideB.getScreenX(), -newheight);
           }
           break;

       case 3:
           // d is taken before the decrement and capped at 250, so each frame places the slides by
           // the time left at the start of that frame.
           int d = timer;
           if(timer > 250)
               d = 250;
           timer = (int)((float)timer - GameMain.frameDelta);
           if(timer <= 0)
           {
               slideA.setAbsolutePosition(slideA.getScreenX(), offset);
               slideB.setAbsolutePosition(slideB.getScreenX(), -offset);
               timer = 0;
               state = 0;
           } else
           {
               int newheight = (int)GameUtils.smoothStep(baseY, offset, (float)1 - (float)d / 250F);
               slideA.setAbsolutePosition(slideA.getScreenX(), newheight);
               slideB.setAbsolutePosition(slideB.getScreenX(), -newheight);
           }
           break;

       case 2:
           // A real button result during a pinch, neither 0xfffffe nor 0xffffff, marks input as
           // consumed.
           if(!GameMain.isPaused() && GestureTracker.isPinchActive() && result != 0xfffffe && result != 0xffffff)
               GameConfig.inputConsumed = true;
           break;
       }
       return result;
   }

   public void beginTransitionOut()
   {
       super.beginTransitionOut();
       baseY = (int)slideA.getPosition().y;
       // Unary minus binds before the shift, so this is (-designHeight) >> 1: with a design height
       // of 320 slideA ends at -160 and slideB at 160.
       offset = -GraphicsCanvas.designHeight >> 1;
   }

   public final void tick()
   {
       slideA.render();
       slideB.render();
   }

}
