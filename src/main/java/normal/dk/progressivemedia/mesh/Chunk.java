/*
 * Singly linked node holding one block of vertex floats for DynamicMesh.
 */
package normal.dk.progressivemedia.mesh;

public final class Chunk {
    public float[] data;
    public Chunk next;
}
