/*
 * TiledEntity places an entity on a tile grid and links it into a parent/child chain. tileX/tileY
 * hold the current tile, while originX/originY keep the start tile, and the root lookups read that
 * origin from the top of the chain. -1 coordinates mark an entity that has not been placed.
 */
package large.dk.progressivemedia.skeleton.actor;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.building.PathTile;

public class TiledEntity extends Entity
{
	public TiledEntity parent = null;
	public TiledEntity child = null;
	public int tileX, tileY;
	private int originX, originY;
	public boolean selected;

	public TiledEntity()
	{
		this.tileY = -1;
		this.tileX = -1;
		this.originY = -1;
		this.originX = -1;
		this.selected = false;
	}

	public TiledEntity(int tx, int ty)
	{
		this.tileX = tx;
		this.tileY = ty;
		this.originX = tx;
		this.originY = ty;
		this.selected = false;
	}

	public final TiledEntity getChild()
	{
		return this.child;
	}

	public void onPlaced()
	{
	}

	/**
	 * Follows parent links up to the entity that has no parent and returns its origin, not its
	 * current tile.
	 */
	public final int getRootX()
	{
		TiledEntity root = this;

		while (root.parent != null)
		{
			root = root.parent;
		}

		return root.originX;
	}

	public final int getRootY()
	{
		TiledEntity root = this;

		while (root.parent != null)
		{
			root = root.parent;
		}

		return root.originY;
	}

	public void detach()
	{
		this.child = null;
		this.parent = null;
	}

	public final void attach(TiledEntity child)
	{
		// Sets the link in both directions, but only for this child; any earlier child is simply
		// replaced.
		child.parent = this;
		this.child = child;
	}

	@Override
	public boolean accepts(int kind)
	{
		return kind == 18 || super.accepts(kind);
	}

	public boolean canPlace(int tx, int ty, int twidth, int tHeight,
			PathTile path)
	{
		return false;
	}

	@Override
	public int getKind()
	{
		return 18;
	}

	/**
	 * Cuts the entity out of any chain and makes the given tile both its current tile and its
	 * origin.
	 */
	public final void setTile(int tx, int ty)
	{
		this.parent = null;
		this.child = null;

		this.tileX = tx;
		this.tileY = ty;
		this.originX = tx;
		this.originY = ty;
	}

	public void onStep(int direction)
	{
	}

	public void onFrame(int frame)
	{
	}

	public final void setOriginX(int x)
	{
		this.originX = x;
	}

	public final void setOriginY(int y)
	{
		this.originY = y;
	}

	/**
	 * Draws three lines from y, each one glyph height of font 12 apart, and returns the y for the
	 * next line.
	 */
	public int drawDebugInfo(int y)
	{
		TextRenderer.drawText(2, y, "TILEBASE:", 0);
		y += FontTable.glyphHeight[12];
		TextRenderer.drawText(2, y, "tileX -> " + this.tileX,
				0);
		y += FontTable.glyphHeight[12];
		TextRenderer.drawText(2, y, "tileY -> " + this.tileY,
				0);

		return y + FontTable.glyphHeight[12];
	}
}
