/*
 * Caches animation samples per slot. init reads the sample table and each slot's sample list from
 * the archive, and LoadTask loads a slot's samples on demand. fillFrame turns a slot's sample at a
 * given time into a matrix by blending two frames. A slot's flags hold bit 1 busy, bit 2 loaded,
 * bit 4 waiting, bit 8 asked for since the last sweep and bit 16 pinned. Each sweep call evicts
 * idle slots and starts loads for slots asked for long enough. frameSets are shared between slots
 * and counted by refs.
 */
package xlarge.dk.progressivemedia.gfx.cache;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.device.FrameTimer;
import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.StateStore;

public final class SampleCache {
  /**
   * Time units per frame; stored tracks are taken as 33 units per frame.
   */
  public static int scale;
  public static FrameSet[] frameSets;
  public static short[] sampleOffsets;
  public static short[] sampleLengths;
  public static short[] sampleFrames;
  public static SlotState[] slots;
  static long sweepTime = 0;
  static long startTime = 0;
  static int sweepCursor = 0;
  static int slotCount = 0;
  static StateStore loader = new StateStore();
  private static int timeoutMs = 2000;
  public static int totalBytes = 0;
  public static int loadedCount = 0;
  static Transform tmpA = new Transform();
  static Transform tmpB = new Transform();

  public static Matrix4 getFrame(int slot, int sampleIndex, int time) {
    Matrix4 m = new Matrix4();
    fillFrame(slot, sampleIndex, time, m);
    return m;
  }

  /**
   * Reads two archive entries in turn. The first gives the sample count and each sample's offset
   * and stored length. The second gives the slot count and each slot's list of indices into those
   * tables. Each stream is closed before the next seek.
   */
  public static void init() {
    ArchiveReader.seek((short) 13120);
    short sampleCount = ArchiveReader.readShort();
    frameSets = new FrameSet[sampleCount];
    sampleOffsets = new short[sampleCount];
    sampleLengths = new short[sampleCount];
    for (int i = 0; i < sampleCount; i++) {
      sampleOffsets[i] = ArchiveReader.readShort();
      sampleLengths[i] = ArchiveReader.readShort();
    }
    ArchiveReader.closeStream();
    ArchiveReader.seek((short) 13121);
    slotCount = ArchiveReader.readShort();
    slots = new SlotState[slotCount];
    for (int slot = 0; slot < slotCount; slot++) {
      slots[slot] = new SlotState();
      short slotSampleCount = ArchiveReader.readShort();
      slots[slot].samples = new short[slotSampleCount];
      for (int j = 0; j < slotSampleCount; j++) {
        slots[slot].samples[j] = ArchiveReader.readShort();
      }
    }
    ArchiveReader.closeStream();
    setScale(33);
  }

  /**
   * Resampled tracks depend on scale, so this first waits for loads and drops all loaded data.
   * Frame counts become length * 33 / scale, truncated: length 30 gives 30 at scale 33 and 19 at
   * scale 50 (990 / 50 = 19.8). Each slot's maxStep is the frame count of its longest sample.
   */
  public static void setScale(int i) {
    flushPending();
    scale = i;
    sampleFrames = new short[sampleLengths.length];
    for (int sample = 0; sample < sampleFrames.length; sample++) {
      float scaled = sampleLengths[sample] * 33;
      sampleFrames[sample] = (short) (int) (scaled / scale);
    }
    for (int slot = 0; slot < slotCount; slot++) {
      short maxStep = 0;
      for (int k = 0; k < slots[slot].samples.length; k++) {
        short sample = slots[slot].samples[k];
        if (sampleFrames[sample] > maxStep) {
          maxStep = sampleFrames[sample];
        }
      }
      slots[slot].maxStep = maxStep;
    }
  }

  /**
   * Requests a load through the waiting path when the slot is neither loaded nor busy. Returns
   * identity until the load ends, for an index past the slot's samples, or for a sample with zero
   * frames.
   */
  public static void fillFrame(int slot, int sampleIndex, int time, Matrix4 matrix) {
    if (!isLoaded(slot) && !isBusy(slot)) {
      queueSlot(slot, false);
    }
    if (isBusy(slot) || !isLoaded(slot) || sampleIndex >= slots[slot].samples.length) {
      matrix.identity();
      return;
    }
    // Refreshing loadTime keeps sweep from evicting the slot.
    touch(slot);
    short sample = slots[slot].samples[sampleIndex];
    if (sampleFrames[sample] == 0) {
      matrix.identity();
      return;
    }
    FrameSet[] frameSetArr = frameSets;
    // time / scale is a fractional frame: time 50 at scale 33 gives 1.515, blending frames 1 and 2
    // by 0.515. Indices wrap by frameCount, so with 2 frames the second index becomes 0.
    float f = ((float) time) / ((float) scale);
    float a = (float) Math.floor((double) f);
    float b = (float) Math.ceil((double) f);
    frameSets[sample].applyFrame(((int) a) % frameSets[sample].frameCount, tmpA);
    frameSets[sample].applyFrame(((int) b) % frameSets[sample].frameCount, tmpB);
    // tmpA and tmpB are shared statics, so fillFrame expects one caller at a time.
    tmpA.interpolate(tmpB, f - a);
    tmpA.composeInto(matrix);
  }

  /**
   * A pinned slot skips the waiting period and loads as soon as queueSlot is called.
   */
  public static synchronized void pinSlot(int i, boolean z) {
    slots[i].setFlag(true, 16);
  }

