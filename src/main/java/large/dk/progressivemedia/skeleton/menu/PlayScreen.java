/*
 * Base screen for menus that show a HUD panel with a level badge, a progress bar and a
 * progress/cost readout. reset builds two layer roots: leftLayer starts one design height above
 * the screen and rightLayer one below. pollAction takes a button event from leftLayer, or from
 * rightLayer when leftLayer had none. It then rewrites the cost and progress labels, the bar width
 * and, when the level changes, the level digits. Finally it advances the slide. In state 1, or
 * state 3, the layers ease from startY to shakeAmount over 250 ms, leftLayer at y and rightLayer
 * mirrored at -y, then settle in state 2, or state 0. beginExit and beginEnter set startY and the
 * target, and tick draws both layers.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.ImageWidget;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.ToggleWidget;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public class PlayScreen extends ScreenState {

   private Label bestText;
   /**
    * Shows the only digit for levels below 10, and the tens digit otherwise.
    */
   public ImageWidget tensDigit;
   public ImageWidget onesDigit;
   protected AnimatedWidget panel;
   protected ToggleWidget leftLayer;
   protected ToggleWidget rightLayer;
   private Label levelText;
   private ImageWidget hudSprite;
   private ImageWidget slider;
   private ImageWidget sliderKnob;
   private ImageWidget indicator;
   /**
    * Y of the bar row inside the panel; reset sets it to 43.
    */
   private int lineY;
   /**
    * -1 matches no level, so the first poll always builds the digits.
    */
   private int lastLevel = -1;

   @Override
   public void reset() {
      this.lastLevel = -1;
      this.lineY = 43;
      this.leftLayer = new ToggleWidget();
      this.rightLayer = new ToggleWidget();
      int[] frames = MenuLayout.buttonBgFrames;
      this.panel = new AnimatedWidget(true, frames, 255, 6, 6, 208, 79);
      this.leftLayer.addChild(this.panel);
      this.hudSprite = new ImageWidget(227, 0, 39, false);
      // The bar's base x is 58 minus the sprite's pivoted left minus 6; the slider and knob reuse
      // the same base.
      ImageWidget barLeft = new ImageWidget(228, 58 - this.hudSprite.getAbsoluteLeftPivoted() - 6, this.lineY, false);
      // Scale is 16.16 fixed point: 2.8 × 65536 stretches the left piece 2.8 times horizontally
      // and leaves the height at 1.0.
      barLeft.setScale((int)(2.8F * 65536.0F), 65536);
      this.panel.addChild(barLeft);
      ImageWidget barRight = new ImageWidget(229, 58 - this.hudSprite.getAbsoluteLeftPivoted() - 6 + barLeft.getWidth(), this.lineY, false);
      this.panel.addChild(barRight);
      this.slider = new ImageWidget(230, 58 - this.hudSprite.getAbsoluteLeftPivoted() - 6, this.lineY, false);
      // Starts almost empty at 0.01 width; pollAction rescales it to the real progress each frame.
      this.slider.setScale((int)(0.01F * 65536.0F), 65536);
      this.panel.addChild(this.slider);
      // The knob sits at the slider's right end; pollAction moves it whenever the slider's width
      // changes.
      this.sliderKnob = new ImageWidget(231, 58 - this.hudSprite.getAbsoluteLeftPivoted() - 6 + this.slider.getWidth(), this.lineY, false);
      this.panel.addChild(this.sliderKnob);
      this.panel.addChild(this.hudSprite);
      // Both digits start on resource 597; onesDigit stays hidden until the level reaches 10.
      this.tensDigit = new ImageWidget(597, 0, 0, false);
      this.onesDigit = new ImageWidget(597, 0, 0, false);
      this.onesDigit.setVisible(false);
      this.hudSprite.addChild(this.tensDigit);
      this.hudSprite.addChild(this.onesDigit);
      int imageId = GameScreen.panelId(15);
      ImageWidget levelIcon = new ImageWidget(imageId, 58 - this.hudSprite.getAbsoluteLeftPivoted(), 9);
      this.panel.addChild(levelIcon);
      this.indicator = new ImageWidget(232, this.panel.getWidth() - 10 - 23, this.panel.getHeight() - 20 - 6);
      this.panel.addChild(this.indicator);
      String costText = "/" + CommonUtils.scaleRateA(Progression.getLevelCost());
      int costWidth = FontTable.measureWidth(costText, 1);
      // The cost label's right edge ends 12 px left of the indicator icon, measured in font 1.
      this.levelText = new Label(this.indicator.getX() - costWidth - 12, this.panel.getHeight() - 6 - FontTable.glyphHeight[1], costWidth, FontTable.glyphHeight[5], 0, costText, 1);
      this.levelText.setTextAlign(0);
      this.levelText.setWrap(false);
      this.panel.addChild(this.levelText);
      // Initial x only; pollAction moves this label so that it ends where the cost label starts.
      this.bestText = new Label(this.levelText.getX() - this.levelText.getWidth(), this.panel.getHeight() - 6 - FontTable.glyphHeight[5], this.panel.getWidth(), FontTable.glyphHeight[5], 0, "" + Progression.getLevelProgress(false), 5);
      this.bestText.setTextAlign(0);
      this.bestText.setWrap(false);
      this.panel.addChild(this.bestText);
      // Both layers start off-screen, one above and one below, until a slide brings them in.
      this.leftLayer.setAbsolutePosition(0, -TextRenderer.designHeight);
      this.leftLayer.setVisible(true);
      this.rightLayer.setVisible(true);
      this.rightLayer.setAbsolutePosition(0, TextRenderer.designHeight);
   }

   @Override
   public void release() {
      // The layers are disposed and nulled, so reset must run again before pollAction or tick.
      super.release();
      this.leftLayer.dispose();
      this.leftLayer = null;
      this.rightLayer.dispose();
      this.rightLayer = null;
   }

   @Override
   public void beginExit() {
      super.beginExit();
      // Slides from the current position to y 0, the resting on-screen position.
      this.startY = (int)this.leftLayer.getAbsolutePosition().y;
      this.shakeAmount = 0;
   }

   @Override
   public int pollAction() {
      int action = super.pollAction();
      // Widgets are polled only when the base returned no action, and rightLayer only when
      // leftLayer also had none.
      if(action == 16777214) {
         action = this.leftLayer.updateAndGetEvent();
         if(action == 16777214) {
            action = this.rightLayer.updateAndGetEvent();
         }
      }

      // Rebuilt every frame because the level cost can change while the screen is shown.
      String text = "/" + CommonUtils.scaleRateA(Progression.getLevelCost());
      int textWidth = FontTable.measureWidth(text, 1);
      this.levelText.setText(text);
      this.levelText.setLocalPosition(this.indicator.getX() - textWidth - 12, this.panel.getHeight() - 6 - FontTable.glyphHeight[1]);
      this.levelText.setWidth(textWidth);
      int offset;
      if(this.lastLevel != Progression.getLevel()) {
         this.lastLevel = Progression.getLevel();
         if(this.lastLevel < 10) {
            // Below 10, the lone digit sits at half the sprite width; from 10 up, the tens digit
            // goes at x 18 and the ones digit 26 px to its right.
            offset = this.hudSprite.getWidth() >> 1;
            this.onesDigit.setVisible(false);
         } else {
            offset = 18;
            this.onesDigit.setVisible(true);
         }

         // Example: level 37 gives tens 3 and digits {7, 3}, so tensDigit gets 607+3 = 610 and
         // onesDigit 597+7 = 604. Level 5 gives tensDigit 597+5 = 602 and leaves onesDigit hidden.
         int tens = this.lastLevel / 10;
         int digits[] = {this.lastLevel - tens * 10, tens};
         if(this.lastLevel < 10) {
            this.tensDigit.setResId(597 + digits[0]);
         } else {
            this.tensDigit.setResId(607 + digits[1]);
            this.onesDigit.setResId(597 + digits[0]);
         }

         this.tensDigit.setLocalPosition(offset, 0);
         this.onesDigit.setLocalPosition(offset + 26, 0);
      }

      text = "" + CommonUtils.formatWithSeparators(Progression.getLevelProgress(false));
      // The progress text is right-aligned against the cost label by subtracting its font-5 width.
      offset = FontTable.measureWidth(text, 5);
      this.bestText.setText(text);
      this.bestText.setLocalPosition(this.levelText.getX() - offset, this.panel.getHeight() - 6 - FontTable.glyphHeight[5]);
      // Width is progress/cost × 2.8 in 16.16. Progress 50 of 200 gives 0.25 × 2.8 = 0.7, or
      // 45875, and full progress matches the 2.8 stretch of the left bar piece.
      this.slider.setScale((int)((float)Progression.getLevelProgress(false) / Progression.getLevelCost() * 2.8F * 65536.0F), 65536);
      this.sliderKnob.setLocalPosition(58 - this.hudSprite.getAbsoluteLeftPivoted() - 6 + this.slider.getWidth(), this.lineY);
      switch(this.state) {
      case 1:
         // The timer counts down the 250 ms set by beginExit/beginEnter, by the frame's elapsed
         // time.
         this.timer = (int)(this.timer - GameMain.frameDelta);
         if(this.timer <= 0) {
            // Snaps to the exact target once time runs out, so rounding in the easing leaves no
            // residue.
            this.leftLayer.setAbsolutePosition(this.leftLayer.getAbsoluteX(), this.shakeAmount);
            this.rightLayer.setAbsolutePosition(this.rightLayer.getAbsoluteX(), -this.shakeAmount);
            this.timer = 0;
            this.state = 2;
         } else {
            // Progress is 1 - timer/250: at timer 125 the ease is halfway, rightLayer mirroring
            // leftLayer at -y.
            int newY = (int)CommonUtils.smoothStep(this.startY, this.shakeAmount, 1.0F - this.timer / 250.0F);
            this.leftLayer.setAbsolutePosition(this.leftLayer.getAbsoluteX(), newY);
            this.rightLayer.setAbsolutePosition(this.rightLayer.getAbsoluteX(), -newY);
         }
         break;
      case 2:
         // A real action as the touch is released while unpaused claims the input.
         if(!GameMain.isPaused() && TouchTracker.isTouchReleased() && action != 16777214 && action != 16777215) {
            GameConfig.inputClaimed = true;
         }
         break;
      case 3:
         // Progress here uses the timer from before this frame's decrement, capped at 250.
         int clamped = this.timer;
         if(this.timer > 250) {
            clamped = 250;
         }

         this.timer = (int)(this.timer - GameMain.frameDelta);
         if(this.timer <= 0) {
            this.leftLayer.setAbsolutePosition(this.leftLayer.getAbsoluteX(), this.shakeAmount);
            this.rightLayer.setAbsolutePosition(this.rightLayer.getAbsoluteX(), -this.shakeAmount);
            this.timer = 0;
            this.state = 0;
         } else {
            int newY = (int)CommonUtils.smoothStep(this.startY, this.shakeAmount, 1.0F - clamped / 250.0F);
            this.leftLayer.setAbsolutePosition(this.leftLayer.getAbsoluteX(), newY);
            this.rightLayer.setAbsolutePosition(this.rightLayer.getAbsoluteX(), -newY);
         }
         break;
      default:
         break;
      }

      return action;
   }

   @Override
   public void beginEnter() {
      super.beginEnter();
      this.startY = (int)this.leftLayer.getAbsolutePosition().y;
      // Target is (-designHeight) >> 1: with a height of 480, leftLayer moves up to -240 and
      // rightLayer down to 240; an odd height such as 481 gives -241.
      this.shakeAmount = -TextRenderer.designHeight >> 1;
   }

   @Override
   public final void tick() {
      this.leftLayer.renderTree();
      this.rightLayer.renderTree();
   }
}
