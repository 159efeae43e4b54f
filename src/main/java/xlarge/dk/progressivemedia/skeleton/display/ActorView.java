package xlarge.dk.progressivemedia.skeleton.display;

import xlarge.dk.progressivemedia.util.FixedMath;
import xlarge.dk.progressivemedia.skeleton.entity.Building;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;

/** Visual representation of a building. Manages a StateButton sprite and draws it at the building's screen position. */
public final class ActorView extends FlaggedObject
{
	public Building world;
	public StateButton sprite;
	
	/** Vertical sprite offset: 80 * 0.5 in 16.16 fixed point, negated and truncated to an integer. */
	public static final int OFFSET = -(FixedMath.multiply(5242880, 32768) >> 16);
	
	public ActorView(Building building)
	{
		this.world = building;
		this.sprite = null;
	}
	
	private void releaseSprite()
	{
		sprite.destroy();
		sprite = null;
	}
	
	@Override
	public final void update()
	{
		// Update drops the sprite; getSpriteHandle rebuilds it on its next call if the overlay
		// value is still set.
		if (sprite != null)
			releaseSprite();
	}
	
	/**
	 * Positions and updates the sprite at the given screen position. No-op when there is no sprite.
	 */
	public final void moveSprite(int x, int y)
	{
		if (sprite != null)
		{
			// The fixed offset raises the sprite 40 pixels above the given position.
			sprite.setAbsolutePosition(x, OFFSET + y);
			sprite.update();
		}
	}
	
	/**
	 * Creates, swaps or releases the sprite to match the building's overlay value and returns
	 * the sprite's focus value, or 16777214 when there is no sprite.
	 */
	public final int getSpriteHandle()
	{
		// An overlay value of -1 means the building should show no sprite.
		int selectedBuildingId = world.getOverlayValue();
		if (sprite == null)
		{
			if (selectedBuildingId != -1)
			{
				sprite = new StateButton(false, null, selectedBuildingId, -1, 210, 210, 0, 0);
				sprite.setColorStop(1, 0x0, 0x83);
				sprite.setScale(32768, 32768);
			}
		}
		else if (sprite.getNormalImage() != selectedBuildingId)
		{
			if (selectedBuildingId == -1)
				releaseSprite();
			else
				sprite.setNormalImage(selectedBuildingId);
		}
		// Callers get 16777214 in place of a focus value whenever no sprite exists after the sync
		// above.
		return sprite != null ? sprite.computeFocus() : 16777214;
	}
}
