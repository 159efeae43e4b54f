/*
 * Builds the main menu on top of the status-bar layout. It attaches the center panel to the right
 * layer, fills it with three buttons and places a fourth button near the bottom of the right
 * layer. A bonus panel goes on the left layer just below the HUD panel. Each frame, pollAction
 * first runs the inherited chain: PlayScreen slides the layers and refreshes the HUD, and
 * StatusScreen handles actions 0–3. Then, only while fully shown (state 2) and unpaused, it turns
 * actions 4–8 and 13 into state pushes or panel switches.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.leaderboard.BonusPanel;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public final class MainMenuScreen extends StatusScreen {

   /**
    * Spans the HUD panel's width and is tall enough for one line of font 2 plus 12 px of padding.
    */
   public BonusPanel backButton;
   public Button playButton;
   public Button helpButton;
   private Button shopButton;

   @Override
   public final void reset() {
      super.reset();
      this.rightLayer.addChild(this.centerPanel);
      // The middle argument of setEvent is the action code that pollAction dispatches on: 6 here,
      // 4 for play, 5 for help and 7 for the bottom button.
      Button leftButton = new Button(false, 218, 45, 0);
      leftButton.setEvent(1, 6, 131);
      this.centerPanel.addChild(leftButton);
      this.playButton = new Button(false, 236, 131, 0);
      this.playButton.setEvent(1, 4, 131);
      this.centerPanel.addChild(this.playButton);
      this.helpButton = new Button(false, 238, 217, 0);
      this.helpButton.setEvent(1, 5, 131);
      this.centerPanel.addChild(this.helpButton);
      // Sits 129 px above the bottom of the design area on the right layer itself, so it slides
      // with that layer rather than inside the center panel.
      Button bottomButton = new Button(false, 237, 52, TextRenderer.designHeight - 129);
      bottomButton.setEvent(1, 7, 131);
      this.rightLayer.addChild(bottomButton);
      bottomButton.getAbsoluteRight();
      LevelManager.refreshLevel();
      int panelX = this.panel.getX();
      // Places the bonus panel 6 px below the HUD panel and aligned with its left edge.
      int panelY = this.panel.getBottom() + 6;
      int panelWidth = this.panel.getWidth();
      int panelHeight = FontTable.glyphHeight[2] + 12;
      this.backButton = new BonusPanel(panelX, panelY, panelWidth, panelHeight);
      this.leftLayer.addChild(this.backButton);
   }

   /**
    * Forwards the index to the play button's key binding.
    */
   public final void selectItem(int index) {
      this.playButton.bindActionKey(index);
   }

   @Override
   public final void beginExit() {
      super.beginExit();
   }

   @Override
   public final int pollAction() {
      // The parent chain has already run the slide animation, the HUD refresh and the StatusScreen
      // dispatch for actions 0–3 before the codes below are checked.
      int action = super.pollAction();
      if(this.shopButton != null) {
         if(GameConfig.cursor > 0 && (Progression.getLevel() > 6 || TutorialScript.persistentVars[10] == 1)) {
            this.shopButton.setVisible(true);
         } else {
            this.shopButton.setVisible(false);
         }
      }

      if(this.state == 2 && !GameMain.isPaused()) {
         // 16777214 is the no-action code and 16777215 is excluded as well, so only a real action
         // on touch release claims the input.
         if(TouchTracker.isTouchReleased() && action != 16777214 && action != 16777215) {
            GameConfig.inputClaimed = true;
         }

         switch(action) {
         case 4:
            StateInGame.pushState(16);
            GameScreen.switchPanel(6, 2);
            break;
         case 5:
            StateInGame.queueWaitAction(4);
            break;
         case 6:
            StateInGame.pushState(16);
            GameScreen.switchPanel(3, 2);
            break;
         case 7:
            StateInGame.pushState(3);
            break;
         case 8:
            LevelManager.refreshLevel();
            break;
         case 13:
            StateInGame.pushState(16);
            GameScreen.switchPanel(19, 2);
            // Reports a custom event with the current level padded to two digits.
            PMiPSP.EventCustom(1763, 21, CommonUtils.padTwoDigits(Progression.getLevel()), 0, null);
            break;
         default:
            break;
         }
      }

      // Runs every frame, whatever the state or action.
      LevelManager.refreshLevel();
      return action;
   }

   @Override
   public final void beginEnter() {
      super.beginEnter();
   }
}
