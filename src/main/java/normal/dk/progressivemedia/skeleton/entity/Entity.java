/*
 * Base for catalog items: mostly public fields set by loaders, plus type dispatch in which getType
 * gives one code and isType accepts every code along the subclass chain. Usability and
 * selectability are derived from these fields. A private voucher count changes only through
 * addVoucher and useVoucher, and each of them logs the new count and flushes.
 */
package normal.dk.progressivemedia.skeleton.entity;

import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;

public class Entity {

    public int getType() {
        return 0;
    }

    /**
     * True when the given code is the base type code 0; subclasses chain to this for the base
     * type.
     */
    public boolean isType(int typeCode) {
        return typeCode == 0;
    }

    public int getSubtype() {
        return -1;
    }

    public String label = "0";
    public int level = 0;
    public int itemId = 0;
    public int rating = 0;
    public int scale = 1;
    public int multiplier = 1;
    public int flags = 0;
    protected int blocked = 0;
    protected int available = 0;
    public int x1 = 0;
    public int y1 = 0;
    public int width = 0;
    public int height = 0;
    public int depth = 0;
    public int cost = 0;
    public int capacity = 0;
    public int slotCount = 0;
    /** Loader fields with no other home: bundle id, menu sort order, description text id, unlock level. */
    public int id = 0;
    public int sortOrder = 0;
    public int descId = 0;
    public int unlockLevel = 0;
    public boolean purchased = false;
    public int targetId = -1;
    public int typeCode = 0;
    public short priority = -1;
    public int groupId = 0;
    public int parentId = -1;
    public int stepSize = 1;
    public QuestObjective owner = null;
    public int linkId = -1;
    public boolean isLocked = false;
    public boolean selectable = true;
    private int voucherCount = 0;


    public final void setBlocked(int blocked) {
        this.blocked = blocked;
    }

    public final void setAvailable(int available) {
        this.available = available;
    }

    public final boolean hasVouchers() {
        return voucherCount > 0;
    }

    /**
     * Checked in order: any held voucher returns true first; then an owner with serverId 37
     * returns false; then any linkId other than 0, including the default -1, returns false.
     */
    public final boolean isSelectable() {
        if (hasVouchers()) {
            return true;
        }
        if (owner != null && owner.serverId == 37) {
            return false;
        }

        if (linkId != 0) {
            return false;
        }

        return true;
    }

    /**
     * The amount is added unchecked, so a negative value lowers the count.
     */
    public final void addVoucher(int amount) {
        voucherCount += amount;
        String logMessage = "Voucher added (" + amount + ") for:" + StringTable.getString(itemId) + " voucher count:" + voucherCount;
        Logger.log(logMessage);
        Logger.flush();
    }

    /**
     * Reads the fields directly, so getter overrides such as Scenery's do not change this result;
     * for example, available 2 with blocked 1 gives false.
     */
    public final boolean isUsable() {
        return available > 0 && blocked == 0;
    }

    public int getBlocked() {
        return blocked;
    }

    public int getAvailable() {
        return available;
    }

    /**
     * There is no floor: from zero the count becomes -1, and hasVouchers then stays false until
     * enough vouchers are added.
     */
    public final void useVoucher() {
        voucherCount--;
        String logMessage = "Voucher used for:" + StringTable.getString(itemId) + " voucher count:" + voucherCount;
        Logger.log(logMessage);
        Logger.flush();
    }

}
