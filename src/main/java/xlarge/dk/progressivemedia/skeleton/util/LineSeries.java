/*
 * Holds one plotted series: a fixed-capacity ring of Point values plus its colour, line width,
 * scales, label and background colour.
 */
package xlarge.dk.progressivemedia.skeleton.util;

public final class LineSeries {
    public RingBuffer buffer;
    public int color = 16711680;
    public float lineWidth = 2.0f;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public String label;
    public int backgroundColor = 16777215;
    public int pointCount;

    public LineSeries(int i) {
        this.buffer = new RingBuffer(i);
    }

    public final void addPoint(Point point) {
        RingBuffer ringBuffer = this.buffer;
        // Size grows by one per point until it reaches the capacity; after that each new point
        // overwrites the oldest one at head, which wraps back to 0.
        ringBuffer.size = Math.min(ringBuffer.size + 1, ringBuffer.elements.length);
        ringBuffer.elements[ringBuffer.head] = point;
        ringBuffer.head++;
        while (ringBuffer.head >= ringBuffer.elements.length) {
            ringBuffer.head -= ringBuffer.elements.length;
        }
    }
}
