/*
 * Marks a map tile with kind 11 and shows up to four rotated animated models on it, one per open
 * direction. The three-argument constructor registers the tile with GameMap and calls
 * addDirections, which builds the models. Later calls to addDirections can add more directions to
 * the same tile. onPlaced adds up elapsed time and takes the tile off the map once 60000 has
 * accumulated. detach releases every model.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.actor.TiledEntity;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game2.StateInGame;

public final class PukeTile extends TiledEntity
{
	public int blockedDirs;
	/**
	 * Elapsed time summed by onPlaced; it is never reset, so the tile is removed only once.
	 */
	private int timer = 0;
	private AnimatedModel[] effects = new AnimatedModel[4];
	public byte amount;

	public static int getPukeType()
	{
		return 11;
	}

	@Override
	public final void onPlaced()
	{
		// Adds the frame delta on each call; when the total reaches 60000, the kind-11 item on
		// this tile is removed from GameMap.
		timer += GameMain.effectiveDelta;
		if (timer < 1 * 60000)
		{
			return;
		}
		GameMap.removeItemOfType(tileX, tileY, 11, true);
	}

	public PukeTile()
	{
		super(0, 0);
		selected = true;
	}

	public PukeTile(int pTileX, int pTileY, int pShape)
	{
		super(pTileX, pTileY);
		// amount starts at 0 and addDirections raises it to 1, so it counts how many times
		// directions were added.
		amount = 0;
		addDirections(pShape);
		GameMap.addItem(pTileX, pTileY, this);
		selected = true;
	}

	@Override
	public final boolean accepts(int pOther)
	{
		return pOther == 11 || super.accepts(pOther);
	}

	@Override
	public final int getKind()
	{
		return 11;
	}

	public final void addDirections(int pShape)
	{
		this.amount++;
		for (int ai = 0; ai < 4; ai++)
		{
			// A direction is skipped when its bit is not in pShape or is already set in
			// blockedDirs.
			if ((1 << ai & pShape) == 0 || (this.blockedDirs & 1 << ai) != 0)
			{
				continue;
			}
			float angle = 0.0F;
			// The angle comes from the bit being visited.
			switch (1 << ai)
			{
			case 1:
				angle = 270.0F;
				break;
			case 2:
				angle = 180.0F;
				break;
			case 4:
				angle = 90.0F;
				break;
			}
			int sceneIndex = GameMap.connectionIndex[1 << ai];
			// If a model already occupies this slot, the method returns, so any higher direction
			// bits in pShape are not processed.
			if (this.effects[sceneIndex] != null)
			{
				return;
			}
			this.effects[sceneIndex] = new AnimatedModel();
			this.effects[sceneIndex].startAt(330, true, 16.0F);
			this.effects[sceneIndex].attachTo(StateInGame.scene);
			// Centres the model on the 32-unit tile, for example tileX 3 gives x = 112; y is
			// negated because map rows grow downward.
			float x = this.tileX * 32 + 16.0F;
			float y = -(this.tileY * 32 + 16);
			this.effects[sceneIndex].translate(x, y, 0.02F);
			this.effects[sceneIndex].rotate(0.0F, 0.0F, angle);
		}
	}

	public final Vector3 getEffectPosition()
	{
		// Returns the position of the first model in slot order, or null when no direction has a
		// model.
		for (int ai = 0; ai < 4; ai++)
		{
			if (this.effects[ai] != null)
			{
				return this.effects[ai].getPosition();
			}
		}

		return null;
	}

	@Override
	public final void detach()
	{
		super.detach();
		for (int ai = 0; ai < 4; ai++)
		{
			if (this.effects[ai] != null)
			{
				this.effects[ai].detach();
				this.effects[ai].clear();
				this.effects[ai] = null;
			}
		}
	}

	@Override
	public final int drawDebugInfo(int pY)
	{
		TextRenderer.drawText(2, pY, "Puke:", 0);
		pY += FontTable.glyphHeight[12];
		TextRenderer.drawText(2, pY, (new StringBuilder()).append("amount -> ").append((int) this.amount).toString(), 0);
		pY += FontTable.glyphHeight[12];
		return pY;
	}
}
