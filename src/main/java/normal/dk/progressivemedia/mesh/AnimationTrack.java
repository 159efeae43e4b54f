/*
 * Stores one animated transform as ten float channels (translation x, y, z; rotation x, y, z, w;
 * scale x, y, z) and samples one frame of it into a Transform. A channel whose bit is set in
 * constantMask reads its single value from baseValues, and every other channel reads
 * keyframes[channel][frame]. refCount counts the slots sharing the track and is raised by retain.
 */
package normal.dk.progressivemedia.mesh;

public final class AnimationTrack
{
    /**
     * Indexed by channel 0 to 9; entries for constant channels may stay null.
     */
    float[][] keyframes;
    float[] baseValues;
    int constantMask;
    int refCount;
    public int frameCount;

    public AnimationTrack(int frameCount)
    {
        this.keyframes = new float[10][];
        this.baseValues = new float[10];
        this.frameCount = frameCount;
        this.constantMask = 0;
        this.refCount = 0;
    }

    public final int byteSize()
    {
        int total = 0;
        for (int i = 0; i < this.keyframes.length; ++i)
        {
            if (this.keyframes[i] != null)
            {
                total += this.keyframes[i].length;
            }
        }
        // Four bytes per float: every keyframe value, the ten base values and three more. For
        // example, two animated channels of 30 frames give (60 + 10 + 3) * 4 = 292.
        return (total + this.baseValues.length + 3) * 4;
    }

    public final void evaluate(int frameIdx, Transform out)
    {
        float tx = 0.0f;
        float ty = 0.0f;
        float tz = 0.0f;
        float qx = 0.0f;
        float qy = 0.0f;
        float qz = 0.0f;
        float qw = 0.0f;
        float sx = 1.0f;
        float sy = 1.0f;
        float sz = 1.0f;

        // Every channel is assigned, so the 0 and 1 defaults above never survive. frameIdx must be
        // below the length of each animated channel.
        for (int ch = 0; ch < 10; ++ch)
        {
            float val;
            // Channels flagged in the mask hold a single constant value.
            if ((this.constantMask & (1 << ch)) != 0)
            {
                val = this.baseValues[ch];
            }
            else
            {
                val = this.keyframes[ch][frameIdx];
            }
            switch (ch)
            {
            case 0:
                tx = val;
                break;
            case 1:
                ty = val;
                break;
            case 2:
                tz = val;
                break;
            case 3:
                qx = val;
                break;
            case 4:
                qy = val;
                break;
            case 5:
                qz = val;
                break;
            case 6:
                qw = val;
                break;
            case 7:
                sx = val;
                break;
            case 8:
                sy = val;
                break;
            case 9:
                sz = val;
                break;
            }
        }

        out.position.set(tx, ty, tz);
        out.scale.set(sx, sy, sz);
        out.rotation.values[0] = qx;
        out.rotation.values[1] = qy;
        out.rotation.values[2] = qz;
        out.rotation.values[3] = qw;
    }

    public final void retain()
    {
        this.refCount++;
    }
}
