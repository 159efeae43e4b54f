/*
 * Moves an entity's PeopleBody skin over the tile map in pixels, 32 to a tile, blending from
 * origin to target as update runs progress from 0 to 1. moveToward maps a pixel point to scene
 * coordinates, culls by camera distance and visibility, and attaches or detaches the skin.
 * startPath and the no-pipe case of snapTo request a PathRegistry path, which update turns into a
 * Waypoint chain walked through previous links. Without a path, update calls relocate, whose
 * snapTo picks the next one-tile step from the pipe tile's path bits. Flags bit 0x1 marks path
 * mode, 0x2 a fetched path and 0x4 placement by setPosition.
 */
package normal.dk.progressivemedia.skeleton.skin;

import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.scene.AnimController;
import normal.dk.progressivemedia.scene.SceneManager;
import normal.dk.progressivemedia.engine.scene.SceneNode;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.PeopleBody;
import normal.dk.progressivemedia.skeleton.ai.PipeTile;
import normal.dk.progressivemedia.skeleton.ai.Wanderer;
import normal.dk.progressivemedia.skeleton.pathfinding.PathRegistry;
import normal.dk.progressivemedia.skeleton.pathfinding.Waypoint;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;
import normal.dk.progressivemedia.cache.BundleReader;

public class Walker extends Entity
{
  protected PeopleBody body;
  public float frameTimer;
  public int frameIndex;
  protected Point2 position = new Point2(-1.0F, -1.0F); /* Pxls */
  public Point2 target = new Point2(0.0F, 0.0F); /* Pxls */ 
  public Point2 origin = new Point2(0.0F, 0.0F); /* Pxls */ 
  /**
   * Single direction bit, 1, 2, 4 or 8 in setFacing, also used as an index into
   * GameMap.connectionBits.
   */
  public int facing = 1;
  /**
   * Fraction of the origin-to-target segment covered; update clamps it to 1 and resets it to 0
   * when a step or waypoint is taken.
   */
  public float progress = 0.0F;
  public short flags = 0;
  /**
   * -1 means no PathRegistry path is held.
   */
  protected int pathId = -1;
  protected Waypoint path = null;
  /**
   * Node the skin is re-attached to when moveToward finds it visible again; moveToward stores the
   * old parent here when it detaches the skin.
   */
  public SceneNode state = GameConfig.rootNode;
  /**
   * Drawn by randomRange between the 16.16 fixed-point forms of 0.05 and 0.1 (3276 and 6553), then
   * divided back to a float per-update progress step.
   */
  public float speed = GameUtils.randomRange((int)(0.05F * 65536.0F), (int)(0.1F * 65536.0F)) / 65536.0F;
  /**
   * -1 until a kind is set; changeKind rebuilds the skin only when the new kind differs.
   */
  protected short kind = -1;
  
  
  public void setSkin(Actor skinParam)
  {
    this.body = (PeopleBody)skinParam;
  }
  
  public Actor getSkin()
  {
    return this.body;
  }
  
  public final void setState(SceneNode node)
  {
    // Both branches call getSkin(), so a skin must already be set.
    if (node == null) {
      this.getSkin().detach();
    } else {
      this.getSkin().attachTo(node);
    }
    this.state = node;
  }
  
  public void setKind(short value)
  {
    if (this.kind != value) {
      changeKind(value, false, true);
    }
  }
  
  public void setKindByName(String name) {
    // Hashes the name with crc16; changeKind itself ignores a repeat of the current kind.
    changeKind(BundleReader.crc16(name), false, true);
  }
  
