/*
 * Keeps animation curves in memory per tile, loading a tile's curves through background
 * CurveLoadTask jobs and dropping them once the tile goes untouched. load reads the curve and tile
 * tables, and setFrameLength derives frame counts at the playback rate. sampleInto requests
 * missing tiles and interpolates resident ones, while update expires stale tiles and starts
 * pending loads. Tile flag bits hold the state: 1 loading, 2 resident, 4 pending, 8 requested
 * since the last update, 16 load at once.
 */
package large.dk.progressivemedia.mesh;

import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.tasks.JobQueue;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.engine.system.FrameClock;

/**
 * Background-loaded curve cache.
 */
public final class CurveCache {

    public static int frameLength;

    /** Resource id of each curve. */
    public static short[] curveIds;

    /** Frame count of each curve resampled to the current frame length. */
    public static short[] sampleFrames;

    /** Stored frame count of each curve. */
    public static short[] curveSamples;

    /**
     * Indexed by slot id; an entry is null until a load task fills it and again after its last
     * reference is released.
     */
    public static CurveSet[] curves;

    public static Tile[] tiles;

    static long lastUpdate = 0L;
    static long lastRun = 0L;
    static int cursor = 0;

    static int tileCount = 0;
    static JobQueue loader = new JobQueue();
    /**
     * How long a pending request must keep being renewed before update loads the tile.
     */
    private static int expireMillis = 2000;

    public static int totalBytes = 0;
    public static int curveCount = 0;

    public static Matrix4 sample(int tile, int channel, int time) {
        Matrix4 out = new Matrix4();
        sampleInto(tile, channel, time, out);
        return out;
    }

    /**
     * Layout: a count, then an id and stored frame count per curve; then a tile count and, per
     * tile, a segment count and its slot indices. Both arrays must exist before setFrameLength,
     * which releases over them.
     */
    public static void load() {
        ResourceReader.seek((short) 13120);

        short count = ResourceReader.readShort();
        curves = new CurveSet[count];
        curveIds = new short[count];
        curveSamples = new short[count];

        for (int i = 0; i < count; i++) {
            curveIds[i] = ResourceReader.readShort();

            curveSamples[i] = ResourceReader.readShort();
        }

        ResourceReader.reset();
        ResourceReader.seek((short) 13121);

        tileCount = ResourceReader.readShort();

        tiles = new Tile[tileCount];
        for (int i = 0; i < tileCount; i++) {
            tiles[i] = new Tile();

            short numSegs = ResourceReader.readShort();
            tiles[i].segments = new short[numSegs];
            for (int j = 0; j < numSegs; j++) {
                tiles[i].segments[j] = ResourceReader.readShort();
            }
        }

        ResourceReader.reset();
        setFrameLength(33);
    }

    /**
     * Frees loaded curves first, as they were resampled for the old length. Frame counts scale by
     * 33 / ms, truncated: 30 stored frames at 16 ms give 61.875, so 61. Each tile's serial becomes
     * its largest frame count.
     */
    public static void setFrameLength(int ms) {
        releaseUnused();
        frameLength = ms;
        sampleFrames = new short[curveSamples.length];
        for (int i = 0; i < sampleFrames.length; i++) {
            float ratio = 33 * curveSamples[i];

            sampleFrames[i] = (short)(ratio / frameLength);
        }

        for (int i = 0; i < tileCount; i++) {
            Tile node = tiles[i];
            short max = 0;
            for (int j = 0; j < tiles[i].segments.length; j++) {
                short c = tiles[i].segments[j];
                if (sampleFrames[c] > max) {
                    max = sampleFrames[c];
                }
            }

            node.serial = max;
        }
    }

    /**
     * Writes identity while the tile is missing or loading, the channel lies outside the tile, or
     * the curve has no frames, which would make the modulo below divide by zero.
     */
    public static void sampleInto(int tile, int channel, int time, Matrix4 out) {
        if (!isResident(tile) && !isLoading(tile)) {
            request(tile, false);
        }

        if (isLoading(tile) || !isResident(tile)) {
            out.setIdentity();
            return;
        }

        if (channel >= tiles[tile].segments.length) {
            out.setIdentity();
            return;
        }

        // Keeps update from expiring a tile that is being sampled.
        touch(tile);
        short slot = tiles[tile].segments[channel];
        if (sampleFrames[slot] == 0) {
            out.setIdentity();
            return;
        }

        // Indices wrap so playback loops: time 50 at 33 ms gives fi 1.515, frames 1 and 2, weight
        // 0.515.
        float fi = (float) time / frameLength;
        float lo = (float) Math.floor(fi);
        float hi = (float) Math.ceil(fi);
        curves[slot].evaluate((int) lo % curves[slot].frameCount, sampleA);
        curves[slot].evaluate((int) hi % curves[slot].frameCount, sampleB);
        sampleA.interpolateTo(sampleB, fi - lo);
        sampleA.writeMatrix(out);
    }

    public static synchronized void setReady(int tile, boolean ready) {
        tiles[tile].setFlag(true, 16);
    }

