/*
 * Keeps the shared list of Scaffold pairs in step with the tiles at their two ends. updateAll
 * shows the overlay of each pair whose tiles are built. onContact re-stages each pair that has a
 * tile whose state matches the given territory's state.
 */
package normal.dk.progressivemedia.skeleton.gamemap;

import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.ai.Territory;

public final class ContactManager {
    public static ObjectList pairs;

    public static void updateAll() {
        for (int i = 0; i < pairs.size(); ++i) {
            Scaffold pair = (Scaffold)pairs.get(i);
            if (!pair.startTile.isFullyBuilt() || pair.endTile != null && !pair.endTile.isFullyBuilt()) continue;
            pair.showOverlay();
        }
    }

    public static void onContact(Territory updated) {
        for (int i = 0; i < pairs.size(); ++i) {
            Scaffold pair = (Scaffold)pairs.get(i);
            if (pair.startTile.getState() != updated.getState() && (pair.endTile == null || pair.endTile.getState() != updated.getState())) continue;
            ContactManager.refreshPair(pair, false);
        }
    }

    public static void refreshPair(Scaffold pair, boolean force) {
        // The stage is the lower of the two tile states, and a missing end tile counts as the
        // start state; for example, states 3 and 1 give stage 1, and setStage runs only when that
        // differs from ensureLayer.
        int newLevel = pair.startTile.getState();
        int otherLevel = pair.endTile == null ? newLevel : pair.endTile.getState();
        if (newLevel > otherLevel) {
            newLevel = otherLevel;
        }
        if (newLevel != pair.ensureLayer()) {
            pair.setStage(newLevel);
        }
    }
}
