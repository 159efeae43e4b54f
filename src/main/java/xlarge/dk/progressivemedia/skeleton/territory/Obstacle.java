/*
 * Map obstacle of type 23 that holds two lists of WanderingMob entries. refresh clears FLAG_MOVING
 * on every mob in both lists. When both lists are empty, it instead switches StageController to
 * its attack state and marks the obstacle inactive. detach clears and drops both lists.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.entity.TileObject;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;

public final class Obstacle extends TileObject
{
	boolean active = true;

	ObjectList upperItems = new ObjectList();
	ObjectList lowerItems = new ObjectList();
	
	/**
	 * The default instance stays at tile (0, 0) without a model or map entry.
	 */
	public Obstacle()
	{
		super(0, 0);

		needsRedraw = true;
	}

	public Obstacle(int x, int y)
	{
		super(x, y);

		needsRedraw = true;

		Model model = new Model();
		model.playLooped(608, true);
		model.attachTo(ParkSession.cameraController);
		// Centres the looping model on its 32-unit tile with y negated, so tile (2, 3) gives (80,
		// -112).
		model.setPosition((tileX * 32) + 16, -(tileY * 32) - 16, 5.0f);
		
		GameMap.addObject(x, y, this);
	}
	
	@Override
	public final void onReset()
	{
		super.onReset();
	}

	@Override
	public final void detach()
	{
		// The null checks let detach run more than once.
		if (upperItems != null)
		{
			upperItems.clear();
			upperItems = null;
		}

		if (lowerItems != null)
		{
			lowerItems.clear();
			lowerItems = null;
		}

		super.detach();
	}

	@Override
	public final boolean matchesType(int type)
	{
		return type == 23 || super.matchesType(type);
	}

	@Override
	public final int getType()
	{
		return 23;
	}

	public final void refresh()
	{
		int i = 0;

		if (upperItems.size() == 0 && lowerItems.size() == 0)
		{
			StageController.enterAttack();
			active = false;
		}
		else
		{
			active = true;

			// Clear the moving flag on all items
			for (int j = 0; j < upperItems.size(); j++)
			{
				((WanderingMob) upperItems.get(j)).mobFlags &= ~WanderingMob.FLAG_MOVING;
			}

			for (; i < lowerItems.size(); i++)
			{
				((WanderingMob) lowerItems.get(i)).mobFlags &= ~WanderingMob.FLAG_MOVING;
			}
		}
	}
}