  /**
   * Checks at most 100 slots per call, starting at sweepCursor and wrapping past the end. A loaded
   * slot is evicted when its loadTime is older than the larger of 2000 and the time since the
   * previous sweep. For example, with the last sweep 500 ago, a slot touched at 1000 is evicted at
   * 3500. After about 50 ms of work on loaded slots the pass stops, and the next call resumes from
   * the last slot visited.
   */
  public static synchronized void sweep() {
    int processCount = 100;
    if (slotCount < 100) {
      processCount = slotCount;
    }
    int cursor = sweepCursor;
    long now = FrameTimer.getElapsed();
    long refreshCutoff = FrameTimer.getElapsed() - sweepTime;
    if (refreshCutoff <= 2000) {
      refreshCutoff = 2000;
    }
    long deadline = System.currentTimeMillis();
    for (int step = 0; step < processCount; step++) {
      int slotIndex = cursor + step;
      if (slotIndex >= slotCount) {
        slotIndex -= slotCount;
      }
      sweepCursor = slotIndex;
      if (isLoaded(slotIndex)) {
        slots[slotIndex].hasFlag(8);
        if (slots[slotIndex].loadTime + refreshCutoff < now) {
          slots[slotIndex].flags = (short) (slots[slotIndex].flags & -2);
          slots[slotIndex].flags = (short) (slots[slotIndex].flags & -3);
          slots[slotIndex].flags = (short) (slots[slotIndex].flags & -5);
          slots[slotIndex].flags = (short) (slots[slotIndex].flags & -9);
          // Releasing lowers each sample's refs, so a sample still held by another loaded slot
          // stays in memory.
          for (int k = 0; k < slots[slotIndex].samples.length; k++) {
            short sample = slots[slotIndex].samples[k];
            if (frameSets[sample] != null) {
              releaseSample(sample);
            }
          }
        }
        if (((int) (System.currentTimeMillis() - deadline)) > 50) {
          break;
        }
      }
    }
    sweepTime = FrameTimer.getElapsed();
    // A waiting slot loads once its first request is older than timeoutMs, provided it has been
    // asked for in every sweep interval since then. A slot not asked for since the last sweep
    // stops waiting. Bit 8 is cleared to start the next interval.
    for (int index = 0; index < slots.length; index++) {
      SlotState slot = slots[index];
      if (slot.hasFlag(4)) {
        if (slot.hasFlag(8)) {
          if (((int) (FrameTimer.getElapsed() - ((long) slot.requestTime))) > timeoutMs) {
            startLoad(index);
          }
        } else {
          slot.clearFlag(4);
        }
      }
      slot.clearFlag(8);
    }
  }

  public static void setTimeout(int i) {
    timeoutMs = i;
  }

  /**
   * force or a pinned slot loads at once. Otherwise the first request records requestTime, and
   * every request sets bit 8 for sweep to see. Slot -1 is ignored.
   */
  public static synchronized void queueSlot(int i, boolean force) {
    if (i == -1) {
      return;
    }
    if (force || slots[i].hasFlag(16)) {
      startLoad(i);
      return;
    }
    if (!slots[i].hasFlag(4)) {
      slots[i].flags = (short) (slots[i].flags | 4);
      slots[i].requestTime = (int) FrameTimer.getElapsed();
    }
    slots[i].flags = (short) (slots[i].flags | 8);
  }

  /**
   * Spins on the volatile flags until every LoadTask has cleared its busy bit. It then frees every
   * sample whatever its refs, and clears bits 1 to 8 on each slot, keeping only the pin.
   */
  public static void flushPending() {
    // Wait until no slot is still loading.
    while (true) {
      boolean busy = false;
      for (int i = 0; i < slots.length; i++) {
        if ((slots[i].flags & 1) != 0) {
          busy = true;
        }
      }
      if (!busy) {
        break;
      }
    }
    for (int sample = 0; sample < frameSets.length; sample++) {
      if (frameSets[sample] != null) {
        // refs is zeroed first so releaseSample frees the set even when several slots hold it.
        frameSets[sample].refs = 0;
        releaseSample(sample);
      }
    }
    for (int slot = 0; slot < slots.length; slot++) {
      slots[slot].setFlag(false, 15);
    }
  }

  public static void touch(int i) {
    slots[i].loadTime = (int) FrameTimer.getElapsed();
  }

  public static boolean isLoaded(int i) {
    return (slots[i].flags & 2) != 0;
  }

  public static void prefetch(int i) {
    queueSlot(i, false);
  }

  /**
   * Gives maxStep in time units: 19 frames at scale 50 gives 950.
   */
  public static int getScaledMax(int i) {
    return slots[i].maxStep * scale;
  }

  private static boolean isBusy(int i) {
    return (slots[i].flags & 1) != 0;
  }

  /**
   * Mask 3 skips slots already busy or loaded. LoadTask's constructor sets the busy bit before
   * submit, so a later call finds the slot busy and submits nothing.
   */
  private static void startLoad(int i) {
    slots[i].clearFlag(4);
    if (!slots[i].hasFlag(3)) {
      AsyncTask2 task = new AsyncTask2();
      task.setExecutor(new LoadTask(i));
      task.setListener(loader);
      task.submit();
    }
  }

  /**
   * Frees the set and takes its bytes off totalBytes once refs reaches zero or below.
   */
  private static synchronized void releaseSample(int i) {
    if (frameSets[i] != null) {
      frameSets[i].refs--;
      if (frameSets[i].refs <= 0) {
        totalBytes -= frameSets[i].byteSize();
        loadedCount--;
        frameSets[i] = null;
      }
    }
  }
}
