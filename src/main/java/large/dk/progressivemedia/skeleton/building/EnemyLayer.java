/*
 * A tile entity of kind 23 that keeps two lists of Guest walkers. clearFlags either pauses
 * EnemySpawner when both lists are empty or clears the walking flag on every guest in them. detach
 * empties and drops both lists before the inherited detach.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.actor.TiledEntity;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game2.StateInGame;

public final class EnemyLayer extends TiledEntity {
	boolean active = true;

	/**
	 * Entries are cast to Guest in clearFlags.
	 */
	ObjectList frontSprites = new ObjectList();

	ObjectList backSprites = new ObjectList();

	/**
	 * Creates no model and registers no map tile; only the position constructor does both.
	 */
	public EnemyLayer() {
		super(0, 0);
		selected = true;
	}

	public EnemyLayer(int x, int y) {
		super(x, y);
		selected = true;

		// The model is centred on the tile (32-unit tiles, +16) at depth 5, with y negated.
		AnimatedModel model = new AnimatedModel();
		model.startAnim(608, true);
		model.attachTo(StateInGame.scene);
		model.translate(
			(tileX * 32) + 16,
			-tileY * 32 - 16,
			5
		);

		GameMap.addItem(x, y, this);
	}

	@Override
	public final void onPlaced() {
		super.onPlaced();
	}

	@Override
	public final void detach() {
		if (frontSprites != null) {
			frontSprites.clear();
			frontSprites = null;
		}
		if (backSprites != null) {
			backSprites.clear();
			backSprites = null;
		}
		super.detach();
	}

	@Override
	public final boolean accepts(int type) {

		return (type == 23) ? true : super.accepts(type);
	}

	@Override
	public final int getKind() {

		return 23;
	}

	// With no walkers left the spawner is paused; otherwise the walkers' flag bit is cleared
	public final void clearFlags() {
		if (frontSprites.size() == 0 && backSprites.size() == 0) {
			EnemySpawner.pause();
			active = false;
		} else {
			// Each guest keeps its other flag bits; only FLAG_WALKING is cleared.
			active = true;
			for (int frontIndex = 0; frontIndex < frontSprites.size(); frontIndex++) {
				((Guest) frontSprites.get(frontIndex)).guestFlags &= ~Guest.FLAG_WALKING;
			}
			for (int backIndex = 0; backIndex < backSprites.size(); backIndex++) {
				((Guest) backSprites.get(backIndex)).guestFlags &= ~Guest.FLAG_WALKING;
			}
		}
	}
}
