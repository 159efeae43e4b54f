/*
 * Holds one player slot's name, subtitle, optional message, player and panel. A new slot is
 * inactive and enabled; setMessage activates it and drops any player.
 */
package large.dk.progressivemedia.skeleton.leaderboard;

import large.dk.progressivemedia.skeleton.ipsp.EASocialUser;

public final class PlayerSlot {

    public int slotIndex;
    public boolean active, enabled;
    public String message, name, subtitle;
    public EASocialUser player;
    public PlayerSlotPanel panel;

    public PlayerSlot(int slotIndex, String name, String subtitle) {
        this.slotIndex = slotIndex;
        this.name = name;
        this.subtitle = subtitle;
        this.active = false;
        this.enabled = true;
        this.panel = null;
        this.message = null;
    }

    public final void setMessage(String customMsg) {
        active = true;
        message = customMsg;
        player = null;
    }

    public final boolean isReady() {
        return active && message == null;
    }

    /**
     * Inactive gives -1; active without a message gives 152 whatever the player; otherwise the
     * player's avatar, or 1306 when there is no player.
     */
    public final int getAvatarId() {
        return !active ? -1 : isReady() ? 152 : (player != null ? player.avatar : 1306);
    }

}
