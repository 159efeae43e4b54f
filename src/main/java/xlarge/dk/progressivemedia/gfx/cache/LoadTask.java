/*
 * Loads every sample of one slot on a background task. Samples already in memory gain a reference;
 * missing ones are read from AssetCache and resampled to SampleCache's current frame scale. The
 * constructor marks the slot busy right away, so SampleCache.startLoad will not submit it twice.
 * execute ends by touching the slot and marking it loaded, then reports success to the request.
 */
package xlarge.dk.progressivemedia.gfx.cache;

import xlarge.dk.progressivemedia.cache.AssetCache;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;

public final class LoadTask implements TaskBody {
  int slot;
  short seed;

  public LoadTask(int i) {
    this.slot = i;
    SampleCache.slots[i].flags = (short) (SampleCache.slots[i].flags | 1);
  }

  @Override
  public final void execute(PendingRequest request) {
    SlotState slot = SampleCache.slots[this.slot];
    int size = 0;
    // The main thread frees samples and changes flags and totals in SampleCache's synchronized
    // methods, so this task changes them only under the same lock.
    synchronized (SampleCache.class) {
      for (int i = 0; i < slot.samples.length; i++) {
        short sample = slot.samples[i];
        if (SampleCache.frameSets[sample] != null) {
          SampleCache.frameSets[sample].retain();
          SampleCache.frameSets[sample].byteSize();
        } else {
          // Each sample holds ten float weights and a short channel mask. After them comes one
          // track of sampleLengths floats for each channel whose mask bit is clear.
          this.seed = AssetCache.open(SampleCache.sampleOffsets[sample]);
          SampleCache.frameSets[sample] = new FrameSet(SampleCache.sampleFrames[sample]);
          SampleCache.frameSets[sample].retain();
          float[] weights = new float[10];
          for (int w = 0; w < weights.length; w++) {
            weights[w] = AssetCache.readFloat(this.seed);
          }
          FrameSet frameSet = SampleCache.frameSets[sample];
          for (int w = 0; w < 10; w++) {
            frameSet.weights[w] = weights[w];
          }
          int frameMask = AssetCache.readShort(this.seed);
          SampleCache.frameSets[sample].mask = frameMask;
          short storedFrames = SampleCache.sampleLengths[sample];
          short targetFrames = SampleCache.sampleFrames[sample];
          for (int field = 0; field < 10; field++) {
            if ((frameMask & (1 << field)) == 0) {
              float[] stored = new float[storedFrames];
              for (int f = 0; f < storedFrames; f++) {
                stored[f] = AssetCache.readFloat(this.seed);
              }
              // Resample the stored track to the current frame rate.
              float[] resampled = new float[targetFrames];
              // scale is time units per frame, measured against a base of 33. For example, at
              // scale 66 a stored track of 10 frames gives 10 * 33 / 66 = 5 frames. These come
              // from stored frames 0, 2, 4 and 6, and the last is pinned to stored frame 9.
              for (int f = 0; f < targetFrames - 1; f++) {
                resampled[f] = stored[(int) (SampleCache.scale * f / 33.0f)];
              }
              if (targetFrames > 0)
                resampled[targetFrames - 1] = stored[storedFrames - 1];
              FrameSet frameSet2 = SampleCache.frameSets[sample];
              // frameCount was built from the same sampleFrames value, so it matches the length of
              // resampled.
              frameSet2.frames[field] = new float[frameSet2.frameCount];
              for (int f = 0; f < frameSet2.frameCount; f++) {
                frameSet2.frames[field][f] = resampled[f];
              }
            }
          }
          AssetCache.close(this.seed);
          // Only newly read samples add to size and loadedCount; reused ones only gain a
          // reference.
          size += SampleCache.frameSets[sample].byteSize();
          SampleCache.loadedCount++;
        }
      }
      SampleCache.totalBytes += size;
      // Setting loadTime keeps the next sweep from evicting the slot at once.
      SampleCache.touch(this.slot);
      // Clearing bit 1 and setting bit 2 moves the slot from busy to loaded.
      slot.flags = (short) (slot.flags & -2);
      slot.flags = (short) (slot.flags | 2);
    }
    // Success is reported after the lock is released.
    request.succeed();
  }
}
