/*
 * Holds one friend slot as plain public fields: id, name, detail text, a status flag with optional
 * text, an optional social user, an enabled flag and the panel that shows it. getAvatarId derives
 * the sprite that panel draws.
 */
package normal.dk.progressivemedia.skeleton.friends.widgets;

import normal.dk.progressivemedia.skeleton.ipsp.EASocialUser;

public final class FriendEntry {

    public int id;
    public String name;
    public String detail;
    public boolean hasStatus;
    public String statusText;
    public EASocialUser user;
    public boolean enabled;
    public FriendEntryPanel panel;

    public FriendEntry(int friendId, String friendName, String friendDetail) {
        this.id = friendId;
        this.name = friendName;
        this.detail = friendDetail;
        this.hasStatus = false;
        this.enabled = true;
        this.panel = null;
        this.statusText = null;
    }

    /**
     * Sets the status flag and drops the user. Passing null makes isStatusOnly true.
     */
    public final void setStatusText(String statusText) {
        this.hasStatus = true;
        this.statusText = statusText;
        this.user = null;
    }

    public final boolean isStatusOnly() {
        return this.hasStatus && this.statusText == null;
    }

    /**
     * Without status the result is -1. A status-only entry gives 152; otherwise the result is the
     * user's avatar, or 1306 when no user is set.
     */
    public final int getAvatarId() {
        int avatarId = -1;
        if (this.hasStatus) {
            if (isStatusOnly()) {
                avatarId = 152;
            } else {
                avatarId = this.user != null ? this.user.avatar : 1306;
            }
        }
        return avatarId;
    }
}
