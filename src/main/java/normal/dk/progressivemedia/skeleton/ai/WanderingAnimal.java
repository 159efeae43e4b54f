/*
 * An animal that moves between three modes driven by a millisecond countdown: 0 walks through the
 * base TimedBuilding update, 1 stands in its idle clip, and 2 reacts to a nearby pinch. update
 * subtracts the frame delta from timer, switches between modes 0 and 1 when it runs out, and steps
 * the frame counter. setFrame counts finished cycles while in mode 2 and then returns the animal
 * to idle. The Scenery passed in supplies the speed, the clip kind for each mode and the sounds.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.api.WorldInstance;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.entity.Scenery;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public final class WanderingAnimal extends TimedBuilding
{
    private Scenery animSet = null;
    /**
     * 0 is walking, 1 is idle, and 2 is reacting to a pinch.
     */
    private int mode = 0;
    /**
     * Milliseconds left in the current mode, reduced by GameMain.activeDelta on each update.
     */
    private int timer = 0;
    /**
     * Finished reaction cycles counted while in mode 2.
     */
    private int idleCounter = 0;

    public WanderingAnimal(Scenery animSet)
    {
        this.animSet = animSet;

        // Wander for 5 to 15 seconds before the first idle
        timer = (GameUtils.randomRange(5, 15) * 1000);

        speed = animSet.friction;
    }

    @Override
    public final void setPosition(int xPos, int yPos)
    {
        // Sets the walk clip used in mode 0 before placing the animal.
        setKind(animSet.jumpHeight);

        super.setPosition(xPos, yPos);
    }

    @Override
    public final void load(WorldInstance postInstance)
    {
        super.load(postInstance);
        setKind((short) animSet.typeCode);
        setState(GameConfig.rootNode);
    }

    @Override
    public final boolean accepts(int i)
    {
        if (i == 12)
        {
            return true;
        }

        return super.accepts(i);
    }

    @Override
    public final int getTypeId()
    {
        return 12;
    }

    @Override
    public final void setFrame(int i)
    {
        super.setFrame(i);

        // A frameIndex that differs from the requested index means the base setFrame did not take
        // it, and this is counted as the end of a reaction cycle.
        if (frameIndex != i)
        {
            if (mode == 2)
            {
                idleCounter++;

                // Animals whose idle hash matches sharkIdle or bearIdle need four finished cycles
                // before calming down; all others go back to idle after one.
                if ((idleCounter >= 4 && (animSet.spinSpeed == BundleReader.crc16("sharkIdle") || animSet.spinSpeed == BundleReader.crc16("bearIdle")))
                    || (idleCounter > 0 && animSet.spinSpeed != BundleReader.crc16("sharkIdle") && animSet.spinSpeed != BundleReader.crc16("bearIdle")))
                {
                    idleCounter = 0;
                    timer = (GameUtils.randomRange(2, 5) * 1000);
                    mode = 1;
                    setKind(animSet.spinSpeed);
                    // Returning here skips the body frame update below for this call.
                    return;
                }
            }
        }

        body.setEnabled(false);
        body.setFrame(frameIndex);
    }

    @Override
    public final void update()
    {
        timer -= GameMain.activeDelta;

        if (GestureTracker.isPinchActive())
        {
            Vector3 v = GestureTracker.getSecondaryWorldPoint();
            v.subtract(body.getPosition());

            // React when the pinch is within 32 units of the animal
            if (v.lengthSquared() < 1024.0f)
            {
                mode = 2;
                // This fires again on every update while the pinch stays close, each time picking
                // and playing a new random sound.
                setKind(animSet.maxSpeed);

                if (animSet.slotIds.length > 0)
                {
                    int faceIdx = GameUtils.randomRange(0, animSet.slotIds.length - 1);
                    int texturePathHash = animSet.slotIds[faceIdx];
                    // A slot of -1 means there is no sound.
                    if (texturePathHash != -1)
                    {
                        SpriteLoader.playSound(texturePathHash);
                    }
                }
            }
        }

        switch (mode)
        {
            case 0:
                super.update();

                if (timer < 0)
                {
                    // The walk is over, so the animal idles for 2 to 6 seconds.
                    timer = (GameUtils.randomRange(2, 6) * 1000);
                    setKind(animSet.spinSpeed);
                    mode = 1;
                }

                break;

            case 1:
                if (timer < 0)
                {
                    // The idle is over, so the animal walks again for 5 to 15 seconds.
                    timer = (GameUtils.randomRange(5, 15) * 1000);
                    setKind(animSet.jumpHeight);
                    mode = 0;
                }

                break;

            case 2:
                // Mode 2 ignores timer; only setFrame ends it.
                break;
        }

        // Update the animation
        frameTimer += GameMain.activeDelta / 1000.0f;

        // With no navigator target the float must reach 1.0, so idle animals advance frames
        // more slowly.
        if (((getSkin().getLayer() == null) && (frameTimer >= 1.0f)) || (getSkin().getLayer() != null))
        {
            // At 33 ms per update frameTimer goes 0.033 then 0.066, so with a layer the frame
            // steps every second update; without a layer it waits about 31 updates to pass 1.0.
            if (frameTimer > 0.0625f)
            {
                setFrame(frameIndex + 1);
                frameTimer = 0.0f;
            }
        }
    }

    @Override
    public final void relocate()
    {
        switch (mode)
        {
            // Only walking animals are relocated; idle or reacting ones stay where they are.
            case 0:
                super.relocate();
                break;

            default:
                break;
        }
    }
}
