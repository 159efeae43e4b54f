/*
 * Animates the scaffold over a Building while it is built and counts down the build time shown on
 * a label. Construction enters phase 1, which stacks one scaffold model per level of
 * config.maxLevel over a base model. Each level is paired with a worker mover that hammers,
 * brushes or walks the footprint edge. updateAndGetColor must run every frame: it raises levels,
 * steps worker frames, moves walkers and, while the building is not enabled, drains the timer,
 * switching to phase 2 at zero. setTime and collapse can force phase 2 early, and dispose releases
 * every model.
 */
package xlarge.dk.progressivemedia.skeleton.particles;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.entity.Building;
import xlarge.dk.progressivemedia.skeleton.entity.PathCache;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.MeshNodeEntity;
import xlarge.dk.progressivemedia.skeleton.territory.Unit;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.skeleton.widget.Label;
import xlarge.dk.progressivemedia.skeleton.widget.PulseIndicator;

public final class ScaffoldActor {
   /**
    * Step lists for the three worker animations. They are shared by all instances and reloaded by
    * each constructor; updateAndGetColor wraps each worker's frameIndex by their lengths.
    */
   private static int[] brushFrames = null;
   private static int[] hammerFrames = null;
   private static int[] walkFrames;
   /**
    * 1 while building, 2 once finished; changed only through setPhase.
    */
   protected int phase;
   /**
    * One worker mover per level, index-aligned with parts, animKinds and frameIndex.
    */
   protected MeshNodeEntity[] pieces;
   /**
    * Per worker: 0 hammer, 1 brush, 2 walk. The kind picks its step list and whether it walks.
    */
   protected int[] animKinds;
   protected int[] frameIndex;
   protected Model[] parts;
   protected Model base;
   public Label sprite;
   /**
    * Countdown to the next level reveal, reloaded with one level's share of the total time.
    */
   private int stepTimer;
   private int timeLeft;
   /**
    * Highest level allowed to rise; grows by one per step, up to maxLevel - 1.
    */
   private int topIndex;
   private int lastSprite;
   /**
    * -1 stops the rise animation and 1000 restarts it. It then counts down by frameDelta and holds
    * at 0, which keeps the levels at their final heights.
    */
   private int fadeTimer = -1;
   /**
    * Accumulates frameDelta; every 150 of it advances the worker frames.
    */
   private int frameTimer;
   /**
    * Accumulates frameDelta to drive walker interpolation; wraps at 3000.
    */
   private int swayTick;
   private Building game;

   /**
    * The label shows the building type's name, and its scale is the full build time, unlockCost *
    * 1000, which matches the timeLeft that setPhase(1) starts from. config.maxLevel must be above
    * zero, because setPhase divides the time by it.
    */
   public ScaffoldActor(Building building) {
      this.game = building;
      this.frameTimer = 0;
      this.sprite = new Label(StringTable.getString(building.config.typeKey), 0, 0);
      this.sprite.setPosition(this.game.getScreenPosition());
      this.sprite.setScale((float)(this.game.config.unlockCost * 1000));
      this.sprite.setNumber(this.game.config.loadedCount);
      brushFrames = PathCache.getStepsByName("scaffBrushAnim");
      hammerFrames = PathCache.getStepsByName("scaffHammerAnim");
      walkFrames = PathCache.getStepsByName("scaffWalkAnim");
      this.setPhase(1);
   }

