/*
 * Map object of type 2 built from a Shop template and covering a block of level by maxLevel tiles.
 * init places it, starts a looping model centred on the block and registers every covered tile on
 * GameMap. detach releases the model.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.skeleton.entity.TileObject;
import xlarge.dk.progressivemedia.skeleton.entity2.Shop;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;

public final class Wall extends TileObject
{
	public Shop template;

	protected Model sprite;

	public int tileId;

	@Override
	public final void detach()
	{
		if (sprite != null)
		{
			sprite.detach();
			sprite.reset();
			sprite = null;

			// -1 marks that no model is attached.
			tileId = -1;
		}

		super.detach();
	}

	public final void setSprite(Model sprite)
	{
		this.sprite = sprite;
	}

	public final void init(Shop d, int x, int y)
	{
		super.resetTo(x, y);

		template = d;

		sprite = new Model();
		sprite.playLooped(d.mapModel, true);
		sprite.attachTo(ParkSession.cameraController);
		// Centre of the block: level 2 and maxLevel 3 at tile (4, 5) give x 160 and y -208.
		sprite.setPosition((tileX * 32) + ((d.level * 32) >> 1), -((tileY * 32) + ((d.maxLevel * 32) >> 1)), 0.1f);

		tileId = d.mapModel;

		// Add to map
		for (int x2 = 0; x2 < d.level; x2++)
		{
			for (int y2 = 0; y2 < d.maxLevel; y2++)
			{
				GameMap.addObject(tileX + x2, tileY + y2, this);
			}
		}
	}

	@Override
	public final boolean matchesType(int type)
	{
		return type == 2 || super.matchesType(type);
	}

	@Override
	public final int getType()
	{
		return 2;
	}

	public final Model getSprite()
	{
		return sprite;
	}
}
