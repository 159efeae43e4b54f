/*
 * Manages a building made of five effect segments, each gated by a quest objective, and keeps
 * their layout in the saved session. initialize creates the segments and binds their objectives,
 * loadLevel rebuilds a layout from the comma string that encodeState writes, and setSegmentState
 * starts the effect for a chosen slot, swaps in connected variants through remapTile and replaces
 * the building sprite according to segments 0 and 1. expireSegments disables segments whose
 * objective is done and persists the change through saveState. initialize or loadLevel must run
 * before any segment method, and reset drops the segments again.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.skeleton.script.TutorialScript;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.xml.XmlElement;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.QuestManager;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;
import normal.dk.progressivemedia.skeleton.effects.TimedEffect;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.ParkManager;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.dialogs.IndexedTrackedButton;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.util.Point2;
import normal.dk.progressivemedia.skeleton.skin.Building;
import normal.dk.progressivemedia.skeleton.entity.Kiosk;

public final class FlowLevel extends Building
{
    /**
     * Holds five entries, indexed 0 to 4, once initialize has run; it is null before that and
     * after reset, when every segment method would throw.
     */
    public TimedEffect[] segments;
    /**
     * Created by createOverlay and disposed either by reset or by a tap in onTap that opens the
     * menu page.
     */
    protected Actor overlay;
    /**
     * Animation id the building sprite currently shows; it stays -1 until setSegmentState first
     * picks one, so that first pick replaces the sprite.
     */
    public int flowType = -1;
    /**
     * Effect id of the idle effect on segment 2, copied from the kiosk's typeCode; isConnected
     * treats segment 2 running this id as unconnected.
     */
    public int sourceIndex = -1;
    public static final int[] TILE_IDS =
    {
        252, 253, 254, 255, 259, 260, 261, 262, 266, 267,
        268, 269
    };
    /**
     * One row per segment and one column per slot. Column 0 is -1 in every row, so
     * findIndex(segment, -1) returns 0, and slot 0 passes effect -1 to start.
     */
    public static int[][] NEIGHBOR_TABLE =
    {
        {
            -1, 264, 271, 257
        },
        {
            -1, 265, 272, 258
        },
        {
            -1, 259, 266, 252
        },
        {
            -1, 261, 268, 254
        },
        {
            -1, 263, 270, 256
        }
    };
    /**
     * Writes the layout of GameMap.parkOffice, which is not necessarily this instance, into the
     * current session state; expireSegments calls it once after disabling any segment.
     */
    public static void saveState()
    {
        TaskQueue.getSession().modifyParkOffice(TaskQueue.getSessionState(), GameMap.parkOffice.encodeState());
    }
    /**
     * When quiet is false a popup is queued using string 786432 + segment, so the segments need
     * consecutive string ids.
     */
    private void deactivateSegment(final int segment, final boolean quiet)
    {
        // Only the enabled flag changes; a running effect keeps running, and encodeState will no
        // longer write -2 for this segment.
        this.segments[segment].enabled = false;
        if (!quiet)
        {
            final String string = StringTable.getString(786432 + segment);
            PopupManager.enqueue(new IndexedTrackedButton(187, true, string, StringTable.getString(720960), 0, true));
        }
    }
    /**
     * Returns the column of effectId in the segment's row, or -1 when it is absent. The row must
     * exist or the lookup throws.
     */
    public static int findIndex(final int segment, final int effectId)
    {
        for (int i = 0; i < FlowLevel.NEIGHBOR_TABLE[segment].length; ++i)
        {
            // Example: segment 2 with effectId 266 returns column 2, and 999 returns -1.
            if (effectId == FlowLevel.NEIGHBOR_TABLE[segment][i])
            {
                return i;
            }
        }
        return -1;
    }
    // TILE_IDS holds (from, to) pairs of tile ids
    private static int remapTile(int effectId)
    {
        // Only even positions are compared, so a target id such as 260 comes back unchanged and
        // remapping twice does nothing more. Example: 259 becomes 260, while 258 is not listed and
        // stays 258.
        for (int i = 0; i < FlowLevel.TILE_IDS.length; i += 2)
        {
            if (effectId == FlowLevel.TILE_IDS[i])
            {
                effectId = FlowLevel.TILE_IDS[i + 1];
                break;
            }
        }
        return effectId;
    }
    public final void updateCursor()
    {
        // queueId is copied even when no theme is selected (-1); in that case the tile and sprite
        // keep their place.
        this.queueId = GameMap.getSelectedThemeId();
        Point2 themeSlotPosition = null;
        if (GameMap.getSelectedThemeId() != -1)
        {
            themeSlotPosition = GameMap.getThemeSlotPosition(GameMap.selectedSlot);
        }
        if (themeSlotPosition != null)
        {
            // The tile offset (4, 3) and the pixel offset (128, 96) cancel out, so the sprite
            // lands on the slot's own pixel position: slot (10, 5) gives tile (6, 2) and sprite
            // (320, -160), with y negated for scene space.
            this.setTile((int)themeSlotPosition.x - 4, (int)themeSlotPosition.y - 3);
            this.moveSprite((float)(this.tileX * 32 + 128), (float)(-(this.tileY * 32 + 96)), 0.1f);
        }
        // Segment 2 is started on the source effect on every call, whatever slot it holds; its
        // slot field is not touched.
        this.segments[2].start(this.sourceIndex, GameConfig.rootNode, this.sprite.getPosition());
    }
    public final String encodeState()
    {
        String s = "";
        for (int i = 0; i < 5; ++i)
        {
            // A placed segment writes its slot, an enabled one without a slot writes -2 and a
            // disabled one writes -1, each followed by a comma. Example: enabled, disabled, slot
            // 1, enabled, enabled gives "-2,-1,1,-2,-2,".
            s = s + ((this.segments[i].slot >= 0) ? this.segments[i].slot : (this.segments[i].enabled ? -2 : -1)) + ",";
        }
        return s;
    }
    public final void expireSegments()
    {
        boolean b = false;
        for (int i = 0; i < 5; ++i)
        {
            final TimedEffect timedEffect = this.segments[i];
            // A segment without an objective counts as complete, so the first call disables it.
            if (timedEffect.enabled && (timedEffect.owner == null || timedEffect.owner.isCompletedVerified()))
            {
                // While interaction is blocked the popup is skipped, but the segment is still
                // disabled.
                this.deactivateSegment(i, GameConfig.blockInteraction);
                b = true;
            }
        }
        // Saving once after the loop writes all disabled segments together.
        if (b)
        {
            saveState();
        }
    }
    public final void createOverlay()
    {
        (this.overlay = new Actor()).play(681, false);
        this.overlay.attachTo(GameConfig.rootNode);
        this.overlay.playLoop(166);
        this.getLocation();
        final float x = (float)(this.tileX * 32 + 128);
        final float y = (float)(-(this.tileY * 32 + 96));
        this.overlay.setPosition(x, y, 50.0f);
    }
    @Override
    public final void reset()
    {
        if (this.segments != null)
        {
            for (int i = 0; i < 5; ++i)
            {
                final TimedEffect timedEffect = this.segments[i];
                // Only effects with a player are stopped; every slot is cleared either way before
                // the array itself is dropped.
                if (timedEffect.player != null)
                {
                    timedEffect.stop();
                }
                this.segments[i] = null;
            }
        }
        this.segments = null;
        if (this.overlay != null)
        {
            this.overlay.detach();
            this.overlay.dispose();
            this.overlay = null;
        }
        // Building's reset runs last, after the segments and overlay are released.
        super.reset();
    }
    public final void loadLevel(final String s)
    {
        // Expects at least five numbers in the encodeState format; with fewer, the five-entry
        // loops below throw.
        final String[] splitCommas = XmlElement.splitCommas(s);
        final int[] array = new int[splitCommas.length];
        for (int i = 0; i < splitCommas.length; ++i)
        {
            array[i] = XmlElement.parseInt(splitCommas[i]);
        }
        final Territory firstThemeSlot = GameMap.getFirstThemeSlot(0);
        // selectedSlot is set first because updateCursor reads it to position the sprite on slot
        // 0.
        GameMap.selectedSlot = 0;
        this.initialize(ParkManager.officeItems[0], firstThemeSlot.getTileX(), firstThemeSlot.getTileY());
        this.updateCursor();
        for (int j = 0; j < 5; ++j)
        {
            // Only -2 keeps a segment enabled; a saved slot or -1 disables it quietly, matching
            // encodeState, where placed and disabled segments both differ from -2.
            if (array[j] != -2)
            {
                this.deactivateSegment(j, true);
            }
        }
        // With segment 2 empty, its default source effect is restarted. The saved slots of every
        // segment are placed either way.
        if (array[2] == -1 || array[2] == -2)
        {
            this.segments[2].start(this.sourceIndex, GameConfig.rootNode, this.sprite.getPosition());
        }
        {
            for (int k = 0; k < 5; ++k)
            {
                if (array[k] != -1 && array[k] != -2)
                {
                    this.setSegmentState(k, array[k]);
                }
            }
        }
        // The building registers itself on every tile the slot covers, so a 2 by 3 slot adds six
        // map entries.
        for (int l = 0; l < firstThemeSlot.getWidth(); ++l)
        {
            for (int n = 0; n < firstThemeSlot.getHeight(); ++n)
            {
                GameMap.addObject(firstThemeSlot.getTileX() + l, firstThemeSlot.getTileY() + n, this);
            }
        }
    }
    public final void initialize(final Kiosk config, final int tx, final int ty)
    {
        super.init(8, 6, tx, ty, 274, true);
        this.segments = new TimedEffect[5];
        for (int i = 0; i < 5; ++i)
        {
            this.segments[i] = new TimedEffect();
        }
        this.config = config;
        this.sourceIndex = config.typeCode;
        // Segment index and objective id do not run in order: segment 2 is bound to 127, segments
        // 0, 1, 3 and 4 to 128 to 131.
        this.segments[0].owner = QuestManager.findQuestById(128);
        this.segments[1].owner = QuestManager.findQuestById(129);
        this.segments[2].owner = QuestManager.findQuestById(127);
        this.segments[3].owner = QuestManager.findQuestById(130);
        this.segments[4].owner = QuestManager.findQuestById(131);
        // Objectives are activated only outside editor and demo mode.
        if (!GameConfig.editorMode && !GameConfig.demoMode)
        {
            for (int j = 0; j < 5; ++j)
            {
                QuestManager.activate(this.segments[j].owner, false);
            }
        }
    }
    @Override
    public final boolean accepts(final int objType)
    {
        // Accepts its own type 8 as well as whatever Building accepts.
        return objType == 8 || super.accepts(objType);
    }
    @Override
    public final int getTypeId()
    {
        return 8;
    }
    /**
     * state must be a valid column of NEIGHBOR_TABLE[segment], or the lookup throws.
     */
    public final void setSegmentState(final int segment, final int state)
    {
        // The steps run in order: store the slot, stop the old effect, take the connected variant
        // when the next segment is already connected, start the effect, upgrade the upstream
        // segment, and for segments 0 to 2 choose a new building sprite.
        final TimedEffect timedEffect = this.segments[segment];
        this.segments[segment].slot = state;
        int effectId = FlowLevel.NEIGHBOR_TABLE[segment][state];
        if (timedEffect.isRunning())
        {
            timedEffect.stop();
        }
        switch (segment)
        {
            case 2:
            {
                // Example: segment 2 at slot 1 reads 259; when segment 3 is connected it starts
                // 260 instead.
                if (this.isConnected(3))
                {
                    effectId = remapTile(effectId);
                    break;
                }
                break;
            }
            case 3:
            {
                if (this.isConnected(4))
                {
                    effectId = remapTile(effectId);
                    break;
                }
                break;
            }
        }
        timedEffect.start(effectId, GameConfig.rootNode, this.sprite.getPosition());
        int upstream = -1;
        int upstreamEffect = -1;
        // a newly placed downstream segment switches the upstream one to its connected variant
        switch (segment)
        {
            case 3:
            {
                // remapTile returns an already remapped id unchanged, so segment 2 is restarted
                // only while it still runs the unconnected variant.
                final int remapTile = remapTile(this.segments[2].effectId);
                if (remapTile != this.segments[2].effectId)
                {
                    upstreamEffect = remapTile;
                    upstream = 2;
                    break;
                }
                break;
            }
            case 4:
            {
                final int remapped = remapTile(this.segments[3].effectId);
                if (remapped != this.segments[3].effectId)
                {
                    upstreamEffect = remapped;
                    upstream = 3;
                    break;
                }
                break;
            }
        }
        if (upstream != -1)
        {
            // The upstream segment keeps its slot; only its effect is swapped, at the current
            // building position.
            this.segments[upstream].stop();
            this.segments[upstream].start(upstreamEffect, GameConfig.rootNode, this.sprite.getPosition());
        }
        // Placing segment 3 or 4 never changes the sprite, because only whether segments 0 and 1
        // are running decides it.
        if (segment != 3 && segment != 4)
        {
            int animId;
            if (!this.segments[1].isRunning() && !this.segments[0].isRunning())
            {
                animId = 274;
            }
            else if (this.segments[1].isRunning() && !this.segments[0].isRunning())
            {
                animId = 276;
            }
            else if (!this.segments[1].isRunning() && this.segments[0].isRunning())
            {
                animId = 275;
            }
            else if (this.segments[1].isRunning() && this.segments[0].isRunning())
            {
                animId = 277;
            }
            else
            {
                animId = -1;
            }
            // The new sprite takes the old one's position before the old one is detached and
            // disposed, and flowType records the new choice.
            if (animId != this.flowType && this.flowType != animId)
            {
                final Actor sprite = new Actor();
                sprite.playAnim(animId);
                sprite.attachTo(GameConfig.rootNode);
                sprite.setPositionVec(this.sprite.getPosition());
                this.sprite.detach();
                this.sprite.dispose();
                this.sprite = sprite;
                this.flowType = animId;
            }
        }
    }
    public final QuestObjective getSegmentOwner(final int segment)
    {
        return this.segments[segment].owner;
    }
    public final boolean isSegmentReady(final int segment)
    {
        final QuestObjective owner = this.getSegmentOwner(segment);
        // A segment with no objective counts as ready.
        return owner == null || owner.isCompletedVerified();
    }
    public final boolean isConnected(final int segment)
    {
        // Example: segment 2 running sourceIndex is unconnected; any other segment is connected as
        // soon as its effectId differs from -1.
        return (segment != 2 || this.segments[2].effectId != this.sourceIndex) && this.segments[segment].effectId != -1;
    }
    public final int getSegmentState(final int segment)
    {
        return this.segments[segment].slot;
    }
    @Override
    public final void onTap()
    {
        // A tap does nothing unless ads are enabled outside demo mode.
        if (GameProgress.adsEnabled && !GameConfig.demoMode)
        {
            GameConfig.setFlagBit(16);
            MenuScreen.switchPage(7, -1);
            if (this.overlay != null)
            {
                this.overlay.detach();
                this.overlay.dispose();
                this.overlay = null;
                // Queued scripts are released only when an overlay was showing.
                ScriptQueue.releaseAll();
            }
        }
    }
}
