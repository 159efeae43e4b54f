/*
 * Keeps each Scaffold link, which joins a fromTile to an optional toTile, in step with its two
 * ends. updateAll creates the sprite for each link whose ends are built. onChanged refreshes the
 * links touching a changed territory. refreshPair gives a link the lower of its two end statuses.
 */
package large.dk.progressivemedia.skeleton.game;

import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.building.Territory;

/**
 * Keeps the {@code Scaffold} links between pairs of {@code Territory}s up to date.
 */
public final class LinkManager {
	/**
	 * Holds only Scaffold entries. It is read with no null check, so it must be assigned before
	 * any method here runs.
	 */
	public static ObjectList pairs;

	public static void updateAll() {
		for (int i = 0; i < pairs.size(); ++i) {
			final Scaffold scaffold = (Scaffold) pairs.get(i);
			// A null toTile counts as built, so a one-ended link needs only its fromTile to be
			// built.
			if (scaffold.fromTile.isBuilt() && (scaffold.toTile == null || scaffold.toTile.isBuilt())) {
				scaffold.createSprite();
			}
		}
	}

	public static void onChanged(final Territory territory) {
		for (int i = 0; i < pairs.size(); ++i) {
			final Scaffold scaffold = (Scaffold) pairs.get(i);
			// Matches by type index, not by identity, so every link with either end of the same
			// type is refreshed.
			if (scaffold.fromTile.getTypeIndex() == territory.getTypeIndex() || scaffold.toTile != null && scaffold.toTile.getTypeIndex() == territory.getTypeIndex()) {
				refreshPair(scaffold, false);
			}
		}
	}

	public static void refreshPair(final Scaffold scaffold, final boolean flag) {
		int state = scaffold.fromTile.getStatus();
		// With no toTile, both values are the fromTile status. For example, statuses 3 and 1 give
		// state 1.
		final int level = scaffold.toTile == null ? state : scaffold.toTile.getStatus();
		if (state > level) {
			state = level;
		}
		if (state != scaffold.ensureState()) {
			scaffold.setState(state);
		}
	}
}
