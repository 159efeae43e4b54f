/*
 * Extends PlayScreen with a bottom bar on rightLayer. The bar has a right panel holding a button,
 * a left panel with the XP count, a money icon, a score and an action button, and a center panel
 * that this class does not attach. LevelManager.isEnabled() swaps the layout: when enabled, the
 * center panel goes to the right edge and the right panel to the left; otherwise the other way
 * round. pollAction runs PlayScreen's polling, hides the right panel and dispatches actions 0–3
 * when fully shown. It then rewrites the labels every frame.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.Column;
import large.dk.progressivemedia.skeleton.button.ImageWidget;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.game.AccountStore;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public class StatusScreen extends PlayScreen {

   public Label scoreText;
   public Label countText;
   protected AnimatedWidget leftPanel;
   /**
    * MainMenuScreen adds this panel to rightLayer; it is not added here.
    */
   protected AnimatedWidget centerPanel;
   protected AnimatedWidget rightPanel;
   public Button actionButton;

   @Override
   public void reset() {
      super.reset();
      int rightEdge = TextRenderer.designWidth - 6;
      int leftOffset = 0;
      if(LevelManager.isEnabled()) {
         int[] frames = MenuLayout.buttonBgFrames;
         // Enabled: the center panel sits against the right edge, and leftOffset becomes 91 below,
         // so the left panel starts at x 101.
         this.centerPanel = new AnimatedWidget(true, frames, 255, rightEdge - 263, TextRenderer.designHeight - 41, 263, 61);
      } else {
         int[] frames = MenuLayout.buttonBgFrames;
         this.centerPanel = new AnimatedWidget(true, frames, 255, 6, TextRenderer.designHeight - 41, 263, 61);
         // Disabled: the center panel starts at x 6, so leftOffset is 263 and the left panel
         // starts at x 273.
         leftOffset = this.centerPanel.getWidth();
      }

      if(LevelManager.isEnabled()) {
         int[] frames = MenuLayout.buttonBgFrames;
         this.rightPanel = new AnimatedWidget(true, frames, 255, 6, TextRenderer.designHeight - 41, 91, 61);
         leftOffset = 91;
      } else {
         int[] frames = MenuLayout.buttonBgFrames;
         this.rightPanel = new AnimatedWidget(true, frames, 255, rightEdge - 81 - 10, TextRenderer.designHeight - 41, 91, 61);
      }

      this.rightLayer.addChild(this.rightPanel);
      // Sends action 3.
      Button originButton = new Button(false, null, -1, 221, 221, 221, 45, 0);
      originButton.setEvent(1, 3, 131);
      this.rightPanel.addChild(originButton);
      Column column = new Column(197, -35, -35);
      originButton.addChild(column);
      // Width left after the 263 px center panel, the 91 px right panel and 20 px of gaps: with a
      // design width of 800, that is 426.
      int leftWidth = TextRenderer.designWidth - this.centerPanel.getWidth() - 20 - 91;
      int[] frames = MenuLayout.buttonBgFrames;
      this.leftPanel = new AnimatedWidget(true, frames, 255, leftOffset + 10, TextRenderer.designHeight - 41, leftWidth, 61);
      this.rightLayer.addChild(this.leftPanel);
      ImageWidget xpIcon = new ImageWidget(223, 5, -1);
      this.leftPanel.addChild(xpIcon);
      LevelManager.refreshState();
      this.countText = new Label(xpIcon.getX() + xpIcon.getWidth() + 5, 0, this.leftPanel.getWidth(), 41, 0, "" + Progression.getXpPoints(false), 10);
      this.countText.setTextAlign(0);
      this.countText.setWrap(true);
      this.leftPanel.addChild(this.countText);
      int buttonImage = GameScreen.panelId(23);
      // Placed 48 px in from the left panel's right edge; it and the panel both send action 0, so
      // either one triggers the same case.
      this.actionButton = new Button(false, null, buttonImage, 226, 226, 226, this.leftPanel.getWidth() - 43 - 5, 0);
      this.actionButton.setEvent(1, 0, 131);
      this.leftPanel.setEvent(1, 0, 131);
      this.actionButton.setDepth(129);
      this.leftPanel.addChild(this.actionButton);
      ImageWidget moneyIcon = new ImageWidget(224, this.actionButton.getX() - 43 - 58, 0);
      this.leftPanel.addChild(moneyIcon);
      LevelManager.refreshState();
      // Centered on the money icon: it starts half an icon width to the left, is twice as wide and
      // uses align 1.
      this.scoreText = new Label(-(moneyIcon.getWidth() >> 1), 0, moneyIcon.getWidth() * 2, moneyIcon.getHeight(), 0, "" + Progression.getMoneyPoints(false), 10);
      this.scoreText.setTextAlign(1);
      this.scoreText.setWrap(true);
      moneyIcon.addChild(this.scoreText);
   }

   @Override
   public final void release() {
      // Nulls this class's widgets before the parent disposes the layers that hold them.
      this.scoreText = null;
      this.countText = null;
      this.leftPanel = null;
      this.centerPanel = null;
      this.rightPanel = null;
      this.actionButton = null;
      super.release();
   }

   @Override
   public int pollAction() {
      int action = super.pollAction();
      AccountStore.isOriginDisabled();
      // Hidden every frame, whatever the layout.
      this.rightPanel.setVisible(false);
      // While paused, input is still handled if the current game state is 2, 17 or 12.
      if(this.state == 2 && (!GameMain.isPaused() || StateInGame.getCurrentState() == 2 || StateInGame.getCurrentState() == 17 || StateInGame.getCurrentState() == 12)) {
         if(TouchTracker.isTouchReleased() && action != 16777214 && action != 16777215) {
            GameConfig.inputClaimed = true;
         }

         switch(action) {
         case 0:
            // Pushes state 14 with pendingText unless the account state is 2, in which case it
            // shows a dialog from the string table.
            if(AccountStore.getAccountState() != 2) {
               StateInGame.pendingText = "Get More Button";
               StateInGame.pushState(14);
            } else {
               DialogQueue.showDialog(StringTable.getString(720984), StringTable.getString(720986), null, 27, 0, false, true);
            }
            break;
         case 1:
            LevelManager.refreshState();
            break;
         case 2:
            LevelManager.refreshState();
            break;
         case 3:
            AccountStore.isOriginDisabled();
            break;
         default:
            break;
         }
      }

      // Rewritten every frame: XP with a "$" prefix and money with separators.
      this.countText.setText(CommonUtils.formatIntWithPrefix(Progression.getXpPoints(false), "$"));
      this.scoreText.setText("" + CommonUtils.formatWithSeparators(Progression.getMoneyPoints(false)));
      // The action button's key follows AccountStore.state each frame.
      this.actionButton.bindActionKey(AccountStore.state);
      return action;
   }

   /**
    * rightLayer's y is the slide offset: designHeight after reset, 0 once slid in, and the
    * mirrored target after sliding out.
    */
   public final int getRightLayerHeight() {
      return this.rightLayer.getAbsoluteY();
   }
}
