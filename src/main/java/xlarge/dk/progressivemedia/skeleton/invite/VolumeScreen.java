/*
 * Settings page with two level buttons, a toggle and a reset button, sliding via SlidingScreen and
 * holding its own static ad overlay like ParkHubScreen. Taps step Progression.creditCap and
 * Progression.energyCap in place, and each is shown as one of six frames. onAction switches to HUD
 * page 3 and saves both levels through a queued VolumeSettingsJob. update refreshes the icons
 * before handling the tap, so a step shows on the following frame.
 */
package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.burstly.BurstlyAd;
import xlarge.dk.progressivemedia.burstly.BurstlyManager;
import xlarge.dk.progressivemedia.burstly.ZoneIds;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.MusicPlayer;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.requests.VolumeSettingsJob;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public final class VolumeScreen extends SlidingScreen {
   private static BurstlyAd overlay = null;
   private StateButton volumeButton = null;
   private StateButton soundToggle = null;
   /**
    * Level 102 gives index 2 and so frame 1282; level 255 gives the last entry, 1285.
    */
   private int[] levelFrames = new int[]{1280, 1281, 1282, 1283, 1284, 1285};

   // levels go from 0 to 255 in steps of 51, one frame per step
   private void updateVolumeIcons() {
      if(this.volumeButton != null) {
         // creditCap drives volumeButton and energyCap drives soundToggle; the null checks let
         // this run before init has built the buttons.
         this.volumeButton.setOverlayImage(this.levelFrames[Progression.creditCap / 51]);
      }

      if(this.soundToggle != null) {
         this.soundToggle.setOverlayImage(this.levelFrames[Progression.energyCap / 51]);
      }

   }

   @Override
   public final void onAction() {
      GameHud.switchPage(3, 2);
      // Both levels are read once here, so the queued job saves the values as they stand at this
      // call.
      ParkService session = TaskQueue.getSessionState();
      short energy = Progression.energyCap;
      short credit = Progression.creditCap;
      AsyncTask2 task = new AsyncTask2();
      VolumeSettingsJob job = new VolumeSettingsJob(session, energy, credit);
      task.setExecutor(job);
      TaskQueue.enqueue("SaveVolume", task, job);
   }

   @Override
   public final void init() {
      super.buildLayout("", 179);
      ObjectList buttons = new ObjectList();
      this.volumeButton = new StateButton(false, null, 1276, -1, 296, 296, 0, 0);
      this.volumeButton.setColorStop(1, 3, 131);
      this.volumeButton.setFontId(0);
      buttons.push(this.volumeButton);
      this.soundToggle = new StateButton(false, null, 1277, -1, 296, 296, 0, 0);
      this.soundToggle.setColorStop(1, 4, 131);
      this.soundToggle.setFontId(0);
      buttons.push(this.soundToggle);
      StateButton resetButton = new StateButton(false, null, 1279, -1, 296, 296, 0, 0);
      resetButton.setColorStop(1, 6, 131);
      buttons.push(resetButton);
      // Spreads the buttons evenly: three buttons give width / 4, so a width of 800 places them at
      // x 200, 400 and 600.
      int spacing = this.listArea.getWidth() / (buttons.size() + 1);

      for(int index = 0; index < buttons.size(); ++index) {
         StateButton button = (StateButton)buttons.get(index);
         this.listArea.addChild(button);
         // Only x is set; each button keeps the y of 0 passed to its constructor.
         button.setX((index + 1) * spacing);
      }

      this.updateVolumeIcons();
   }

   @Override
   public final void release() {
      if(overlay != null) {
         overlay.hide();
      }

      super.release();
   }

   @Override
   public final int update() {
      this.updateVolumeIcons();
      int result = super.update();
      // Keeps the toggle's pressed state in step with whether music is playing, calling setInput
      // only when the two disagree; soundToggle must exist, so init has to run first.
      if(MusicPlayer.isPlaying() && !this.soundToggle.isActivated()) {
         this.soundToggle.setInput(true, true);
      } else if(!MusicPlayer.isPlaying() && this.soundToggle.isActivated()) {
         this.soundToggle.setInput(false, true);
      }

      // No state or pause check is made before acting on the result here.
      switch(result) {
         case 3:
            // Steps of 51 cycle through six levels: 204 becomes 255, and 255 becomes 306, which
            // wraps to 0.
            Progression.creditCap = (short)(Progression.creditCap + 51);
            if(Progression.creditCap > 255) {
               Progression.creditCap = 0;
            }
            break;
         case 4:
            Progression.energyCap = (short)(Progression.energyCap + 51);
            if(Progression.energyCap > 255) {
               Progression.energyCap = 0;
            }
            break;
         case 6:
            // Builds above 800 get string 721002 instead of 721003 in the reset dialog; both use
            // 721001 as the other text.
            if(GameConfig.versionBuild > 800) {
               GameState.createWidgetSimple(StringTable.getString(721002), StringTable.getString(721001), null, 31, 0, true, false);
            } else {
               GameState.createWidgetSimple(StringTable.getString(721003), StringTable.getString(721001), null, 31, 0, true, false);
            }
            break;
         default:
            break;
      }

      return result;
   }

   @Override
   public final void onEnter() {
      // Other ads are hidden before this page's overlay is created or shown again.
      BurstlyManager.hideAll();
      if(overlay == null) {
         overlay = new BurstlyAd(8);
         overlay.configure(0, ZoneIds.zoneId(ZoneIds.SLOT_7));
      } else {
         overlay.show();
      }

   }

   @Override
   public final void hide() {
      super.hide();
      if(overlay != null) {
         overlay.hide();
      }

   }
}