  public void changeKind(short kind, boolean localTransform, boolean enabled)
  {
    AnimController layer = null;
    
    if (this.kind != kind)
    {
      frameIndex = 0;
      
      SceneNode parentNode = null;
      Vector3 skinPos = null;
      Vector3 skinMax = null;
      Vector3 skinMin = null;
      
      // The old skin's position, vectors, layer and parent are read before dispose, because the
      // replacement body is rebuilt from them.
      if (getSkin() != null) {
        skinPos = getSkin().getPosition();
        skinMax = getSkin().getMax();
        layer = getSkin().getLayer();
        skinMin = getSkin().getMin();
        parentNode = getSkin().getParent();
        
        getSkin().detach();
        
        getSkin().dispose();
        
        this.setSkin((Actor)null);
      }
      
      // With no previous skin, parentNode stays null and is passed as is; localTransform becomes
      // createSkin's blend flag.
      this.setSkin(SkinCache.createSkin(kind, parentNode, localTransform));
      
      PeopleBody gobj = (PeopleBody)getSkin();
      gobj.setEnabled(false);
      gobj.setFrame(this.frameIndex);
      
      if (skinPos != null) {
        gobj.setPosition(skinPos.x, skinPos.y, skinPos.z);
        
        gobj.translate(skinMax.x, skinMax.y, skinMax.z);
        
        if (skinMin.x != 1.0F) {
          gobj.rotate(skinMin.x, skinMin.y, skinMin.z);
        }
        
        // A layer whose node id is -1 is not replayed; otherwise its node, looped frame and
        // looping flag carry over to the new body.
        if ((layer != null) && (layer.getNodeId() != -1)) {
          gobj.playLoopEx(layer.getNodeId(), layer.getLoopedFrame(), layer.isLooping());
        }
      }
      
      // Stored last, so later calls with the same kind skip the rebuild at the check above.
      this.kind = kind;
    }
  }
  
  @Override
  public boolean accepts(int typeId)
  {
    return (typeId == 13) || (super.accepts(typeId));
  }
  
  @Override
  public int getTypeId()
  {
    return 13;
  }
  
  // path bits of the tile that lead away from the current facing
  private int pathMask(PipeTile targetObj)
  {
    // Keeps bit 31 plus the tile's bits in nibbles 1, 2 and 3, minus the facing bit shifted into
    // each nibble; if connectionBits[facing] were 0x2, the result would be pathFlags & 0x8000DDD0.
    int headBits = GameMap.connectionBits[this.facing] << 4;
    int pathFlags = targetObj.pathFlags & ~(0x7FFFFF0F | headBits);
    int bodyBits = headBits << 4;
    int combined = pathFlags | targetObj.pathFlags & ~(0x7FFFF0FF | bodyBits);
    return ~(bodyBits << 4 | 0x7FFF0FFF) & targetObj.pathFlags | combined;
  }
  
  /**
   * snapTo reads the result as -1 to abort, 0 for no preference, or a direction bitmask to use
   * instead.
   */
  public int cost(int pathFlags, Walker caller) {
    return 0;
  }
  
  public void dispose()
  {
    if (this.body != null) {
      this.body.detach();
      this.body.dispose();
      
      this.body = null;
    }
    // position, target and origin become null, so update or moveToward must not run after dispose.
    this.position = null;
    this.target = null;
    this.origin = null;
    
    if (this.path != null) {
      PathRegistry.releasePath(this.pathId);
      Waypoint.decrementCount();
      
      this.path = null;
    }
    this.state = null;
  }
  
  public final boolean isFixed()
  {
    return (this.flags & 0x4) != 0;
  }
  
  public final void setFacing(int facing)
  {
    // Only a change reaches the skin, and facing values other than 1, 2, 4 and 8 are stored with
    // no skin call.
    if (this.facing != facing) {
      this.facing = facing;
      
      switch (this.facing) {
      case 1: 
        this.getSkin().translate(0.0F, 0.0F, -90.0F);
        
        break;
      case 2: 
        this.getSkin().translate(0.0F, 0.0F, 180.0F);
        
        break;
      case 4: 
        this.getSkin().translate(0.0F, 0.0F, 90.0F);
        
        break;
      case 8: 
        this.getSkin().translate(0.0F, 0.0F, 0.0F);
        
        break;
      default:
        break;
      }
      
    }
  }
  
  public final Point2 getPosition()
  {
    return this.position;
  }
  
  public void setPosition(int tileX, int tileY)
  {
    // Places the walker at once: origin and target equal the point, relocate picks the next step,
    // and bit 0x4 makes isFixed true.
    this.frameIndex = 1;
    this.frameTimer = 1.0F;
    moveToward(tileX, tileY, false);
    this.origin.set(tileX, tileY);
    this.target.set(tileX, tileY);
    
    relocate();
    
    this.flags = ((short)(this.flags | 0x4));
  }
  
  public boolean isBlocked()
  {
    return false;
  }
  
  public final int getFrameCount()
  {
    return SkinCache.framesById(this.kind).length;
  }
  
