/*
 * Public mutable record with no methods that carries one entity's build, economy, upgrade, unlock
 * and display values, which callers use directly.
 */
package normal.dk.progressivemedia.skeleton.api;

/**
 * One entity definition as EntityDefinitionList reads it from an Entity element. Fields whose tag
 * is missing keep their Java defaults.
 */
public final class AttractionInfo {
	public int entityType;
	public String entityId;
	public int acceptableGoodsPrice;
	public int buildHeight;
	public int buildSkipCost;
	public int buildTimeInSeconds;
	public int capacity;
	public int causesSickness;
	/**
	 * These arrays stay null when their tags are missing, so a reader must check for null before
	 * indexing them or taking their length.
	 */
	public int[] earningsPerCollect;
	public int[] parkRankPerCollect;
	public int[] ticketsPerCollect;
	public int earningsPerCollectUpgradeEffect;
	/**
	 * entrance is an object reference and is null unless the reader assigns it.
	 */
	public IntPair entrance;
	public int entranceDirection;
	public int entranceWaitTime;
	public int highEnergy;
	public int nurtureClicks;
	public int parkRank;
	public int price;
	public int priceSuperTickets;
	public int profiteeringSkipCost;
	public int upgradeReward;
	public int type;
	public int theme;
	public int timeTillPayoutInSeconds;
	public int unlockCost;
	public int upgradeCost;
	public int upgradeSkipCost;
	public int visitorsServed;
	public int visitorsServedUpgradeEffect;
	public int gesture;
	public int partType;
	public int sellPrice;
	public int themeReference;
	public int unlockCondition;
	public int perfectGestureReward;
	public int index;
	public int unlockLevel;
	/**
	 * hidden and ignoreQuest default to false when their tags are missing.
	 */
	public boolean hidden;
	public int sortOrder;
	public boolean ignoreQuest;
}
