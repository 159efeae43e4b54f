/*
 * Drives the construction display of a building: a progress label, a scaffold frame model, and one
 * worker model plus one animated skin per config.multiplier. The constructor loads the shared
 * frame lists and enters stage 1. Stage 1 counts timeLeft down from cost*1000 ms and brings
 * workers in one at a time. Stage 2 is reached when the time runs out or through startRetreat();
 * it fills the label and queues the finish effects. update() advances everything by GameMain's
 * frame deltas, and refresh() only draws the label.
 */
package normal.dk.progressivemedia.skeleton.effects;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.button.Label;
import normal.dk.progressivemedia.skeleton.button.Spinner;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.PeopleBody;
import normal.dk.progressivemedia.skeleton.ai.Creature;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.skin.Building;
import normal.dk.progressivemedia.skeleton.skin.SkinCache;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;

public final class ScaffoldWorkers
{
    /**
     * Next frame index for each worker's skin; update() advances it every 150 ms.
     */
    protected int workerFrames[];
    protected PeopleBody workerAnims[];
    /**
     * Per worker: 0 uses the scaffHammerAnim skin, 1 scaffBrushAnim, and 2 scaffWalkAnim, which
     * circles the footprint.
     */
    protected int workerTypes[];
    protected Actor frameModel;
    protected Actor workerModels[];
    protected int stage;
    /**
     * Static, so every constructor overwrites them, and all instances step frames against the most
     * recently loaded lists.
     */
    private static int brushFrames[] = null;
    private static int hammerFrames[] = null;
    private static int walkFrames[] = null;
    /**
     * Milliseconds until the next worker joins; it is refilled by one share of the total time each
     * time it reaches 0.
     */
    private int nextSpawn;
    private int timeLeft;
    /**
     * Fade countdown in ms; -1 turns the vertical fade off, and 0 keeps workers pinned at their
     * end height every frame.
     */
    private int fadeTimer;
    /**
     * Highest worker index that takes part in the fade; it grows by one per spawn, up to
     * multiplier - 1.
     */
    private int activeCount;
    private int lastIndex;
    /**
     * Shared walking clock, wrapped every 3000 ms; it sets where each walker sits on its current
     * edge.
     */
    private int swayTimer;
    private Building owner;
    /**
     * Accumulates frame time; skin frames advance once it reaches 150 ms.
     */
    private int frameTimer;
    public Label sprite;

    public ScaffoldWorkers(Building b)
    {
        fadeTimer = -1;
        owner = b;
        frameTimer = 0;
        sprite = new Label(StringTable.getString(b.config.itemId), 0, 0);
        sprite.setPosition(owner.getSpritePoint());
        // The label's maxProgress holds the total build time in ms, and progress is measured against it.
        sprite.setMaxProgress((float)(owner.config.cost * 1000));
        sprite.setNumber(owner.config.width);
        brushFrames = SkinCache.framesByName("scaffBrushAnim");
        hammerFrames = SkinCache.framesByName("scaffHammerAnim");
        walkFrames = SkinCache.framesByName("scaffWalkAnim");
        setStage(1);
    }

