/*
 * Base rotation behaviour for a carousel ride, holding the owner, a stage, an angle and an angular
 * speed. Subclasses override `setActive`, `getSlot`, `getSpeedFactor` and `isFinished`. The
 * defaults here do nothing and return 0, 0 and false.
 */
package large.dk.progressivemedia.skeleton.particles;

import large.dk.progressivemedia.skeleton.attraction.BuildingData;
import large.dk.progressivemedia.skeleton.building.CarouselRide;

public class Motion
{
	protected CarouselRide owner;
	protected int stage;
	protected float angle;
	protected float angularSpeed;
	
	public Motion(CarouselRide o)
	{
		owner = o;
	}
	
	public final void detach()
	{
		owner = null;
	}
	
	public void setActive(boolean active)
	{}
	
	public final int getStage()
	{
		return stage;
	}
	
	/**
	 * Zeroes the motion, takes the stage from the sprite's looped frame when a state exists,
	 * replays the type's last animation unless it is -1, and requests ride state 29. This needs an
	 * owner, so it must run before `detach`.
	 */
	public void reset()
	{
		angle = 0.0F;
		stage = 0;
		angularSpeed = 0.0F;
		if (owner.getSprite().getState() != null)
			stage = owner.getSprite().getState().getLoopedFrame();
		BuildingData bd = (BuildingData)owner.buildingType;
		if (bd.lastIndex != -1)
			owner.animate(bd.lastIndex, stage, true, true);
		owner.requestState(29);
	}
	
	public int getSlot()
	{
		return 0;
	}
	
	public float getSpeedFactor()
	{
		return 0.0F;
	}
	
	public boolean isFinished()
	{
		return false;
	}
}
