/*
 * Caches animation tracks read on demand in groups called slots, and returns interpolated
 * transform matrices from them. init reads the page table and the slot lists from BundleReader,
 * and setSampleRate derives each page's resampled frame count. fetchInto and request mark slots as
 * wanted. evict, called periodically, unloads slots left unused and starts loading slots that
 * stayed wanted longer than maxAgeMillis, through TrackLoader on taskQueue. Tracks shared by
 * several slots are reference counted, and totalBytes and trackCount follow each load and unload.
 */
package normal.dk.progressivemedia.mesh;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.device.FrameClock;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.TaskQueue;

public final class PageCache
{
    public static AnimationTrack[] tracks;
    public static short[] pageOffsets;
    public static short[] pageLengths;
    public static short[] pageFrames;
    public static CacheSlot[] slots;
    /**
     * FrameClock time at the end of the previous evict, used to stretch the idle limit.
     */
    static long lastPollTime =  0L;
    static long sweepStamp = 0L;
    /**
     * Slot index where the next evict sweep starts; it is left on the last slot visited.
     */
    static int sweepCursor = 0;
    static int slotCount = 0;
    static TaskQueue taskQueue = new TaskQueue();
    private static int maxAgeMillis = 2000;
    public static int totalBytes;
    public static int trackCount;
    public static int sampleRate;
    /**
     * Shared by every fetchInto call, so calls must not overlap.
     */
    static Transform scratchA = new Transform();
    static Transform scratchB = new Transform();

    public static Matrix2 fetch(int slotIdx, int pageIdx, int frame)
    {
        final Matrix2 result = new Matrix2();
        fetchInto(slotIdx, pageIdx, frame, result);
        return result;
    }

    public static void init()
    {
        // The page table comes first: a count, then an offset and length pair for each page.
        BundleReader.seekTo((short)13120);
        final short pageCount = BundleReader.readShort();
        tracks = new AnimationTrack[pageCount];
        pageOffsets = new short[pageCount];
        pageLengths = new short[pageCount];
        for (int i = 0; i < pageCount; ++i)
        {
            pageOffsets[i] = BundleReader.readShort();
            pageLengths[i] = BundleReader.readShort();
        }
        BundleReader.release();
        // The slot table follows: a count, then for each slot a length and that many page ids.
        BundleReader.seekTo((short)13121);
        slotCount = BundleReader.readShort();
        slots = new CacheSlot[slotCount];
        for (int i = 0; i < slotCount; ++i)
        {
            slots[i] = new CacheSlot();
            final short idxCount = BundleReader.readShort();
            slots[i].pageIds = new short[idxCount];
            for (int j = 0; j < idxCount; ++j)
            {
                slots[i].pageIds[j] = BundleReader.readShort();
            }
        }
        BundleReader.release();
        // Runs last, since setSampleRate needs both tables and calls clearPins on them.
        setSampleRate(33);
    }

    public static void setSampleRate(int targetRate)
    {
        // Tracks already loaded hold frames resampled for the old rate, so all of them are dropped
        // first.
        clearPins();
        sampleRate = targetRate;
        pageFrames = new short[pageLengths.length];
        for (int i = 0; i < pageFrames.length; ++i)
        {
            final short len = pageLengths[i];
            final float val = (float)(len * 33);
            // The frame count scales by 33 over the rate; a 66-frame page gives 66 at rate 33 and
            // 33 at rate 66.
            pageFrames[i] = (short)(val / sampleRate);
        }
        for (int i = 0; i < slotCount; ++i)
        {
            final CacheSlot slot = slots[i];
            short maxLen = 0;
            for (int j = 0; j < slots[i].pageIds.length; ++j)
            {
                final short idx = slots[i].pageIds[j];
                if (pageFrames[idx] > maxLen)
                {
                    maxLen = pageFrames[idx];
                }
            }
            // weight is the longest resampled page of the slot, used by slotBytes.
            slot.weight = maxLen;
        }
    }