   /**
    * Phase 1 builds every model; phase 2 cancels scripts of one kind and updates the label. Any
    * other value only stores the phase.
    */
   private void setPhase(int newPhase) {
      switch (newPhase) {
         case 1:
            int count = this.game.config.maxLevel;
            this.topIndex = 0;
            this.timeLeft = this.game.config.unlockCost * 1000;
            this.parts = new Model[this.game.config.maxLevel];
            this.pieces = new MeshNodeEntity[this.game.config.maxLevel];
            this.animKinds = new int[this.game.config.maxLevel];
            this.frameIndex = new int[this.game.config.maxLevel];
            this.base = new Model();
            // Splits the build time evenly per level. Example: unlockCost 30 gives timeLeft 30000,
            // and with maxLevel 3 a new level is revealed every 10000.
            this.stepTimer = this.timeLeft / count;
            this.lastSprite = -1;
            this.fadeTimer = 1000;
            Unit unit = GameMap.findRideSlotById(this.game.slot);
            Vector2 tile = unit.getTilePosition();
            // Each level sits 32 lower in z than the one before (-32, -64, -96 and so on), so
            // unrevealed levels start below the base at z 0.
            float depth = -32.0F;

            Model model;
            int level;
            int value;
            MeshNodeEntity mover;
            int animId;
            for(level = 0; level < this.game.config.maxLevel; ++level) {
               this.parts[level] = new Model();
               if (level == 0) {
                  model = this.parts[level];
                  // Level 0 and the upper levels use different animations, each chosen by
                  // footprint width 4, 6 or 16; any other width plays -1.
                  switch (GameMap.findRideSlotById(this.game.slot).getWidth()) {
                     case 4:
                        animId = 612;
                        break;
                     case 6:
                        animId = 615;
                        break;
                     case 16:
                        animId = 618;
                        break;
                     default:
                        animId = -1;
                  }

                  model.play(animId);
               } else {
                  model = this.parts[level];
                  switch (GameMap.findRideSlotById(this.game.slot).getWidth()) {
                     case 4:
                        animId = 613;
                        break;
                     case 6:
                        animId = 616;
                        break;
                     case 16:
                        animId = 619;
                        break;
                     default:
                        animId = -1;
                  }

                  model.play(animId);
               }

               this.parts[level].attachTo(ParkSession.cameraController);
               this.parts[level].setPosition((int)tile.x * 32, -((int)tile.y) * 32, depth);
               // The worker kind comes from randomInRange(0, 2) and is switched over kinds 0 to 2.
               value = MathUtils.randomInRange(0, 2);
               this.animKinds[level] = value;
               this.frameIndex[level] = 0;
               switch (value) {
                  case 0:
                     mover = PathCache.createMover(ArchiveReader.crc16("scaffHammerAnim"), ParkSession.cameraController, false);
                     this.pieces[level] = mover;
                     // Hammer and brush workers face a random heading from 0 to 359.
                     this.pieces[level].scale(0.0F, 0.0F, (float)MathUtils.randomInRange(0, 359));
                     break;
                  case 1:
                     mover = PathCache.createMover(ArchiveReader.crc16("scaffBrushAnim"), ParkSession.cameraController, false);
                     this.pieces[level] = mover;
                     this.pieces[level].scale(0.0F, 0.0F, (float)MathUtils.randomInRange(0, 359));
                     break;
                  case 2:
                     mover = PathCache.createMover(ArchiveReader.crc16("scaffWalkAnim"), ParkSession.cameraController, false);
                     this.pieces[level] = mover;
                     // Walkers must start at heading 0, because the walk loop in updateAndGetColor
                     // recognizes only 0, 270, 180 and 90.
                     this.pieces[level].scale(0.0F, 0.0F, 0.0F);
               }

               this.pieces[level].setHidden(false);
               this.pieces[level].setFrame2(0);
               // Footprint edges in world units, inset half a tile. Example: a unit at x 2 with
               // width 4 gives left 80 and right 176. y runs negative, so bottom lies below top.
               float left = unit.getX() * 32 + 16;
               float right = unit.getWidth() * 32 + left - 32.0F;
               float top = -unit.getY() * 32 - 16;
               float bottom = top - unit.getHeight() * 32 + 32.0F;
               // Each worker starts at a random spot on the bottom or the right edge of the footprint
               if (MathUtils.randomInRange(0, 1) == 1) {
                  value = MathUtils.randomInRange((int)left, (int)right);
                  this.pieces[level].setPosition((float)value, bottom, depth);
               } else {
                  value = MathUtils.randomInRange((int)bottom, (int)top);
                  this.pieces[level].setPosition(right, (float)value, depth);
               }

               depth -= 32.0F;
            }

            this.base = new Model();
            model = this.base;
            // The base model's animation is picked by the same width rule as the levels.
            switch (GameMap.findRideSlotById(this.game.slot).getWidth()) {
               case 4:
                  animId = 611;
                  break;
               case 6:
                  animId = 614;
                  break;
               case 16:
                  animId = 617;
                  break;
               default:
                  animId = -1;
            }

            model.play(animId);
            this.base.attachTo(ParkSession.cameraController);
            this.base.setPosition((int)tile.x * 32, -((int)tile.y) * 32, 0.0F);
            this.sprite.setColorStop(1, 1, 131);
            break;
         case 2:
            ScriptManager.cancelByKind(-18012);
            this.sprite.setColorStop(1, 2, 131);
            this.sprite.setRatio(this.sprite.stepAnimation());
            this.sprite.setState(216);
      }

      this.phase = newPhase;
   }

