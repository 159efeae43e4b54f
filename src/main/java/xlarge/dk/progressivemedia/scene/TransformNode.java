/*
 * Builds a node's world matrix from its position, scale and rotation, or from a supplied local
 * matrix, with an optional animation sample on top. setVisible reads the parent's world matrix
 * from SceneManager's transform stack and the active AnimController from its effect stack. It
 * pushes the result while the superclass visits the children. Setters raise visible so that the
 * next pass recomputes the matrix.
 */
package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.gfx.cache.SampleCache;
import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.math.Vector3;

/**
 * Scene node holding position, scale and rotation, from which it builds its
 * world matrix.
 */
public final class TransformNode extends TransformNode2
{
	private static int typeId8 = ArchiveReader.crc16("FFTransformNode");
	
	static Matrix4 scratchMatrix = new Matrix4();
	
    Vector3 position;
    Vector3 scale;
    Vector3 rotation;

    Matrix4 transform;    

    /**
     * With bit 0 set (value 1 from markStatic or setTransform), setVisible rebuilds localMatrix
     * from position, scale and rotation; setMesh writes 2, which keeps the supplied matrix
     * unchanged.
     */
    private short flags;
    /**
     * Bone index passed to AnimController.sample; it stays -1 until setMesh sets one.
     */
    private short meshIndex;
    
    /**
     * Shared by every instance: each scale, rotate or translate call overwrites it, so its result
     * must be used before the next such call.
     */
    static Matrix4 tempMatrix = new Matrix4(); // used for computing new transforms

    /**
     * Constructs a node for this transform. 
     */
    public TransformNode(SceneNode parent) 
    { 
    	super(parent);
    	initialize(); 
    }
    
    public TransformNode(SceneNode parent, int flags) 
    {
    	// This overload passes the parent and flags to the superclass.
    	super(parent, flags);
    	initialize(); 
    }
        
    private void initialize()
    {
    	meshIndex = -1;
    	position = new Vector3();
    	scale = new Vector3(1.0F, 1.0F, 1.0F);
    	rotation = new Vector3();
    	transform = new Matrix4();
    	visible = true;
    }
    
    @Override
    public final int getTypeId()
    {
    	return typeId8;
    }
    
    public final void setPosition(float x, float y, float z)
    {
    	position.set(x, y, z);
    	visible = true;
    }
    
    /**
     * The argument is ignored; flags always becomes 1.
     */
    public final void markStatic(int value) 
    {
    	flags = 1;
    }

    public final void setMesh(Matrix4 value, int meshIndex) 
    {
    	localMatrix.set(value);
    	
    	this.meshIndex = (short) meshIndex;
    	flags = 2;
    	visible = true;
    }
    
    public final void setRotation(Vector3 rotation)
    {
    	this.rotation.copy(rotation);
    }

    public final void setTransform(Vector3 position, Vector3 rotation, Vector3 scale)
    {
    	this.position.copy(position);
    	this.scale.copy(scale);
    	setRotation(rotation);
    	flags = 1;
    	visible = true;
    }

	
	@Override
	public final void destroy()
	{
		transform = null;
		super.destroy();
	}
    
    public final void setScale(float x, float y, float z) 
    {
    	scale.set(x, y, z);
    	visible = true;
    }

	@Override
	public final void setVisible(boolean newVisible)
	{
		// Recomputes only when asked to show, or when a setter has raised visible since the last
		// pass.
		if (newVisible || visible)
		{
			Matrix4 parentWorld = SceneManager.getTopTransform();
			
			// compute transform via local
			if ((flags & 0x0001) == 1)
				writeMatrix(localMatrix);			
				
			AnimController anim = SceneManager.getTopEffect();
			if (anim == null || !anim.isPlaying())
				 setWorldMatrix(localMatrix);
			else
			{
				// With an unchanged frame, transform keeps the pose sampled on an earlier pass; an
				// unloaded clip is only prefetched, so this pass also reuses that older pose.
				if (anim.isFrameChanged() && SampleCache.isLoaded(anim.getId()))
				{
					anim.sample(meshIndex, transform); // overrwrite transform
				}
				else if (!SampleCache.isLoaded(anim.getId()))
				{
					SampleCache.prefetch(anim.getId());
				}
				setWorldMatrix(transform);
				worldMatrix.premultiply(localMatrix);
			}
			// Applied after the local and animation terms, joining this node to its ancestors.
			worldMatrix.premultiply(parentWorld);
			
			visible = true;
		}

		if (SceneManager.groups.size() != 0)
		{
			GroupNode wrld = SceneManager.getTopGroup();
			// When the top group has changed, only the translation row of the world matrix
			// survives; the rest is rebuilt from the global transform plus this node's own scale
			// and rotation, dropping any inherited scale and rotation.
			if (wrld.isChanged())
			{				
				float translateTempX = worldMatrix.get(3, 0);
				float translateTempY = worldMatrix.get(3, 1);
				float translateTempZ = worldMatrix.get(3, 2);				
				scratchMatrix.setTranslation(translateTempX, translateTempY, translateTempZ);
				worldMatrix.set(SceneManager.getGlobalTransform());
				worldMatrix.premultiply(scratchMatrix);		
				worldMatrix.multiply(tempMatrix.scale(scale.x, scale.y, scale.z));
				worldMatrix.multiply(tempMatrix.rotate(rotation.x, rotation.y, rotation.z));      
			}
		}
		// Push and pop must stay paired so that sibling nodes see the parent's transform again.
		SceneManager.pushTransform(worldMatrix);
		super.setVisible(newVisible);
		SceneManager.popTransform();
	}
	
    public final void setRotationValues(float x, float y, float z)
    {
    	rotation.set(x, y, z);
    	visible = true;
    }

    /**
     * Works on the matrix passed in without resetting it: it rotates that matrix first, then
     * premultiplies the scale and then the translation.
     */
    public final void writeMatrix(Matrix4 adjustment)
    {
    	adjustment.rotate(rotation.x, rotation.y, rotation.z);
    	adjustment.premultiply(tempMatrix.scale(scale.x, scale.y, scale.z));
    	adjustment.premultiply(tempMatrix.translate(position.x, position.y, position.z));
    }

	/**
	 * Returns the live vector, so changing it directly does not raise visible.
	 */
	public final Vector3 getPosition()
	{
		return position;
	}
	
	public final float getPositionX()
	{
		return position.x;
	}

	public final float getPositionY()
	{
		return position.y;
	}

	public final float getPositionZ()
	{
		return position.z;
	}

	public final Vector3 getScale()
	{
		return scale;
	}

	public final Vector3 getRotation() 
	{
		return rotation;
	}

	public final int getMeshIndex() 
	{
		return meshIndex;
	}

	public final int getFlags() 
	{
		return flags;
	}
}
