/*
 * Singly linked queue cell holding one request and the StateStore that created it.
 */
package xlarge.dk.progressivemedia.lib.task;

final class Node
{
	final StateStore owner;

	public PendingRequest task;

	public Node next;

	Node(final StateStore owner)
	{
		this.owner = owner;
	}
}
