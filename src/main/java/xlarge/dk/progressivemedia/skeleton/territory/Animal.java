/*
 * Animal that alternates between walking (behavior 0), an idle pose (1) and a reaction (2), which
 * starts when a released gesture ends within 32 units of its sprite. update counts idleTimer down
 * in milliseconds, switches sprite ids taken from the Queue template, and advances pathIndex
 * through setPathIndex. In the reaction state, setPathIndex counts steps before handing back to
 * idle. refreshPath defers to the superclass only while walking.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.entity2.Queue;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.requests.EntityInstance;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;

public final class Animal extends TimedBuilding
{
	private Queue template = null;

	private int behavior = 0;
	private int idleTimer = 0;
	private int attackCount = 0;

	public Animal(Queue d)
	{
		template = d;

		// Initial walking time of 5 to 15 seconds, in milliseconds like frameDelta.
		idleTimer = MathUtils.randomInRange(5, 15) * 1000;

		moveSpeed = d.spacing;
	}

	@Override
	public final void warpTo(int x, int y)
	{
		// Resets to the walking sprite, the same id that update restores when idle ends.
		setSpriteId(template.tailCount);

		super.warpTo(x, y);
	}

	@Override
	public final void load(EntityInstance d)
	{
		super.load(d);

		setSpriteId((short)template.mapModel);
		setRestState(ParkSession.cameraController);
	}

	@Override
	public final boolean matchesType(int type)
	{
		return type == 12 || super.matchesType(type);
	}

	@Override
	public final int getType()
	{
		return 12;
	}

	@Override
	public final void setPathIndex(int n)
	{
		super.setPathIndex(n);

		// Only a step the superclass did not keep as n counts toward ending the reaction. Shark
		// and bear idle templates need four such steps and others need one. The early return keeps
		// the sprite from being unhidden.
		if (pathIndex != n)
		{
			switch (behavior)
			{
				case 2:
					attackCount++;
					if ((attackCount >= 4 && (template.headCount == ArchiveReader.crc16("sharkIdle") || template.headCount == ArchiveReader.crc16("bearIdle")))
							|| (attackCount > 0 && template.headCount != ArchiveReader.crc16("sharkIdle") && template.headCount != ArchiveReader.crc16("bearIdle")))
					{
						attackCount = 0;
						idleTimer = MathUtils.randomInRange(2, 5) * 1000;
						behavior = 1;

						setSpriteId(template.headCount);
						return;
					}
				default:
					break;
			}
		}

		sprite.setHidden(false);
		sprite.setFrame2(pathIndex);
	}

	@Override
	public final void update()
	{
		idleTimer -= GameMain.frameDelta;

        if (GestureTracker.isReleased())
        {
            Vector3 c = GestureTracker.getSecondaryArc();
            c.subtract(sprite.getWorldPosition());

            // Comparing the squared distance against 32 squared (1024) avoids a square root.
            if (c.lengthSquared() < 32 * 32)
            {
                behavior = 2;

                setSpriteId(template.midCount);

                // Pre-load tile
                Queue d = template;

                if (d.nodeIds.length > 0)
                {
                    // Picks one node id at random and skips -1 entries.
                    int index = MathUtils.randomInRange(0, d.nodeIds.length - 1);
                    if (d.nodeIds[index] != -1)
                    {
                        TileManager.loadTile(d.nodeIds[index]);
                    }
                }
            }
        }

		switch (behavior)
		{
			case 0: // Normal
				super.update();

				if (idleTimer < 0)
				{
					idleTimer = MathUtils.randomInRange(2, 6) * 1000;
					setSpriteId(template.headCount);
					behavior = 1;
				}
				break;
			case 1: // Idle
				if (idleTimer < 0)
				{
					idleTimer = MathUtils.randomInRange(5, 15) * 1000;
					setSpriteId(template.tailCount);
					behavior = 0;
				}
				break;
			default:
				break;
		}

		// speed accumulates seconds. With frameDelta 16 it gains 0.016 per frame, so after four
		// frames (0.064) the index advances and speed resets.
		speed += (GameMain.frameDelta / 1000f);

		// Reduces to: advance when an animation exists, or when none exists and progress has
		// reached 1.
		if ((!(getSprite().getController() != null) && speed >= 1) || (getSprite().getController() != null))
		{
			if (speed > 0.0625f)
			{
				setPathIndex(pathIndex + 1);
				speed = 0;
			}
		}
	}

	@Override
	public final void refreshPath()
	{
		switch (behavior)
		{
			case 0: // Normal
				super.refreshPath();
				break;
		}
	}

}
