/*
 * Reads one model's bone records from ArchiveReader in a single pass. The constructor seeks to the
 * given index, reads the header, then reads each bone's fields in stored order, turning the ten
 * floats into a Matrix4 through Transform, and it closes the stream at the end. All five per-bone
 * arrays are sized by boneCount and indexed by bone number.
 */
package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.gfx.cache.Transform;

// Cached bone hierarchy of a single model
public final class MeshTemplate
{
    // Record layout: short rootId, short boneCount, then per bone
    // int parent, int flags, short nameId, short kind and ten transform floats
    public int rootId;
    public int boneCount;
    public Matrix4[] boneTransforms;
    /**
     * Index of each bone's parent bone; Model.buildFromTemplate treats -1 as a link to bone 0's
     * transform.
     */
    public int[] boneParents;
    public int[] boneFlags;
    public int[] boneKinds;
    public short[] boneNameIds;

    public MeshTemplate(short idx)
    {
        ArchiveReader.seek(idx);
        this.rootId = ArchiveReader.readShort();
        this.boneCount = ArchiveReader.readShort();
        this.boneTransforms = new Matrix4[this.boneCount];
        this.boneParents = new int[this.boneCount];
        this.boneFlags = new int[this.boneCount];
        this.boneKinds = new int[this.boneCount];
        this.boneNameIds = new short[this.boneCount];

        for (int i = 0; i < this.boneCount; ++i)
        {
            // These reads must stay in record order, since each read advances the stream.
            this.boneParents[i] = ArchiveReader.readInt();
            this.boneFlags[i] = ArchiveReader.readInt();
            this.boneNameIds[i] = ArchiveReader.readShort();
            this.boneKinds[i] = ArchiveReader.readShort();
            float[] raw = new float[10];

            for (int j = 0; j < 10; ++j)
            {
                raw[j] = ArchiveReader.readFloat();
            }

            Transform t = new Transform(raw);
            this.boneTransforms[i] = t.toMatrix();
        }

        ArchiveReader.closeStream();
    }
}
