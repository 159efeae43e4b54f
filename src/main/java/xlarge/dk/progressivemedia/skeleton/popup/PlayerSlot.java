/*
 * Mutable state for one player slot: id, name, subtitle, optional social user and its view.
 * resolve records a lookup result and clears the user. getAvatarId gives -1 before resolve, 152
 * when the lookup result is null, the user's avatar when a user is present, and 1306 otherwise.
 */
package xlarge.dk.progressivemedia.skeleton.popup;

import xlarge.dk.progressivemedia.skeleton.ipsp.EASocialUser;

public final class PlayerSlot
{
  public int slotId;
  public String name;
  public String subtitle;
  public boolean resolved;
  public EASocialUser user;
  public boolean enabled;
  public SlotView view;
  public String lookupResult;

  public PlayerSlot(int slotId, String name, String content)
  {
    this.slotId = slotId;
    this.name = name;
    this.subtitle = content;
    this.resolved = false;
    this.enabled = true;
    this.view = null;
    this.lookupResult = null;
  }

  public final void resolve(String result)
  {
    this.resolved = true;
    this.lookupResult = result;
    this.user = null;
  }

  public final boolean isResolved() {
    // A resolve call with a null result counts as resolved; any non-null result does not.
    return (this.resolved) && (this.lookupResult == null);
  }

  public final int getAvatarId() {
    return this.resolved ? isResolved() ? 152 : this.user != null ? this.user.avatar : 1306 : -1;
  }
}