  /**
   * Wraps into 0..count-1 of the current kind's frame list, which framesById may first load from
   * the bundle.
   */
  public void setFrame(int frame)
  {
    this.frameIndex = GameUtils.wrapIntInclusive(frame, 0, getFrameCount() - 1);
  }
  
  public final void moveTo(float newPosX, float newPosY)
  {
    moveToward(newPosX, newPosY, false);
  }
  
  public final void startPath(int srcX, int srcY, int destX, int destY)
  {
    // Path mode on; origin and target are pinned to position, so the walker stays put until update
    // fetches the path for this id.
    this.flags = ((short)(this.flags | 0x1));
    
    PathRegistry.clearSlots();
    PathRegistry.addSlot(PipeTile.getLayer());
    
    PathRegistry.addSlot(23);
    PathRegistry.setManhattanMode(false);
    
    this.origin.set(this.position);
    this.target.set(this.position);
    
    this.pathId = PathRegistry.acquirePath(srcX, srcY, destX, destY, 0.0F, true);
  }
  
  public void snapTo(int curTileX, int curTileY)
  {
    // curTileX and curTileY are pixel coordinates, as the divide by 32 at the neighbour lookups
    // shows; layer 1 is tried first, then layer 15.
    PipeTile tile = (PipeTile)GameMap.findObjectClamped(curTileX, curTileY, 1);
    
    if (tile == null) {
      tile = (PipeTile)GameMap.findObjectClamped(curTileX, curTileY, 15);
    }
    
    boolean found = false;
    int forcedFacing = 0;
    // Pinning target and origin to position means any early return leaves the walker standing
    // still.
    this.target.set(this.position);
    this.origin.set(this.position);
    
    // With no pipe under the walker it paths to the nearest tile holding a layer 1 object; if none
    // exists on the map it stays where it is.
    if (tile == null)
    {
      // search growing squares around the current tile for the nearest pipe and path there
      int locTileX = (int)(this.position.x * 0.03125F); 
      // At pixel (100, 70) this gives tile (3, 2); each ring radius scans the full square, so the
      // first layer 1 tile in x-then-y order wins.
      int locTileY = (int)(this.position.y * 0.03125F); 
      
      for (int i = 1; i <= Math.max(GameMap.mapWidth, GameMap.mapHeight); i++)
      {
        for (int x1 = locTileX - i; x1 <= locTileX + i; x1++)
        {
          for (int y1 = locTileY - i; y1 <= locTileY + i; y1++)
          {
            if ((x1 < 0) || (x1 >= GameMap.mapWidth) || (y1 < 0) || (y1 >= GameMap.mapHeight) || (GameMap.getObjectAt(x1, y1, 1) == null)) continue;
            this.flags = ((short)(this.flags | 0x1));
            
            PathRegistry.clearSlots();
            
            // Unlike startPath, no slots are added after clearing, and Manhattan mode is on.
            PathRegistry.setManhattanMode(true);
            
            this.origin.set(this.position);
            this.target.set(this.position);
            
            this.pathId = PathRegistry.acquirePath(locTileX, locTileY, x1, y1, 0.0F, true);
            
            return;
          }
        }
      }
      return;
    }
    
    // A tile with no path bits leaves target at position.
    if (tile.pathFlags != 0)
    {
      int facingBit = GameMap.connectionBits[this.facing];
      int newFacing;
      
      // A layer 25 object on this tile keeps the current direction for walkers that accept the
      // Wanderer default type, 5 or 0.
      if ((GameMap.findObjectClamped(curTileX, curTileY, 25) != null) && ((accepts(Wanderer.defaultTypeId())) || (accepts(5)) || (accepts(0)))) {
        found = true;
        forcedFacing = facingBit;
      }
      
      if (!found)
      {
        // Taken when the tile's low nibble plus bit 31 equals exactly the facing bit. The test
        // reduces to mask != 0 with cost returning 0. When mask is 0, cost is not called,
        // costResult stays 0, and the else branch also keeps facingBit.
        if (facingBit == (tile.pathFlags & 0x8000000F)) {
          int mask = pathMask(tile);
          int costResult = 0;
          
          if ((mask != 0) && ((mask == 0) || ((costResult = cost(mask, this)) == 0)))
          {
            found = true;
            newFacing = facingBit;
          }
          else
          {
            if (costResult == -1) {
              return;
            }
            found = true;
            // A cost result is used only when it has a bit outside facingBit.
            newFacing = ((costResult == 0) || ((~facingBit & costResult) == 0)) ? facingBit : costResult;
          }
        }
        else if (tile.pathType < 11)
        {
          boolean crossing = false;
          // ~headMask & pathFlags leaves bit 31 and the tile's low-nibble directions other than
          // facingBit.
          int headMask = facingBit | 0x7FFFFFF0;
          int mask = pathMask(tile);
          
          newFacing = 0;
          if (mask != 0) {
            newFacing = cost(mask, this);
          }
          
          if (newFacing == -1) {
            return;
          }
          
          // Reduces to mask != 0 with cost returning 0.
          if ((mask != 0) && ((mask == 0) || (newFacing == 0)))
          {
            if ((tile.pathFlags & facingBit) != 0) {
              Point2 offset = GameMap.getDirectionOffset(GameMap.connectionBits[~headMask & tile.pathFlags]);
              
              // (pixel + 32 * offset) / 32 is the neighbour tile index; pixel 96 with offset.x 1
              // gives tile 4.
              if (GameMap.getObjectAt((int)((curTileX + offset.x * 32.0F) * 0.03125F), (int)((offset.y * 32.0F + curTileY) * 0.03125F), 15) != null) {
                found = true;
                newFacing = facingBit;
              } else {
                found = false;
                newFacing = forcedFacing;
              }
            } else {
              found = false;
              newFacing = forcedFacing;
            }
          } else {
            // A cost result with bits outside facingBit counts as a crossing; otherwise the tile's
            // other low-nibble directions are taken, which is also the path when mask is 0.
            if ((newFacing != 0) && ((~facingBit & newFacing) != 0)) {
              crossing = true;
            } else {
              newFacing = tile.pathFlags & ~headMask;
            }
            found = true;
          }
          
          // The <= 8 and nonzero connectionBits test guards the array index before the neighbour
          // is inspected.
          if ((newFacing <= 8) && (GameMap.connectionBits[newFacing] != 0))
          {
            Point2 offset = GameMap.getDirectionOffset(newFacing);
            int tx = (int)((curTileX + offset.x * 32.0F) * 0.03125F);
            int ty = (int)((offset.y * 32.0F + curTileY) * 0.03125F);
            
            if ((GameMap.getObjectAt(tx, ty, 25) != null) && (getTypeId() == Wanderer.defaultTypeId())) {
              found = true;
              newFacing = facingBit;
            }
            // With no pipe ahead and no crossing, the walker keeps its current direction.
            if ((!crossing) && (GameMap.getObjectAt(tx, ty, 1) == null)) {
              found = true;
              newFacing = facingBit;
            }
          }
        }
        else
        {
          // forcedFacing is still 0 here, since it is only set together with found.
          newFacing = forcedFacing;
        }
      }
      else
      {
        newFacing = forcedFacing;
      }
      
      // A direction above 8 or with no connection bits sends the choice to the fallback block
      // below.
      if ((newFacing > 8) || (GameMap.connectionBits[newFacing] == 0)) {
        found = false;
      }
      
      // Defaults to facingBit; the pick label lets the random search leave with this default.
      int direction = facingBit;
      pick:
      {
        if (!found)
        {
          int mask = pathMask(tile);
          int costResult = 0;
          
          if (mask != 0) {
            costResult = cost(mask, this);
          }
          
          if (costResult == -1) {
            return;
          }
          
          if ((mask == 0) || ((mask != 0) && (costResult == 0)))
          {
            // try random free directions, giving up after a number of attempts
            int attempts = 0;
            // At most 26 rounds run. Each round tests candidates from a random start and stops at
            // the first one whose bit is set on the tile and differs from facingBit, whether or
            // not it is then accepted.
            while (!found)
            {
              if (attempts++ > 25) {
                break pick;
              }
              newFacing = GameUtils.randomRange(0, 3);
              for (int step = 0; step < 4; step++)
              {
                int dirIndex = GameUtils.wrapIntInclusive(newFacing + step, 0, 3);
                newFacing = 1 << dirIndex;
                
                if ((newFacing == facingBit) || ((tile.pathFlags & newFacing) == 0)) {
                  // Resetting newFacing to the index makes each step add to the previous index
                  // rather than the start; from start 1 it tries 1, 2, then 2+2 and that plus 3,
                  // wrapped into 0..3.
                  newFacing = dirIndex;
                  continue;
                }
                if ((newFacing > 8) || (GameMap.connectionBits[newFacing] == 0)) {
                  found = true;
                  break;
                }
                Point2 offset = GameMap.getDirectionOffset(newFacing);
                int tx = (int)((curTileX + offset.x * 32.0F) * 0.03125F);
                int ty = (int)((offset.y * 32.0F + curTileY) * 0.03125F);
                
                if ((GameMap.getObjectAt(tx, ty, 25) != null) && (getTypeId() == Wanderer.defaultTypeId())) {
                  found = true;
                  newFacing = facingBit;
                }
                // A pipe on the neighbour tile accepts the candidate; otherwise another round
                // starts.
                if (GameMap.getObjectAt(tx, ty, 1) != null) {
                  found = true;
                }
                break;
              }
            }
            direction = newFacing;
          }
          else if (costResult != 0) {
            direction = costResult;
          }
          else {
            direction = newFacing;
          }
        }
        else
        {
          direction = newFacing;
        }
      }
      
      // The target is one tile along the direction but is not snapped to the grid: pixel 100 with
      // offset.x 1 gives (3.125 + 1) * 32 = 132.
      if (direction <= 8)
      {
        Point2 offset = GameMap.getDirectionOffset(direction);
        
        this.target.set((curTileX * 0.03125F + offset.x) * 32.0F, (offset.y + curTileY * 0.03125F) * 32.0F); 
        setFacing(direction);
      }
    }
  }
  
