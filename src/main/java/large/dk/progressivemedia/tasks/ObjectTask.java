/*
 * An HttpResult that carries its payload as a public Object.
 */
package large.dk.progressivemedia.tasks;

public final class ObjectTask extends HttpResult
{
	public Object value;
}
