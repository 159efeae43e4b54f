/*
 * Holds one popup's message together with the icon chosen by its tier.
 */
package large.dk.progressivemedia.skeleton.dialog;

import large.dk.progressivemedia.util.StringTable;

public final class PopupData {

	public int index;
	public int level = 0;
	private static int[][] ICON_TABLE = new int[][] {
		new int[] {217, 217, 217, 217, 217, 217}
	};
	private String text;
	private int textKey;

	public PopupData(int key, int tier, String message) {
		index = 0;
		// Tier is one-based. getIcon needs tier 1 to 6 to stay within the six-entry ICON_TABLE row
		// that index 0 selects.
		level = tier - 1;
		text = message;
		textKey = -1;
	}

	public String getText() {
		if (textKey != -1) {
			text = StringTable.getString(textKey);
			textKey = -1;
		}
		return text;
	}

	public int getIcon() {
		return ICON_TABLE[index][level];
	}
}
