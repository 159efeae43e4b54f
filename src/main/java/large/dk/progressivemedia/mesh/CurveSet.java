/*
 * Holds ten sampled float channels of one curve plus a constant per channel; a set bit in mask
 * makes evaluate use the constant instead of the array. refCount counts retain calls, and
 * CurveCache frees the set when releases bring it to zero.
 */
package large.dk.progressivemedia.mesh;

/**
 * Pre-sampled animation data for a single channel-mask track.
 * 10 channels: tx, ty, tz, qx, qy, qz, qw, sx, sy, sz.
 */
public final class CurveSet {

    /**
     * Arrays of frameCount samples, left null for masked channels.
     */
    float[][] curves = new float[10][];
    float[] defaults = new float[10];

    public int frameCount;
    int mask;
    /**
     * Raised once per tile load that uses this set.
     */
    int refCount;

    public CurveSet(int frames) {
        frameCount = frames;
        mask = 0;
        refCount = 0;
    }

    /**
     * Four bytes per float plus three ints: three 30-frame channels give (90 + 10 + 3) * 4 = 412.
     */
    public final int sizeInBytes() {
        int floats = 0;
        for (int i = 0; i < curves.length; i++) {
            if (curves[i] != null) {
                floats += curves[i].length;
            }
        }

        return (floats + defaults.length + 3) * 4;
    }

    public final void evaluate(int frame, Transform out) {
        // The loop assigns all ten channels, so these start values never reach out.
        float tx = 1.0f;
        float ty = 1.0f;
        float tz = 1.0f;
        float qx = 0.0f;
        float qy = 0.0f;
        float qz = 0.0f;
        float qw = 0.0f;
        float sx = 0.0f;
        float sy = 0.0f;
        float sz = 0.0f;

        for (int i = 0; i < 10; i++) {
            // frame must be below frameCount for each unmasked channel.
            float value = ((mask & (1 << i)) != 0) ? defaults[i] : curves[i][frame];

            switch (i) {
                case 0:
                    tx = value;
                    break;
                case 1:
                    ty = value;
                    break;
                case 2:
                    tz = value;
                    break;
                case 3:
                    qx = value;
                    break;
                case 4:
                    qy = value;
                    break;
                case 5:
                    qz = value;
                    break;
                case 6:
                    qw = value;
                    break;
                case 7:
                    sx = value;
                    break;
                case 8:
                    sy = value;
                    break;
                case 9:
                    sz = value;
                    break;
            }
        }

        out.translation.set(tx, ty, tz);
        out.scale.set(sx, sy, sz);
        out.rotation.values[0] = qx;
        out.rotation.values[1] = qy;
        out.rotation.values[2] = qz;
        out.rotation.values[3] = qw;
    }

    public final void retain() {
        refCount++;
    }
}
