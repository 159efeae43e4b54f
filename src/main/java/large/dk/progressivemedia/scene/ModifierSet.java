/*
 * Shared translation matrix that several ModifierNodes can point to, kept in a static registry.
 * create builds a registered set and records its position so getById can find it, and attach moves
 * a node out of any previous set into this one. releaseAll disposes every member node and empties
 * the registry.
 */
package large.dk.progressivemedia.scene;

import large.dk.progressivemedia.geometry.Matrix4;
import large.dk.progressivemedia.geometry.Vector3;

public final class ModifierSet
{
    /**
     * Holds the sets made by create; the constructor alone does not add to it.
     */
    static ObjectList allSets;
    public Matrix4 matrix;
    public int refCount;
    public int globalIndex;
    ObjectList members;
    
    public ModifierSet() {
        this.matrix = new Matrix4();
        this.matrix.setIdentity();
        this.refCount = 0;
        this.members = new ObjectList();
    }
    
    public static ModifierSet getById(final int n) {
        return (ModifierSet)ModifierSet.allSets.get(n);
    }
    
    public static ModifierSet create(final int id, final float n, final float n2) {
        final ModifierSet set = new ModifierSet();
        set.matrix = Matrix4.translation(new Vector3(n, n2, 0.0f));
        set.refCount = -1;
        ModifierSet.allSets.push(set);
        // Position in allSets, usable with getById until releaseAll clears the list.
        set.globalIndex = ModifierSet.allSets.size() - 1;
        return set;
    }
    
    public static void releaseAll() {
        for (int i = 0; i < ModifierSet.allSets.size(); ++i) {
            final ModifierSet set = (ModifierSet)ModifierSet.allSets.get(i);
            set.matrix = null;
            for (int j = 0; j < set.members.size(); ++j) {
                ((ModifierNode)set.members.get(j)).dispose();
            }
            set.members.clear();
        }
        ModifierSet.allSets.clear();
    }
    
    public final void attach(final ModifierNode modifierNode) {
        // Removing the node from its old set first keeps it listed in at most one set's members.
        if (modifierNode.modifierSet != null) {
            final ModifierSet modifierSet = modifierNode.modifierSet;
            modifierSet.members.removeAt(modifierSet.members.indexOf(modifierNode));
            modifierNode.modifierSet = null;
        }
        modifierNode.modifierSet = this;
        this.members.push(modifierNode);
    }
    
    static {
        ModifierSet.allSets = new ObjectList();
    }
}
