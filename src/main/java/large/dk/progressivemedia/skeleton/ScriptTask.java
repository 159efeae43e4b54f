/*
 * One queued request for ScriptQueue: the task, its listener, name, checksum kind, retry count and
 * started flag.
 */
package large.dk.progressivemedia.skeleton;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;

public final class ScriptTask {
    public HttpResult task;
    public ResultListener callback;
    public String taskName;
    public int messageType;
    public int retryCount = 0;
    public boolean handled = false;
}
