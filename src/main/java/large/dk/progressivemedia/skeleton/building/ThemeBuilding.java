/*
 * Places a theme statue in a theme slot on the map and keeps the map, quests and server in step
 * with it. togglePlacement puts a newly bought statue into the selected slot and either charges
 * the Gate's prices and sends a BuildThemeStatue request, or spends a voucher. load(OfferInfo)
 * rebuilds a saved statue from its offer without charging. changeTheme swaps the model and type in
 * place, charges again and sends ChangeThemeStatue. Placement and loading both claim the slot's
 * Territory, register every footprint tile with GameMap and request state 4.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.actor.Building;
import large.dk.progressivemedia.skeleton.attraction.Gate;
import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.game.CameraController;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.ParticleSystem;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.requests.CreateThemeStatueRequest;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.requests.OfferInfo;
import large.dk.progressivemedia.skeleton.requests.SwapThemeStatueRequest;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;

public final class ThemeBuilding extends Building {
    /**
     * Position of buildingType in ParkManager.decorations; setTheme keeps the previous value if
     * the Gate is not in that array.
     */
    public int themeIndex;
    /**
     * Set by load from whether the slot's Territory is unlocked; nothing else in this class
     * changes it.
     */
    public boolean finished = false;

    public static int getThemeKind() {
        return 27;
    }

    private void playBuildSound() {
        ParticleSystem.spawn(sprite.getCenter(), 0, 1, 0);
        CameraController camera = StateInGame.engine;
        // The camera sequence ids depend on whether the camera distance is exactly 900.
        if (CameraController.distance == 900.0F) {
            StateInGame.engine.beginSequence(sprite.getCenter(), 388, 28, true);
        } else {
            StateInGame.engine.beginSequence(sprite.getCenter(), 389, 29, true);
        }
    }

    private void setTheme(Gate theme) {
        buildingType = theme;
        // Matches by reference, not equality, and stops at the first match.
        for (int i = 0; i < ParkManager.decorations.length; i++) {
            if (ParkManager.decorations[i] == theme) {
                themeIndex = i;
                break;
            }
        }
    }

    public final Gate getTheme() {
        return (Gate) buildingType;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void changeTheme(Gate theme) {
        Gate oldTheme = (Gate) buildingType;
        setTheme(theme);

        // The new model is placed from the old sprite's center before the old sprite is detached
        // and cleared, so this order must be kept.
        AnimatedModel model = new AnimatedModel();
        model.startAnim(theme.mapModel, false);
        model.moveTo(sprite.getCenter());
        model.attachTo(StateInGame.scene);

        sprite.detach();
        sprite.clear();
        sprite = model;

        // slot must already hold a valid theme slot id; the Territory is activated and reset, then
        // ride slots and tile entities are refreshed for it.
        Territory territory = GameMap.getThemeSlotById(slot);
        territory.setActive(true);
        territory.setState(-1, true);
        territory.reset();


        GameMap.setRideSlotsState(slot);

        StateInGame.updateTileEntities(slot);
        // The queued price is charged as free credits through addXpChecked and the busy price as
        // paid credits through addXp; each is skipped when it is not positive.
        if (buildingType.getQueued() > 0) {
            Progression.addXpChecked(-buildingType.getQueued(), false);
            PMiPSP.EventSpentFreeCredits(buildingType.getQueued(), "Change Theme to " + StringTable.getString(buildingType.state), Progression.getLevel());
        }
        if (buildingType.getBusy() > 0) {
            Progression.addXp(-buildingType.getBusy());
            PMiPSP.EventSpentPaidCredits(buildingType.getBusy(), "Change Theme to " + StringTable.getString(buildingType.state), Progression.getLevel());
        }

        // Every registered object receives the new theme together with the territory's building
        // id.
        for (int i = 0; i < StateInGame.getObjectCount(); i++) {
            StateInGame.getObject(i).onEvent(theme, territory.getBuildingId());
        }
        if (theme.gateIndex != -1) {
            animate(theme.gateIndex, 0, true, false);
        }
        MayhemClient client = ScriptQueue.getSession();
        int id = getEntityId();
        String label = theme.label;
        StringResult result = new StringResult();
        SwapThemeStatueRequest request = new SwapThemeStatueRequest(client, id, label);
        result.setCallback(request);
        // The server is told of the swap by entity id and label; QuestManager then replaces the
        // old Gate with the new one.
        ScriptQueue.enqueue("ChangeThemeStatue", result, request);
        QuestManager.replaceEventH(oldTheme, theme);
        playBuildSound();
    }

    public final void restoreTheme(Gate theme, int xx, int yy) {
        // Placement uses -1 coordinates with the Gate's size and model, and setTheme then records
        // the type and its index.
        super.placeAt(theme.width, theme.height, -1, -1, theme.mapModel, false);
        setTheme(theme);
    }

    public final void load(OfferInfo offer) {
        // The offer's quantity carries the entity id and its price the slot id; nextEntityId is
        // kept above this id, e.g. quantity 7 with nextEntityId 5 raises it to 8.
        entityId = offer.quantity;
        nextEntityId = Math.max(nextEntityId, entityId + 1);

        slot = offer.price;

        Territory territory = GameMap.getThemeSlotById(slot);
        territory.claim(this);


        // The returned index is used directly to pick the decoration.
        themeIndex = ParkManager.indexOfName(5, offer.name);
        buildingType = ParkManager.decorations[themeIndex];

        sprite = new AnimatedModel();
        sprite.start(buildingType.mapModel);

        Vector2 pos = territory.getTilePos();
        // Without a tile position the statue keeps its previous tile and is not moved.
        if (pos != null) {
            tileX = (int) pos.x;
            tileY = (int) pos.y;

            Vector2 anchor = getAnchor();
            // Shifts by half the footprint, e.g. a 2 by 2 anchor moves one tile left and up from
            // the slot position.
            moveTo((int) pos.x - ((int) anchor.x >> 1), (int) pos.y - ((int) anchor.y >> 1));

            // The sprite goes to the footprint's pixel center with y negated; with tileX 10 and
            // width 2 at this point, tx is 320 + 32 = 352.
            float tx = tileX * 32 + ((int) anchor.x * 32 >> 1);
            int ty = tileY * 32;
            moveSprite(tx, -(((int) anchor.y * 32 >> 1) + ty), 0.1F);
        }

        sprite.attachTo(StateInGame.scene);

        StateInGame.addObject(this);

        Vector2 anchor = getAnchor();
        // Registers the statue on each tile of its width-by-height footprint.
        for (int xx = 0; xx < anchor.x; xx++) {
            for (int yy = 0; yy < anchor.y; yy++) {
                GameMap.addItem(tileX + xx, tileY + yy, this);
            }

        }
        Gate gate = (Gate) buildingType;
        if (gate.gateIndex != -1) {
            animate(gate.gateIndex, 0, true, false);
        }
        territory.setState(-1, false);

        // Calls the base requestState directly; the override here only forwards to it.
        super.requestState(4);
        finished = territory.isUnlocked();
    }

    @Override
    public final boolean accepts(int kind) {
        return kind == 27 || super.accepts(kind);
    }

    @Override
    public final int getKind() {
        return 27;
    }

    @Override
    public final void requestState(int state) {
        super.requestState(state);
    }

    @Override
    public final void togglePlacement() {
        StateInGame.addObject(this);
        QuestManager.dispatchEventH((Gate) buildingType);

        // Reads the selected theme slot; when it is -1 no position is looked up and the statue is
        // not moved.
        slot = GameMap.getSelectedThemeSlotId();

        Vector2 pos = null;
        if (GameMap.getSelectedThemeSlotId() != -1) {
            pos = GameMap.getThemeSlotPosition(GameMap.selectedSlotIndex);
        }
        if (pos != null) {
            moveTo(((int) pos.x - (buildingType.width >> 1)), (int) pos.y - (buildingType.height >> 1));
        }
        if (pos != null) {
            moveSprite(tileX * 32 + (buildingType.width * 32 >> 1), -(tileY * 32 + (buildingType.height * 32 >> 1)), 0.1F);
        }
        super.togglePlacement();
        // With a voucher nothing is charged and no server request is sent; the voucher is consumed
        // instead.
        if (!buildingType.hasVouchers()) {
            if (buildingType.getQueued() > 0) {
                Progression.addXpChecked(-buildingType.getQueued(), false);
                PMiPSP.EventSpentFreeCredits(buildingType.getQueued(), "Bought " + StringTable.getString(buildingType.state), Progression.getLevel());
            }
            if (buildingType.getBusy() > 0) {
                Progression.addXp(-buildingType.getBusy());
                PMiPSP.EventSpentPaidCredits(buildingType.getBusy(), "Bought " + StringTable.getString(buildingType.state), Progression.getLevel());
            }
            MayhemClient client = ScriptQueue.getSession();
            int id = getEntityId();
            int slotId = this.slot;
            String label = buildingType.label;
            StringResult result = new StringResult();
            // The request carries the entity id, the slot id and the Gate label.
            CreateThemeStatueRequest request = new CreateThemeStatueRequest(client, id, slotId, label);
            result.setCallback(request);
            ScriptQueue.enqueue("BuildThemeStatue", result, request);
        } else {
            buildingType.useVoucher();
        }
        Vector2 anchor = getAnchor();
        for (int xx = 0; xx < anchor.x; xx++) {
            for (int yy = 0; yy < anchor.y; yy++) {
                GameMap.addItem(tileX + xx, tileY + yy, this);
            }

        }
        requestState(4);
        Gate gate = (Gate) buildingType;
        if (gate.gateIndex != -1) {
            animate(gate.gateIndex, 0, true, false);
        }

        // The Territory is claimed only after the footprint tiles are registered, then populated,
        // and its building id is used to update the ride slots.
        Territory territory = GameMap.getThemeSlotById(slot);
        territory.claim(this);


        GameMap.populateSlot(territory);
        GameMap.setRideSlotsState(territory.getBuildingId());


        ActionScheduler.scheduleTimedJob(5474, slot);
        playBuildSound();
    }

    @Override
    public final Vector2 getAnchor() {
        Vector2 pos;
        // Null while there is no building type; callers such as drawDebugInfo dereference the
        // result without a check.
        if (buildingType != null) {
            pos = new Vector2();
            pos.set(buildingType.width, buildingType.height);
        } else {
            pos = null;
        }
        return pos;
    }

    @Override
    public final int drawDebugInfo(int ox) {
        Vector2 pos = getAnchor();
        TextRenderer.drawText(2, ox, "TerritoryBuilding:", 0);
        int oy = ox + FontTable.glyphHeight[12];
        TextRenderer.drawText(2, oy, "dimensions -> " + (int) pos.x + ", " + (int) pos.y, 0);
        oy += FontTable.glyphHeight[12];
        TextRenderer.drawText(2, oy, "position -> " + tileX + ", " + tileY, 0);
        oy += FontTable.glyphHeight[12];
        return oy;
    }

    @Override
    public final int update() {
        return super.update();
    }
}
