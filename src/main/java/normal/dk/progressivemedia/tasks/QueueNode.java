/*
 * Singly linked node of TaskQueue's FIFO, holding one task and its successor.
 */
package normal.dk.progressivemedia.tasks;

final class QueueNode
{
    public Task task;
    public QueueNode next;
    final TaskQueue owner;

    QueueNode(TaskQueue taskQueue)
    {
        this.owner = taskQueue;
    }
}
