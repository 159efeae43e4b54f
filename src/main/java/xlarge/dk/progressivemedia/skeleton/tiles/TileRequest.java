/*
 * Queued tile request holding a handle and either a scene node to follow or a fixed point;
 * getPosition prefers the node's current position on each call.
 */
package xlarge.dk.progressivemedia.skeleton.tiles;

import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.TransformNode;

public final class TileRequest {
	
	private TransformNode source;
	private Vector3 position;
	public int handle;
	
	public TileRequest(int handle, TransformNode source, float x, float y, float z) {
		this.position = new Vector3(x, y, z);
		this.source = source;
		this.handle = -1;
	}

	public final Vector3 getPosition() {
		return source != null ? source.getPosition() : position;
	}

}
