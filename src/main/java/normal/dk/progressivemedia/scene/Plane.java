/*
 * A plane stored as a normal and a distance.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.math.Vector3;

public final class Plane {
    public Vector3 normal = new Vector3();
    public float distance;

    public Plane() {
        this.normal.set(0.0f, 0.0f, 0.0f);
        this.distance = 0.0f;
    }

    public Plane(Vector3 first, Vector3 second) {
        this.normal.copyFrom(first);
        this.distance = first.dot(second);
    }

    /**
     * Normalizes the normal and scales d to match: (0, 3, 4, 10) gives normal (0, 0.6, 0.8) and
     * distance 2.
     */
    public final void setPlane(float x, float y, float z, float d) {
        this.normal.set(x, y, z);
        float invLength = 1.0f / this.normal.length();
        this.normal.scale(invLength);
        this.distance = d * invLength;
    }
}
