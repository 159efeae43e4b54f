/*
 * Shows a bottom panel of three action buttons and a close button over the park office, slides it
 * in and out, and routes the chosen button to a HUD page or back out of the session state. init
 * builds the widget tree once. show moves the camera to the office and starts the slide towards y
 * 0, and hide starts it back towards half the design height. update drives the ScreenTransition
 * states: 1 slides in over 250 ms, 2 handles taps, 3 slides out and 0 ends the slide. init has to
 * run before show or update, and neither may run after release has dropped the container.
 */
package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.PanelWidget;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;

public final class ItemMenuScreen extends ScreenTransition {
   public StateButton firstButton;
   public StateButton secondButton;
   private PanelWidget menuContainer;
   private SpriteWidget panel;

   @Override
   public final void init() {
      // Leaves an 8-unit margin on each side; the panel below is placed at x 8 with this width.
      int width = (int)((float)Graphics.designWidth - 16.0F);
      this.panel = new SpriteWidget(true, SkinRenderer.frameTiles, 255, 8, Graphics.designHeight - 89, width, 179);
      // Buttons sit at the centre and one fifth of the panel width to either side; for a width of
      // 1000 the offset is 200 and the centre 500, giving x 300, 500 and 700.
      int offset = this.panel.getWidth() / 5;
      int center = this.panel.getWidth() >> 1;
      this.firstButton = new StateButton(false, 199, center - offset, 0);
      // The ids 0 to 3 given to the four buttons are the values update() switches on in state 2.
      this.firstButton.setColorStop(1, 0, 131);
      this.secondButton = new StateButton(false, 198, center, 0);
      this.secondButton.setColorStop(1, 1, 131);
      StateButton thirdButton = new StateButton(false, 200, offset + center, 0);
      thirdButton.setColorStop(1, 2, 131);
      this.panel.addChild(this.firstButton);
      this.panel.addChild(this.secondButton);
      this.panel.addChild(thirdButton);
      // The close button sits 46 units in from the panel's right edge.
      StateButton closeButton = new StateButton(false, null, -1, 235, 235, 235, this.panel.getWidth() - 46, 44);
      closeButton.setColorStop(1, 3, 131);
      this.panel.addChild(closeButton);
      this.panel.setVisible(true);
      this.menuContainer = new PanelWidget();
      this.menuContainer.addChild(this.panel);
      // Starts parked at half the design height, the same place hide() sends it back to.
      this.menuContainer.setAbsolutePosition(0, Graphics.designHeight >> 1);
      this.menuContainer.setVisible(true);
   }

   @Override
   public final void release() {
      super.release();
      this.menuContainer.destroy();
      this.menuContainer = null;
   }

   @Override
   public final void show() {
      super.show();
      // Uses a larger height offset (50 against 35) and larger last two arguments when tile 4 of
      // the office can be used.
      Vector3 center = GameMap.parkOffice.getAnimation().getWorldPosition();
      if(GameMap.parkOffice.canUseTile(4)) {
         ParkSession.engine.moveTo(center.x, center.y, center.z + 50.0F, 0.0F, -1.0F, 0.8F, 450.0F);
      } else {
         ParkSession.engine.moveTo(center.x, center.y, center.z + 35.0F, 0.0F, -1.0F, 0.6F, 300.0F);
      }

      // Reading the current position means a show that cuts into a closing slide carries on from
      // where the panel is instead of jumping.
      this.startY = (int)this.menuContainer.getPosition().y;
      this.targetY = 0;
   }

   @Override
   public final int update() {
      int result = super.update();
      // When the base update returns 16777214, the result is taken from the child the container
      // reports as focused instead.
      if(result == 16777214) {
         result = this.menuContainer.computeFocus();
      }

      switch(this.state) {
         case 1:
            this.timer = (int)((float)this.timer - GameMain.frameTime);
            if(this.timer <= 0) {
               this.timer = 0;
               this.state = 2;
               this.menuContainer.setAbsolutePosition(this.menuContainer.getAbsoluteX(), this.targetY);
            } else {
               // Progress runs from 0 to 1 as the timer falls; with 125 ms left it is 0.5, halfway
               // along the smoothstep curve.
               int y = (int)MathUtils.smoothstep(this.startY, this.targetY, 1.0F - (float)this.timer / 250.0F);
               this.menuContainer.setAbsolutePosition(this.menuContainer.getAbsoluteX(), y);
            }
            break;
         case 2:
            if(!GameMain.isPaused()) {
               // GameConfig.inputConsumed is set only when the touch is released on a result other
               // than the two special values 16777214 and 16777215.
               if(GestureTracker.isReleased() && result != 16777214 && result != 16777215) {
                  GameConfig.inputConsumed = true;
               }

               switch(result) {
                  case 0:
                     GameHud.switchPage(9, 2);
                     break;
                  case 1:
                     GameHud.switchPage(8, -1);
                     break;
                  case 2:
                     GameHud.switchPage(10, 2);
                     break;
                  case 3:
                     GameHud.switchPage(0, -1);
                     // The close button leaves the session state and sends the camera to the
                     // office's own position with the true flag, not the offset framing used in
                     // show().
                     ParkSession.exitState();
                     Vector3 center = GameMap.parkOffice.getAnimation().getWorldPosition();
                     ParkSession.engine.moveToAt(center.x, center.y, center.z, 500.0F, true);
                     break;
                  default:
                     break;
               }
            }
            break;
         case 3:
            // the closing slide never starts more than 250 ms from its end
            int elapsed = this.timer;
            if(this.timer > 250) {
               elapsed = 250;
            }

            this.timer = (int)((float)this.timer - GameMain.frameTime);
            if(this.timer <= 0) {
               this.timer = 0;
               this.state = 0;
               this.menuContainer.setAbsolutePosition(this.menuContainer.getAbsoluteX(), this.targetY);
            } else {
               // A timer of 300 is capped to 250, giving progress 0, so the panel holds at startY
               // until the timer drops below 250.
               int y = (int)MathUtils.smoothstep(this.startY, this.targetY, 1.0F - (float)elapsed / 250.0F);
               this.menuContainer.setAbsolutePosition(this.menuContainer.getAbsoluteX(), y);
            }
            break;
         default:
            break;
      }

      return result;
   }

   @Override
   public final void hide() {
      super.hide();
      // Again starts from wherever the panel currently is, so closing mid-slide does not jump.
      this.startY = (int)this.menuContainer.getPosition().y;
      this.targetY = Graphics.designHeight >> 1;
   }

   @Override
   public final void pause() {
      // Only the panel is updated here; the slide and tap handling in update() do not run.
      this.panel.update();
   }
}
