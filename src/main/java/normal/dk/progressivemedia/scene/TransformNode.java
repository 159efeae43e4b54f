/*
 * Places a subtree in space. During setVisible it composes its position, scale and rotation with
 * any animation from the enclosing AnimController and with the view matrix, then pushes the result
 * so children draw under it. Flag 1, set by setTransform or setFlags, rebuilds worldTransform from
 * the three vectors on each visit, while setMatrix stores a fixed matrix and sets flag 2. The two
 * static scratch matrices are shared by all instances.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.mesh.PageCache;
import normal.dk.progressivemedia.engine.scene.SceneNode;
import normal.dk.progressivemedia.engine.scene.BaseNode;

public final class TransformNode extends BaseNode
{
	static Matrix2 tmpMatrixA = new Matrix2();
	private static int TYPE_ID = BundleReader.crc16( "FFTransformNode" );
	static Matrix2 tmpMatrixB = new Matrix2();
	Vector3 position;
	Vector3 scale;
	Vector3 rotation;
	Matrix2 matrix;
	private short flags;
	private short index;

	public TransformNode( SceneNode parent )
	{
		super( parent );
		this.initFields();
	}

	public TransformNode( SceneNode parent, int nodeId )
	{
		super( parent, nodeId );
		this.initFields();
	}

	private void initFields()
	{
		this.index      = -1;
		this.position   = new Vector3();
		this.scale      = new Vector3( 1F, 1F, 1F );
		this.rotation   = new Vector3();
		this.matrix     = new Matrix2();
		this.visible    = true;
	}

	@Override
	public final int getType()
	{
		return TYPE_ID;
	}

	public final void setPosition( float x, float y, float z )
	{
		this.position.set( x, y, z );
		this.visible = true;
	}

	public final void setFlags( int f )
	{
		this.flags = 1;
	}

	public final void setMatrix( Matrix2 m, int animId )
	{
		this.worldTransform.copyFrom( m );
		// The short cast wraps large ids, e.g. 40000 becomes -25536.
		this.index   = ( short )  animId;
		this.flags   = 2;
		this.visible = true;
	}

	public final void setRotation( Vector3 rot )
	{
		this.rotation.copyFrom( rot );
	}

	public final void setTransform( Vector3 pos, Vector3 rot, Vector3 scale )
	{
		this.position.copyFrom( pos );
		this.scale.copyFrom( scale );
		this.setRotation( rot );
		this.flags   =  1;
		this.visible = true;
	}

	@Override
	public final void release()
	{
		this.matrix = null;
		super.release();
	}

	public final void setScale( float x, float y, float z )
	{
		this.scale.set( x, y, z );
		this.visible = true;
	}

	@Override
	public final void setVisible( boolean changedOnly )
	{
		// A true argument forces the matrices to be rebuilt even when visible is false.
		if ( changedOnly || this.visible )
		{
			Matrix2 viewMatrix = SceneManager.getViewMatrix();

			if ( ( this.flags & 1 ) == 1 )
			{
				this.computeMatrix( this.worldTransform );
			}

			AnimController ctrl = SceneManager.getTopLayer();

			// When animated, matrix is resampled only if the frame moved and pages are loaded;
			// otherwise the last sampled matrix is reused, and unloaded pages are released.
			if ( ctrl != null && ctrl.isPlaying() )
			{
				if ( ctrl.hasChanged() && PageCache.isLoaded( ctrl.getNodeId() ) )
				{
					ctrl.applyAnimation( this.index, this.matrix );
				}
				else if ( !PageCache.isLoaded( ctrl.getNodeId() ) )
				{
					PageCache.release( ctrl.getNodeId() );
				}

				// setTransform gets the animation matrix and localTransform is then multiplied by
				// worldTransform; without a playing controller only worldTransform is passed.
				this.setTransform( this.matrix );
				this.localTransform.multiply( this.worldTransform );
			}
			else
			{
				this.setTransform( this.worldTransform );
			}

			this.localTransform.multiply( viewMatrix );
			this.visible = true;
		}

		// Under a marked group only the translation of the computed transform is kept; the rest is
		// rebuilt from the frame matrix, with this node's own scale and rotation applied in front.
		if ( SceneManager.groupStack.size()  != 0 &&
				 SceneManager.getTopGroup().isMarked() )
		{
			Matrix2 m = this.localTransform;
			float x = m.get( 3, 0 );
			float y = m.get( 3, 1 );
			float z = m.get( 3, 2 );

			tmpMatrixA.setTranslation( x, y, z );

			m.copyFrom( SceneManager.getFrameMatrix() );
			m.multiply( tmpMatrixA );
			m.preMultiply( tmpMatrixB.setScale( this.scale.x, this.scale.y, this.scale.z ) );
			m.preMultiply( tmpMatrixB.rotate( this.rotation.x, this.rotation.y, this.rotation.z ) );
		}

		// Children see this transform only between push and pop, so the order around
		// super.setVisible matters.
		SceneManager.pushMatrix( this.localTransform );
		super.setVisible( changedOnly );
		SceneManager.popViewMatrix();
	}

	public final void setRotationAngles( float x, float y, float z )
	{
		this.rotation.set( x, y, z );
		this.visible = true;
	}

	public final void computeMatrix( Matrix2 dst )
	{
		// Rotation, then scale, then translation; changing this order changes the composed matrix.
		dst.rotate( this.rotation.x, this.rotation.y, this.rotation.z );
		dst.multiply( TransformNode.tmpMatrixB.setScale( this.scale.x, this.scale.y, this.scale.z ) );
		dst.multiply( TransformNode.tmpMatrixB.translate( this.position.x, this.position.y, this.position.z ) );
	}

	public final Vector3 getPosition()
	{
		return this.position;
	}

	public final float getX()
	{
		return this.position.x;
	}

	public final float getY()
	{
		return this.position.y;
	}

	public final float getZ()
	{
		return this.position.z;
	}

	public final Vector3 getScale()
	{
		return this.scale;
	}

	public final Vector3 getRotation()
	{
		return this.rotation;
	}

	public final int getIndex()
	{
		return this.index;
	}


	public final int getFlags()
	{
		return this.flags;
	}

}
