/*
 * Carries a deferred action's text and amount on ActionManager's queue.
 */
package xlarge.dk.progressivemedia.skeleton.actions;

public final class QueuedAction {

    public int amount;
    public String text;

    public QueuedAction() {
    }
}
