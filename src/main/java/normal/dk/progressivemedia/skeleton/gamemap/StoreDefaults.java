/*
 * Holds static store defaults; constructing an instance resets five of them but leaves scaleX,
 * scaleY and timeoutMs as they are.
 */
package normal.dk.progressivemedia.skeleton.gamemap;

import normal.dk.progressivemedia.skeleton.skin.Entity;

public final class StoreDefaults extends Entity
{
    public static int lastAccountType = 0;
    public static int lastMayhemState = 0;
    
    public static int pendingState = 0;
    
    public static float scaleX = 0;
    public static float scaleY = 0;
    public static boolean enabled = true;
    
    public static short priority = 0;
    public static int timeoutMs = 500;
    
    public StoreDefaults()
    {
        lastAccountType = 0;
        lastMayhemState = 0;
    
        pendingState = 0;
        enabled = true;
        priority = 0;
    }   
}
