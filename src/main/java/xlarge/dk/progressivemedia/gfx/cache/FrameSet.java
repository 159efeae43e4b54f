/*
 * Stores one animation sample as ten channels and turns one frame of them into a Transform. Each
 * channel is either a per-frame track or a constant weight, chosen by its bit in mask. LoadTask
 * fills the weights, mask and tracks and calls retain. SampleCache frees a set by lowering refs
 * and counts its memory through byteSize.
 */
package xlarge.dk.progressivemedia.gfx.cache;

import xlarge.dk.progressivemedia.math.Vector4;

public final class FrameSet {
  float[] weights;
  float[][] frames;
  public int frameCount;
  int mask;
  int refs;

  public FrameSet(int frameCount) {
    this.frames = new float[10][];
    this.weights = new float[10];
    this.frameCount = frameCount;
    this.mask = 0;
    this.refs = 0;
  }

  /**
   * Counts the floats of every present track, plus the ten weights and three more, at four bytes
   * each. For example two tracks of 20 frames give (40 + 10 + 3) * 4 = 212.
   */
  public final int byteSize() {
    int floats = 0;
    for (int i = 0; i < this.frames.length; i++) {
      if (this.frames[i] != null) {
        floats += this.frames[i].length;
      }
    }
    return (floats + this.weights.length + 3) * 4;
  }

  public final void applyFrame(int frame, Transform out) {
    float px = 1.0f;
    float py = 1.0f;
    float pz = 1.0f;
    float rx = 0.0f;
    float ry = 0.0f;
    float rz = 0.0f;
    float rw = 0.0f;
    float sx = 0.0f;
    float sy = 0.0f;
    float sz = 0.0f;
    // All ten channels are assigned, so the starting values above never reach out. Channels 0 to 2
    // become translation, 3 to 6 rotation and 7 to 9 scale.
    for (int i = 0; i < 10; i++) {
      float v;
      // Masked channels are constant and use the stored weight.
      if ((this.mask & (1 << i)) != 0) {
        v = this.weights[i];
      } else {
        // An unmasked channel needs a track, and frame must be below that track's length.
        v = this.frames[i][frame];
      }
      switch (i) {
        case 0:
          px = v;
          break;
        case 1:
          py = v;
          break;
        case 2:
          pz = v;
          break;
        case 3:
          rx = v;
          break;
        case 4:
          ry = v;
          break;
        case 5:
          rz = v;
          break;
        case 6:
          rw = v;
          break;
        case 7:
          sx = v;
          break;
        case 8:
          sy = v;
          break;
        case 9:
          sz = v;
          break;
      }
    }
    out.translation.set(px, py, pz);
    out.scale.set(sx, sy, sz);
    Vector4 rotation = out.rotation;
    rotation.values[0] = rx;
    rotation.values[1] = ry;
    rotation.values[2] = rz;
    rotation.values[3] = rw;
  }

  /**
   * Counts one more holder; SampleCache.releaseSample frees the set once refs falls to zero or
   * below.
   */
  public final void retain() {
    this.refs++;
  }
}
