/*
 * Places an object across three map tiles in one row or column between two territories and drives
 * its looped animations through three states. The constructor blocks the centre tile and its two
 * neighbours with tile items and keeps them in an array, then enters state 0, attaches to the
 * scene and centres itself on the tile. Moving to state 2 stops both loops, removes the extra
 * sprite and frees the tiles. `clear` does the same teardown, so the tiles are only freed once.
 * The sprite made by `createSprite` sits above the object and is released by `removeSprite`.
 */
package large.dk.progressivemedia.skeleton.game;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.scene.ModelGroup;
import large.dk.progressivemedia.skeleton.building.Territory;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;

public final class Scaffold extends ModelGroup
{
	/**
	 * Stays -1 until the constructor calls setState(0); `ensureState` reports it.
	 */
	private int state = -1;
	private AnimatedModel sprite;
	/**
	 * Three tiles, with index 0 at the lower coordinate (x-1 or y-1).
	 */
	private BlockTile[] frames;
	
	public boolean vertical;
	public Territory fromTile;
	public Territory toTile;

	public Scaffold(Territory from, Territory to, int x, int y, boolean isVertical)
	{
		vertical = isVertical;
		frames = new BlockTile[3];
		// block the three tiles the scaffold spans
		if (vertical)
		{
			int j = 0;
			// For y = 5, the tiles at rows 4, 5 and 6 go into slots 0, 1 and 2.
			for (int i = y - 1; i <= y + 1; ++j, ++i)
			{
				BlockTile tile = new BlockTile(x, i);
				GameMap.addItem(x, i, tile);
				frames[j] = tile;
			}
		}
		else
		{
			int j = 0;
			for (int i = x - 1; i <= x + 1; ++j, ++i)
			{
				BlockTile tile = new BlockTile(i, y);
				GameMap.addItem(i, y, tile);
				frames[j] = tile;
			}
		}
		
		fromTile = from;
		toTile = to;
		startAnim(10, true);
		startAnim(9, true);
		setState(0);
		attachTo(StateInGame.scene);
		// Centres the object on its tile with scene y negated: x = 3, y = 2 gives (112, -80, 2).
		translate(x * 32 + 16, -y * 32 - 16, 2.0F);
		// A vertical span is turned 90 degrees about z.
		setPose(new Vector3(0.0F, 0.0F, vertical ? 90.0F : 0.0F));
	}

	@Override
	public final void clear()
	{
		for (int i = 0; i < frames.length; ++i)
		{
			if (frames[i] != null)
			{
				GameMap.removeItem(frames[i]);
				frames[i].detach();
				frames[i] = null;
			}
		}
		// A null array makes the state-2 loop in `setState` skip the tiles.
		frames = null;
		removeSprite();
		
		fromTile = null;
		toTile = null;
		super.clear();
	}
	
	public final void setState(int s)
	{
		// Case 0 plays loop 0 only and case 1 plays loop 1 only. Any other value is stored without
		// further effect.
		switch(s)
		{
			case 0:
				playLooped(0, true);
				playLooped(1, false);
				PeopleNode.refresh();
				break;
			case 1:
				playLooped(0, false);
				playLooped(1, true);
				PeopleNode.refresh();
				break;
			case 2:
				playLooped(0, false);
				playLooped(1, false);
				PeopleNode.refresh();
				removeSprite();
				// Tiles already cleared by an earlier state 2 or by clear are skipped.
				for (int i = 0; frames != null && i < frames.length; ++i)
				{
					if (frames[i] != null)
					{
						GameMap.removeItem(frames[i]);
						frames[i].detach();
						frames[i] = null;
					}
				}
				break;
		}
		state = s;
	}
	
	public final int ensureState()
	{
		return state;
	}
	
	/**
	 * Does nothing when no sprite exists; otherwise the job list is refreshed after the sprite is
	 * released.
	 */
	public final void removeSprite()
	{
		if (sprite != null)
		{
			sprite.detach();
			sprite.clear();
			sprite = null;
			ActionScheduler.refreshJobs();
		}
	}
	
	public final void createSprite()
	{
		// In state 2 no sprite is made and only the jobs are refreshed.
		if (state != 2)
		{
			sprite = new AnimatedModel();
			sprite.startAnim(681, false);
			sprite.attachTo(StateInGame.scene);
			sprite.playAnim(166);
			Vector3 spriteCenter = getCenter();
			// Offset from this object's centre by +32 in x, -16 in y, at height 32.
			sprite.translate(spriteCenter.x + 32.0F, spriteCenter.y - 16.0F, 32.0F);
		}
		else
			ActionScheduler.refreshJobs();	
	}
}
