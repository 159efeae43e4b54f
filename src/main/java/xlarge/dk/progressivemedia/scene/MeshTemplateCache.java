package xlarge.dk.progressivemedia.scene;

// Lazily loaded cache mapping model ids to mesh templates
public final class MeshTemplateCache
{
    static short[] templateIds;
    public static MeshTemplate[] cache;

    public static MeshTemplate get(int idx)
    {
        // Templates are built on first request and reused; idx must be within both cache and
        // templateIds.
        if (cache[idx] != null)
        {
            return cache[idx];
        }
        else
        {
            cache[idx] = new MeshTemplate(templateIds[idx]);
            return cache[idx];
        }
    }
}