    /**
     * Case 1 must run before update(), destroy() or setPosition(), because it allocates every
     * per-worker array they index. Case 2 keeps the existing workers and only changes the label
     * and queues script -18012.
     */
    private void setStage(int stage)
    {
        switch(stage)
        {
        case 1:
            int nbr = owner.config.multiplier;
            activeCount = 0;
            timeLeft = owner.config.cost * 1000;
            workerModels = new Actor[owner.config.multiplier];
            workerAnims = new PeopleBody[owner.config.multiplier];
            workerTypes = new int[owner.config.multiplier];
            workerFrames = new int[owner.config.multiplier];
            frameModel = new Actor();
            // First worker activates after an equal share of the total time; the division fails if
            // the footprint height (multiplier) is 0.
            nextSpawn = timeLeft / nbr;
            lastIndex = -1;
            fadeTimer = 1000;
            // The ride slot supplies both the tile origin for the models and the footprint bounds
            // for the skins.
            Creature creature = GameMap.getRideSlotById(owner.queueId);
            Point2 wPos = creature.getTilePos();
            float startZ = -32F;
            for(int i = 0; i < owner.config.multiplier; i++)
            {
                workerModels[i] = new Actor();
                if(i == 0)
                {
                    Actor actor = workerModels[i];
                    int k;
                    // The first worker and the others get different animation ids for each slot
                    // width (4, 6 or 16); any other width gives -1.
                    switch(GameMap.getRideSlotById(owner.queueId).getWidth())
                    {
                    default:
                        k = -1;
                        break;

                    case 16:
                        k = 618;
                        break;

                    case 4:
                        k = 612;
                        break;

                    case 6:
                        k = 615;
                        break;
                    }
                    actor.playAnim(k);
                } else
                {
                    Actor actor = workerModels[i];
                    int l;
                    switch(GameMap.getRideSlotById(owner.queueId).getWidth())
                    {
                    default:
                        l = -1;
                        break;

                    case 16:
                        l = 619;
                        break;

                    case 4:
                        l = 613;
                        break;

                    case 6:
                        l = 616;
                        break;
                    }
                    actor.playAnim(l);
                }
                workerModels[i].attachTo(GameConfig.rootNode);
                // Tile coordinates become world units of 32, with y negated; worker 0 starts at z
                // -32 and each later one 32 lower.
                workerModels[i].setPosition((int)wPos.x * 32, -(int)wPos.y * 32, startZ);
                int type = GameUtils.randomRange(0, 2);
                workerTypes[i] = type;
                workerFrames[i] = 0;
                switch(type)
                {
                case 0:
                    workerAnims[i] = SkinCache.createSkin(BundleReader.crc16("scaffHammerAnim"), GameConfig.rootNode, false);
                    // Hammer and brush skins get a random turn; walking skins start at 0, which is
                    // the first case of the walking loop in update().
                    workerAnims[i].translate(0.0F, 0.0F, GameUtils.randomRange(0, 359));
                    break;

                case 1:
                    workerAnims[i] = SkinCache.createSkin(BundleReader.crc16("scaffBrushAnim"), GameConfig.rootNode, false);
                    workerAnims[i].translate(0.0F, 0.0F, GameUtils.randomRange(0, 359));
                    break;

                case 2:
                    workerAnims[i] = SkinCache.createSkin(BundleReader.crc16("scaffWalkAnim"), GameConfig.rootNode, false);
                    workerAnims[i].translate(0.0F, 0.0F, 0.0F);
                    break;
                }
                // Skins stay disabled; update() sets their frame every 150 ms.
                workerAnims[i].setEnabled(false);
                workerAnims[i].setFrame(0);
                // Footprint bounds at tile centres: tileX 10, width 4, tileY 5 and height 3 give
                // left 336, right 432, top -176 and bot -240.
                float left = creature.getTileX() * 32 + 16;
                float right = creature.getWidth() * 32 + left - 32F;
                float top = -creature.getTileY() * 32 - 16;
                float bot = top - creature.getHeight() * 32 + 32F;
                // start each worker at a random point on the bottom or right edge of the footprint
                if(GameUtils.randomRange(0, 1) == 1)
                {
                    int x = GameUtils.randomRange((int) left, (int) right);
                    workerAnims[i].setPosition(x, bot, startZ);
                } else
                {
                    int y = GameUtils.randomRange((int) bot, (int) top);
                    workerAnims[i].setPosition(right, y, startZ);
                }
                startZ -= 32F;
            }

            frameModel = new Actor();
            int j;
            switch(GameMap.getRideSlotById(owner.queueId).getWidth())
            {
            default:
                j = -1;
                break;

            case 16:
                j = 617;
                break;

            case 4:
                j = 611;
                break;

            case 6:
                j = 614;
                break;
            }
            // The frame model sits at z 0, while the workers start below 0 and rise during fades.
            frameModel.playAnim(j);
            frameModel.attachTo(GameConfig.rootNode);
            frameModel.setPosition((int)wPos.x * 32, -(int)wPos.y * 32, 0.0F);
            sprite.setColorAt(1, 1, 131);
            break;

        case 2:
            ScriptQueue.addById(-18012);
            sprite.setColorAt(1, 2, 131);
            sprite.setProgress(sprite.getMaxProgress());
            sprite.reset(216);
            break;
        }
        // Assigned last, so during setStage the field still holds the previous stage.
        this.stage = stage;
    }

    public final void destroy()
    {
        if(sprite != null)
        {
            sprite.dispose();
            sprite = null;
        }
        // Runs to config.multiplier, which must still match the array lengths made in stage 1.
        for(int i = 0; i < owner.config.multiplier; i++)
        {
            if(workerModels[i] != null)
            {
                workerModels[i].detach();
                workerModels[i].dispose();
                workerModels[i] = null;
            }
            if(workerAnims[i] != null)
            {
                workerAnims[i].detach();
                workerAnims[i].dispose();
                workerAnims[i] = null;
            }
        }

        workerModels = null;
        workerAnims = null;
        if(frameModel != null)
        {
            frameModel.detach();
            frameModel.dispose();
            frameModel = null;
        }
        fadeTimer = -1;
    }

