/*
 * Looks up integer step lists by short id and keeps them in the shared static list. The list is
 * searched linearly, and an id is loaded from the archive only when it is not already present.
 * Names reach ids through ArchiveReader.crc16, and createMover queues every step of an id's list
 * on a new mover.
 */
package xlarge.dk.progressivemedia.skeleton.entity;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.scene.SceneNode;
import xlarge.dk.progressivemedia.skeleton.particle.MeshNodeEntity;

public final class PathCache {
	/**
	 * Must be assigned before the first lookup, because getStepsById reads it without a null
	 * check.
	 */
	public static ObjectList cache;

	public static MeshNodeEntity createMover(short pathId, SceneNode parent, boolean permanent) {
		MeshNodeEntity mover = new MeshNodeEntity();
		int[] actions = getStepsById(pathId);
		for (int i = 0; i < actions.length; i++) {
			mover.playWithBlend(actions[i], permanent, 16.0f);
		}
		mover.attachTo(parent);
		return mover;
	}

	public static int[] getStepsByName(String name) {
		return getStepsById(ArchiveReader.crc16(name));
	}

	public static int[] getStepsById(short id) {
		for (int i = 0; i < cache.size(); i++) {
			PathCacheEntry entry = (PathCacheEntry) cache.get(i);
			if (entry.id == id) {
				return entry.steps;
			}
		}
		PathCacheEntry newEntry = new PathCacheEntry(id);
		cache.push(newEntry);
		return newEntry.steps;
	}
}
