/*
 * LinkManager keeps the shared list of links and keeps each link's state equal to the lower of the
 * states of the two territories it joins.
 */
package xlarge.dk.progressivemedia.skeleton.particle;

import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.territory.Territory;

public final class LinkManager
{
    /**
     * Must be assigned before any method runs; every element is cast to Link.
     */
    public static ObjectList links;

    public static void updateAllLinks() {
        for (int i = 0; i < links.size(); i++) {
            Link link = (Link) links.get(i);
            if (link.startRoom.isActive() && link.endRoom.isActive()) {
                link.createOverlay();
            }
        }
    }

    public static void refreshLinks(Territory territory) {
        for (int i = 0; i < links.size(); i++) {
            Link link = (Link) links.get(i);
            // Territories are matched by unit type, not by identity, so every link touching a room
            // of the same type is re-checked.
            if (link.startRoom.getUnitType() == territory.getUnitType() || link.endRoom.getUnitType() == territory.getUnitType()) {
                updateLinkDistance(link, false);
            }
        }
    }

    /**
     * Start state 2 and end state 1 give 1. setState runs only on a change, so refreshes and tile
     * removal are not repeated.
     */
    public static void updateLinkDistance(Link link, boolean pause) {
        int state = link.startRoom.getState();
        int endState = link.endRoom.getState();
        if (state > endState) {
            state = endState;
        }
        if (state != link.ensureController()) {
            link.setState(state);
        }
    }
}
