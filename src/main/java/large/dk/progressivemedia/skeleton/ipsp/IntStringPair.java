/*
 * Holds a request id and the label stored with it in the pending-request queue.
 */
package large.dk.progressivemedia.skeleton.ipsp;

final class IntStringPair {
	public int number;
	public String text;
}
