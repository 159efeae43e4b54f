/*
 * Spawns SlidingTile followers one at a time from a path picked by difficulty and advances each
 * one behind the follower spawned before it. An owned AimController follows the current lead
 * follower, and a touch released on a follower's tile makes that follower the lead. tick does one
 * frame of this work and reports the outcome, counting lifetime down; dispose releases the camera
 * and every follower.
 */
package large.dk.progressivemedia.skeleton.building;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.scene.SceneManager;
import large.dk.progressivemedia.engine.scene.SceneNode;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.game2.StateInGame;

public final class Convoy
{

    public static double MAX_STEPS = 8.0;
    public static float pathSpeed = 1.0f;
    public static float followGain = 0.85f;
    public static double yawStep = 0.39269908169872414;
    public static double pitchStep = 0.19634954084936207;
    /**
     * Pairs of ints, one pair per follower in spawn order, passed as the last two SlidingTile
     * constructor arguments; pathA yields 8 followers and pathB 5.
     */
    private int[] activePath = null;
    private int[] pathA = new int[]
    {
        691, 167, 692, 168, 692, 168, 695, 171, 692, 168, 693, 169, 694, 170, 696, 172
    };
    private int[] pathB = new int[]
    {
        691, 167, 692, 168, 695, 171, 693, 169, 696, 172
    };
    private ObjectList followers = new ObjectList();
    /**
     * Index of the follower the camera aims at; it only counts once more than leadIndex followers
     * exist, so with the start value 3 it becomes valid at the fourth spawn.
     */
    private int leadIndex = 3;
    private int spawnedCount = 0;
    /**
     * Starts at 1000 so the first tick with a positive delta passes the > 1000 test and spawns at
     * once; later spawns need more than 1000 ms each.
     */
    private int spawnTimer = 1000;
    /**
     * Milliseconds left; tick returns 0 once this reaches zero or below.
     */
    public int lifetime = 120000;
    private double yaw = 0;
    private double pitch = 0;
    private int tileX;
    private int tileY;
    public AimController camera;

    public static void onLoad()
    {
    }

    public static void onUnload()
    {
    }

    /**
     * A difficulty above 0 selects the shorter path. The camera node is created here, so dispose
     * is needed to detach it.
     */
    public Convoy(int tx, int ty)
    {
        tileX = tx;
        tileY = ty;
        if (LevelManager.getDifficulty() > 0)
        {
            activePath = pathB;
        }
        else
        {
            activePath = pathA;
        }
        camera = new AimController();
        camera.initCamera();
    }

    /**
     * -1 until spawnedCount exceeds leadIndex, which lets callers test >= 0 before indexing
     * followers.
     */
    private int leadIndexOrNeg()
    {
        return spawnedCount > leadIndex ? leadIndex : -1;
    }

