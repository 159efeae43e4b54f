/*
 * Public mutable fields with no behaviour. The -1 and hasPause rules are applied by the parser, so
 * code that fills an instance by hand must keep them itself; nothing here enforces them.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

/**
 * One placed entity as EntityInstanceParser reads it from an EntityInstance element. Times are -1
 * when the server sends a negative value; hasPause is set when any pause time is positive.
 */
public final class EntityInstance {
    public int localId;
    public int slotId;
    public int instanceType;
    public String entityId;
    public int nurtureClicks;
    public int objectState;
    public int upgradeLevel;
    public long buildTime;
    public long nurtureTime;
    public long upgradeTime;
    public long nurturePauseTime;
    public long upgradePauseTime;
    public long buildPauseTime;
    public boolean hasPause;
}
