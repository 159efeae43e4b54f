/*
 * Adds only a public text field to PendingRequest, and nothing here sets or reads it.
 */
package xlarge.dk.progressivemedia.lib.task;

/**
 * Request variant that carries a string in a public field.
 */
public final class AsyncTask2 extends PendingRequest
{
	public String text;
}
