/*
 * Mutable record of a label, count, priority, task body, pending request and visibility flag, with
 * no behaviour of its own.
 */
package xlarge.dk.progressivemedia.skeleton;

import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

public final class LevelData {
    public String label;
    public int count;
    public int priority = 0;
    public TaskBody animation;
    public PendingRequest texture;
    public boolean visible = false;
}
