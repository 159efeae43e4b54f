/*
 * Simulates one spawned item that flies out from a point, bounces on the floor and settles, then
 * draws it either as a flat sprite or, for type 4, as a 3D model in the scene. The constructor
 * picks the visual by type. ParticleManager calls update each frame until it returns true, then
 * calls release. getPosition returns the live vector that update mutates in place.
 */
package xlarge.dk.progressivemedia.skeleton.particle;

import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.MaterialModifier;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;

public final class Particle {
	  
	  private static int[] PALETTE = new int[]{
                  (0xff<<16) | (0x00<<8) | 0x00,
                  (0x00<<16) | (0xff<<8) | 0x00,
                  (0x00<<16) | (0x00<<8) | 0xff,
                  (0xff<<16) | (0x00<<8) | 0xff,
                  (0xff<<16) | (0xff<<8) | 0x00,
                  (0x00<<16) | (0xff<<8) | 0xff
          };
	  
	  public static int getScale() {
		  return 1 << 16;
	  }
	  
	  private Vector3 velocity;
	  private Vector3 position;
	  private int type;
	  private int index;
	  /**
	   * Drained by GameMain.rawDelta only after the particle has stopped. When it reaches zero,
	   * update reports the particle finished.
	   */
	  private int lifeTime = 10000;
	  /**
	   * This is the id that draw passes to TextureManager.draw. It stays -1 unless type is 1, 2 or
	   * 3.
	   */
	  private int soundId = -1;
	  private float age = 0;
	  private Model model;
	  private MaterialModifier node;
	  private int colorIndex;
	  private int tint;

	  
	  public Particle(Vector3 velocity, Vector3 position, int type, int index, boolean noclip) {
	    this.position = new Vector3(position);
	    // Unless noclip is set, the start height is raised to 16, the floor that update bounces
	    // non-ball types against, so no particle starts below it.
	    if (!noclip && this.position.z < 16) {
	  	  this.position.z = 16;
	    }
	    this.velocity = new Vector3(velocity);
	    this.type = type;
	    this.index = index;
	    
	    if(type != 4){
		    if(type == 2)
		    	soundId = 1286;
		    else if(type == 1)
		    	soundId = 1287;
		    else if(type == 3)
		    	soundId = 1288;
	    }else{
	    	model = new Model();
	    	if(type == 2)
	    		model.playLooped(697, true);
	    	else if(type == 1)
	    		model.playLooped(698, true);
	    	else
	    		model.buildFromTemplate(699 + MathUtils.randomInRange(0,3), true, 0.1f, 1);
	    	
	    	model.skeleton.markChanged(true);
	    	model.attachTo(ParkSession.cameraController);
			model.setPositionVector(this.position);
	    }
	    
	    // Each ball is shifted by 0.05 per step of colorIndex on all three axes, so colorIndex -2
	    // moves it by -0.1. Its modifier index packs alpha 0xff over the white tint, so the ball
	    // starts fully opaque.
	    if (type == 4) {
	    	colorIndex = MathUtils.randomInRange(-3, 3);
	    	tint = 0xffffff;
	    	model.translate(0.05f * colorIndex, 0.05f * colorIndex, 0.05f * colorIndex);
	    	node = new MaterialModifier(null);
			node.absorb(model.skeleton);
			node.setIndex(((0xff)<<24) | tint);
			node.setDirty(false);	    	    	
	    }
	  }
	  
	  /**
	   * Detaches the node from its parent before destroying it and nulls both fields, so a second
	   * call does nothing. Type 5 drops its model without detaching or resetting it.
	   */
	  public final void release() {
	    if (this.node != null) {
	      this.node.setParent(null);
	      this.node.destroy();
	    }
	    this.node = null;
	    
	    if (this.model != null) {
	      if (type != 5) {
	    	  this.model.detach();
	    	  this.model.reset();
	      }
	      this.model = null;
	    }
	  }
	    
	  public final boolean update()  {
	    // The particle counts as stopped when MathUtils.isWithin accepts both horizontal velocity
	    // components against 0.10. Vertical speed plays no part in this test.
	    boolean isStopped = (MathUtils.isWithin(this.velocity.x, 0.10f)) && (MathUtils.isWithin(this.velocity.y, 0.10f));
	    if (isStopped) {
	    	this.lifeTime -= GameMain.rawDelta;
	    	this.velocity.set(0, 0, 0);
	    	// Returning true makes ParticleManager release and remove the particle. Types 4 and 5
	    	// finish as soon as they stop, while other types wait out lifeTime.
	    	if (this.lifeTime <= 0 || type == 4 || type == 5) {	      
	    		return true;
	    	}
	    }
	    else {
	    	final float GRAVITY = -9.8F;
	    	// The raw frame delta is divided by 100, so a delta of 16 gives dt 0.16.
	    	float dt = GameMain.rawDelta / 100.F;

	    	final float THRESHOLD = 16;
	    	final float ATTEN = 0.1F;

	    	this.age += dt;

	    	float g = GRAVITY;
	    	float d = THRESHOLD;
	    	float atten = ATTEN;
	    	if (type == 4) {
	    		// fade the ball out over its age
	    		int opacity = (int) (float) MathUtils.clampInt((int)MathUtils.lerp(255, 0, (age / 50)), 0, 255);
	    		node.setIndex(opacity << 24 | opacity << 16 | opacity << 8 | opacity);
		        atten = 0.25f;
		        d = 2;
		        g = -3.5f;
	    	}
	    	
	    	this.position.x += this.velocity.x * dt;
	    	this.position.y += this.velocity.y * dt;
	    	this.position.z = this.position.z + this.velocity.z * dt + 0.5F * g * (dt * dt);
	    	this.velocity.z += g * dt;
	  
	    	// bounce off the floor: reflect the velocity and damp it
	    	if (this.position.z <= d) {
	    		this.position.z = d;
	    		Vector3 normal = new Vector3(0, 0, 1);
	    		float dp = this.velocity.dot(normal);
	    		// With the normal fixed at (0,0,1), dp equals vz, so x and y are only damped while
	    		// z flips sign. With atten 0.1, a velocity of (2, 1, -10) becomes (0.2, 0.1, 1.0),
	    		// and repeated bounces push the horizontal speed toward the stop test.
	    		float nx = (-2 * dp * normal.x + this.velocity.x) * atten;
	    		float ny = (-2 * dp * normal.y + this.velocity.y) * atten;
	    		float nz = (normal.z * (dp * -2) + this.velocity.z) * atten;
	    		this.velocity.set(nx, ny, nz);
	    	}
	    	
	    	if(model != null)
	    		this.model.setPositionVector(position);
	        
	    }
	 
	    return false;
	  }
	  
	  public final void draw(){
		  // Type 4 is shown through its scene model, so only other types draw a sprite at the
		  // projected screen position.
		  if(type != 4){
			  Vector2 screenPos = MathUtils.toScreenPosition(this.position);
			    TextureManager.draw(soundId,(int)screenPos.x, (int)screenPos.y);
		  }
	  }
	  
	  public final Vector3 getPosition(){
	    return this.position;
	  }
	  
	  public final int getType(){
	    return this.type;
	  }
	  
	  public final int getIndex(){
	    return this.index;
	  }
	  
	  public final Model getModel(){
	    return this.model;
	  }
	}
