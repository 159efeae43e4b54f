/*
 * Presents a sliding hub page with two buttons and an ad overlay, built on SlidingScreen's layout
 * and states. In state 2 and while not paused, button id 2 pushes session state 5 and id 3 opens
 * HUD page 5; onAction returns to HUD page 0 and exits the session state.
 */
package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.burstly.BurstlyAd;
import xlarge.dk.progressivemedia.burstly.BurstlyManager;
import xlarge.dk.progressivemedia.burstly.ZoneIds;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;

public final class ParkHubScreen extends SlidingScreen {
   /**
    * Static, so the ad is created on the first onEnter only and afterwards just shown or hidden,
    * across all instances of this class.
    */
   private static BurstlyAd overlay = null;

   @Override
   public final void onAction() {
      GameHud.switchPage(0, -1);
      ParkSession.exitState();
   }

   @Override
   public final void init() {
      super.buildLayout("", 179);
      // The buttons sit at a quarter and three quarters of the list width; for a width of 800 that
      // is x 200 and 600.
      StateButton btnLeftButton = new StateButton(false, StringTable.getString(1835024), -1, 296, 296, 296, listArea.getWidth() >> 2, 44);
      btnLeftButton.setColor(1, 2);
      listArea.addChild(btnLeftButton);
      StateButton btnRight = new StateButton(false, StringTable.getString(1835025), -1, 296, 296, 296, listArea.getWidth() - (listArea.getWidth() >> 2), 44);
      btnRight.setColor(1, 3);
      listArea.addChild(btnRight);
   }

   @Override
   public final int update() {
      int result = super.update();
      switch(state) {
         case 2:
            if (!GameMain.isPaused()) {
               switch(result) {
                  case 2:
                     ParkSession.pushState(5);
                     break;
                  case 3:
                     GameHud.switchPage(5, -1);
                     break;
                  default:
                     break;
               }
            }
            break;
      }

      return result;
   }

   @Override
   public final void onEnter() {
      // Other ads are hidden first so only this page's overlay is shown.
      BurstlyManager.hideAll();
      if(overlay == null) {
         overlay = new BurstlyAd(8);
         overlay.configure(0, ZoneIds.zoneId(ZoneIds.SLOT_7));
      } else {
         overlay.show();
      }

   }

   @Override
   public final void release() {
      if(overlay != null) {
         overlay.hide();
      }

      super.release();
   }

   @Override
   public final void hide() {
      super.hide();
      if(overlay != null) {
         overlay.hide();
      }

   }
}
