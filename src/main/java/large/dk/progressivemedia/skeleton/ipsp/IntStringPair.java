package large.dk.progressivemedia.skeleton.ipsp;

/**
 * Pairs a native request id with the label it was queued under.
 */
class IntStringPair {
	int number;
	String text;
}
