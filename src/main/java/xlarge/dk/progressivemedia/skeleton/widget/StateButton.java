/*
 * Runs a tappable button that is also a layout cell, through a state machine whose numbered states
 * match the names in stateNames. Each call to computeFocus advances the machine: it eases scale
 * and alpha toward targets set by setState, reads touch through GestureTracker and an optional key
 * through KeyInput, and claims the shared GameConfig.inputConsumed flag while a press is in
 * progress. renderTree draws the image chosen for the current state with the eased alpha and
 * scale, then the normal image, label and overlay. setInput, setPressed and triggerFade move the
 * machine from outside.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.input.KeyInput;
import xlarge.dk.progressivemedia.util.FixedMath;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.gfx.TextureManager;

public class StateButton extends Cell {
   /**
    * Index i holds the name of state i, so state 4 is STATE_HELD and state 7 is
    * STATE_FADEOUT_DONE; the code itself uses the bare numbers.
    */
   public static String[] stateNames = new String[]{"STATE_RESUME_DISABLED", "STATE_DISABLED", "STATE_RESUME_IDLE", "STATE_IDLE", "STATE_HELD", "STATE_TRIGGERED", "STATE_FADEOUT", "STATE_FADEOUT_DONE"};
   /**
    * A rate of 10.0 in 16.16 fixed point (655360), scaled by frame time in stepAnimation; the Y
    * constant serves as the alpha rate.
    */
   public static final int MAX_STEP_X = (int)(10.0F * 65536.0F);
   public static final int MAX_STEP_Y = (int)(10.0F * 65536.0F);
   /**
    * One of 0 to 7; change it through setState so the animation targets stay in step with it.
    */
   protected int state;
   /**
    * When true, a completed tap fades the button out to state 7; when false the button returns to
    * idle.
    */
   protected boolean resumeOnRelease;
   protected int fontId;
   protected String label;
   protected int labelOffset;
   protected int overlayImage;
   protected int normalImage;
   protected int pressedImage;
   protected int idleImage;
   protected int heldImage;
   /**
    * Scale and alpha pairs are 16.16 fixed point, and isAnimationDone needs all three current
    * values to equal their targets.
    */
   protected int currentScaleX;
   protected int targetScaleX;
   protected int currentScaleY;
   protected int targetScaleY;
   protected int currentAlpha;
   protected int targetAlpha;
   /**
    * Alpha the disabled states fade to: 0.5 by default, 0 after resetFade.
    */
   protected int fadeStart;
   /**
    * Key code polled through KeyInput as an alternative to touch; -1 means none, which hasSound
    * checks.
    */
   protected int soundId;

   /**
    * Both shorter constructors make a fixed 105 by 105 cell using 221, 221 and 222 for the
    * pressed, idle and held images; this one draws the given image on top as the normal image.
    */
   public StateButton(boolean resumeOnRelease, int image, int x, int y) {
      super(x, y, 105, 105);
      this.initialize(resumeOnRelease, (String)null, image, 221, 221, 222);
   }

   public StateButton(boolean resumeOnRelease, String label, int x, int y) {
      super(x, y, 105, 105);
      this.initialize(resumeOnRelease, label, -1, 221, 221, 222);
   }

   /**
    * Cell size comes from the idle image, so idleImage must name a valid texture here.
    */
   public StateButton(boolean resumeOnRelease, String label, int normalImage, int pressedImage, int idleImage, int heldImage, int x, int y) {
      super(x, y, TextureManager.getWidth(idleImage), TextureManager.getHeight(idleImage));
      this.initialize(resumeOnRelease, label, normalImage, pressedImage, idleImage, heldImage);
   }

   private void stepAnimation() {
      // frameTime and 1000 are both turned into 16.16 before dividing, so the factor is
      // frameTime/1000: a frameTime of 16 gives 0.016, and with the 10.0 rate a step of 0.16
      // (about 10486 raw) per call.
      int frameFactor = FixedMath.divide((int)GameMain.frameTime * 65536, 65536000);
      int scaleStep = FixedMath.multiply(MAX_STEP_X, frameFactor);
      int alphaStep = FixedMath.multiply(MAX_STEP_Y, frameFactor);
      this.currentScaleX = MathUtils.moveTowardInt(this.currentScaleX, scaleStep, this.targetScaleX);
      this.currentScaleY = MathUtils.moveTowardInt(this.currentScaleY, scaleStep, this.targetScaleY);
      this.currentAlpha = MathUtils.moveTowardInt(this.currentAlpha, alphaStep, this.targetAlpha);
   }

   private boolean isAnimationDone() {
      return this.currentScaleX == this.targetScaleX && this.currentScaleY == this.targetScaleY && this.currentAlpha == this.targetAlpha;
   }

   private void snapToTarget() {
      this.currentScaleX = this.targetScaleX;
      this.currentScaleY = this.targetScaleY;
      this.currentAlpha = this.targetAlpha;
   }

   /**
    * Starts idle (state 3) at full alpha and scale 1.0, with font 2 and no overlay. The image
    * fields must be set before the usesImage check below.
    */
   private void initialize(boolean resumeOnRelease, String label, int normalImage, int pressedImage, int idleImage, int heldImage) {
      boolean usesSoundImage = true;
      int sound = -1;
      this.state = 3;
      this.fontId = 2;
      this.setLabel(label);
      this.overlayImage = -1;
      this.normalImage = normalImage;
      this.pressedImage = pressedImage;
      this.idleImage = idleImage;
      this.heldImage = heldImage;
      this.resumeOnRelease = resumeOnRelease;
      this.currentScaleX = FixedMath.ONE;
      this.targetScaleX = FixedMath.ONE;
      this.currentScaleY = FixedMath.ONE;
      this.targetScaleY = FixedMath.ONE;
      this.currentAlpha = FixedMath.ONE;
      this.targetAlpha = FixedMath.ONE;
      this.fadeStart = (int)(0.5F * 65536.0F);
      // soundId becomes 4 only when some image slot holds 235 or 288; otherwise it stays -1 and
      // the button answers to touch alone.
      if(!this.usesImage(235) && !this.usesImage(288)) {
         usesSoundImage = false;
      }

      if(usesSoundImage) {
         sound = 4;
      }

      this.soundId = sound;
   }

   /**
    * Sets targets only. States 1 and 3 also snap to them, so the change is instant, while 0 and 2
    * are eased by computeFocus. State 7 and unlisted values keep the previous targets. Held
    * stretches X to 1.5, triggered and fade-out stretch Y to 1.5, and fade-out drops alpha to 0.
    */
   private void setState(int newState) {
      switch(newState) {
      case 0:
      case 1:
         this.targetAlpha = this.fadeStart;
         this.targetScaleX = (int)(1.0F * 65536.0F);
         this.targetScaleY = (int)(1.0F * 65536.0F);
         if(newState == 1) {
            this.snapToTarget();
         }
         break;
      case 2:
      case 3:
         this.targetAlpha = FixedMath.ONE;
         this.targetScaleX = (int)(1.0F * 65536.0F);
         this.targetScaleY = (int)(1.0F * 65536.0F);
         if(newState == 3) {
            this.snapToTarget();
         }
         break;
      case 4:
         this.targetAlpha = FixedMath.ONE;
         this.targetScaleX = (int)(1.5F * 65536.0F);
         this.targetScaleY = (int)(1.0F * 65536.0F);
         break;
      case 5:
         this.targetAlpha = FixedMath.ONE;
         this.targetScaleX = (int)(1.0F * 65536.0F);
         this.targetScaleY = (int)(1.5F * 65536.0F);
         break;
      case 6:
         this.targetAlpha = 0;
         this.targetScaleX = (int)(1.0F * 65536.0F);
         this.targetScaleY = (int)(1.5F * 65536.0F);
      }

      this.state = newState;
   }

   /**
    * Re-entering the current state makes a disabled button retarget to full transparency at once.
    */
   public final void resetFade(float value) {
      this.fadeStart = (int)(0.0F * 65536.0F);
      this.setState(this.state);
   }

   public final void setLabel(String label) {
      this.label = label;
      if(this.label != null) {
         this.label = this.label.toUpperCase();
      }

   }

   /**
    * true snaps straight to idle (3); false eases back through state 2 first.
    */
   public final void setPressed(boolean immediate) {
      if(immediate) {
         this.setState(3);
      } else {
         this.setState(2);
      }

   }

   /**
    * Disabling picks state 1 (instant) or 0 (faded over time); enabling defers to setPressed.
    */
   public final void setInput(boolean enabled, boolean immediate) {
      if(enabled) {
         this.setPressed(immediate);
      } else if(immediate) {
         this.setState(1);
      } else {
         this.setState(0);
      }

   }

   public boolean usesImage(int image) {
      return this.normalImage == image || this.pressedImage == image || this.idleImage == image || this.idleImage == image || this.heldImage == image;
   }

   /**
    * soundIndex picks an entry of colorIndices to load through TileManager, and colorIndex picks
    * the entry of colors to return. Branches that leave them untouched keep 2 and 1, so a press
    * still held in state 4 loads colorIndices[2] on every call. The machine runs only while no
    * button has claimed input and the inherited focus is one of the two sentinels.
    */
   @Override
   public final int computeFocus() {
      // 16777215 marks "no sound" / "no color change"
      int soundIndex = 2;
      int colorIndex = 1;
      int focus = super.computeFocus();
      if(!GameConfig.inputConsumed && (focus == 16777214 || focus == 16777215)) {
         switch(this.state) {
         case 0:
            this.stepAnimation();
            if(this.isAnimationDone()) {
               this.setState(1);
               soundIndex = 16777215;
               colorIndex = 16777215;
            } else {
               soundIndex = 16777215;
               colorIndex = 16777215;
            }
            break;
         case 1:
            soundIndex = 16777215;
            colorIndex = 16777215;
            break;
         case 2:
            this.stepAnimation();
            if(this.isAnimationDone()) {
               this.setState(3);
            }
         // Case 2 has no break, so a button that has just finished easing back to idle can be
         // triggered in the same call.
         case 3:
            if(this.isTriggered()) {
               soundIndex = 0;
               this.setState(4);
               TileManager.loadTile(130);
               // Setting GameConfig.inputConsumed makes isTriggered, isHeld and isHovered return false until
               // it is cleared. This lets one button claim the input.
               GameConfig.inputConsumed = true;
               colorIndex = 0;
            } else {
               soundIndex = 16777215;
               colorIndex = 16777215;
            }
            break;
         // The input stays claimed on every call while held. A release counts as a tap only if
         // isHovered sees it over the button or on the key; otherwise tile 120 is loaded and the
         // button eases back to idle through state 2.
         case 4:
            this.stepAnimation();
            if(this.isHeld()) {
               colorIndex = 2;
            } else if(this.isHovered()) {
               this.setState(5);
               soundIndex = 1;
               colorIndex = 16777215;
            } else {
               TileManager.loadTile(120);
               this.setState(2);
               soundIndex = 16777215;
               colorIndex = 16777215;
            }

            GameConfig.inputConsumed = true;
            break;
         case 5:
            this.stepAnimation();
            if(this.isAnimationDone()) {
               // Once the triggered stretch ends, resumeOnRelease chooses between fading out (6)
               // and returning to idle (2); the idle path keeps colorIndex 1, so colors[1] is
               // returned.
               if(this.resumeOnRelease) {
                  this.setState(6);
                  soundIndex = 16777215;
                  colorIndex = 16777215;
               } else {
                  this.setState(2);
                  soundIndex = 16777215;
               }
            } else {
               soundIndex = 16777215;
               colorIndex = 16777215;
            }
            break;
         // When alpha reaches 0 the button parks in state 7, which isFadedOut reports and the
         // default branch leaves alone.
         case 6:
            this.stepAnimation();
            if(this.isAnimationDone()) {
               this.setState(7);
               soundIndex = 16777215;
            } else {
               soundIndex = 16777215;
               colorIndex = 16777215;
            }
            break;
         default:
            soundIndex = 16777215;
            colorIndex = 16777215;
         }

         if(soundIndex != 16777215 && this.colorIndices[soundIndex] != -1) {
            TileManager.loadTile(this.colorIndices[soundIndex]);
         }

         if(colorIndex != 16777215) {
            focus = this.colors[colorIndex];
            // A colour that is not the sentinel disposes and clears the inherited animator.
            if(focus != 16777215 && this.animator != null) {
               this.animator.dispose();
               this.animator = null;
            }
         }
      }

      return focus;
   }

   public final void playClickSound(int value) {
      this.soundId = 4;
   }

   @Override
   public void renderTree() {
      int x = this.getAbsoluteX();
      int y = this.getAbsoluteY();
      // Culls against the design area treating x and y as the centre: a 105-wide button at x = -50
      // gives -50 + 52 = 2, which is not below 0, so it is drawn. Children are rendered by
      // super.renderTree either way.
      if((this.getWidth() >> 1) + x >= 0 && x - (this.getWidth() >> 1) < Graphics.designWidth && (this.getHeight() >> 1) + y >= 0 && y - (this.getHeight() >> 1) < Graphics.designHeight) {
         // 16711680 is 255 << 16, so currentAlpha 1.0 gives 255 and 0.5 gives 127.
         int alpha = FixedMath.multiply(this.currentAlpha, 16711680) >> 16;
         int image;
         // Disabled states show pressedImage, triggered and fading states show heldImage when set,
         // and all else falls back to idleImage, which draws nothing when -1.
         if(this.pressedImage != -1 && (this.state == 1 || this.state == 0)) {
            image = this.pressedImage;
         } else if(this.heldImage != -1 && (this.state == 5 || this.state == 6 || this.state == 7)) {
            image = this.heldImage;
         } else {
            image = this.idleImage;
         }

         if(image != -1) {
            TextureManager.draw(image, x, y, false, 0, alpha, FixedMath.multiply(this.getCombinedScaleX(), this.currentScaleX), FixedMath.multiply(this.getCombinedScaleY(), this.currentScaleX));
         }

         // normalImage goes over the state image with the same alpha, then the label is centred
         // with labelOffset added to y, then the overlay is drawn at alpha 255 so it does not fade
         // with the button.
         if(this.normalImage != -1) {
            TextureManager.draw(this.normalImage, x, y, false, 0, alpha, FixedMath.multiply(this.getCombinedScaleX(), this.currentScaleY), FixedMath.multiply(this.getCombinedScaleY(), this.currentScaleY));
         }

         if(this.label != null) {
            String text = this.label;
            int font = this.fontId;
            int centerX = this.getCenterX();
            int centerY = this.getCenterY();
            SkinRenderer.drawTextAligned(text, font, centerX, this.labelOffset + centerY, true, true);
         }

         if(this.overlayImage != -1) {
            TextureManager.draw(this.overlayImage, x, y, false, 0, 255, FixedMath.multiply(this.getCombinedScaleX(), this.currentScaleY), FixedMath.multiply(this.getCombinedScaleY(), this.currentScaleY));
         }
      }

      super.renderTree();
   }

   public final void setLabelId(int textId) {
      this.setLabel(StringTable.getString(textId));
   }

   public final void setFontId(int fontId) {
      this.fontId = fontId;
   }

   /**
    * The touch box is the idle image's rectangle, placed around the position by its aux offsets,
    * with offsets and size divided by the current scale; at scale 1.0 it is the image's own
    * bounds. A touch hit returns at once; otherwise the key in soundId is checked.
    */
   public boolean isTriggered() {
      boolean hit = false;
      if(!GameConfig.inputConsumed) {
         if(GestureTracker.isPressed()) {
            int image = this.idleImage;
            int scaleX = this.currentScaleX;
            int scaleY = this.currentScaleX;
            int left = this.getAbsoluteX() - MathUtils.fixedPointDivide(TextureManager.getAux(image), scaleX);
            int top = this.getAbsoluteY() - MathUtils.fixedPointDivide(TextureManager.getAuxB(image), scaleY);
            if(GestureTracker.isPressedInside(left, top, MathUtils.fixedPointDivide(TextureManager.getWidth(image), scaleX) + left, MathUtils.fixedPointDivide(TextureManager.getHeight(image), scaleY) + top)) {
               hit = true;
               return hit;
            }
         }

         if(this.hasSound() && KeyInput.isPressed(this.soundId)) {
            hit = true;
         }

         return hit;
      } else {
         return false;
      }
   }

   public final void setLabelOffset(int labelOffset) {
      this.labelOffset = labelOffset;
   }

   public final boolean isHeld() {
      // Only state 4 can be held, and only while input is unclaimed; a touch still down or the
      // bound key held both count.
      return !GameConfig.inputConsumed && this.state == 4?GestureTracker.isPressedOrHeld() || this.hasSound() && KeyInput.isHeld(this.soundId):false;
   }

   public final void setNormalImage(int image) {
      this.normalImage = image;
   }

   public boolean isHovered() {
      // True for a release over the idle image's hit area or a release of the bound key, never
      // while isHeld is true.
      return !GameConfig.inputConsumed && !this.isHeld()?this.hitTest(this.idleImage, 32, this.currentScaleX, this.currentScaleX) || this.hasSound() && KeyInput.isReleased(this.soundId):false;
   }

   public final void setOverlayImage(int image) {
      this.overlayImage = image;
   }

   public final boolean hasSound() {
      return this.soundId != -1;
   }

   public final void triggerFade() {
      this.setState(6);
   }

   public final void setPressedImage(int image) {
      this.pressedImage = image;
   }

   public final void setIdleImage(int image) {
      this.idleImage = image;
   }

   /**
    * Polled to learn when a fade-out started by triggerFade, or by a tap with resumeOnRelease, has
    * finished.
    */
   public final boolean isFadedOut() {
      return this.state == 7;
   }

   public final void setHeldImage(int image) {
      this.heldImage = image;
   }

   /**
    * True in every state except the two disabled ones, fading out included.
    */
   public final boolean isActivated() {
      return this.state != 1 && this.state != 0;
   }

   /**
    * Draws only the inherited Cell content, skipping the button's own images and label.
    */
   public final void paintBase() {
      super.renderTree();
   }

   /**
    * Only the current value changes, so in states that step the animation computeFocus eases it
    * back toward the state's target.
    */
   public final void setScaleX(int scale) {
      this.currentScaleX = scale;
   }

   public final int getFontId() {
      return this.fontId;
   }

   public final int getNormalImage() {
      return this.normalImage;
   }

   /**
    * Margins come from the idle image's aux values, or from the normal image when there is no idle
    * image.
    */
   @Override
   public final int getMarginLeft() {
      int margin;
      if(this.idleImage != -1) {
         margin = TextureManager.getAux(this.idleImage);
      } else {
         margin = TextureManager.getAux(this.normalImage);
      }

      return margin;
   }

   @Override
   public final int getMarginTop() {
      int margin;
      if(this.idleImage != -1) {
         margin = TextureManager.getAuxB(this.idleImage);
      } else {
         margin = TextureManager.getAuxB(this.normalImage);
      }

      return margin;
   }

   /**
    * Inner edges lie half the size before the centre, matching getAbsoluteRight and
    * getAbsoluteBottom.
    */
   @Override
   public int getInnerX() {
      return this.getAbsoluteX() - (this.getWidth() >> 1);
   }

   @Override
   public int getInnerY() {
      return this.getAbsoluteY() - (this.getHeight() >> 1);
   }

   @Override
   public final int getAbsoluteRight() {
      // The button is centred on its position, so its right edge is half its width past it; the
      // bottom edge below likewise.
      return this.getAbsoluteX() + (this.getWidth() >> 1);
   }

   @Override
   public final int getAbsoluteBottom() {
      return this.getAbsoluteY() + (this.getHeight() >> 1);
   }

   /**
    * True from the moment a press is recognised until the triggered stretch has finished.
    */
   public final boolean isHeldOrTriggered() {
      return this.state == 4 || this.state == 5;
   }
}
