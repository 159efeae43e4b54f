package xlarge.dk.progressivemedia.skeleton.particle;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.scene.ChildLogic;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.scene.SceneNode;

/**
 * Model whose animation output is collected under one meshNode controller. Each later play builds
 * a copy and grafts its FFMeshNode into that controller.
 */
public final class MeshNodeEntity extends Model {

    PeopleNode mesh;
    ChildLogic meshNode;
    boolean isCopy;

    public MeshNodeEntity() {
        mesh = new PeopleNode( null );
        mesh.setBody( this );
        meshNode = null;
        isCopy = false;
    }

    /**
     * The copy shares mesh and controller with the source, so it must not destroy them.
     */
    private MeshNodeEntity( MeshNodeEntity src ) {
        isCopy = true;
        mesh = src.mesh;
        meshNode = src.meshNode;
    }

    /**
     * Both parts are destroyed and set to null; the controller exists only after the first play.
     * Calling any mesh method after reset throws.
     */
    @Override
    public final void reset() {
        super.reset();
        mesh.destroy();
        mesh = null;
        if( meshNode != null ) {
            meshNode.destroy();
            meshNode = null;
        }
    }

    @Override
    public final void playWithBlend( int frame, boolean blend, float nextFrame ) {
        // The CRC identifies the FFMeshNode within nodeTree.
        short meshNodeCrc = ArchiveReader.crc16( "FFMeshNode" );
 
        // The first play builds the controller from this entity's own FFMeshNode and enables child
        // 0. Later plays add children to it.
        if( meshNode == null ) {
            super.playWithBlend( frame, blend, nextFrame );
            final SceneNode newNode = new SceneNode( null );

            meshNode = new ChildLogic( null );
            final SceneNode bp = transform.findByType( meshNodeCrc ).getParent();
            newNode.absorb( bp );
            meshNode.absorb( bp );
            meshNode.enableChild( 0 );
        } else {
            // Play on a copy sharing this entity's mesh and controller
            final MeshNodeEntity self = new MeshNodeEntity( this );

            // Base playback fills the copy's own nodeTree, which leaves this entity's tree
            // unchanged.
            self.playWithBlendBase( frame, blend, nextFrame );

            final SceneNode n = new SceneNode( null );

            // Find the meshNode of the copy
            final SceneNode es = self.transform.findByType( meshNodeCrc ).getParent();

            // Add it to our tree.
            n.absorb( es );
            // Parenting the new node under meshNode makes each play one more child that
            // enableChild can select.
            n.setParent( meshNode );

            // Release the copy's own nodes.
            self.transform.removeAllChildren();
            self.skeleton.destroy();
        }
    }

    /**
     * The body is set only on the first attach. Later attaches reuse it.
     */
    @Override
    public final void attachTo( SceneNode attachTo ) {
        // Set the body before the first attach
        if( mesh.childCount() == 0 ) {
            mesh.adopt( skeleton );
        }
        mesh.setParent( attachTo );
    }

    public final void setHidden( boolean hide ) {
        // The flag is passed on as the enabled state; callers pass false to disable every child
        meshNode.setAllEnabled( hide );
    }

    @Override
    public final void translate( float matrixIndex, float r, float g ) {
        mesh.setColor( matrixIndex, r, g );
    }

    @Override
    public final SceneNode getParentNode() {
        return mesh.getParent(); 
    }

    public final void setFrame2( int frame ) { 
        meshNode.enableChild( frame ); 
    }

    @Override
    public final void detach() {
        // The mesh is detached before the base detach runs.
        mesh.setParent( null ); // Rip itself out.
        super.detach();
    }

    @Override
    public final void update() {
        mesh.tick();
    }
    
    public final ChildLogic ensureController() { 
        return meshNode; 
    }

    // Runs the base implementation, bypassing this class's override
    private void playWithBlendBase( int frame, boolean blend, float nextFrame ) {
        super.playWithBlend( frame, blend, nextFrame );
    }
}
