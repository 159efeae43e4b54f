package large.dk.progressivemedia.skeleton.attraction;

import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.game.Quest;

public class Entity
{
	public String label = "0";
	public int updateCount = 0;
	public int state = 0;
	public int descriptionId = 0;
	public int width = 1;
	public int height = 1;
	public int theme = 0;
	protected int queued = 0;
	protected int busy = 0;
	public int sellPrice = 0;
	public int unlockCost = 0;
	public int slotId = 0;
	public int loadedCount = 0;
	public int overlay = 0;
	public int overlayHandle = 0;
	public int initialAngle = 0;
	public int decorations = 0;
	public int features = -1;
	public short sprites = -1;
	public int subObjects = 0;
	public int mapModel = 0;
	public int tileEffect = -1;
	public int terrainEffects = 1;
	public int orderIndex = 0;
	public Quest terrainTiles = null;
	public int pendingState = -1;
	public boolean enabled = false;
	public boolean visible = true;
	public boolean purchased = false;
	private int vouchers = 0;

	public Entity()
	{
	}

	public int getType()
	{
		return 0;
	}

	/**
	 * True when the given type is the base type 0; subclasses reach it through super.
	 */
	public boolean isType(int type)
	{
		return type == 0;
	}

	/**
	 * Returns the entity-specific sub-type id, or -1 if there is no sub-type.
	 */
	public int getSubType()
	{
		return -1;
	}

    /**
     * Queue length read by isActive and getQueued.
     */
    public final void setQueued(int value)
	{
		this.queued = value;
	}

	public final void setBusy(int value)
	{
		this.busy = value;
	}

	/**
	 * Returns true when this entity currently has any remaining voucher charges.
	 */
	public final boolean hasVouchers()
	{
		return this.vouchers > 0;
	}

	/**
	 * Adds voucher charges to this entity.
	 */
	public final void addVoucher(int Amount)
	{
		this.vouchers += Amount;
		LevelManager.log("Voucher added (" + Amount + ") for:" + StringTable.getString(this.state) + " voucher count:" + this.vouchers);
		LevelManager.flushLog();
	}

	/**
	 * Returns whether this entity is currently available.
	 */
	public final boolean isAvailable()
	{
		boolean available = true;
		if (!this.hasVouchers())
		{
			if (this.terrainTiles != null && this.terrainTiles.questId == 37)
			{
				available = false;
			}
			else if (this.pendingState != 0)
			{
				available = false;
			}
		}
		return available;
	}

	/**
	 * Active means busy with an empty queue, so busy 2 and queued 0 gives true, while busy 2 and
	 * queued 1 gives false.
	 */
	public final boolean isActive()
	{
		boolean active = this.busy > 0 && this.queued == 0;
		return active;
	}

	public int getQueued()
	{
		return this.queued;
	}

	public int getBusy()
	{
		return this.busy;
	}

	/**
	 * Consumes a single voucher charge from this entity.
	 */
	public final void useVoucher()
	{
		--this.vouchers;
		LevelManager.log("Voucher used for:" + StringTable.getString(this.state) + " voucher count:" + this.vouchers);
		LevelManager.flushLog();
	}
}
