/*
 * Static pool of transform holders, each owning a list of MaterialModifiers. create builds an
 * actor at a 2D position, pushes it, and records its place in the pool as poolIndex, which
 * fromPool takes back. addChild keeps a modifier under at most one actor by removing it from its
 * previous owner's list. releaseAll destroys each child of each pooled actor and empties the pool,
 * after which earlier poolIndex values no longer refer to anything.
 */
package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.math.Vector3;

public final class PooledActor
{
    static ObjectList pool = new ObjectList();
    public Matrix4 matrix;
    ObjectList children;
    public int parentIndex;
    public int poolIndex;

    public PooledActor()
    {
        this.matrix = new Matrix4();
        this.matrix.identity();
        // The constructor sets parentIndex 0, and create overrides it with -1.
        this.parentIndex = 0;
        this.children = new ObjectList();
    }

    public static PooledActor fromPool(int id)
    {
        return (PooledActor) pool.get(id);
    }

    public static PooledActor create(int pIndex, float x, float y)
    {
        PooledActor entry = new PooledActor();
        // The identity matrix set by the constructor is replaced with a translation to (x, y, 0).
        entry.matrix = Matrix4.fromTranslation(new Vector3(x, y, 0.0f));
        entry.parentIndex = -1;
        pool.push(entry);
        // The index is the size after the push minus one, so the third actor created gets 2.
        entry.poolIndex = pool.size() - 1;
        return entry;
    }

    public static void releaseAll()
    {
        for (int i = 0; i < pool.size(); i++)
        {
            PooledActor entry = (PooledActor) pool.get(i);
            entry.matrix = null;

            for (int j = 0; j < entry.children.size(); j++)
            {
                ((MaterialModifier) entry.children.get(j)).destroy();
            }

            entry.children.clear();
        }

        pool.clear();
    }

    public final void addChild(MaterialModifier child)
    {
        // Take the child away from its previous owner first
        if (child.modifier != null)
        {
            PooledActor previous = child.modifier;
            previous.children.removeAt(previous.children.indexOf(child));
            child.modifier = null;
        }

        child.modifier = this;
        this.children.push(child);
    }
}