  public boolean isBusy()
  {
    return false;
  }
  
  public void clearPath()
  {
    // Clears only bit 0x2 and drops the waypoint; pathId and bit 0x1 are left as they are, and
    // position jumps to target.
    this.flags = ((short)(this.flags & 0xFFFFFFFD));
    PathRegistry.releasePath(this.pathId);
    if (this.path != null) {
      Waypoint.decrementCount();
      this.path = null;
    }
    this.position.set(this.target);
  }
  
  public void relocate() {
    snapTo((int)this.position.x, (int)this.position.y);
  }
  
  public final void moveToward(float posX, float posY, boolean forceVisible)
  {
    int visibility = 1;
	Actor skin = getSkin();
	    
	if (skin != null)
	{
	  SceneNode parent = skin.getParent();
      // Position is stored only when a skin exists.
      this.position.set(posX, posY);
      
      // The +16 offset places the skin at the middle of a 32-pixel tile, and y is negated; pixel
      // (64, 32) maps to scene (80, -48).
      posX += 16.0F;
      posY = -(16.0F + posY);
      
      Vector3 cameraPosition = GameConfig.cameraRig.getPosition();
	  float dx = cameraPosition.x - posX;
	  float dy = cameraPosition.y - posY;
      float squaredDistance = dy * dy + dx * dx;
      
      // 262144 is 512 squared. Beyond that distance the skin is detached only when its parent is
      // rootNode, and state is not updated.
      if (squaredDistance > 262144.0F)
      {
        if ((parent != null) && (parent == GameConfig.rootNode)) {
          skin.detach();
        }
      }
      else if ((forceVisible) || (Math.abs(posX - skin.getMeshX()) >= 1.0F) || (Math.abs(posY - skin.getMeshY()) >= 1.0F))
      {
        if ((!isBusy()) && (!GameMain.isPaused()))
        {
          // low byte: visible, upper bits: draw priority
          visibility = SceneManager.getLastCamera().classifyPoint(posX, posY, skin.scale, skin.scale, skin.priority);
          skin.priority = visibility >> 8;
          skin.active = false;
        }
        else {
          // While busy or paused, visibility stays 1, so the skin is shown and moved without
          // classification.
          skin.active = true;
        }
        
        if ((visibility & 0xFF) > 0) {
          if (parent == null) {
            skin.attachTo(this.state);
          }
          
          skin.setPosition(posX, posY, skin.getPosition().z);
        } else if (parent != null) {
          // The parent is kept in state so a later visible frame can re-attach the skin there.
          this.state = parent;
          
          skin.detach();
        }
      }
    }
  }
  
