package xlarge.dk.progressivemedia.skeleton.util;

public final class RingBuffer {

	/**
	 * Nothing shown here adds elements; head and size are package fields updated elsewhere.
	 */
	public RingBuffer(final int maxSize) {
		// Allocate elements
		elements = new Object[maxSize];

		// The latest element is stored just before head
		head = 0;
		size = 0;
	}

	Object[] elements;
	int head;
	int size;

	public final Object getFromLatest(final int n) {
		// The element head-1 is the latest, so head-2 is the second,
		// thus we don't have to think much when we fetch an element
		int i = this.head - 1 - n;
		while (i < 0)
			i += this.elements.length;
		return this.elements[i];
	}
}