    /**
     * Returns -1 normally, 1 when a release picks a new lead, and 0 once lifetime has run out,
     * which overrides 1 in the same frame. camera.update runs before the lead is assigned below,
     * so the camera is placed using the previous frame's target.
     */
    public final int tick(boolean pressing)
    {
        lifetime -= GameMain.effectiveDelta;
        camera.update(pressing);
        if (pressing && TouchTracker.isTouchActive())
        {
            Vector2 delta = new Vector2(TouchTracker.getCurrentPos());
            delta.subtract(TouchTracker.getPrevPos());
            float elapsed = (GameMain.effectiveDelta / 1000.0f);
            yaw -= delta.x * elapsed * yawStep;
            pitch -= delta.y * elapsed * pitchStep;
            // yaw is kept within +/-90 degrees and pitch within +/-30 degrees, clamped as floats.
            yaw = CommonUtils.clampFloat((float)yaw, (float)Math.toRadians(-90.0), (float)Math.toRadians(90.0));
            pitch = CommonUtils.clampFloat((float)pitch, (float)Math.toRadians(-30.0), (float)Math.toRadians(30.0));
        }
        // This test holds on every tick, since leadIndexOrNeg is either -1 or below spawnedCount;
        // the camera target stays null until the lead has spawned.
        if (leadIndexOrNeg() < spawnedCount)
        {
            int leadIdx = leadIndexOrNeg();
            SlidingTile lead = (leadIdx >= 0 && leadIdx < followers.size()) ? (SlidingTile)followers.get(leadIdx) : null;
            camera.target = lead;
        }
        int result = -1;
        // A touch released while not dragging picks a new lead: the follower whose tile matches the
        // touched tile. Only one pick is allowed per frame.
        if ((pressing == false) && (GameConfig.inputClaimed == false) && (TouchTracker.isTouchReleased()))
        {
            Vector2 touch = GameMap.toTileCoords(TouchTracker.getReleasePos());
            for (int ix = 0; touch != null && ix < followers.size(); ix++)
            {
                SlidingTile mw = (SlidingTile)followers.get(ix);
                // Follower positions are divided by 32 to compare with the tile that
                // GameMap.toTileCoords returns for the release point; a null tile skips the scan.
                int tx = (int)mw.getPosition().x / 32;
                int ty = (int)mw.getPosition().y / 32;
                if (((int)touch.x == tx) && ((int)touch.y == ty))
                {
                    leadIndex = ix;
                    GameConfig.inputClaimed = true;
                    result = 1;
                    break;
                }
            }
        }
        if (lifetime <= 0)
        {
            result = 0;
        }
        // On level 1 or lower, while the game state is 18, sound slot 60 is loaded again whenever
        // it is not playing.
        if (LevelManager.getLevelNumber() <= 1)
        {
            if (StateInGame.getCurrentState() == 18)
            {
                if (SoundManager.isPlaying(60) == false)
                {
                    SoundManager.loadSlot(60);
                }
            }
        }
        // length >> 1 is the follower count, and spawn n reads the pair at indices 2n and 2n+1.
        if (spawnedCount < (activePath.length >> 1))
        {
            spawnTimer += GameMain.effectiveDelta;
            if (spawnTimer > 1000)
            {
                SlidingTile mw = new SlidingTile(tileX, tileY, activePath[(spawnedCount * 2) + 0], activePath[(spawnedCount * 2) + 1]);
                followers.push(mw);
                spawnTimer = 0;
                spawnedCount++;
            }
        }
        // Followers advance in spawn order, so each one is handed its predecessor after that
        // predecessor has already moved this frame; the first gets null.
        for (int i = 0; i < followers.size(); i++)
        {
            SlidingTile w = (SlidingTile)followers.get(i);
            w.advance(i != 0 ? (SlidingTile)followers.get(i - 1) : null);
        }
        return result;
    }

    /**
     * followers is null afterwards, so tick and the lead getters must not be called after dispose.
     */
    public final void dispose()
    {
        camera.dispose();
        for (int i = 0; i < followers.size(); i++)
        {
            ((SlidingTile)followers.get(i)).release();
        }
        followers.clear();
        followers = null;
    }

    /**
     * Raising lifetime back above zero makes tick stop returning 0.
     */
    public final void extendLifetime(int delta)
    {
        lifetime += 120000;
    }

    public final boolean isLeadActive()
    {
        return SceneManager.getCurrentCamera() == camera.camera;
    }

    public final SceneNode getLeadEntity()
    {
        return (leadIndexOrNeg() >= 0)
                ? ((SlidingTile)followers.get(leadIndexOrNeg())).getSkeleton().node
                : null;
    }

    /**
     * Without a lead the spawn tile scaled by 32 is returned, with y negated.
     */
    public final Vector3 getLeadPosition()
    {
        return (leadIndexOrNeg() >= 0)
                ? ((SlidingTile)followers.get(leadIndexOrNeg())).getSkeleton().head.getTranslation()
                : new Vector3((tileX) * 32.0f, -(tileY) * 32.0f, 0.0f);
    }
}