   /**
    * Loops over config.maxLevel and nulls parts and pieces, so setPosition and updateAndGetColor
    * must not be called afterwards. Setting fadeTimer to -1 stops the rise animation.
    */
   public final void dispose() {
      if (this.sprite != null) {
         this.sprite.destroy();
         this.sprite = null;
      }

      int i;
      for(i = 0; i < this.game.config.maxLevel; ++i) {
         if (this.parts[i] != null) {
            this.parts[i].detach();
            this.parts[i].reset();
            this.parts[i] = null;
         }

         if (this.pieces[i] != null) {
            this.pieces[i].detach();
            this.pieces[i].reset();
            this.pieces[i] = null;
         }
      }

      this.parts = null;
      this.pieces = null;
      if (this.base != null) {
         this.base.detach();
         this.base.reset();
         this.base = null;
      }

      this.fadeTimer = -1;
   }

   /**
    * Moves every level and its worker to x, y. Each keeps the level's own z; only the base takes
    * the given z.
    */
   public final void setPosition(float x, float y, float z) {
      for(int i = 0; i < this.parts.length; ++i) {
         Vector3 position = this.parts[i].getPosition();
         this.parts[i].setPosition(x, y, position.z);
         this.pieces[i].setPosition(x, y, position.z);
      }

      this.base.setPosition(x, y, z);
   }

   /**
    * A non-positive time collapses at once; timeLeft is not clamped to 0 here.
    */
   public final void setTime(int time) {
      this.timeLeft = time;
      if (this.timeLeft <= 0) {
         this.collapse();
      }

   }

   public final int getTime() {
      return this.timeLeft;
   }

   /**
    * Restarts the rise with topIndex at the last level, so every level eases to its final height
    * together.
    */
   public final void collapse() {
      this.setPhase(2);
      this.fadeTimer = 1000;
      this.topIndex = this.game.config.maxLevel - 1;
   }

