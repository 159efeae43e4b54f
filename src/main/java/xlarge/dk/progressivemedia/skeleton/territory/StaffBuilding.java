/*
 * Runs a staff building that owns a helper Animal, placed at the building centre once it is
 * complete. While the building is complete and not enabled, updateBuild counts down
 * countdownMillis. When it reaches zero, the building moves to state 18, where it waits to be
 * paid. In state 18, a press on the popup (button state 1) pays through collect, if the session
 * state and the balance allow it. collect resets the countdown and returns the building to state
 * 4, and the helper is walked back to the centre.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.SceneNode;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.entity2.Entity;
import xlarge.dk.progressivemedia.skeleton.entity2.Queue;
import xlarge.dk.progressivemedia.skeleton.entity2.Ride;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.ParticleManager;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.QuestManager;
import xlarge.dk.progressivemedia.skeleton.requests.EntityInstance;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import xlarge.dk.progressivemedia.skeleton.particle.territory.Building;

public final class StaffBuilding extends Building
{
  public static int getFootprint()
  {
    return 14;
  }
  
  /**
   * Creates the helper from the Queue config and warps it to the centre tile, converted to pixels
   * at 32 per tile.
   */
  private void initHelper()
  {
    Queue q = (Queue)config;
    staffHelper = new Animal(q);
    Vector2 center = getCenter();
    staffHelper.warpTo((int)(center.x * 32.0F), (int)(center.y * 32.0F));
  }
  
  public final void loadConfig(Queue data, int section, int row, boolean stopIfTutorial)
  {
    // The section, row and tutorial arguments are ignored. The base loader always receives -1, -1
    // and false.
    super.loadConfig(data, -1, -1, false);
  }
  
  @Override
  public final void load(EntityInstance data)
  {
    super.load(data);
    ParkSession.addBuilding(this);
    baseCredits = ((Queue)config).seatIndexes[0];
    // A loaded building gets its helper only if it is complete or already heading to state 4.
    // Otherwise completeBuild creates it later.
    if ((isCompleted()) || (pendingState == 4)) {
      initHelper();
    }
  }
  
  @Override
  public final void onActivated(boolean isActive) {}
  
  @Override
  public final boolean matchesType(int type)
  {
    return (type == 14) || (super.matchesType(type));
  }
  
  public final Queue getQueue()
  {
    return (Queue)config;
  }
  
  @Override
  public final int getType()
  {
    return 14;
  }
  
  @Override
  public final void registerSlot()
  {
    super.registerSlot();
    ParkSession.addBuilding(this);
    QuestManager.dispatchGEvent((Queue)config);
  }
  
  @Override
  protected final void completeBuild()
  {
    super.completeBuild();
    initHelper();
    GameLog.log(new LogEntry(1L, "Placed Staff Building"));
  }
  
  @Override
  public final void refreshUi()
  {
    super.refreshUi();
  }
  
  @Override
  public final boolean canDemolish()
  {
    // Staff buildings can never be demolished.
    return false;
  }
  
  @Override
  public final void sell()
  {
    super.sell();
    if (staffHelper != null)
    {
      // The helper is disposed and set to null, so update and updateBuild stop touching it.
      staffHelper.dispose();
      staffHelper = null;
    }
    ParkSession.removeBuilding(this);
  }
  
  @Override
  public final int update()
  {
    int flags = super.update();
    if (staffHelper != null) {
      staffHelper.update();
    }
    return flags;
  }
  
  @Override
  public final void createIdleEffect()
  {
    ScriptManager.cancelByKindAndId(-10694, getObjectId());
    
    // The popup shows the collect amount negated, with a leading "-" and a "$" label.
    popupMenu = new StateButton(false, null, 213, 210, 210, 210, 0, 0);
    popupMenu.setPosition(getScreenPosition());
    popupMenu.setColorStop(1, 1, 82);
    popupMenu.setLabelOffset(32);
    popupMenu.setFontId(11);
    popupMenu.setLabel("-" + MathUtils.formatShortWithLabel(3, -getCollectAmount(false), "$"));
  }
  
  @Override
  public final int updateBuild()
  {
    // The countdown runs only while the building is complete, not in state 18 and not enabled. It
    // is scaled by GameConfig.scale.
    if ((isCompleted()) && (state != 18))
    {
      if (!enabled) {
        countdownMillis = ((int)(countdownMillis - GameMain.frameTime * GameConfig.scale));
      }
      if (countdownMillis <= 0)
      {
        // The countdown is reloaded before the state changes, so the next cycle starts full.
        countdownMillis = cycleMillis;
        Entity cfg = config;
        setPendingState(18);
        if (staffHelper != null) {
          staffHelper.setRestState((SceneNode)null);
        }
      }
    }
    // 16777215 is returned when there is no popup or a tutorial is running, so that value never
    // counts as a press.
    int buttonState = 16777215;
    if ((popupMenu != null) && (!TutorialScript.tutorialActive))
    {
      buttonState = popupMenu.computeFocus();
      if (popupMenu.isFadedOut())
      {
        popupMenu.destroy();
        popupMenu = null;
      }
    }
    switch (state)
    {
    case 18: 
      int debit = getCollectAmount(false);
      int balance = Progression.getPoints(true);
      // Payment needs a press of 1, a session state of 1 or 20, and debit plus balance of at least
      // 0. For example, a debit of -50 with a balance of 80 gives 30 and pays; a balance of 30
      // gives -20 and does not.
      if ((buttonState == 1) && ((ParkSession.getState() == 1) || (ParkSession.getState() == 20)) && (debit + balance >= 0))
      {
        collect(false);
        if (staffHelper != null)
        {
          staffHelper.setRestState(ParkSession.cameraController);
          Vector2 center = getCenter();
          float centerX = center.x * 32.0F;
          float centerY = center.y * 32.0F;
          staffHelper.moveTo(centerX, centerY);
          staffHelper.fromPos.set(centerX, centerY);
          staffHelper.targetPos.set(centerX, centerY);
        }
      }
      break;
    }
    return buttonState;
  }
  
  @Override
  public final void collect(boolean consumeEnergy)
  {
    // Reports -cost as spent credits, passes cost to addPointsOrDeduct, and then resets the
    // harvest count and the countdown before returning to state 4.
    int cost = getCollectAmount(false);
    
    dismissPopup();
    Vector3 pos = animation.getWorldPosition();
    Ride ride = (Ride)config;
    ParticleManager.spawn(pos, 0, 4, 0, 15, 25, true);
    
    PMiPSP.EventSpentFreeCredits(-cost, "Paid staff " + StringTable.getString(ride.typeKey), Progression.getLevel());
    
    Progression.addPointsOrDeduct(cost, false);
    QuestManager.dispatchIntEventAlt(-cost);
    
    harvestCount = 0;
    countdownMillis = cycleMillis;
    setPendingState(4);
    TaskQueue.getSessionState().completeNurture(getObjectId(), 1.0F, StringTable.getString(ride.typeKey));
  }
  
  /**
   * Null until initHelper runs, and set back to null by sell.
   */
  Animal staffHelper;
}
