/*
 * Ties a component to its owning node and a Timeline; reset is an empty override point.
 */
package xlarge.dk.progressivemedia.scene;

public class Component {
   public SceneNode parent;
   public Timeline behavior;

   public Component(SceneNode parent) {
      this.parent = parent;
   }

   public void reset() {
   }
}
