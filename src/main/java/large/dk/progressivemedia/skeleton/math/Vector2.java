/*
 * Mutable 2D float vector. add, subtract and set change it in place, while difference returns a
 * new vector and leaves both inputs as they were.
 */
package large.dk.progressivemedia.skeleton.math;

public final class Vector2
{
    public float x, y;

    public Vector2()
    {
        this.x = 0.0f;
        this.y = 0.0f;
    }

    public Vector2(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the two components, so later changes to rhs do not reach this vector.
     */
    public Vector2(Vector2 rhs)
    {
        this.x = rhs.x;
        this.y = rhs.y;
    }

    static public Vector2 difference(Vector2 lhs, Vector2 rhs)
    {
        return new Vector2(lhs.x - rhs.x, lhs.y - rhs.y);
    }

    /**
     * Skips the square root, so distances can be compared more cheaply.
     */
    public final float lengthSquared()
    {
        return x * x + y * y;
    }

    public final void set(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public final void set(Vector2 rhs)
    {
        this.x = rhs.x;
        this.y = rhs.y;
    }

    public final float length()
    {
        float lengthSquared = x * x + y * y;
        return (float)Math.sqrt(lengthSquared);
    }

    public final void add(Vector2 rhs)
    {
        this.x += rhs.x;
        this.y += rhs.y;
    }

    public final void subtract(Vector2 rhs)
    {
        this.x -= rhs.x;
        this.y -= rhs.y;
    }
}
