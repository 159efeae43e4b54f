/*
 * Plain holder pairing a numeric id with a display label.
 */
package large.dk.progressivemedia.skeleton.leaderboard;

public final class ChoiceItem {

    public int id;
    public String label;

    public ChoiceItem(int i, String l) {
        this.id = i;
        this.label = l;
    }

}
