/*
 * Simulates one particle flung from a point. Types 1 to 3 are flat sprites drawn by render. Type 4
 * is a scene model inside a ModifierNode that fades out as it flies. update moves the particle
 * under gravity and bounces it off a floor height. It returns false while the particle is moving,
 * and returns true once the particle has settled and should be discarded. release detaches the
 * model and node; for type 5 it only drops the model reference.
 */
package large.dk.progressivemedia.skeleton.game;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.scene.ModifierNode;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;

public final class Particle {
	/**
	 * Countdown reduced by rawDelta only after horizontal motion has stopped. Types 4 and 5 end
	 * without waiting for it.
	 */
	private int life = 10000;
	private Vector3 position;
	private Vector3 velocity;
	private float elapsed = 0f;
	private int spriteId = -1;
	private int type;
	private int amount;
	private ModifierNode group;
	private AnimatedModel sprite;
	private int jitter;
	private int colour;
	private static int[] palette = new int[] {0xFF0000, 0x00FF00, 0x0000FF, 0xFF00FF, 0xFFFF00, 0x00FFFF};

	public Particle(Vector3 velocity, Vector3 position, int type, int amount, boolean keepStartHeight) {
		// The simulation works on Vector3 objects built from the arguments rather than on the
		// arguments themselves.
		this.position = new Vector3(position);
		// Unless keepStartHeight is set, the start is raised to 16, the same floor that update
		// uses for non-type-4 particles.
		if (!keepStartHeight && this.position.z < 16.0f) {
			this.position.z = 16.0f;
		}
		this.velocity = new Vector3(velocity);
		this.type = type;
		this.amount = amount;
		// Flat sprite types map to a texture id. Any other type except 4 leaves spriteId at -1.
		if (type != 4) {
			if (type == 2) {
				this.spriteId = 1286;
			} else if (type == 1) {
				this.spriteId = 1287;
			} else if (type == 3) {
				this.spriteId = 1288;
			}
		} else {
			this.sprite = new AnimatedModel();
			if (type == 2) {
				this.sprite.startAnim(697, true);
			} else if (type == 1) {
				this.sprite.startAnim(698, true);
			} else {
				int random = CommonUtils.randomInRange(0, 3);
				this.sprite.build(699 + random, true, 0.1f, 1);
			}
			this.sprite.node.setVisible(true);
			this.sprite.attachTo(StateInGame.scene);
			this.sprite.moveTo(this.position);
		}
		if (type == 4) {
			// Jitter is in -3..3, so each axis turns by at most 0.15. For example, jitter 2 gives
			// a turn of 0.1.
			this.jitter = CommonUtils.randomInRange(-3, 3);
			this.colour = 0xFFFFFF;
			this.sprite.rotate(this.jitter * 0.05f, this.jitter * 0.05f, this.jitter * 0.05f);
			(this.group = new ModifierNode(null)).absorb(this.sprite.node);
			this.group.setIndex(0xFF000000 | this.colour);
			this.group.clearDirty(false);
		}
	}

	public static int getUnit() {
		return 0x10000;
	}

	public final void release() {
		if (this.group != null) {
			this.group.setParent(null);
			this.group.dispose();
		}
		this.group = null;
		if (this.sprite != null) {
			if (this.type != 5) {
				this.sprite.detach();
				this.sprite.clear();
			}
			this.sprite = null;
		}
	}

	public final boolean update() {
		float coefficientOfFriction = 0.1f;
		float acceleration = -9.8f;
		// Motion continues until both horizontal velocity components pass CommonUtils.isNear.
		// Vertical speed is not checked here.
		if (!CommonUtils.isNear(this.velocity.x, 0.1f) || !CommonUtils.isNear(this.velocity.y, 0.1f)) {
			// A frame delta of 16 gives a step of 0.16. elapsed accumulates these steps.
			float step = GameMain.rawDelta / 100.0f;
			float minHeight = 16.0f;
			this.elapsed += step;
			if (this.type == 4) {
				// Alpha goes from 255 toward 0 as elapsed goes from 0 to 50; at elapsed 25 the
				// ratio is 0.5. The clamp keeps the value in 0..255 once elapsed passes 50.
				int alpha = (int) CommonUtils.lerpFloat(255.0f, 0.0f, this.elapsed / 50.0f);
				alpha = CommonUtils.clampInt(alpha, 0, 255);
				// The same alpha is packed into all four bytes, so colour fades together with
				// opacity.
				this.group.setIndex(alpha << 24 | alpha << 16 | alpha << 8 | alpha);
				coefficientOfFriction = 0.25f;
				acceleration = -3.5f;
				minHeight = 2.0f;
			}
			this.position.x += this.velocity.x * step;
			this.position.y += this.velocity.y * step;
			// Uses the constant-acceleration formula, with the same sign of acceleration as the
			// velocity update below.
			this.position.z = this.position.z + this.velocity.z * step + 0.5f * acceleration * (step * step);
			this.velocity.z += acceleration * step;
			// The hit reflects velocity about the up normal (0,0,1), which flips only z, and then
			// scales all of it by the friction factor. For example, (4,2,-6) gives dot -6,
			// reflects to (4,2,6), then scales to (0.4,0.2,0.6).
			if (this.position.z <= minHeight) {
				this.position.z = minHeight;
				Vector3 vector3 = new Vector3(0.0f, 0.0f, 1.0f);
				float dot = this.velocity.dot(vector3);
				float rawVx = this.velocity.x;
				float inX = -2.0f * dot * vector3.x + rawVx;
				float rawVy = this.velocity.y;
				float vyNew = -2.0f * dot * vector3.y + rawVy;
				float rawVz = this.velocity.z;
				float vzNew = -2.0f * dot * vector3.z + rawVz;
				this.velocity.set(inX * coefficientOfFriction, vyNew * coefficientOfFriction, vzNew * coefficientOfFriction);
			}
			if (this.sprite != null) {
				this.sprite.moveTo(this.position);
			}
			return false;
		}
		this.life -= GameMain.rawDelta;
		this.velocity.set(0.0f, 0.0f, 0.0f);
		// Once settled, velocity is zeroed so later calls stay in this branch.
		return this.life <= 0 || this.type == 4 || this.type == 5;
	}

	public final void render() {
		// Type 4 is shown by its scene model, so it draws no texture here.
		if (this.type != 4) {
			Vector2 vector = CommonUtils.toScreenPosition(this.position);
			TextureManager.draw(this.spriteId, (int) vector.x, (int) vector.y);
		}
	}

	public final Vector3 getPosition() {
		return this.position;
	}

	public final int getType() {
		return this.type;
	}

	public final int getAmount() {
		return this.amount;
	}

	public final AnimatedModel getSprite() {
		return this.sprite;
	}
}
