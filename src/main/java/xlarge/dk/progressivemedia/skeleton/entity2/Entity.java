/*
 * Holds the fields that every park entity shares, plus its entry rules. Each subclass's isCategory
 * matches its own number and defers to its parent, and the chain ends at 0 here; getCategory
 * reports only the most specific number. A private voucher count lets canEnter admit an entity
 * that its owner or entry state would otherwise block. Adding or using a voucher logs the new
 * count under typeKey's string and then saves through Clock.
 */
package xlarge.dk.progressivemedia.skeleton.entity2;

import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.util.StringTable;

public class Entity
{
	public String label = "0";
	public int points = 0;
	
	public int typeKey = 0;

	public int visits = 0;

	public int level = 1;
	public int maxLevel = 1;
	public int mood = 0;

	protected int stateCode = 0;
	protected int stateTimer = 0;

	public int unlockCost = 0;

	public int slotId = 0;
	public int loadedCount = 0;
	public int overlay = 0;
	public int overlayHandle = 0;
	public int initialAngle = 0;
	
	public int decorations = 0;
	public short sprites = -1;
	public int subObjects = 0;
	public int mapModel = 0;

	public int tileEffect = -1;
	public int terrainEffects = 1;
	public int targetId = -1;
	public int sortOrder = 0;

	public Quest owner = null;
	public int entryState = -1;
	
	public boolean visible = false;
	public boolean enabled = true;
	public boolean available = false;

	public Entity()
	{
	}

	public int getCategory()
	{
		return 0;
	}

	public boolean isCategory(int category)
	{
		// True when the asked category is the base category 0; subclasses chain to this for it.
		return category == 0;
	}

	/**
	 * Returns -1 here. Shop overrides this with 12 and Track with 8.
	 */
	public int getMaxVisitors()
	{
		return -1;
	}

	
	public final void setState(int state)
	{
		stateCode = state;
	}

	public final void setTimer(int seconds)
	{
		stateTimer = seconds;
	}

	private int voucherCount = 0;

	public final boolean hasVouchers()
	{
		return voucherCount > 0;
	}

	public final void addVouchers(int count)
	{
		voucherCount += count;
		
		Clock.log("Voucher added (" + count +") for:" + StringTable.getString(typeKey) + " voucher count:"+voucherCount);
		Clock.save();
	}

	/**
	 * Entry is always allowed while any voucher remains. With no vouchers, entry is refused when
	 * the owner is in slot 37; otherwise it is allowed only when entryState is 0. For example, no
	 * vouchers, a null owner and entryState -1 gives false.
	 */
	public final boolean canEnter()
	{
		boolean enterable = true;

		if(!this.hasVouchers())
		{
			if((owner != null) && (owner.slot == 37))
			{
				enterable = false;
			}	
			else if(entryState != 0)
			{
				enterable = false;
			}
		}

		return enterable;
	}

	public final boolean isWaiting()
	{
		return (stateTimer > 0) && (stateCode == 0);
	}
	
	public int getState()
	{
		return stateCode;
	}
	
	public int getTimer()
	{
		return stateTimer;
	}
	
	public final void useVoucher()
	{
		voucherCount -= 1;
		Clock.log("Voucher used for:" +  StringTable.getString(typeKey) + " voucher count:"+voucherCount);
		Clock.save();
	}
}
