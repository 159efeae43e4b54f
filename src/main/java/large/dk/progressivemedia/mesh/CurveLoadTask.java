package large.dk.progressivemedia.mesh;

import large.dk.progressivemedia.cache.AssetCache;
import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;

/**
 * Job that reads the curves of one tile into the {@link CurveCache} tables
 * through {@link AssetCache}.
 */
public final class CurveLoadTask implements ResultListener {

    int tileIndex;

    short seed;

    public CurveLoadTask(int tile) {
        tileIndex = tile;
        CurveCache.tiles[tile].flags |= 1;
    }

    @Override
    public final void onComplete(HttpResult link) {
        Tile slot = CurveCache.tiles[tileIndex];
        int delta = 0;

        // The main thread frees slots and changes flags and totals through CurveCache's
        // synchronized methods, so this task changes them only under the same lock.
        synchronized (CurveCache.class) {
            for (int i = 0; i < slot.segments.length; i++) {
                short slotId = slot.segments[i];
                if (CurveCache.curves[slotId] != null) {
                    CurveCache.curves[slotId].retain();
                    CurveCache.curves[slotId].sizeInBytes();
                    continue;
                }

                seed = AssetCache.open(CurveCache.curveIds[slotId]);
                CurveCache.curves[slotId] = new CurveSet(CurveCache.sampleFrames[slotId]);
                CurveCache.curves[slotId].retain();

                float[] defaults = new float[10];

                for (int k = 0; k < defaults.length; k++) {
                    defaults[k] = AssetCache.readFloat(seed);
                }

                CurveSet curve = CurveCache.curves[slotId];
                for (int k = 0; k < 10; k++) {
                    curve.defaults[k] = defaults[k];
                }

                int masks = AssetCache.readShort(seed);
                CurveCache.curves[slotId].mask = masks;

                short fileFrames = CurveCache.curveSamples[slotId];
                short fittedFrames = CurveCache.sampleFrames[slotId];

                for (int channel = 0; channel < 10; channel++) {
                    // A set mask bit means the channel uses its default and has no stored samples in
                    // the stream, so the read order must skip it.
                    int bit = 1 << channel & masks;
                    if (bit != 0)
                        continue;

                    float[] coarse = new float[fileFrames];

                    for (int k = 0; k < fileFrames; k++) {
                        coarse[k] = AssetCache.readFloat(seed);
                    }

                    float[] fitted = new float[fittedFrames];

                    // Nearest-sample resampling from 33 ms frames to frameLength; the last frame is
                    // pinned to the last stored sample so the end pose holds. A fittedFrames of 0
                    // leaves the channel empty.
                    for (int k = 0; k < fittedFrames - 1; k++) {
                        fitted[k] = coarse[(int) (CurveCache.frameLength * k / 33.0F)];
                    }

                    if (fittedFrames > 0)
                        fitted[fittedFrames - 1] = coarse[fileFrames - 1];

                    CurveSet curve2 = CurveCache.curves[slotId];
                    curve2.curves[channel] = new float[curve2.frameCount];

                    for (int k = 0; k < curve2.frameCount; k++) {
                        curve2.curves[channel][k] = fitted[k];
                    }

                }

                AssetCache.close(seed);
                delta += CurveCache.curves[slotId].sizeInBytes();
                CurveCache.curveCount++;
            }

            CurveCache.totalBytes += delta;
            CurveCache.touch(tileIndex);

            // Clearing the loading bit also ends the busy-wait in releaseUnused.
            slot.flags &= ~1;
            slot.flags |= 2;
        }

        link.complete();
    }
}
