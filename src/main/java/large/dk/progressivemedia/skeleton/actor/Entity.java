/*
 * Entity is the base for placed objects: each instance takes the next id from a shared static
 * counter, and loading a placement replaces that id.
 */
package large.dk.progressivemedia.skeleton.actor;

import large.dk.progressivemedia.skeleton.requests.PlacementData;

public class Entity
{
	protected static int nextEntityId = 0;
	protected int entityId = nextEntityId++;
	private boolean hidden = false;

	public final int getEntityId()
	{
		return this.entityId;
	}

	public void load(PlacementData placement)
	{
		this.entityId = placement.localId;
		// The counter is pushed past the loaded id, e.g. a counter of 5 with localId 9 becomes 10;
		// a lower id leaves it unchanged.
		nextEntityId = Math.max(nextEntityId, this.entityId + 1);
	}

	public boolean accepts(int kind)
	{
		return kind == 0;
	}

	public int getKind()
	{
		return 0;
	}
}