    public static void fetchInto(int slotIdx, int pageIdx, int frame, Matrix2 out)
    {
        // A slot that is neither loaded nor loading is requested without force, so it loads now
        // only if flag 16 is set.
        if (!isLoaded(slotIdx) && !isPinned(slotIdx))
        {
            request(slotIdx, false);
        }
        // Until loading finishes, and for a page index past the slot's list, the identity matrix
        // is returned.
        if (isPinned(slotIdx) || !isLoaded(slotIdx) || pageIdx >= slots[slotIdx].pageIds.length)
        {
            out.setIdentity();
            return;
        }
        // Recording the use keeps evict from unloading the slot.
        touchSlot(slotIdx);
        final short trackIdx = slots[slotIdx].pageIds[pageIdx];
        if (pageFrames[trackIdx] == 0)
        {
            out.setIdentity();
            return;
        }
        // Example: frame 50 at rate 33 gives 1.515, so frames 1 and 2 are blended with weight
        // 0.515. Both indices wrap by frameCount, so the last frame blends into frame 0.
        float pos = (float)frame / sampleRate;
        final float lo = (float)Math.floor(pos);
        final float hi = (float)Math.ceil(pos);
        tracks[trackIdx].evaluate(((int)lo) % tracks[trackIdx].frameCount, scratchA);
        tracks[trackIdx].evaluate(((int)hi) % tracks[trackIdx].frameCount, scratchB);
        pos -= lo;
        scratchA.interpolate(scratchB, pos);
        scratchA.writeTo(out);
    }

    public static synchronized void pin(int slotIdx, boolean debugMode)
    {
        // Flag 16 makes later requests load the slot at once instead of waiting out maxAgeMillis.
        slots[slotIdx].setFlag(true, 16);
    }

    public static synchronized void evict()
    {
        final int batchSize = 100;
        final int count = (slotCount < batchSize) ? slotCount : batchSize;
        final int cursor = sweepCursor;
        final long now = FrameClock.getActiveTime();
        // The idle limit is the time since the last evict, with a minimum of 2000 ms. A slot
        // therefore expires only if it has not been used since the previous evict and for at least
        // 2000 ms.
        long threshold = FrameClock.getActiveTime() - lastPollTime;
        if (threshold <= 2000L)
        {
            threshold = 2000L;
        }
        final long startT = System.currentTimeMillis();
        // Visits at most 100 slots per call, wrapping past the end to index 0.
        for (int i = 0; i < count; ++i)
        {
            int target = cursor + i;
            if (target >= slotCount)
            {
                target -= slotCount;
            }
            sweepCursor = target;
            if (isLoaded(target))
            {
                slots[target].hasFlag(8);
                // An expired slot loses its loading, loaded and both request bits, and each of its
                // tracks drops one reference.
                if (slots[target].lastUsed + threshold < now)
                {
                    slots[target].flags &= 0xFFFFFFFE;
                    slots[target].flags &= 0xFFFFFFFD;
                    slots[target].flags &= 0xFFFFFFFB;
                    slots[target].flags &= 0xFFFFFFF7;
                    for (int j = 0; j < slots[target].pageIds.length; ++j)
                    {
                        final short pageIdx = slots[target].pageIds[j];
                        if (tracks[pageIdx] != null)
                        {
                            unloadTrack(pageIdx);
                        }
                    }
                }
                // Stop the sweep once it has taken more than 50 ms.
                final long remaining = System.currentTimeMillis();
                if ((int)(remaining - startT) > 50)
                {
                    break;
                }
            }
        }
        lastPollTime = FrameClock.getActiveTime();
        // A slot requested again since the last sweep, and first requested more than maxAgeMillis
        // ago, is loaded. With 2000 ms, repeated requests from time 0 load it at the first sweep
        // after 2000. A slot not requested since the last sweep loses its request bit, and bit 8
        // is cleared on every slot for the next round.
        for (int k = 0; k < slots.length; ++k)
        {
            if (slots[k].hasFlag(4))
            {
                if (slots[k].hasFlag(8))
                {
                    final int age = (int)(FrameClock.getActiveTime() - slots[k].loadedAt);
                    if (age > maxAgeMillis)
                    {
                        loadSlot(k);
                    }
                }
                else
                {
                    slots[k].clearFlag(4);
                }
            }
            slots[k].clearFlag(8);
        }
    }

