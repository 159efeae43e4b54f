/*
 * Callback that deliver invokes with the HttpResult being delivered.
 */
package large.dk.progressivemedia.tasks;

public interface ResultListener
{
	public void onComplete(HttpResult result);
}
