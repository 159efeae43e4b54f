/*
 * Runnable whose run, init and shutdown do nothing, for use where a Runnable is required but no
 * work is wanted.
 */
package normal.dk.progressivemedia.util;

public final class EmptyTask implements Runnable
{

    public EmptyTask()
    {
    }

    public static void init()
    {
    }

    public static void shutdown()
    {
    }

    @Override
    public final void run()
    {
    }
}
