/*
 * One loadable tile resource: acquire loads it through Memory on first use, marks it loaded and
 * starts it, returning the handle or -1 if loading fails. unload stops and unloads the resource
 * and resets its age.
 */
package xlarge.dk.progressivemedia.skeleton.tiles;

import xlarge.dk.progressivemedia.lib.audio.Memory;

public final class TileSlot {
	
	public int age;
	public int tileId;
	public boolean loaded;
	
	public TileSlot(int id) {
		this.tileId = id;
		this.loaded = false;
		this.age = 0;
	}
	
	public final int acquire(int intensity) {
		int handle = -1;
		if (loaded || Memory.loadSound(tileId)) {
			loaded = true;
			this.age = 0;
			handle = Memory.playSound(this.tileId, intensity);
		}
		return handle;
	}
	
	public final void unload() {
		if (loaded) {
			if (TileManager.isLoaded(tileId)) {
				TileManager.releaseTile(tileId);
			}
			Memory.unloadSound(tileId);
		}
		age = 0;
		loaded = false;
	}

}
