/*
 * Holds one deferred popup message and its tier until PopupManager shows it.
 */
package large.dk.progressivemedia.skeleton.dialog;

public final class QueuedPopup {

	public String text;
	public int level = 0;
}
