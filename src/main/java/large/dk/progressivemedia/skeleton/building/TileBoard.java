/*
 * Board building with an 8 by 6 footprint and five effect slots, each tied to a quest and showing
 * a layer chosen from slotOptions. setupBoard creates the slots and must run before any slot
 * method; detach later clears them. setSlot starts a slot's layer and swaps the layer of slot 2 or
 * 3 to its valueMap replacement when the next slot is active. For slots 0 to 2, setSlot also
 * replaces the board's sprite with one of four models, picked by whether slots 0 and 1 are
 * running. encodeState writes the slots as a comma list that sendState sends to the session and
 * loadLayout reads back.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.actor.Building;
import large.dk.progressivemedia.skeleton.attraction.Bench;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.dialogs.ProgressWidget;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game.Quest;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.particles.EffectHolder;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.xml.XmlParser;

public final class TileBoard extends Building
{

    // Pairs of (layer id, replacement layer id)
    public static final int[] valueMap = new int[]
    {
      252 , 253 , 254 , 255 , 259 , 260 , 261 , 262 , 266 , 267 , 268 , 269
    };
    /**
     * One row per slot, indexed by option; option 0 is -1 for no layer. For example, row 2's
     * option 1 (259) maps to 260 through valueMap.
     */
    public static int[][] slotOptions = new int[][]
    {
      new int[]
      { -1, 264, 271, 257 },
      new int[]
      { -1, 265, 272, 258 },
      new int[]
      { -1, 259, 266, 252 },
      new int[]
      { -1, 261, 268, 254 },
      new int[]
      { -1, 263, 270, 256 }
    };
    public EffectHolder[] slots;
    protected AnimatedModel overlay;
    /**
     * Model id of the sprite last chosen by setSlot; -1 until it first swaps the sprite.
     */
    public int iconKey = -1;
    /**
     * Layer slot 2 shows by default, taken from the template's subObjects; isSlotActive treats
     * slot 2 on this layer as inactive.
     */
    public int anchorIndex = -1;


    public static void sendState()
    {
        ScriptQueue.getSession().modifyParkOffice(ScriptQueue.getSessionState() , GameMap.parkOffice.encodeState());
    }


    /**
     * Deactivates the slot; unless silent, queues a progress widget whose title string id is
     * 786432 plus the slot number.
     */
    private void clearSlot( int slot , boolean silent )
    {
        slots[slot].active = false;
        if (!silent)
        {
            String title = StringTable.getString(786432 + slot);
            String message = StringTable.getString(720960);
            DialogQueue.enqueue(new ProgressWidget(187 , true , title , message , 0 , true));
        }
    }


    /**
     * Returns the option index in row needle whose layer equals skip, or -1 if the row has none;
     * needle must be 0 to 4.
     */
    public static int findIndex( int needle , int skip )
    {
        int i;
        for (i = 0; i < slotOptions[needle].length; ++i)
        {
            if (skip == slotOptions[needle][i])
            {
                return i;
            }
        }
        i = -1;
        return i;
    }


    /**
     * Only even positions are checked as keys, so 259 maps to 260 while 260, a replacement, maps
     * to itself; unknown values come back unchanged.
     */
    private static int mapValue( int value )
    {
        for (int idx = 0; idx < valueMap.length; idx += 2)
        {
            if (value == valueMap[idx])
            {
                return valueMap[idx + 1];
            }
        }
        return value;
    }


    public final void moveToSelectedSlot()
    {
        // The offsets (-4,-3) and the sprite target tileX*32+128, -(tileY*32+96) put the sprite at
        // the centre of the 8 by 6 footprint, half of 256 by 192. Slot 2 is restarted on the
        // anchor layer even when no slot is selected and the board stays where it was.
        super.slot = GameMap.getSelectedThemeSlotId();
        Vector2 pos = null;
        if (GameMap.getSelectedThemeSlotId() != -1)
        {
            pos = GameMap.getThemeSlotPosition(GameMap.selectedSlotIndex);
        }
        if (pos != null)
        {
            moveTo((int) pos.x - 4 , (int) pos.y - 3);
            moveSprite(tileX * 32 + 128 , -(tileY * 32 + 96) , 0.10F);
        }
        slots[2].start(anchorIndex , StateInGame.scene , sprite.getCenter());
    }


    /**
     * Comma-separated slot values; -2 marks a slot that is still active,
     * -1 an empty one.
     */
    public final String encodeState()
    {
        String dst = "";
        for (int i = 0; i < 5; ++i)
        {
            // Each value is followed by a comma, so the result ends with one, e.g.
            // "1,-2,-1,-1,-1," for slot 0 on option 1, slot 1 still active and the rest empty.
            String entry = String.valueOf(String.valueOf(dst)).concat(String.valueOf(String.valueOf(slots[i].slot >= 0 ? slots[i].slot : slots[i].active ? -2 : -1))).concat(",");
            dst = String.valueOf(String.valueOf(entry));
        }
        return dst;
    }


    /**
     * Clears each active slot whose quest is missing or verified, without a dialog while quests
     * are being flushed, and sends the new state once if any slot changed.
     */
    public final void releaseFinished()
    {
        boolean changed = false;
        for (int i = 0; i < 5; ++i)
        {
            EffectHolder holder = slots[i];
            if ((holder.active && (holder.target == null || holder.target.isVerified())))
            {
                clearSlot(i , StateInGame.flushingQuests);
                changed = true;
            }
        }
        if (changed)
        {
            TileBoard.sendState();
        }
    }


    public final void initOverlay()
    {
        overlay = new AnimatedModel();
        overlay.startAnim(681 , false);
        overlay.attachTo(StateInGame.scene);
        overlay.playAnim(166);
        getAnchor();
        // Same centre as the sprite target in moveToSelectedSlot, raised to z 50.
        float ax = super.tileX * 32 + 128;
        float ay = -(super.tileY * 32 + 96);
        overlay.translate(ax , ay , 50.0F);
    }


    @Override
    public final void detach()
    {
        // Stops holders that still have a model before dropping them, then the overlay; the null
        // checks skip these steps when setupBoard or initOverlay never ran.
        if (slots != null)
        {
            for (int i = 0; i < 5; ++i)
            {
                EffectHolder holder = slots[i];
                if (holder.model != null)
                {
                    holder.stop();
                }
                slots[i] = null;
            }
        }
        slots = null;
        if (overlay != null)
        {
            overlay.detach();
            overlay.clear();
            overlay = null;
        }
        super.detach();
    }


    /**
     * Rebuilds the board from a string written by encodeState, which must hold at least five
     * values. The board is always put on park office slot 0's territory and registered as an item
     * in each of its cells.
     */
    public final void loadLayout( String stateStr )
    {
        String[] parts = XmlParser.splitCommas(stateStr);
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; ++i)
        {
            values[i] = XmlParser.parseInt(parts[i]);
        }
        Territory territory = GameMap.getParkOfficeSlot(0);
        setupBoard(ParkManager.parkOffices[0] , territory.getX() , territory.getY());
        GameMap.selectedSlotIndex = 0;
        moveToSelectedSlot();
        int i;
        for (i = 0; i < 5; ++i)
        {
            // Only -2 keeps a slot active; -1 and option values clear it without a dialog.
            if (values[i] != -2)
            {
                clearSlot(i , true);
            }
        }
        // Every saved option is applied; slot 2 goes back to the anchor layer when it has none.
        {
            for (i = 0; i < 5; ++i)
            {
                if ((values[i] != -1 && values[i] != -2))
                {
                    setSlot(i , values[i]);
                }
            }
        }
        if ((values[2] == -1 || values[2] == -2))
        {
            slots[2].start(anchorIndex , StateInGame.scene , sprite.getCenter());
        }
        for (i = 0; i < territory.getWidth(); ++i)
        {
            for (int j = 0; j < territory.getHeight(); ++j)
            {
                GameMap.addItem(territory.getX() + i , territory.getY() + j , this);
            }
        }
    }


    /**
     * Creates the five holders and binds slots 0 to 4 to quests 128, 129, 127, 130 and 131. The
     * quests are activated only when no load is pending and the tutorial is off.
     */
    public final void setupBoard( Bench template , int originX , int originY )
    {
        super.placeAt(8 , 6 , originX , originY , 274 , true);
        int i;
        slots = new EffectHolder[5];
        for (i = 0; i < 5; ++i)
        {
            slots[i] = new EffectHolder();
        }
        super.buildingType = template;
        anchorIndex = template.subObjects;
        slots[0].target = QuestManager.findQuestById(128);
        slots[1].target = QuestManager.findQuestById(129);
        slots[2].target = QuestManager.findQuestById(127);
        slots[3].target = QuestManager.findQuestById(130);
        slots[4].target = QuestManager.findQuestById(131);
        if ((!StateInGame.loadPending && !TutorialScript.tutorialOn))
        {
            for (i = 0; i < 5; ++i)
            {
                QuestManager.activateQuest(slots[i].target , false);
            }
        }
    }


    @Override
    public final boolean accepts( int kind )
    {
        return kind == 8 || super.accepts(kind);
    }


    @Override
    public final int getKind()
    {
        return 8;
    }


    /**
     * option indexes slotOptions[slot] from 0 to 3 and is stored before the layer starts, for
     * encodeState and getSlotValue. Example: slot 2 with option 2 gives layer 266, which becomes
     * 267 if slot 3 is active.
     */
    public final void setSlot( int slot , int option )
    {
        EffectHolder holder = slots[slot];
        slots[slot].slot = option;
        int layerId = TileBoard.slotOptions[slot][option];
        if (holder.isRunning())
        {
            holder.stop();
        }
        switch (slot)
        {
            case 2:
            {
                if (isSlotActive(3))
                {
                    layerId = TileBoard.mapValue(layerId);
                }
                break;
            }
            case 3:
            {
                if (isSlotActive(4))
                {
                    layerId = TileBoard.mapValue(layerId);
                }
                break;
            }
        }
        holder.start(layerId , StateInGame.scene , sprite.getCenter());
        boolean hasLinked = false;
        int linkedLayer = -1;
        // Setting slot 3 or 4 re-checks the slot before it: if that slot's running layer has a
        // valueMap replacement, the slot is restarted on the replacement.
        switch (slot)
        {
            case 3:
            {
                linkedLayer = TileBoard.mapValue(slots[2].layerId);
                if (linkedLayer == slots[2].layerId)
                {
                    linkedLayer = -1;
                    break;
                }
                hasLinked = true;
                break;
            }
            case 4:
            {
                linkedLayer = TileBoard.mapValue(slots[3].layerId);
                if (linkedLayer == slots[3].layerId)
                {
                    linkedLayer = -1;
                    break;
                }
                hasLinked = true;
                break;
            }
        }
        if (hasLinked)
        {
            slots[slot - 1].stop();
            slots[slot - 1].start(linkedLayer , StateInGame.scene , sprite.getCenter());
        }
        // Slots 3 and 4 never change the sprite.
        if ((slot == 3 || slot == 4))
        {
            return;
        }
        // Neither of slots 0 and 1 running gives 274, only slot 1 gives 276, only slot 0 gives
        // 275, and both give 277.
        int key = -1;
        if ((!slots[1].isRunning() && !slots[0].isRunning()))
        {
            key = 274;
        }
        else if ((slots[1].isRunning() && !slots[0].isRunning()))
        {
            key = 276;
        }
        else if ((!slots[1].isRunning() && slots[0].isRunning()))
        {
            key = 275;
        }
        else if ((slots[1].isRunning() && slots[0].isRunning()))
        {
            key = 277;
        }
        if ((key == iconKey || iconKey == key))
        {
            return;
        }
        // The new model takes the old sprite's centre before the old sprite is detached and
        // cleared.
        AnimatedModel model = new AnimatedModel();
        model.start(key);
        model.attachTo(StateInGame.scene);
        model.moveTo(sprite.getCenter());
        sprite.detach();
        sprite.clear();
        sprite = model;
        iconKey = key;
    }


    public final Quest getSlotModel( int slot )
    {
        return slots[slot].target;
    }


    public final boolean isSlotReady( int slot )
    {
        // True when the slot has no quest or its quest is verified.
        Quest quest = getSlotModel(slot);
        return (quest == null || quest.isVerified());
    }


    public final boolean isSlotActive( int slot )
    {
        // Slot 2 on the anchor layer counts as inactive, and so does any slot whose layer is -1.
        return ((slot != 2 || slots[2].layerId != anchorIndex) && slots[slot].layerId != -1);
    }


    public final int getSlotValue( int slot )
    {
        return slots[slot].slot;
    }


    @Override
    public final void openMenu()
    {
        // Does nothing while rewards are disabled or the tutorial is on; the overlay is removed,
        // and jobs refreshed, only on the first opening.
        if ((!Progression.rewardsEnabled || TutorialScript.tutorialOn))
        {
            return;
        }
        StateInGame.pushState(16);
        GameScreen.switchPanel(7 , -1);
        if (overlay != null)
        {
            overlay.detach();
            overlay.clear();
            overlay = null;
            ActionScheduler.refreshJobs();
        }
    }

}
