/*
 * Represents a plot on the map with a tile area, a width-based model, and a link to its territory
 * group and owning building. readState fills the fields from a flat int array and registers the
 * plot with its territory. A built plot shows a model chosen from spriteTable by territory level
 * and width, and an unbuilt plot shows a placeholder model. claim hands the plot to a building and
 * clears its models, and detach makes it active again. showHighlight and checkReached place a
 * marker model and test whether a drag ends within the plot. The static activeCount is raised by
 * activate and lowered by claim and by deactivate on a built plot.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.actor.Entity;
import large.dk.progressivemedia.skeleton.actor.Building;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;

public class Structure extends Entity
{
    /**
     * Rows are territory level plus one, so row 0 is for no level, and columns are widths 4, 5, 6
     * and 16.
     */
    public static int[][] spriteTable = {
        {
            623, 624, 625, 626
        }, {
            639, 624, 640, 641
        }, {
            651, 624, 652, 653
        }, {
            633, 624, 634, 635
        }, {
            627, 624, 628, 629
        }, {
            657, 624, 658, 659
        }, {
            645, 624, 646, 647
        }, {
            623, 624, 625, 626
        }, {
            663, 624, 664, 665
        }, {
            669, 624, 670, 671
        }, {
            675, 624, 676, 677
        }, {
            685, 624, 686, 687
        }, {
            685, 624, 686, 687
        }
    };
    public static int activeCount = 0;
    protected int type;
    protected int tileX;
    protected int tileY;
    protected int width;
    protected int height;
    protected int facing;
    protected int variant;
    public int buildingId;
    public int level;
    protected boolean built;
    protected AnimatedModel buildEffect;
    protected AnimatedModel animEffect;
    protected AnimatedModel idleEffect;
    protected Building owner;
    /**
     * Territory this plot belongs to; its structureCount goes up in claim and down in detach.
     */
    public Territory group = null;

    public final int getTypeIndex()
    {
        return type;
    }

    public final void updateState()
    {
        if (built)
        {
            activate();
        }
        else
        {
            deactivate();
        }
    }

    public final void clearAnim()
    {
        if (animEffect != null)
        {
            animEffect.detach();
            animEffect.clear();
            animEffect = null;
        }
    }

    private void clearIdleEffect()
    {
        if (idleEffect != null)
        {
            idleEffect.detach();
            idleEffect.clear();
            idleEffect = null;
        }
    }

    public final void clearBuildEffect()
    {
        if (buildEffect != null)
        {
            buildEffect.detach();
            buildEffect.clear();
            buildEffect = null;
            ActionScheduler.refreshJobs();
        }
    }

    public final void claim(Building ownerRef)
    {
        // Claiming marks the plot built but removes it from the active count and clears all three
        // models, so the owning building shows instead.
        built = true;
        activeCount--;
        if (group != null)
        {
            group.structureCount++;
        }
        owner = ownerRef;
        clearBuildEffect();
        clearAnim();
        clearIdleEffect();
    }

    public final void detach()
    {
        // Gives the plot back from its owner; activate then restores the per-level model and
        // raises activeCount.
        if (group != null)
        {
            group.structureCount--;
        }
        activate();
    }

    public void activate()
    {
        built = true;
        clearIdleEffect();
        refreshAnim(true);
        activeCount++;
    }

    public final void deactivate()
    {
        // The counter drops only if the plot was built, so repeated calls do not lower it twice.
        if (built) activeCount--;
        built = false;
        clearBuildEffect();
        clearIdleEffect();
        int spriteId = -1;
        // Widths 4 and 5 share placeholder 620, width 6 uses 621, and width 16 uses 622.
        switch (width)
        {
            case 4:
            case 5:
                spriteId = 620;
                break;
            case 6:
                spriteId = 621;
                break;
            case 16:
                spriteId = 622;
        }
        idleEffect = new AnimatedModel();
        idleEffect.startAnim(spriteId, true);
        idleEffect.attachTo(StateInGame.scene);
        // Picks a random turn of 0, 90, 180 or 270 degrees.
        int shift = CommonUtils.randomInRange(0, 3);
        int rot = shift * 90;
        idleEffect.rotate(0.0F, 0.0F, rot);
        idleEffect.attachTo(StateInGame.scene);
        // Centres the model on the plot, for example tileX 2 and width 4 give 64 + 64 = 128; y is
        // negated.
        float x = (float) tileX * 32.0F + (float) width * 32.0F / 2.0F;
        float y = -((float) tileY * 32.0F) - (float) height * 32.0F / 2.0F;
        idleEffect.translate(x, y, 0.0F);
        clearAnim();
    }

    public final void showHighlight(float bloomFactor)
    {
        // A built plot with no level model skips the marker unless a non-zero bloomFactor is
        // given.
        if (isIdle() && bloomFactor == 0.0F)
        {
            return;
        }
        if (buildEffect != null)
        {
            buildEffect.detach();
            buildEffect.clear();
        }
        buildEffect = new AnimatedModel();
        buildEffect.startAnim(681, false);
        buildEffect.attachTo(StateInGame.scene);
        buildEffect.playAnim(166);
        float x = (float) tileX * 32F + (float) (width * 32 >> 1);
        float y = -((float) tileY * 32F) - (float) (height * 32 >> 1);
        // bloomFactor is used as the marker's z offset.
        buildEffect.translate(x, y, bloomFactor);
    }

    public final boolean checkReached()
    {
        // Compares the drag point with the level model or, failing that, the placeholder; with
        // neither, the test fails.
        Vector3 tmp = TouchTracker.getDragWorldPos();
        if (animEffect != null)
        {
            tmp.subtract(animEffect.getPosition());
        }
        else
        {
            if (idleEffect != null)
            {
                tmp.subtract(idleEffect.getPosition());
            }
            else
            {
                return false;
            }
        }
        // The radius is half the shorter side, for example width 4 and height 6 give 64, so a hit
        // needs a squared distance below 4096.
        int radius = Math.min(width * 32, height * 32) >> 1;
        if (Math.abs(tmp.lengthSquared()) < (radius * radius))
        {
            // A hit also removes the marker.
            clearBuildEffect();
            return true;
        }
        return false;
    }

    public final boolean isBuilt()
    {
        return built;
    }

    public final boolean isIdle()
    {
        return built && animEffect == null;
    }

    public final Vector2 getTilePos()
    {
        // Integer halving rounds down, so width 5 at tileX 10 gives centre tile 12.
        return new Vector2(tileX + (width >> 1), tileY + (height >> 1));
    }

    public final Vector3 getWorldPos()
    {
        return new Vector3((tileX + (width >> 1)) * 32, -(tileY + (height >> 1)) * 32, 0.0F);
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public final int getX()
    {
        return tileX;
    }

    public final int getY()
    {
        return tileY;
    }

    @Override
    public boolean accepts(int pOther)
    {
        return pOther == 28 || super.accepts(pOther);
    }

    @Override
    public int getKind()
    {
        return 28;
    }

    public final int getBuildingId()
    {
        return buildingId;
    }

    public final void setOwner(Building buildingRef)
    {
        owner = buildingRef;
    }

    public final Building getOwnerRef()
    {
        return owner;
    }

    public int getTerritoryLevel()
    {
        Territory territory = GameMap.getThemeSlotById(buildingId);
        return territory.getTerritoryLevel();
    }

    public void disposeEffects()
    {
        if (animEffect != null)
        {
            animEffect.detach();
            animEffect.clear();
            animEffect = null;
        }
        if (idleEffect != null)
        {
            idleEffect.detach();
            idleEffect.clear();
            idleEffect = null;
        }
    }

    public final void refreshAnim(boolean force)
    {
        // Without force, a plot that has no level model keeps none.
        if (animEffect == null && !force)
        {
            return;
        }
        clearAnim();
        int tier = getTerritoryLevel();
        // A territory level of -1 selects row 0 of spriteTable.
        if (tier == -1)
        {
            tier = -1;
        }
        int spriteId = -1;
        // row 0 of the table is used when the territory has no level
        switch (width)
        {
            case 4:
                spriteId = spriteTable[tier + 1][0];
                break;
            case 5:
                spriteId = spriteTable[tier + 1][1];
                break;
            case 6:
                spriteId = spriteTable[tier + 1][2];
                break;
            case 16:
                spriteId = spriteTable[tier + 1][3];
                break;
        }
        // A width outside 4, 5, 6 and 16 gives no model.
        if (spriteId == -1)
        {
            return;
        }
        animEffect = new AnimatedModel();
        animEffect.startAnim(spriteId, true);
        int shift = CommonUtils.randomInRange(0, 3);
        int rot = shift * 90;
        animEffect.rotate(0.0F, 0.0F, rot);
        animEffect.attachTo(StateInGame.scene);
        float x = (float) tileX * 32F + (float) width * 32F / 2.0F;
        float y = -((float) tileY * 32F) - (float) height * 32F / 2.0F;
        animEffect.translate(x, y, 0.0F);
    }

    public int readState(int pData[], int pOffset)
    {
        // Reads ten ints in a fixed order, so offset 0 returns 10; the caller continues from the
        // returned offset.
        type = pData[pOffset++];
        tileX = pData[pOffset++];
        tileY = pData[pOffset++];
        width = pData[pOffset++];
        height = pData[pOffset++];
        facing = pData[pOffset++];
        variant = pData[pOffset++];
        buildingId = pData[pOffset++];
        level = pData[pOffset++];
        // A plot loads as built only when its flag is 1 and the map has a theme slot for its
        // buildingId.
        if (pData[pOffset++] == 1 && GameMap.hasThemeSlot(buildingId))
        {
            built = true;
        }
        else
        {
            built = false;
        }
        GameMap.attachSlotToTheme(this, buildingId);
        return pOffset;
    }
}
