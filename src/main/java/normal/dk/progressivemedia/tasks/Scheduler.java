/*
 * Hooks used by Task: start calls enqueue, and Task.dispatch calls dispatch.
 */
package normal.dk.progressivemedia.tasks;

public interface Scheduler
{
    void dispatch(Task task);

    void enqueue(Task task);
}
