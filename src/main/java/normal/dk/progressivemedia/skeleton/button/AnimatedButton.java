/*
 * Drives a textured on-screen button through an eight-state animation cycle and draws it. On each
 * call, updateTree runs the parent's update first. If no other button has consumed input, it then
 * advances the state machine: a press moves idle to held, a release over the button moves held to
 * triggered, and a triggered button either fades out or returns to idle. setAnimState sets the
 * target scales and alpha for each state, updateScales eases the current values toward them at a
 * speed tied to frame time, and update draws the frames with the current values. Touch hit tests
 * and key polling all check the shared GameConfig.inputConsumed flag, so the first button to claim
 * input in a frame blocks later ones.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.input.KeyInput;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.util.FixedPoint;
import normal.dk.progressivemedia.util.StringTable;

public class AnimatedButton extends CountBadge {
   /**
    * Frame drawn last, over everything else; -1 means no overlay.
    */
   protected int overlayFrame;
   protected int pressedFrame;
   /**
    * Current scale of the base and overlay frames in 16.16, eased toward targetScale.
    */
   protected int curScale;
   protected String label;
   protected int baseFrame;
   /**
    * Key code polled through KeyInput; -1 means the button has no key binding (see hasInput).
    */
   protected int state;
   protected int fontId;
   /**
    * Index into STATE_NAMES; init starts it at 3, the idle state.
    */
   protected int animState;
   /**
    * Current scale in 16.16 of the hover, normal or pressed frame and of its touch hit box,
    * applied to both axes.
    */
   protected int curScaleX;
   protected int dimAlpha;
   protected boolean hasTrigger;
   protected int textOffset;
   protected int normalFrame;
   protected int targetScale;
   protected int targetScaleX;
   /**
    * Current alpha in 16.16, eased toward targetAlpha; 1.0 maps to 255 when drawn.
    */
   protected int value;
   protected int hoverFrame;
   protected int targetAlpha;
   /**
    * Names for the animState values in index order, so STATE_NAMES[animState] labels the current
    * state.
    */
   public static String[] STATE_NAMES = new String[]{
      "STATE_RESUME_DISABLED", "STATE_DISABLED", "STATE_RESUME_IDLE", "STATE_IDLE", "STATE_HELD", "STATE_TRIGGERED", "STATE_FADEOUT", "STATE_FADEOUT_DONE"
   };
   // 16.16 fixed-point speeds, scaled by the frame time in updateScales()
   public static final int SCALE_STEP = (int)(10.0F * 65536.0F);
   public static final int ALPHA_STEP = (int)(10.0F * 65536.0F);

   /**
    * Uses a 52 by 52 box with frame 221 for hover and normal and frame 222 for pressed.
    */
   public AnimatedButton(boolean interactive, int baseFrame, int x, int y) {
      super(x, y, 52, 52);
      short hoverFrame = 221;
      short normalFrame = 221;
      short pressedFrame = 222;
      this.init(interactive, null, baseFrame, hoverFrame, normalFrame, pressedFrame);
   }

   /**
    * Same defaults as the constructor above, but shows a text label and has no base frame.
    */
   public AnimatedButton(boolean interactive, String name, int x, int y) {
      super(x, y, 52, 52);
      short hoverFrame = 221;
      short normalFrame = 221;
      short pressedFrame = 222;
      this.init(interactive, name, -1, hoverFrame, normalFrame, pressedFrame);
   }

   public AnimatedButton(boolean interactive, String name, int baseFrame, int hoverFrame, int normalFrame, int pressedFrame, int x, int y) {
      // The box size comes from the normal frame's texture, so normalFrame must name a real frame
      // here.
      super(x, y, TextureManager.getWidth(normalFrame), TextureManager.getHeight(normalFrame));
      this.init(interactive, name, baseFrame, hoverFrame, normalFrame, pressedFrame);
   }

   private void updateScales() {
      // Divides the frame delta by 1000.0 (65536000 in 16.16), giving a per-frame factor; each
      // value then moves at most 10 times that factor. For a delta of 16 the factor is about 0.016
      // and each step about 0.16, so growing from 1.0 to 1.5 takes about four calls.
      int step = FixedPoint.divide((int)GameMain.frameDelta * 65536, 65536000);
      int scaleStep = FixedPoint.multiply(SCALE_STEP, step);
      int alphaStep = FixedPoint.multiply(ALPHA_STEP, step);
      this.curScaleX = GameUtils.moveTowardInt(this.curScaleX, scaleStep, this.targetScaleX);
      this.curScale = GameUtils.moveTowardInt(this.curScale, scaleStep, this.targetScale);
      this.value = GameUtils.moveTowardInt(this.value, alphaStep, this.targetAlpha);
   }

   private boolean scalesSettled() {
      // Timed states end only when all three current values equal their targets exactly.
      return this.curScaleX == this.targetScaleX && this.curScale == this.targetScale && this.value == this.targetAlpha;
   }

   /**
    * Skips easing; used when a state is entered without animation.
    */
   private void snapToTarget() {
      this.curScaleX = this.targetScaleX;
      this.curScale = this.targetScale;
      this.value = this.targetAlpha;
   }

   /**
    * Every current value and target starts at 1.0, so the button is settled until setAnimState
    * changes a target.
    */
   private void init(boolean interactive, String name, int baseFrame, int hoverFrame, int normalFrame, int pressedFrame) {
      int noInput = -1;
      this.animState = 3;
      this.fontId = 2;
      this.setLabel(name);
      this.overlayFrame = -1;
      this.baseFrame = baseFrame;
      this.hoverFrame = hoverFrame;
      this.normalFrame = normalFrame;
      this.pressedFrame = pressedFrame;
      this.hasTrigger = interactive;
      this.curScaleX = (int)(1.0F * 65536.0F);
      this.targetScaleX = (int)(1.0F * 65536.0F);
      this.curScale = (int)(1.0F * 65536.0F);
      this.targetScale = (int)(1.0F * 65536.0F);
      this.value = (int)(1.0F * 65536.0F);
      this.targetAlpha = (int)(1.0F * 65536.0F);
      // dimAlpha is the dimmed alpha used by states 0 and 1, defaulting to 0.5 in 16.16.
      this.dimAlpha = (int)(0.5F * 65536.0F);
      // Buttons that use frame 235 or 288 get key code 4; all others start with no key binding.
      this.state = this.usesFrame(235) || this.usesFrame(288) ? 4 : noInput;
   }

   /**
    * Only sets targets; the current values catch up through updateScales on later updateTree
    * calls. States 1 and 3 are the exception and snap at once. Any other value leaves the targets
    * unchanged but is still stored.
    */
   private void setAnimState(int newState) {
      switch (newState) {
         case 0:
         case 1:
            // dimAlpha is read only here, so a later change to it takes effect only after
            // setAnimState runs again, as dim does.
            this.targetAlpha = this.dimAlpha;
            this.targetScaleX = (int)(1.0F * 65536.0F);
            this.targetScale = (int)(1.0F * 65536.0F);
            if (newState == 1) {
               this.snapToTarget();
            }
            break;
         case 2:
         case 3:
            this.targetAlpha = (int)(1.0F * 65536.0F);
            this.targetScaleX = (int)(1.0F * 65536.0F);
            this.targetScale = (int)(1.0F * 65536.0F);
            if (newState == 3) {
               this.snapToTarget();
            }
            break;
         case 4:
            this.targetAlpha = (int)(1.0F * 65536.0F);
            // Held: the normal frame grows to 1.5 while the base frame stays at 1.0.
            this.targetScaleX = (int)(1.5F * 65536.0F);
            this.targetScale = (int)(1.0F * 65536.0F);
            break;
         case 5:
            this.targetAlpha = (int)(1.0F * 65536.0F);
            this.targetScaleX = (int)(1.0F * 65536.0F);
            // Triggered: the base frame grows to 1.5 and the normal frame returns to 1.0.
            this.targetScale = (int)(1.5F * 65536.0F);
            break;
         case 6:
            // Fade-out keeps the base frame at 1.5 while alpha drops to 0; updateTree moves to
            // state 7 once this settles.
            this.targetAlpha = 0;
            this.targetScaleX = (int)(1.0F * 65536.0F);
            this.targetScale = (int)(1.5F * 65536.0F);
      }

      this.animState = newState;
   }

   public final void dim(float zoom) {
      // Dropping the dim alpha to zero and reapplying the current state makes state 0 ease toward
      // full transparency and state 1 snap to it.
      this.dimAlpha = (int)(0.0F * 65536.0F);
      this.setAnimState(this.animState);
   }

   public final void setLabel(String name) {
      // Labels are stored upper-cased; null means update draws no text.
      this.label = name;
      if (this.label != null) {
         this.label = this.label.toUpperCase();
      }

   }

   public final void setActive(boolean active) {
      // Passing true snaps straight to idle; passing false goes through state 2, which eases back
      // to full alpha and scale before settling in idle.
      if (active) {
         this.setAnimState(3);
      } else {
         this.setAnimState(2);
      }

   }

   public final void setMode(boolean interactive, boolean active) {
      // A non-interactive button is dimmed: active snaps to state 1, while inactive eases through
      // state 0, which settles into state 1.
      if (interactive) {
         this.setActive(active);
      } else if (active) {
         this.setAnimState(1);
      } else {
         this.setAnimState(0);
      }

   }

   public boolean usesFrame(int frame) {
      return this.baseFrame == frame || this.hoverFrame == frame || this.normalFrame == frame || this.normalFrame == frame || this.pressedFrame == frame;
   }

   @Override
   public final int updateTree() {
      // Default event indices are sound 2 and result 1. Branches that leave them unchanged report
      // these: a held button reports result 2 with sound 2, and a settled triggered button without
      // a trigger reports result 1.
      int soundEvent = 2;
      int resultEvent = 1;
      int result = super.updateTree();
      // The state machine runs only when no other button has claimed input this frame and the
      // parent returned one of the two no-event codes. Setting GameConfig.inputConsumed claims input for
      // the rest of the frame.
      if (!GameConfig.inputConsumed && (result == 16777214 || result == 16777215)) {
         switch (this.animState) {
            case 0:
               this.updateScales();
               if (this.scalesSettled()) {
                  this.setAnimState(1);
                  soundEvent = 16777215;
                  resultEvent = 16777215;
                  break;
               }
               soundEvent = 16777215;
               resultEvent = 16777215;
               break;
            case 1:
               soundEvent = 16777215;
               resultEvent = 16777215;
               break;
            case 2:
               this.updateScales();
               if (this.scalesSettled()) {
                  this.setAnimState(3);
               }
               // falls through: a resuming button already accepts presses
            case 3:
               // A press moves the button to held, plays sound 130 and claims input, reporting
               // event 0 for both sound and result.
               if (this.isPressedInput()) {
                  this.setAnimState(4);
                  SpriteLoader.playSound(130);
                  GameConfig.inputConsumed = true;
                  soundEvent = 0;
                  resultEvent = 0;
               } else {
                  soundEvent = 16777215;
                  resultEvent = 16777215;
               }
               break;
            case 4:
               this.updateScales();
               // While held, input is claimed on every frame whichever branch runs, so buttons
               // updated later in the frame cannot react.
               if (this.isHeldInput()) {
                  resultEvent = 2;
               } else if (this.isHoverInput()) {
                  this.setAnimState(5);
                  soundEvent = 1;
                  resultEvent = 16777215;
               } else {
                  SpriteLoader.playSound(120);
                  this.setAnimState(2);
                  soundEvent = 16777215;
                  resultEvent = 16777215;
               }

               GameConfig.inputConsumed = true;
               break;
            case 5:
               this.updateScales();
               if (this.scalesSettled()) {
                  // When the growth settles, a button built as interactive fades out; otherwise it
                  // returns toward idle and reports result 1.
                  if (this.hasTrigger) {
                     this.setAnimState(6);
                     soundEvent = 16777215;
                     resultEvent = 16777215;
                  } else {
                     this.setAnimState(2);
                     soundEvent = 16777215;
                  }
               } else {
                  soundEvent = 16777215;
                  resultEvent = 16777215;
               }
               break;
            case 6:
               this.updateScales();
               if (this.scalesSettled()) {
                  // Reaching state 7 reports result 1 once; after that state 7 falls into the
                  // default branch and reports nothing.
                  this.setAnimState(7);
                  soundEvent = 16777215;
               } else {
                  soundEvent = 16777215;
                  resultEvent = 16777215;
               }
               break;
            default:
               soundEvent = 16777215;
               resultEvent = 16777215;
         }

         // The value 16777215 means no event. A -1 in the colorKeys table means no sound for that
         // event.
         if (soundEvent != 16777215 && this.colorKeys[soundEvent] != -1) {
            SpriteLoader.playSound(this.colorKeys[soundEvent]);
         }

         if (resultEvent != 16777215) {
            // Once a real event fires, the transition is disposed a single time and the
            // reference is cleared.
            result = this.colors[resultEvent];
            if (result != 16777215 && this.transition != null) {
               this.transition.dispose();
               this.transition = null;
            }
         }
      }

      return result;
   }

   public final void setClicked(int input) {
      // Binds key code 4, the same binding init gives buttons that use frame 235 or 288.
      this.state = 4;
   }

   @Override
   public void update() {
      int screenX = this.getScreenX();
      int screenY = this.getScreenY();
      // Draws only when the box centred on the screen position overlaps the design area; the
      // parent update below still runs when the button is off screen.
      if ((this.getWidth() >> 1) + screenX >= 0 && screenX - (this.getWidth() >> 1) < GraphicsCanvas.designWidth && (this.getHeight() >> 1) + screenY >= 0 && screenY - (this.getHeight() >> 1) < GraphicsCanvas.designHeight) {
         // 16711680 is 255 in 16.16, so alpha maps 0 to 1.0 onto 0 to 255; a value of 0.5 gives
         // about 127.
         int alpha = FixedPoint.multiply(this.value, 16711680) >> 16;
         int frame;
         // Dimmed states show the hover frame and the triggered and fade-out states show the
         // pressed frame; if the chosen frame is -1, the normal frame is used instead.
         if (this.hoverFrame != -1 && (this.animState == 1 || this.animState == 0)) {
            frame = this.hoverFrame;
         } else if (this.pressedFrame != -1 && (this.animState == 5 || this.animState == 6 || this.animState == 7)) {
            frame = this.pressedFrame;
         } else {
            frame = this.normalFrame;
         }

         if (frame != -1) {
            // The normal frame uses curScaleX on both axes, so the held state's 1.5 enlarges it
            // evenly.
            TextureManager.drawFrameFull(frame, screenX, screenY, false, 0, alpha, FixedPoint.multiply(this.getTotalScaleX(), this.curScaleX), FixedPoint.multiply(this.getTotalScaleY(), this.curScaleX));
         }

         if (this.baseFrame != -1) {
            TextureManager.drawFrameFull(this.baseFrame, screenX, screenY, false, 0, alpha, FixedPoint.multiply(this.getTotalScaleX(), this.curScale), FixedPoint.multiply(this.getTotalScaleY(), this.curScale));
         }

         if (this.label != null) {
            String text = this.label;
            int font = this.fontId;
            int textX = this.getCenterX();
            int textY = this.getCenterY() + this.textOffset;
            // Text sits at the box centre shifted down by textOffset, and it is not scaled or
            // faded with the frames.
            PanelRenderer.drawText(text, font, textX, textY, true, true);
         }

         if (this.overlayFrame != -1) {
            // The overlay ignores the animated alpha and is always drawn at 255.
            TextureManager.drawFrameFull(this.overlayFrame, screenX, screenY, false, 0, 255, FixedPoint.multiply(this.getTotalScaleX(), this.curScale), FixedPoint.multiply(this.getTotalScaleY(), this.curScale));
         }
      }

      super.update();
   }

   public final void setLabelFromTable(int labelId) {
      String text = StringTable.getString(labelId);
      this.setLabel(text);
   }

   public final void setFontId(int id) {
      this.fontId = id;
   }

   public boolean isPressedInput() {
      // Returns false once any button has claimed input this frame.
      if (GameConfig.inputConsumed) {
         return false;
      } else {
         if (GestureTracker.isSingleTouch()) {
            int frame = this.normalFrame;
            int scaleX = this.curScaleX;
            int scaleY = this.curScaleX;
            // The touch hit box is the normal frame's rectangle around its origin, scaled by
            // curScaleX, so it grows and shrinks with the drawn frame.
            int left = this.getScreenX() - GameUtils.stepFixed(TextureManager.getOriginX(frame), scaleX);
            int top = this.getScreenY() - GameUtils.stepFixed(TextureManager.getOriginY(frame), scaleY);
            int right = left + GameUtils.stepFixed(TextureManager.getWidth(frame), scaleX);
            int bottom = top + GameUtils.stepFixed(TextureManager.getHeight(frame), scaleY);
            if (GestureTracker.isSingleTouchInside(left, top, right, bottom)) {
               return true;
            }
         }

         // Falls back to a key press only when a key is bound.
         return this.hasInput() ? KeyInput.isPressed(this.state) : false;
      }
   }

   public final void setTextOffset(int val) {
      this.textOffset = val;
   }

   public final boolean isHeldInput() {
      // Any active touch keeps the hold, even one that has moved off the button, and only state 4
      // can be held.
      return !GameConfig.inputConsumed && this.animState == 4 && (GestureTracker.isTouchActive() || (this.hasInput() ? KeyInput.isHeld(this.state) : false));
   }

   public final void setBaseFrame(int frame) {
      this.baseFrame = frame;
   }

   public boolean isHoverInput() {
      // Counts as a release only once the hold has ended: a touch released over the normal frame,
      // which allows the 16 passed to intersects, or a key release on the bound key.
      return GameConfig.inputConsumed ? false : (this.isHeldInput() ? false : (this.intersects(this.normalFrame, 16, this.curScaleX, this.curScaleX) ? true : (this.hasInput() ? KeyInput.isReleased(this.state) : false)));
   }

   public final void setOverlayFrame(int frame) {
      this.overlayFrame = frame;
   }

   public final boolean hasInput() {
      return this.state != -1;
   }

   public final void trigger() {
      // Jumps straight to fade-out, skipping the press and growth states; later updateTree calls
      // carry it to state 7.
      this.setAnimState(6);
   }

   public final void setHoverFrame(int frame) {
      this.hoverFrame = frame;
   }

   public final void setNormalFrame(int frame) {
      this.normalFrame = frame;
   }

   public final boolean isFadeDone() {
      // Becomes true only through updateTree settling the fade-out, so updateTree must keep being
      // called.
      return this.animState == 7;
   }

   public final void setPressedFrame(int frame) {
      this.pressedFrame = frame;
   }

   public final boolean isActive() {
      // Only the two dimmed states count as inactive; held, triggered and faded states all count
      // as active.
      return this.animState != 1 && this.animState != 0;
   }

   public final void updateBase() {
      // Runs the parent update without drawing this button's frames, label or overlay.
      super.update();
   }

   public final void setScaleX(int scale) {
      // Sets only the current value, so the next updateScales eases it back toward targetScaleX.
      this.curScaleX = scale;
   }

   public final int getFontId() {
      return this.fontId;
   }

   public final int getBaseFrame() {
      return this.baseFrame;
   }

   @Override
   public final int getAnchorX() {
      // If there is no normal frame, the base frame's origin is used.
      return this.normalFrame != -1 ? TextureManager.getOriginX(this.normalFrame) : TextureManager.getOriginX(this.baseFrame);
   }

   @Override
   public final int getAnchorY() {
      return this.normalFrame != -1 ? TextureManager.getOriginY(this.normalFrame) : TextureManager.getOriginY(this.baseFrame);
   }

   @Override
   public int getOriginX() {
      // These bounds treat the screen position as the centre of the box, matching the culling in
      // update.
      return this.getScreenX() - (this.getWidth() >> 1);
   }

   @Override
   public int getOriginY() {
      return this.getScreenY() - (this.getHeight() >> 1);
   }

   @Override
   public final int getRightEdge() {
      return this.getScreenX() + (this.getWidth() >> 1);
   }

   @Override
   public final int getBottomEdge() {
      return this.getScreenY() + (this.getHeight() >> 1);
   }

   public final boolean isPressedOrTriggered() {
      // True while held or growing after release, before any fade-out starts.
      return this.animState == 4 || this.animState == 5;
   }
}
