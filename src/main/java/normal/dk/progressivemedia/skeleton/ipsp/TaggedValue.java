/*
 * Two public fields with no behaviour; callers fill and read them directly.
 */
package normal.dk.progressivemedia.skeleton.ipsp;

/**
 * Pairs a native request id with the label it was queued under.
 */
final class TaggedValue {
	public int code;
	public String text;
}
