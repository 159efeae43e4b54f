/*
 * An HttpResult that carries its payload as a public String.
 */
package large.dk.progressivemedia.tasks;

public final class StringResult extends HttpResult
{
	public String text;
}