    /**
     * Scans up to 100 tiles from cursor, wrapping, for at most 50 ms. A resident tile untouched
     * for longer than the window (2000, or the time since the last update if larger) loses its
     * state bits and releases its curves.
     */
    public static synchronized void update() {
        int n = 100;
        int tile = 0;
        if (tileCount < n) {
            n = tileCount;
        }

        int t0 = cursor;
        long now = FrameClock.getActiveTime();
        long expire = FrameClock.getActiveTime() - lastUpdate;
        if (expire <= 2000)
            expire = 2000;

        long nowMs = System.currentTimeMillis();

        for (int i = 0; i < n; i++) {
            cursor = t0 + i;

            if (cursor >= tileCount) {
                cursor -= tileCount;
            }

            if (!isResident(cursor))
                continue;

            boolean demand = tiles[cursor].hasFlag(8);

            if (tiles[cursor].lastTouched + expire < now) {
                tiles[cursor].flags &= ~1;
                tiles[cursor].flags &= ~2;
                tiles[cursor].flags &= ~4;
                tiles[cursor].flags &= ~8;

                for (int j = 0; j < tiles[cursor].segments.length; j++) {
                    short slot = tiles[cursor].segments[j];
                    if (curves[slot] != null) {
                        releaseCurve(slot);
                    }
                }
            }

            if ((int)(System.currentTimeMillis() - nowMs) > 50)
                break;
        }

        lastUpdate = FrameClock.getActiveTime();

        // Pending tiles requested again since the last pass load after waiting over expireMillis;
        // others stop pending. Clearing bit 8 makes each pass see only fresh requests.
        for (; tile < tiles.length; tile++) {
            Tile node = tiles[tile];
            if (node.hasFlag(4)) {
                if (node.hasFlag(8)) {
                    if ((int)(FrameClock.getActiveTime() - node.loadStart) > expireMillis) {
                        loadTile(tile);
                    }
                } else {
                    node.clearFlag(4);
                }
            }

            node.clearFlag(8);
        }
    }

    public static void setExpiry(int millis) {
        expireMillis = millis;
    }

    /**
     * force or the ready bit loads at once; otherwise the first request stamps loadStart and each
     * one renews bit 8, so update loads only tiles requested continuously.
     */
    public static synchronized void request(int tile, boolean force) {
        if (tile == -1) {
            return;
        }

        if (force || tiles[tile].hasFlag(16)) {
            loadTile(tile);
            return;
        }

        if (!tiles[tile].hasFlag(4)) {
            tiles[tile].flags |= 4;
            tiles[tile].loadStart = (int) FrameClock.getActiveTime();
        }

        tiles[tile].flags |= 8;
    }

    /**
     * A refCount of 0 makes releaseCurve free each curve outright; clearing bits 1, 2, 4 and 8
     * leaves bit 16.
     */
    public static void releaseUnused() {
        // Waits until no tile is still loading.
        while (true) {
            boolean anyOpen = false;

            for (int i = 0; i < tiles.length; i++) {
                Tile node = tiles[i];
                if ((node.flags & 1) != 0) {
                    anyOpen = true;
                    break;
                }
            }

            if (!anyOpen)
                break;
        }

        for (int i = 0; i < curves.length; i++) {
            if (curves[i] != null)
            {
                curves[i].refCount = 0;
                releaseCurve(i);
            }
        }

        for (int i = 0; i < tiles.length; i++) {
            tiles[i].setFlag(false, 15);
        }

    }

    public static void touch(int tile) {
        tiles[tile].lastTouched = (int) FrameClock.getActiveTime();
    }

    public static boolean isResident(int tile) {
        return (tiles[tile].flags & 2) != 0;
    }

    public static void prefetch(int tile) {
        request(tile, false);
    }

    /**
     * Largest frame count in the tile times the frame length, about its duration in milliseconds.
     */
    public static int cost(int tile) {
        return (tiles[tile].serial) * frameLength;
    }

    private static boolean isLoading(int tile) {
        return (tiles[tile].flags & 1) != 0;
    }

    /**
     * Bits 1 or 2 mean a load is running or done, so no second task starts.
     */
    private static void loadTile(int tile) {
        tiles[tile].clearFlag(4);

        if (!tiles[tile].hasFlag(3)) {
            StringResult link = new StringResult();
            // The task sets the loading bit as soon as it is constructed, and the shared loader
            // runs it.
            link.setCallback(new CurveLoadTask(tile));
            link.setExecutor(loader);
            link.start();
        }
    }

    private static synchronized void releaseCurve(int id) {
        if (curves[id] == null)
            return;

        curves[id].refCount--;

        if (curves[id].refCount <= 0) {
            totalBytes -= curves[id].sizeInBytes();
            curveCount--;
            curves[id] = null;
        }
    }

    /**
     * Scratch transforms shared by every sampleInto call.
     */
    static Transform sampleA = new Transform();
    static Transform sampleB = new Transform();
}
