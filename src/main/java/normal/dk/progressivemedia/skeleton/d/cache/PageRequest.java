/*
 * Holds a queued page's name and number until PageLoader can start it.
 */
package normal.dk.progressivemedia.skeleton.d.cache;

public final class PageRequest
{
	public String	pageName;
	public int		pageNumber;
}
