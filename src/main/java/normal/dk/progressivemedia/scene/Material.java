/*
 * Keeps a static registry of materials, each with a transform and slot, plus the MaterialModifier
 * nodes bound to it. create registers a material at the end, so its index matches its registry
 * position until clearRegistry. addModifier keeps each modifier on one material's list, with its
 * modifier field pointing back at that material.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.math.Vector3;

public final class Material {
    static ObjectList registry = new ObjectList();
    public int index;
    public Matrix2 matrix = new Matrix2();
    public int slot;
    ObjectList modifiers;

    public Material() {
        this.matrix.setIdentity();
        this.slot = 0;
        this.modifiers = new ObjectList();
    }

    public static Material get(int index) {
        return (Material)registry.get(index);
    }

    public static Material create(int id, float x, float y) {
        Material material = new Material();
        material.matrix = Matrix2.translation(new Vector3(x, y, 0.0F));
        material.slot = -1;
        registry.add(material);
        // index equals the registry position, which get uses for lookup.
        material.index = registry.size() - 1;
        return material;
    }

    /**
     * Releases every bound modifier and nulls each matrix before emptying the registry, so
     * materials obtained earlier must not be used afterwards.
     */
    public static void clearRegistry() {
        for(int i = 0; i < registry.size(); ++i) {
            Material material = (Material)registry.get(i);
            material.matrix = null;

            for(int j = 0; j < material.modifiers.size(); ++j) {
                ((MaterialModifier)material.modifiers.get(j)).release();
            }

            material.modifiers.clear();
        }

        registry.clear();
    }

    public final void addModifier(MaterialModifier modifier) {
        // A modifier already bound elsewhere, or to this material, is first taken off that list,
        // so it ends up listed once, at the end.
        if (modifier.modifier != null) {
            Material previous = modifier.modifier;
            previous.modifiers.removeAt(previous.modifiers.indexOf(modifier));
            modifier.modifier = null;
        }

        modifier.modifier = this;
        this.modifiers.add(modifier);
    }
}
