/*
 * Completion callback that loads every track of one PageCache slot. The constructor marks the slot
 * as loading at once. onFinished, under the PageCache class lock, retains tracks already in memory
 * and reads the others from StreamCache, resampling each animated channel to pageFrames. It then
 * adds the new bytes to totalBytes, records the slot as used, swaps the loading bit for the loaded
 * bit and completes the task.
 */
package normal.dk.progressivemedia.mesh;

import normal.dk.progressivemedia.cache.StreamCache;
import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.Task;

public final class TrackLoader implements Completion
{
    int slotIndex;
    short sampleType;

    public TrackLoader(int slotIndex)
    {
        this.slotIndex = slotIndex;
        final CacheSlot cacheSlot = PageCache.slots[slotIndex];
        // Set here, before the task runs, so loadSlot and fetchInto see the slot as loading.
        cacheSlot.flags |= 0x1;
    }

    @Override
    public final void onFinished(Task task)
    {
        final CacheSlot cacheSlot = PageCache.slots[this.slotIndex];
        int totalSz = 0;
        // The game thread frees tracks and changes flags and totals through PageCache's
        // synchronized methods, so this loader changes them only under the same lock.
        synchronized (PageCache.class)
        {
            for (int l = 0; l < cacheSlot.pageIds.length; ++l)
            {
                final short offset = cacheSlot.pageIds[l];
                if (PageCache.tracks[offset] != null)
                {
                    // An existing track gains a reference but adds no bytes, so the totals count
                    // each track once.
                    PageCache.tracks[offset].retain();
                    PageCache.tracks[offset].byteSize();
                }
                else
                {
                    // The handle from open is passed to every read and to close. The reads follow
                    // the stream layout: ten base floats, the constant mask, then origFc floats
                    // for each animated channel in index order.
                    sampleType = StreamCache.open(PageCache.pageOffsets[offset]);
                    PageCache.tracks[offset] = new AnimationTrack(PageCache.pageFrames[offset]);
                    // A new track starts with one reference, for this slot.
                    PageCache.tracks[offset].retain();
                    final float[] bv = new float[10];
                    for (int j = 0; j < bv.length; ++j)
                    {
                        bv[j] = StreamCache.readFloat(sampleType);
                    }
                    final AnimationTrack track = PageCache.tracks[offset];
                    for (int j = 0; j < 10; ++j)
                    {
                        track.baseValues[j] = bv[j];
                    }
                    final int cm = StreamCache.readShort(sampleType);
                    PageCache.tracks[offset].constantMask = cm;
                    final short origFc = PageCache.pageLengths[offset];
                    final short sampledFc = PageCache.pageFrames[offset];
                    for (int j = 0; j < 10; ++j)
                    {
                        if ((1 << j & cm) != 0x0)
                        {
                            // Constant channels have no frames in the stream, so skipping them
                            // keeps the reads aligned.
                            continue;
                        }
                        final float[] rawChan = new float[origFc];
                        for (int k = 0; k < origFc; ++k)
                        {
                            rawChan[k] = StreamCache.readFloat(sampleType);
                        }
                        // Resamples the channel from 33 frames per second to the current sample rate.
                        final float[] sampled = new float[sampledFc];
                        for (int m = 0; m < sampledFc - 1; ++m)
                        {
                            // Example: at rate 66 a 66-frame page has 33 sampled frames, and frame
                            // 10 takes source frame 20.
                            final int srcIdx = (int)(PageCache.sampleRate * m / 33.0f);
                            sampled[m] = rawChan[srcIdx];
                        }
                        // The last frame always takes the final source frame, so the end pose is kept;
                        // a track of no sampled frames stays empty.
                        if (sampledFc > 0)
                        {
                            sampled[sampledFc - 1] = rawChan[origFc - 1];
                        }
                        final AnimationTrack animationTrack = PageCache.tracks[offset];
                        // frameCount equals sampledFc, since both come from pageFrames, so the
                        // whole resampled channel is copied.
                        animationTrack.keyframes[j] = new float[animationTrack.frameCount];
                        for (int m = 0; m < animationTrack.frameCount; ++m)
                        {
                            animationTrack.keyframes[j][m] = sampled[m];
                        }
                    }
                    StreamCache.close(sampleType);
                    totalSz += PageCache.tracks[offset].byteSize();
                    ++PageCache.trackCount;
                }
            }
            PageCache.totalBytes += totalSz;
            // Evict's idle check then counts from the end of the load.
            PageCache.touchSlot(this.slotIndex);
            // The state bits change last, inside the lock, so the slot is marked loaded only after
            // all its tracks are filled.
            cacheSlot.flags &= 0xFFFFFFFE;
            cacheSlot.flags |= 0x2;
        }
        task.complete();
    }
}
