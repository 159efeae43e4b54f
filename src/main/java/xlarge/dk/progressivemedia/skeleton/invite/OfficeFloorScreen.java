/*
 * Shows the park office floor menu: a panel of five floor buttons, a backdrop and a title that
 * slides up from the bottom, opens a floor scene through ParkManager or shows a floor's item list,
 * and closes that scene again. show relabels each button from whether its office tile is done,
 * choosing one of two result ids per button. update first closes an open floor scene once
 * ParkManager.handleInput() returns true, then runs the ScreenTransition slide states. The two
 * static flags outlive instances: menuOpen is set when a floor opens and cleared when it closes or
 * on release.
 */
package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.actions.ParkManager;
import xlarge.dk.progressivemedia.skeleton.dialogs.ItemListDialog;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.IconWidget;
import xlarge.dk.progressivemedia.skeleton.widget.PanelWidget;
import xlarge.dk.progressivemedia.skeleton.widget.PulseIndicator;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public final class OfficeFloorScreen extends ScreenTransition {
   /**
    * Records whether tile 4 could be used when the floor scene was opened, so closing moves the
    * camera only if that changed in the meantime.
    */
   private static boolean effectShown = false;
   /**
    * True while a floor scene is open; update then skips the base update and button focus
    * altogether.
    */
   private static boolean menuOpen = false;
   private PanelWidget container;
   private IconWidget buttonPanel;
   private StateButton leftButton = null;
   private StateButton rightButton = null;
   private StateButton bottomButton = null;
   private StateButton middleButton = null;
   private StateButton topButton = null;

   /**
    * Sets both the shown image and the result id the button reports, so one button can carry
    * either of two actions.
    */
   private static void setButtonState(StateButton button, int imageId, int actionId) {
      button.setNormalImage(imageId);
      button.setColorStop(1, actionId, 131);
   }

   @Override
   public final void init() {
      // Places the panel 455 left of and 330 above the centre of the design area.
      this.buttonPanel = new IconWidget(192, (Graphics.designWidth >> 1) - 455, (Graphics.designHeight >> 1) - 330, false);
      // A large backdrop button under the others; its id 3 opens HUD page 7 from update().
      StateButton backdrop = new StateButton(false, null, -1, -1, 288, -1, 864, 608);
      backdrop.setColorStop(1, 3, -1);
      // show() overwrites the image and id of each floor button, so these ids only last until the
      // first show.
      this.leftButton = new StateButton(false, -1, 200, 488);
      this.leftButton.setColorStop(1, 4, 131);
      this.rightButton = new StateButton(false, -1, 709, 488);
      this.rightButton.setColorStop(1, 5, 131);
      this.bottomButton = new StateButton(false, -1, 455, 488);
      this.bottomButton.setColorStop(1, 6, 131);
      this.middleButton = new StateButton(false, -1, 455, 316);
      this.middleButton.setColorStop(1, 7, 131);
      this.topButton = new StateButton(false, -1, 455, 112);
      this.topButton.setColorStop(1, 8, 131);
      TextWidget title = new TextWidget(0, 608, 910, Font.ascent[4], 0, StringTable.getString(1703945), 4);
      title.setTextColor(1);
      this.buttonPanel.addChild(backdrop);
      this.buttonPanel.addChild(this.leftButton);
      this.buttonPanel.addChild(this.rightButton);
      this.buttonPanel.addChild(this.bottomButton);
      this.buttonPanel.addChild(this.middleButton);
      this.buttonPanel.addChild(this.topButton);
      this.buttonPanel.addChild(title);
      this.container = new PanelWidget();
      this.container.addChild(this.buttonPanel);
      // Parks the container one design height down, the same place hide() sends it back to.
      this.container.setAbsolutePosition(0, Graphics.designHeight);
      this.container.setVisible(true);
   }

   @Override
   public final void release() {
      super.release();
      this.container.destroy();
      this.container = null;
      // The flag is static, so it is cleared here or the next instance would start with a floor
      // scene treated as open.
      menuOpen = false;
   }

   @Override
   public final void show() {
      super.show();
      // Each button maps to one tile: left 0, right 1, bottom 2, middle 3, top 4. A done tile
      // gives ids 4 to 8, otherwise 9 to 13, and subtracting the base of either range returns that
      // tile index.
      if(GameMap.parkOffice.isTileDone(2)) {
         setButtonState(this.bottomButton, GameHud.getTextId(1), 6);
      } else {
         setButtonState(this.bottomButton, GameHud.getTextId(24), 11);
      }

      if(GameMap.parkOffice.isTileDone(0)) {
         setButtonState(this.leftButton, GameHud.getTextId(27), 4);
      } else {
         setButtonState(this.leftButton, GameHud.getTextId(24), 9);
      }

      if(GameMap.parkOffice.isTileDone(1)) {
         setButtonState(this.rightButton, GameHud.getTextId(7), 5);
      } else {
         setButtonState(this.rightButton, GameHud.getTextId(24), 10);
      }

      if(GameMap.parkOffice.isTileDone(3)) {
         setButtonState(this.middleButton, GameHud.getTextId(8), 7);
      } else {
         setButtonState(this.middleButton, GameHud.getTextId(24), 12);
      }

      if(GameMap.parkOffice.isTileDone(4)) {
         setButtonState(this.topButton, GameHud.getTextId(18), 8);
      } else {
         setButtonState(this.topButton, GameHud.getTextId(24), 13);
      }

      this.startY = (int)this.container.getPosition().y;
      this.targetY = 0;
   }

   @Override
   public final int update() {
      int result;
      // While a floor scene is open the result is forced to 16777214, which matches no case below,
      // so the menu ignores taps.
      if(!menuOpen) {
         result = super.update();
         if(result == 16777214) {
            result = this.container.computeFocus();
         }
      } else {
         result = 16777214;
      }

      // Closing needs the game paused, a floor scene open and ParkManager.handleInput() returning
      // true; close and exitState pair with the pushState(15) done when the floor was opened.
      if(GameMain.isPaused() && menuOpen && ParkManager.handleInput()) {
         // If tile 4 became usable while the floor was open, the camera gets the same wider
         // framing ItemMenuScreen.show uses in that case.
         if(!effectShown && GameMap.parkOffice.canUseTile(4)) {
            Vector3 center = GameMap.parkOffice.getAnimation().getWorldPosition();
            ParkSession.engine.moveTo(center.x, center.y, center.z + 50.0F, 0.0F, -1.0F, 0.8F, 450.0F);
         }

         ParkManager.close();
         ParkSession.exitState();
         menuOpen = false;
      }

      switch(this.state) {
         case 1:
            this.timer = (int)((float)this.timer - GameMain.frameTime);
            if(this.timer <= 0) {
               this.timer = 0;
               this.state = 2;
               this.container.setAbsolutePosition(this.container.getAbsoluteX(), this.targetY);
            } else {
               // Progress is 1 minus timer/250: with 50 ms left it is 0.8 along the curve from
               // startY to 0.
               int y = (int)MathUtils.smoothstep(this.startY, this.targetY, 1.0F - (float)this.timer / 250.0F);
               this.container.setAbsolutePosition(this.container.getAbsoluteX(), y);
            }
            break;
         case 2:
            if(!GameMain.isPaused()) {
               // inputConsumed is set only for a release on a result other than the two special
               // values.
               if(GestureTracker.isReleased() && result != 16777214 && result != 16777215) {
                  GameConfig.inputConsumed = true;
               }

               switch(result) {
                  case 3:
                     GameHud.switchPage(7, -1);
                     break;
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                     // For example a done middle floor reports 7, so currentFloor becomes 3;
                     // effectShown keeps tile 4's state at opening for the check made on closing.
                     ParkSession.pushState(15);
                     PMiPSP.EventVisitedStore("Office Floor Button Clicked", "Park office Menu");
                     ParkManager.currentFloor = result - 4;
                     effectShown = GameMap.parkOffice.canUseTile(4);
                     menuOpen = true;
                     break;
                  case 9:
                  case 10:
                  case 11:
                  case 12:
                  case 13:
                     // For the top button 13 gives tile model 4, shown in an ItemListDialog queued
                     // on GameState.
                     Quest quest = GameMap.parkOffice.getTileModel(result - 9);
                     ItemListDialog dialog = new ItemListDialog(StringTable.getString(721017), quest, null, -1, 0, false);
                     GameState.enqueue(dialog);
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
               this.container.setAbsolutePosition(this.container.getAbsoluteX(), this.targetY);
            } else {
               // A timer of 400 is capped to 250, giving progress 0, so the panel holds at startY
               // until the timer falls below 250.
               int y = (int)MathUtils.smoothstep(this.startY, this.targetY, 1.0F - (float)elapsed / 250.0F);
               this.container.setAbsolutePosition(this.container.getAbsoluteX(), y);
            }
            break;
         default:
            break;
      }

      return result;
   }

   public final void refresh() {
      // Adds a pulse animator in accent mode to the bottom floor button.
      this.bottomButton.createSimpleAnimator(PulseIndicator.MODE_ACCENT);
   }

   @Override
   public final void hide() {
      super.hide();
      this.startY = (int)this.container.getPosition().y;
      // Sends the container back to one design height down, where init placed it.
      this.targetY = Graphics.designHeight;
   }

   @Override
   public final void pause() {
      // Only the container's update runs here, plus the floor scene's refresh while one is open;
      // slide and tap handling stay in update().
      this.container.update();
      if(menuOpen) {
         ParkManager.refreshScene();
      }

   }
}
