/*
 * Caches frame lists per id and builds meshes from them. getFrames searches pageStore linearly for
 * a matching PageData, and on a miss it loads one and appends it, so each id is read from
 * resources only once. createSkeleton feeds every listed frame into a new mesh and attaches that
 * mesh to the given parent.
 */
package large.dk.progressivemedia.skeleton.actor;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.engine.scene.SceneNode;
import large.dk.progressivemedia.skeleton.game.FreeformMeshNode;

public final class SkeletonCache
{
    /**
     * Holds PageData entries and must be assigned before the first lookup; nothing here removes
     * entries.
     */
    public static ObjectList pageStore;

    public static FreeformMeshNode createSkeleton(short id,SceneNode parent,boolean flag)
    {
        FreeformMeshNode mesh = new FreeformMeshNode();
        int[] frames = getFrames(id);

        for (int i = 0; i < frames.length; ++i)
        {
            mesh.startAt(frames[i], flag,16f);
        }

        mesh.attachTo(parent);
        return mesh;
    }

    public static int[] getFramesByName(String name)
    {
        // Names map to ids through a 16-bit CRC, so names with equal checksums share one entry.
        return getFrames(ResourceReader.crc16(name));
    }

    public static int[] getFrames(short id)
    {
        for (int i = 0; i < pageStore.size(); ++i)
        {
            PageData data = (PageData) pageStore.get(i);

            if (data.pageId == id)
            {
                return data.pages;
            }
        }

        PageData data = new PageData(id);
        pageStore.push(data);
        return data.pages;
    }
}