    public static void setMaxAge(int millis)
    {
        maxAgeMillis = millis;
    }

    public static synchronized void request(int slotIdx, boolean force)
    {
        if (slotIdx == -1)
        {
            return;
        }
        // force or flag 16 loads at once. Otherwise flag 4 records the first request time in
        // loadedAt, and flag 8 marks a request in this sweep.
        if (force || slots[slotIdx].hasFlag(16))
        {
            loadSlot(slotIdx);
        }
        else
        {
            if (!slots[slotIdx].hasFlag(4))
            {
                slots[slotIdx].flags |= 0x4;
                slots[slotIdx].loadedAt = (int)FrameClock.getActiveTime();
            }
            slots[slotIdx].flags |= 0x8;
        }
    }

    public static void clearPins()
    {
        boolean hasPins;
        // Waits until no slot is still loading, then drops every track.
        while (true)
        {
            hasPins = false;
            for (int i = 0; i < slots.length; ++i)
            {
                if ((slots[i].flags & 0x1) != 0x0)
                {
                    hasPins = true;
                    break;
                }
            }
            if (!hasPins)
            {
                break;
            }
        }
        if (!hasPins)
        {
            for (int j = 0; j < tracks.length; ++j)
            {
                if (tracks[j] != null)
                {
                    final AnimationTrack animationTrack = tracks[j];
                    // Zeroing refCount lets one unloadTrack free a track however many slots share
                    // it.
                    animationTrack.refCount = 0;
                    unloadTrack(j);
                }
            }
            for (int k = 0; k < slots.length; ++k)
            {
                // 15 clears bits 1, 2, 4 and 8 and keeps the load-at-once bit 16.
                slots[k].setFlag(false, 15);
            }
        }
    }

    public static void touchSlot(int slotIdx)
    {
        slots[slotIdx].lastUsed = (int)FrameClock.getActiveTime();
    }

    public static boolean isLoaded(int slotIdx)
    {
        return (slots[slotIdx].flags & 0x2) != 0x0;
    }

    public static void release(int slotIdx)
    {
        // Only marks the slot as wanted again; it frees nothing.
        request(slotIdx, false);
    }

    public static int slotBytes(int slotIdx)
    {
        // Example: weight 66 at rate 33 gives 2178.
        return slots[slotIdx].weight * sampleRate;
    }

    private static boolean isPinned(int slotIdx)
    {
        return (slots[slotIdx].flags & 0x1) != 0x0;
    }

    private static void loadSlot(int slotIdx)
    {
        slots[slotIdx].clearFlag(4);
        // No new loader starts while the slot is loading or loaded. TrackLoader sets the loading
        // bit in its constructor, before the task runs, so repeated calls start only one load.
        if (!slots[slotIdx].hasFlag(3))
        {
            final StringResult sr = new StringResult();
            final TrackLoader trackLoader = new TrackLoader(slotIdx);
            sr.setCallback(trackLoader);
            sr.setScheduler(PageCache.taskQueue);
            sr.start();
        }
    }

    private static synchronized void unloadTrack(int pageIdx)
    {
        if (tracks[pageIdx] == null)
        {
            return;
        }
        final AnimationTrack animationTrack = tracks[pageIdx];
        --animationTrack.refCount;
        // A shared track stays until its last slot lets go. Null entries are skipped, so a second
        // call for the same page changes nothing.
        if (tracks[pageIdx].refCount <= 0)
        {
            totalBytes -= tracks[pageIdx].byteSize();
            --trackCount;
            tracks[pageIdx] = null;
        }
    }
}
