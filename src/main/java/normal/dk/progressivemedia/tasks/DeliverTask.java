/*
 * Runnable that calls Task.deliver. Task.start runs it on a new thread when no scheduler is set.
 */
package normal.dk.progressivemedia.tasks;

final class DeliverTask implements Runnable
{
    final Task task;

    private DeliverTask(Task task)
    {
        this.task = task;
    }

    DeliverTask(Task task, byte bytes)
    {
        this(task);
    }

    @Override
    public final void run()
    {
        this.task.deliver();
    }
}