  public void update()
  {
	if (isBlocked()) {
        return;
      }
      
      // The interpolated point uses the same progress for x and y; with origin (0, 0), target (32,
      // 0) and progress 0.5 it is (16, 0).
      this.progress += GameUtils.scaleByRate(this.speed);
      this.progress = Math.min(this.progress, 1.0F);
      this.moveToward(this.origin.x + (this.target.x - this.origin.x) * this.progress, this.origin.y + (this.target.y - this.origin.y) * this.progress, false);
      
      // A detached skin's layer is stepped here directly.
      if ((getSkin().getParent() == null) && (getSkin().getLayer() != null)) {
        getSkin().getLayer().step();
      }
      
    if ((this.flags & 0x1) != 0)
    {
        // The path id is held but not yet walked. The registry no longer knowing the id ends path
        // mode; a null getPath leaves everything for a later update.
        if (((this.flags & 0x2) == 0) && (this.pathId != -1)) {
          if (!PathRegistry.hasPath(this.pathId)) {
            this.pathId = -1;
            this.flags = ((short)(this.flags & 0xFFFFFFFE));
            
            clearPath();
            return;
          }
          
            this.path = PathRegistry.getPath(this.pathId);
            if (this.path != null) {
              // The first waypoint gives origin in pixels, tile times 32, and previous links to
              // the next waypoint.
              this.origin.set(this.path.x * 32, this.path.y * 32);
              Waypoint next = this.path.previous;
              if (next == null) {
                clearPath();
              } else {
                this.flags = ((short)(this.flags | 0x2));
                this.path = next;
                
                this.target.set(this.path.x * 32, this.path.y * 32);
              }
              
              this.progress = 0.0F;
            }
          }
          else if (this.pathId != -1) {
            if (this.path != null) {
              // At the segment end the walker advances one waypoint, restarting from its actual
              // position.
              if (this.progress >= 1.0F) {
                this.progress = 0.0F;
                Waypoint next = this.path.previous;
                if (next == null) {
                  // At the last waypoint the walker settles on the target and origin is moved
                  // there before the path is cleared.
                  moveToward((int)this.target.x, (int)this.target.y, false);
                  this.origin.set(this.target);
                  clearPath();
                  return;
                }
                this.path = next;
                this.target.set(this.path.x * 32, this.path.y * 32);
                this.origin.set(this.position);
              }
            } else {
                // Bit 0x2 is set with no waypoint held, so the path is fetched again; if none
                // exists, a new path is started from origin to target.
                this.path = PathRegistry.getPath(this.pathId);
                if (this.path == null) {
                  this.pathId = -1;
                  this.flags = ((short)(this.flags & 0xFFFFFFFD));
                  
                  PathRegistry.releasePath(this.pathId);
                  
                  startPath((int)this.origin.x, (int)this.origin.y, (int)this.target.x, (int)this.target.y);
                }
              }
            }
            
            // The signs of the segment pick the z value given to translate each update; a
            // zero-length segment leaves the skin unchanged.
            int dx = (int)(this.target.x - this.origin.x);
            int dy = (int)(this.target.y - this.origin.y);
            
            if ((dx < 0) && (dy < 0)) {
              getSkin().translate(0.0F, 0.0F, 225.F);
            } else if ((dx < 0) && (dy > 0)) {
              getSkin().translate(0.0F, 0.0F, 315.F);
            } else if ((dx > 0) && (dy > 0)) {
              getSkin().translate(0.0F, 0.0F, 45.F);
            } else if ((dx > 0) && (dy < 0)) {
              getSkin().translate(0.0F, 0.0F, 135.F);
            } else if (dx < 0) {
              getSkin().translate(0.0F, 0.0F, 270.F);
            } else if (dx > 0) {
              getSkin().translate(0.0F, 0.0F, 90.F);
            } else if (dy > 0) {
              getSkin().translate(0.0F, 0.0F, 0.0F);
            } else if (dy < 0) {
              getSkin().translate(0.0F, 0.0F, 180.F);
            }
            
          // A dropped path ends path mode.
          if (this.pathId == -1) {
            this.flags = ((short)(this.flags & 0xFFFFFFFE));
          }
          
        }
      else if ((this.progress >= 1.0F) && (!isBusy())) {
        this.progress = 0.0F;
        this.position.set(this.target);
        relocate();
      }
    
  }
}