   /**
    * Runs once per frame. Returns 16777215 by default, the label's focus value when the building
    * is near the screen center, or 0 once the label is gone.
    */
   public final int updateAndGetColor() {
      int index;
      if (this.fadeTimer >= 0) {
         this.fadeTimer = Math.max(this.fadeTimer - (int)GameMain.frameDelta, 0);
         // From topIndex downward, each existing level gets a 32-unit band. The top level eases
         // from -32 to 0, the one below from 0 to 32, and so on, so each new level pushes the
         // earlier ones up.
         index = this.topIndex;
         float upper = -32.0F;

         while(index >= 0) {
            if (this.parts[index] != null) {
               upper += 32.0F;
            }

            float lower = upper - 32.0F;
            if (this.parts[index] != null) {
               // The fraction runs from 0 to 1 as fadeTimer falls from 1000 to 0; at 0 the levels
               // stay at the tops of their bands.
               float z = MathUtils.smoothstep(lower, upper, (float)(1000 - this.fadeTimer) / 1000.0F);
               Vector3 position = this.parts[index].getPosition();
               this.parts[index].setPosition(position.x, position.y, z);
               position = this.pieces[index].getPosition();
               this.pieces[index].setPosition(position.x, position.y, z);
            }

            --index;
         }
      }

      this.frameTimer = (int)((float)this.frameTimer + GameMain.frameDelta);
      this.swayTick = (int)((float)this.swayTick + GameMain.frameDelta);
      // Every 150 accumulated, each worker shows its current frame and then advances, wrapping
      // inside its animation's step list.
      if (this.frameTimer >= 150) {
         this.frameTimer = 0;

         for(index = 0; index < this.pieces.length; ++index) {
            this.pieces[index].setHidden(false);
            this.pieces[index].setFrame2(this.frameIndex[index]);
            switch (this.animKinds[index]) {
               case 0:
                  this.frameIndex[index] = MathUtils.wrapIntToRange(this.frameIndex[index] + 1, 0, hammerFrames.length - 1);
                  break;
               case 1:
                  this.frameIndex[index] = MathUtils.wrapIntToRange(this.frameIndex[index] + 1, 0, brushFrames.length - 1);
                  break;
               case 2:
                  this.frameIndex[index] = MathUtils.wrapIntToRange(this.frameIndex[index] + 1, 0, walkFrames.length - 1);
            }
         }
      }

      Unit unit = GameMap.findRideSlotById(this.game.slot);
      float left = unit.getX() * 32 + 16;
      float right = unit.getWidth() * 32 + left - 32.0F;
      float top = -unit.getY() * 32 - 16;
      float bottom = top - unit.getHeight() * 32 + 32.0F;

      // Walking workers circle the footprint edge, turning at each corner
      float walked;
      for(index = 0; index < this.pieces.length; ++index) {
         // Heading 0 moves y toward bottom, 270 moves x toward left, 180 moves y toward top and 90
         // moves x toward right. Each leg's position is a lerp by swayTick / 3000, so a leg spans
         // up to 3000.
         if (this.animKinds[index] == 2) {
            Vector3 rotation = this.pieces[index].getOffset();
            Vector3 position = this.pieces[index].getPosition();
            if (rotation.z == 0.0F) {
               if (position.y < bottom) {
                  this.pieces[index].setPosition(right, bottom, position.z);
                  this.pieces[index].scale(0.0F, 0.0F, 270.0F);
               } else {
                  walked = MathUtils.lerp(top, bottom, (float)this.swayTick / 3000.0F);
                  this.pieces[index].setPosition(position.x, walked, position.z);
               }
            } else {
               if (rotation.z == 270.0F) {
                  if (position.x < left) {
                     this.pieces[index].setPosition(left, bottom, position.z);
                     this.pieces[index].scale(0.0F, 0.0F, 180.0F);
                  } else {
                     walked = MathUtils.lerp(right, left, (float)this.swayTick / 3000.0F);
                     this.pieces[index].setPosition(walked, position.y, position.z);
                  }
                  continue;
               }

               if (rotation.z == 180.0F) {
                  if (position.y > top) {
                     this.pieces[index].setPosition(left, top, position.z);
                     this.pieces[index].scale(0.0F, 0.0F, 90.0F);
                  } else {
                     walked = MathUtils.lerp(bottom, top, (float)this.swayTick / 3000.0F);
                     this.pieces[index].setPosition(position.x, walked, position.z);
                  }
               } else if (rotation.z == 90.0F) {
                  if (position.x > right) {
                     this.pieces[index].setPosition(right, top, position.z);
                     this.pieces[index].scale(0.0F, 0.0F, 0.0F);
                  } else {
                     walked = MathUtils.lerp(left, right, (float)this.swayTick / 3000.0F);
                     this.pieces[index].setPosition(walked, position.y, position.z);
                  }
               }
            }
         }
      }

      // Subtracting keeps any overshoot past 3000 instead of dropping it.
      if (this.swayTick >= 3000) {
         this.swayTick -= 3000;
      }

      // The timers drain only while game.isEnabled() is false, scaled by GameConfig.scale.
      if (this.phase == 1) {
         if (!this.game.isEnabled()) {
            this.timeLeft = (int)((float)this.timeLeft - GameMain.elapsedSinceTick * GameConfig.scale);
            this.stepTimer = (int)((float)this.stepTimer - GameMain.elapsedSinceTick * GameConfig.scale);
         }

         // Reaching zero ends the build with phase 2 and a tile load; otherwise an expired step
         // reveals the next level.
         if (this.timeLeft <= 0) {
            this.timeLeft = 0;
            this.setPhase(2);
            TileManager.loadTile(91);
         } else if (this.stepTimer <= 0) {
            int count = this.game.config.maxLevel;
            // Adding the negative leftover keeps steps aligned: a step that ended 40 late makes
            // the next one 40 shorter.
            this.stepTimer = this.game.config.unlockCost * 1000 / count + this.stepTimer;
            this.topIndex = Math.min(this.game.config.maxLevel - 1, this.topIndex + 1);
            this.fadeTimer = 1000;
         }
      }

      int color;
      if (this.sprite != null) {
         color = 16777215;
         Vector2 screenPosition = this.game.getScreenPosition();
         if (Building.isNearCenter(screenPosition)) {
            color = this.sprite.computeFocus();
         }

         if (this.phase == 1) {
            // The label shows the remaining time, and its ratio is stepAnimation minus timeLeft,
            // floored at 0.
            this.sprite.setFrames(this.timeLeft);
            this.sprite.setRatio(Math.max(0.0F, this.sprite.stepAnimation() - (float)this.timeLeft));
         } else {
            int currentPhase = this.phase;
         }
      } else {
         color = 0;
      }

      return color;
   }

   /**
    * Repositions and draws the label only when the building is near the screen center.
    */
   public final void refreshSprite() {
      if (this.sprite != null) {
         Vector2 screenPosition = this.game.getScreenPosition();
         if (Building.isNearCenter(screenPosition)) {
            this.sprite.setPosition(screenPosition);
            this.sprite.renderTree();
         }

      }
   }

   /**
    * Returns the label's normal image only after the build ends, and -1 while building. The label
    * must still exist in phase 2.
    */
   public final int getSpriteId() {
      boolean collapsed;
      if (this.phase == 2) {
         collapsed = true;
      } else {
         collapsed = false;
      }

      int id;
      if (collapsed) {
         id = this.sprite.getNormalImage();
      } else {
         id = -1;
      }

      return id;
   }

   public final void clearLabel() {
      if (this.sprite != null) {
         this.sprite.setFrames(PulseIndicator.MODE_PLAIN);
      }

   }

   /**
    * True only in phase 1.
    */
   public final boolean isBuilding() {
      boolean result;
      if (this.phase == 1) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}
