/*
 * Runs a single static cutscene state machine that update() drives once per tick. State -1 builds
 * the actor over the bottom centre of the map, 0 plays the start clip, 1 loops while spawning
 * wanderers, 2 resets the map cursor's highlights and waits, and 3 plays the end clip before going
 * back to 0. All state lives in static fields, so only one cutscene exists at a time. release()
 * and loadAnimations() drop the actor and rewind to -1, and requestExit() is the public way into
 * state 3.
 */
package normal.dk.progressivemedia.skeleton.ai;

import normal.dk.progressivemedia.mesh.PageCache;
import normal.dk.progressivemedia.scene.Actor;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.StoreDefaults;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;

public final class CutsceneController
{
    private static Actor actor;
    /**
     * Animation page ids for the start, loop and end clips, chosen by the three index fields
     * below; loadAnimations requests each of them.
     */
    private static int[] animIds = { 13, 12, 14 };
    private static int startAnimIndex = 0;
    private static int loopAnimIndex = 1;
    private static int endAnimIndex = 2;
    private static int margin = 64;
    private static int count = 0;
    /**
     * Wanderers still to spawn in state 1; it is set when state 0 begins and counted down once per
     * spawn.
     */
    private static int remaining = 0;
    private static int state = -1;
    private static float elapsed = 0.0f;
    /**
     * Milliseconds since the last spawn, built up from GameMain.activeDelta.
     */
    private static int spawnTimer = 0;
    /**
     * Raised when state 1 begins and consumed by the sound check in state 0, so the sound plays on
     * a later pass through state 0 and not on the first.
     */
    private static boolean soundPending = false;

    public static void loadAnimations()
    {
        for (int i = 0; i < animIds.length; i++)
        {
            PageCache.request(animIds[i], true);
        }

        // Releases any existing actor and returns to state -1 so the next update builds a fresh
        // actor.
        release();
    }

    private static void setState(int newState)
    {
        // Re-entering the current state is ignored, so entry actions such as restarting a clip or
        // resetting remaining run only on a real change; requestExit during state 3 does nothing.
        if (newState == state)
        {
            return;
        }

        state = newState;

        switch (newState)
        {
            case 0:
                actor.playLoopEx(animIds[startAnimIndex], 0, false);

                // The spawn budget is the gap between the two store counters, clamped to 0..20;
                // for example 25 and 3 give 22, which is clamped to 20, and a negative gap gives
                // 0.
                remaining = GameUtils.clampInt(StoreDefaults.lastMayhemState - StoreDefaults.priority, 0, 20);
                break;

            case 1:
                actor.playLoopEx(animIds[loopAnimIndex], 0, true);
                spawnTimer = 0;
                soundPending = true;
                break;

            case 2:
                // State 2 has no case in update, so the machine stays here until requestExit moves
                // it to 3.
                GameMap.mapCursor.resetHighlights();
                break;

            case 3:
                actor.playLoopEx(animIds[endAnimIndex], 0, false);
                break;

            default:
                break;
        }
    }

    public static void release()
    {
        if (actor != null)
        {
            actor.detach();
            actor.dispose();
            actor = null;
        }

        // Set directly rather than through setState, so no entry action runs and the next update
        // rebuilds the actor.
        state = -1;
    }

    public static void update()
    {
        // The current actor is advanced before the switch; in state -1 after release it is null
        // and is skipped.
        if (actor != null)
        {
            actor.update();
        }

        switch (state)
        {
            case -1:
                actor = new Actor();
                actor.playAnim(295);
                actor.attachTo(GameConfig.rootNode);
                // Centred on the middle column and placed one row past the bottom row, with y
                // negated for the scene; a 20 by 15 map gives x = 10*32+16 = 336 and y =
                // -(14*32+64) = -512.
                int x = (GameMap.mapWidth >> 1) * 32 + 16;
                int y = -((GameMap.mapHeight - 1) * 32 + 64);
                actor.setPosition(x, y, 0.0f);

                setState(0);
                break;

            case 0:
                if (soundPending)
                {
                    // Play the sound once 80% of the animation has run
                    int duration = actor.getLayer().getLength();
                    boolean flag = actor.getLayer().getLoopedFrame() > (int) (duration * 0.8f);

                    if (flag)
                    {
                        actor.getPosition();
                        SpriteLoader.playSoundFrom(true, 106, actor.mesh);
                        soundPending = false;
                    }
                }

                // A non-zero frame count from the actor ends the start clip and moves on to the
                // spawning loop.
                if (actor.getFrameCount() != 0)
                {
                    setState(1);
                }

                break;

            case 1:
                if (remaining > 0)
                {
                    spawnTimer = (int) (spawnTimer + GameMain.activeDelta);

                    // Spawns are capped by both the wanderer array size and the mayhem counter,
                    // and remaining is cut down to that cap on every tick.
                    int i = Math.min(GameConfig.wanderers.length, StoreDefaults.lastMayhemState);
                    remaining = Math.min(remaining, i);

                    // Spawn at most one animal every 200 ms while below the limit
                    for (int j = 0; j < i; j++)
                    {
                        // When priority already meets the cap, each slot takes one from remaining
                        // without spawning; otherwise nothing spawns until more than 200 ms have
                        // built up.
                        if (StoreDefaults.priority >= i || spawnTimer <= 200)
                        {
                            if (StoreDefaults.priority >= i)
                            {
                                remaining--;
                            }

                            continue;
                        }

                        Wanderer npc = GameConfig.wanderers[j];

                        // Takes the first empty slot, allocating a Wanderer for it, or the first
                        // wanderer that is not fixed, moves it to the bottom-centre cell and
                        // stops, so at most one spawns per tick.
                        if (npc == null || !npc.isFixed())
                        {
                            if (npc == null)
                            {
                                GameConfig.wanderers[j] = new Wanderer();
                                npc = GameConfig.wanderers[j];
                            }

                            Point2 point = new Point2((GameMap.mapWidth / 2) * 32, (GameMap.mapHeight - 1) * 32);

                            npc.setPosition((int) point.x, (int) point.y);
                            spawnTimer = 0;
                            remaining--;

                            break;
                        }
                    }
                }
                else
                {
                    setState(2);
                }

                break;

            case 3:
                // When the end clip finishes, the machine returns to state 0, which restarts the
                // start clip and recomputes remaining.
                if (actor.getFrameCount() != 0)
                {
                    setState(0);
                }

                break;

            default:
                break;
        }
    }

    public static void requestExit()
    {
        // PropSprite.resetHighlights calls this when both of its queues are empty.
        setState(3);
    }
}
