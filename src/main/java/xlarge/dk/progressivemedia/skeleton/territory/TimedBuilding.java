/*
 * Moves a walker along a path by one index each time enough seconds have passed. The wait is 0.005
 * / moveSpeed: with moveSpeed 0.001, that is 5 seconds. load only looks up its Queue data by
 * entity id.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.actions.ParkManager;
import xlarge.dk.progressivemedia.skeleton.entity.Walker;
import xlarge.dk.progressivemedia.skeleton.entity2.Queue;
import xlarge.dk.progressivemedia.skeleton.requests.EntityInstance;

public class TimedBuilding
  extends Walker
{
  @Override
  public void load(EntityInstance data)
  {
    // super.load is not called, so only buildingData is set.
    buildingData = ((Queue)ParkManager.findByName(data.entityId));
  }
  
  @Override
  public boolean matchesType(int type)
  {
    return (type == 0) || (super.matchesType(type));
  }
  
  @Override
  public int getType()
  {
    return 0;
  }
  
  @Override
  public void update()
  {
    super.update();
    // frameDelta is divided by 1000, so speed counts seconds here.
    speed += GameMain.frameDelta / 1000.0F;
    float maxProgress = 0.005F / moveSpeed;
    if (speed > maxProgress)
    {
      setPathIndex(pathIndex + 1);
      speed = 0.0F;
    }
  }
  
  @Override
  public final boolean isWaiting()
  {
    return false;
  }
  
  public Queue buildingData;
}
