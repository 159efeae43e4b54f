/*
 * Manages 134 tile slots through Memory, where acquiring a slot loads its resource if needed and
 * starts it at an intensity scaled by distance from the eye position. init must run before any
 * other call, since it creates the slots, the pending list and the threshold. updateTiles, called
 * each frame, unloads slots idle for too long, prunes the pending list, and rescales the remaining
 * requests as the eye moves.
 */
package xlarge.dk.progressivemedia.skeleton.tiles;

import xlarge.dk.progressivemedia.lib.audio.Memory;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.scene.TransformNode;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;

public final class TileManager {
	
	private static int tileWidth = 256;
	private static int tileHeight = 256;
	/**
	 * Distance beyond which intensity drops to zero; init derives it from 448, 64 and the larger
	 * of load factor and memory pressure.
	 */
	private static float threshold;
	private static float ratio;
	private static TileSlot[] entries;
	private static ObjectList pending;
	public static int currentIndex = -1;
	public static int currentHandle = -1;
	
	/**
	 * Scales intensity by distance from the eye, with the eye's height zeroed first. With
	 * threshold 448 and ratio 0.25, intensity is full below 112 and zero beyond 448. At 280, close
	 * is 1 - 168/336 = 0.5, so 255 becomes 127.
	 */
	private static int attenuate(Vector3 position, int intensity) {
		Vector3 dist = new Vector3(ParkSession.engine.getEyePosition());
		dist.z = 0.0f;
		dist.subtract(position);
		float len = dist.length();
		if (len > threshold) {
			intensity = 0;
		} else if (len < threshold*ratio) {
			// Intensity unaffected
		} else {
			float farRatio = threshold * (1.0f - ratio);
			float close = 1.0f - (len - threshold*ratio)/farRatio;
			intensity = (int)(close*intensity);
		}
		return intensity;
	}
	
	public static int requestTile(boolean wantsLit, int negMapIso, float x, float y, float z) {
		return queueTile(true, negMapIso, null, x, y, z);
	}
	
	public static int requestTileFor(boolean wantsLit, int negMapIso, TransformNode source) {
		return queueTile(wantsLit, negMapIso, source, 0.0f, 0.0f, 0.0f);
	}
	
	private static int queueTile(boolean wantsLit, int negMapIso, TransformNode source, float x, float y, float z) {
		TileRequest request = new TileRequest(-1, source, x, y, z);
		int handle = -1;
		// When wantsLit is set and the position is out of range, nothing is queued and -1 is
		// returned; a failed load still queues a request with handle -1.
		if (!wantsLit || TileManager.isLit(request.getPosition())) {
			handle = entries[negMapIso].acquire(TileManager.attenuate(request.getPosition(), Progression.creditCap));
			request.handle = handle;
			pending.push(request);
		}
		return handle;
	}
	
	public static void init () {
		entries = new TileSlot[134];
		for (int i = 0; i < 134; i++) {
			TileSlot e = new TileSlot(i);
			entries[i] = e;
		}
		pending = new ObjectList();
		threshold = MathUtils.lerp(448.0f,64.0f,Math.max(Clock.getLoadFactor(),Clock.getMemoryPressure()));
		ratio = 0.25f;
		
	}

	public static void setCurrentIndex(int index) {
		// A new index or -1 stops everything before switching; repeating the current index only
		// starts it again when none of it is playing.
		if (index != currentIndex || index == -1) {
			Memory.stopAll();
			Memory.updateFrame();
			currentIndex = index;
			if (currentIndex >= 0) {
				currentHandle = entries[currentIndex].acquire(Progression.energyCap);
			}
		} else if (index >= 0 && !Memory.isPlayingAnyOf(currentIndex)) {
			entries[currentIndex].acquire(Progression.energyCap);
		}
	}
	
	public static boolean isLit(Vector3 position) {
		int intensity = attenuate(position, 255);
		return intensity > 0;
	}
	
	public static int loadTile(int negMapIso) {
		short volume = Progression.creditCap;
		return entries[negMapIso].acquire(volume);
	}
	
	public static void releaseAll() {
		for (int i = 0; i < 134; i++) {
			entries[i].unload();
		}
		pending.clear();
	}
	
	public static void updateTiles() {
		for (int i = 0; i < 134; i++) {
			
			TileSlot e = entries[i];
			if (e.loaded) {
				boolean loaded = Memory.isPlayingAnyOf(e.tileId);
				if (loaded) {
					e.age = 0;
				} else {
					e.age += GameMain.frameTime;
					// Idle limit derived from 5000, 500 and memory pressure; age grows by frame
					// time only while the slot is not playing.
					int maxAge = (int)MathUtils.lerp(5000.0f, 500.0f, Clock.getMemoryPressure());
					if (e.age >= maxAge) {
						e.unload();
					}
				}
			}
		}
		
		for (int i = pending.size() - 1; i >= 0; i--) {
			TileRequest request = (TileRequest)pending.get(i);
			int status = Memory.getState(request.handle);
			// Requests in state 0, 3 or 4 stay; others are removed, walking backwards so removeAt
			// keeps the indices still to visit valid.
			if (!(status == 4 || status == 3 || status == 0)) {
				pending.removeAt(i);
			}
		}
	
		for (int i = 0; i < pending.size(); i++) {
			TileRequest request = (TileRequest)pending.get(i);
			Memory.setVolume(request.handle, TileManager.attenuate(request.getPosition(), Progression.creditCap));
		}
	}
	
	public static boolean isLoaded(int handle) {
		return Memory.isPlayingAnyOf(handle);
	}
	
	public static void releaseTile(int handle) {
		Memory.stopAllOf(handle);
	}
	
	public static void clearAll() {
		for (int i = 0; i < pending.size(); i++) {
			TileRequest request = (TileRequest)pending.get(i);
			Memory.stopSound(request.handle);
		}
		pending.clear();
	}
}