    /**
     * Workers keep their own z, and each skin takes its model's z, so only the frame model
     * receives the z argument.
     */
    public final void setPosition(float x, float y, float z)
    {
        for(int i = 0; i < workerModels.length; i++)
        {
            Vector3 old = workerModels[i].getPosition();
            workerModels[i].setPosition(x, y, old.z);
            workerAnims[i].setPosition(x, y, old.z);
        }

        frameModel.setPosition(x, y, z);
    }

    public final void setTimeLeft(int val)
    {
        timeLeft = val;
        // A zero or negative value ends the build at once through startRetreat().
        if(val <= 0)
            startRetreat();
    }

    public final int getTimeLeft()
    {
        return timeLeft;
    }

    /**
     * Unlike the stage change in update(), this also restarts the fade and includes every worker
     * in it, so all of them move once more.
     */
    public final void startRetreat()
    {
        setStage(2);
        fadeTimer = 1000;
        activeCount = owner.config.multiplier - 1;
    }

    public final int update()
    {
        float offZ = -32F;
        int opacity = 0;
        if(fadeTimer >= 0)
        {
            fadeTimer -= (int) GameMain.activeDelta;
            fadeTimer = Math.max(fadeTimer, 0);
            // raise the active workers into place as the fade timer runs down
            for(int i = activeCount; i >= 0; i--)
            {
                // offZ grows by 32 for each live model, counting down from activeCount, so the
                // highest index ends at z 0 and each lower one 32 above; with activeCount 1,
                // worker 1 moves from -32 to 0 and worker 0 from 0 to 32.
                if(workerModels[i] != null)
                    offZ += 32F;
                float startZ = offZ - 32F;
                if(workerModels[i] != null)
                {
                    // The factor runs from 0 to 1 over the 1000 ms fade.
                    float nz = GameUtils.smoothStep(startZ, offZ, (1000 - fadeTimer) / 1000F);
                    Vector3 pos = workerModels[i].getPosition();
                    workerModels[i].setPosition(pos.x, pos.y, nz);
                    pos = workerAnims[i].getPosition();
                    workerAnims[i].setPosition(pos.x, pos.y, nz);
                }
            }

        }
        frameTimer = (int)(frameTimer + GameMain.activeDelta);
        swayTimer = (int)(swayTimer + GameMain.activeDelta);
        // The timer resets to 0 instead of subtracting 150, so time past 150 ms is dropped.
        if(frameTimer >= 150)
        {
            frameTimer = 0;
            for(int i = 0; i < workerAnims.length; i++)
            {
                workerAnims[i].setEnabled(false);
                // The stored frame is shown first and then advanced, wrapping to 0 after the last
                // entry of that type's frame list.
                workerAnims[i].setFrame(workerFrames[i]);
                switch(workerTypes[i])
                {
                case 0:
                    workerFrames[i] = GameUtils.wrapIntInclusive(workerFrames[i] + 1, 0, hammerFrames.length - 1);
                    break;

                case 1:
                    workerFrames[i] = GameUtils.wrapIntInclusive(workerFrames[i] + 1, 0, brushFrames.length - 1);
                    break;

                case 2:
                    workerFrames[i] = GameUtils.wrapIntInclusive(workerFrames[i] + 1, 0, walkFrames.length - 1);
                    break;
                }
            }

        }
        Creature creature = GameMap.getRideSlotById(owner.queueId);
        float left = creature.getTileX() * 32 + 16;
        float right = creature.getWidth() * 32 + left - 32F;
        float top = -creature.getTileY() * 32 - 16;
        float bot = top - creature.getHeight() * 32 + 32F;
        // walking workers circle the footprint, turning at each corner
        for(int i = 0; i < workerAnims.length; i++)
            if(workerTypes[i] == 2)
            {
                Vector3 max = workerAnims[i].getMax();
                Vector3 pos = workerAnims[i].getPosition();
                // The value of getMax().z selects the edge: 0, 270, 180 and 90 each have a branch,
                // and each corner calls translate() with the next of these values; any other value
                // leaves the walker in place.
                if(max.z == 0.0F)
                {
                    if(pos.y < bot)
                    {
                        workerAnims[i].setPosition(right, bot, pos.z);
                        workerAnims[i].translate(0.0F, 0.0F, 270F);
                    } else
                    {
                        // The position comes from the shared swayTimer, not from the walker's
                        // previous position, so every walker on this edge gets the same y.
                        float h = GameUtils.lerp(top, bot, swayTimer / 3000F);
                        workerAnims[i].setPosition(pos.x, h, pos.z);
                    }
                } else
                if(max.z == 270F)
                {
                    if(pos.x < left)
                    {
                        workerAnims[i].setPosition(left, bot, pos.z);
                        workerAnims[i].translate(0.0F, 0.0F, 180F);
                    } else
                    {
                        float w = GameUtils.lerp(right, left, swayTimer / 3000F);
                        workerAnims[i].setPosition(w, pos.y, pos.z);
                    }
                } else
                if(max.z == 180F)
                {
                    if(pos.y > top)
                    {
                        workerAnims[i].setPosition(left, top, pos.z);
                        workerAnims[i].translate(0.0F, 0.0F, 90F);
                    } else
                    {
                        float h2 = GameUtils.lerp(bot, top, swayTimer / 3000F);
                        workerAnims[i].setPosition(pos.x, h2, pos.z);
                    }
                } else
                if(max.z == 90F)
                    if(pos.x > right)
                    {
                        workerAnims[i].setPosition(right, top, pos.z);
                        workerAnims[i].translate(0.0F, 0.0F, 0.0F);
                    } else
                    {
                        float w2 = GameUtils.lerp(left, right, swayTimer / 3000F);
                        workerAnims[i].setPosition(w2, pos.y, pos.z);
                    }
            }

        // Wrapped after the walking step, so that step can see a value up to one frame past 3000.
        if(swayTimer >= 3000)
            swayTimer -= 3000;
        switch(stage)
        {
        case 1:
            // The countdown pauses while the owner reports built. Elapsed time is scaled by the
            // skeleton GameConfig.scale, which is a different class from the flow GameConfig used
            // for rootNode.
            if(!owner.isBuilt())
            {
                timeLeft = (int)(timeLeft - GameMain.lastFrameDuration * normal.dk.progressivemedia.skeleton.GameConfig.scale);
                nextSpawn = (int)(nextSpawn - GameMain.lastFrameDuration * normal.dk.progressivemedia.skeleton.GameConfig.scale);
            }
            // Finishing takes priority over a spawn in the same frame. Example: cost 30 and
            // multiplier 3 give 30000 ms and shares of 10000, so worker 1 joins at 20000 left,
            // worker 2 at 10000 left, and stage 2 starts at 0.
            if(timeLeft <= 0)
            {
                timeLeft = 0;
                setStage(2);
                SpriteLoader.playSound(91);
            } else
            if(nextSpawn <= 0)
            {
                int nbr = owner.config.multiplier;
                int total = owner.config.cost * 1000;
                nextSpawn += total / nbr;
                // The cap keeps activeCount a valid index for the fade loop.
                activeCount = Math.min(owner.config.multiplier - 1, activeCount + 1);
                fadeTimer = 1000;
            }
            break;
        }
        if(sprite != null)
        {
            // Returns white unless the owner is inside the view circle, in which case the label's
            // update result is returned.
            opacity = 0xffffff;
            Point2 wPos = owner.getSpritePoint();
            if(Building.isInsideCircle(wPos))
                opacity = sprite.updateTree();
            switch(stage)
            {
            case 1:
                sprite.setTimeLeft(timeLeft);
                // Progress is elapsed build time: a max of 30000 with 12000 left gives 18000, and
                // it never goes below 0.
                sprite.setProgress(Math.max(0.0F, sprite.getMaxProgress() - timeLeft));
                break;
            }
        }
        return opacity;
    }

    public final void refresh()
    {
        if(sprite != null)
        {
            Point2 wPos = owner.getSpritePoint();
            if(Building.isInsideCircle(wPos))
            {
                sprite.setPosition(wPos);
                sprite.render();
            }
        }
    }

    /**
     * Returns -1 until stage 2; after that it reads the label's base frame, so sprite must not
     * have been disposed.
     */
    public final int getSpriteId()
    {
        return stage != 2 ? -1 : sprite.getBaseFrame();
    }

    public final void resetSprite()
    {
        if(sprite != null)
            sprite.createTransitionOnce(Spinner.TYPE_NORMAL);
    }

    /**
     * True only while the countdown stage runs.
     */
    public final boolean isActive()
    {
        return stage == 1;
    }
}
