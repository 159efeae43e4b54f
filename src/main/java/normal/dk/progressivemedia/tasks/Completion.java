/*
 * Callback that Task.deliver invokes, passing the task itself.
 */
package normal.dk.progressivemedia.tasks;

public interface Completion
{
    void onFinished(Task task);
}
