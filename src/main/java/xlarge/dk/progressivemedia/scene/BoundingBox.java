package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.gfx.cache.GlState;
import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.math.Vector3;

/**
 * Axis-aligned bounding box (AABB) with flags and an integer tag.
 *
 * Holds a local box and a transformed box; the transformed box is derived
 * from the local one by transforming the 8 box corners through a Matrix4.
 */
public final class BoundingBox
{
	/** Local box [minX,minY,minZ,maxX,maxY,maxZ]. */
	public BoundsData bounds = null;
	
	/** Transformed box; computed by transformBy(). */
	private BoundsData transformedBounds = null;

	/** True after clear(), false after setNotEmpty(). */
	private boolean empty = true;

	/** Mask bits; default has all six low bits set. */
	private int flags = 63;

	/** Optional integer tag for distinguishing instances. */
	private int tag = 0;
		
	public BoundingBox()
	{
	}

	/**
	 * Creates the backing array on first use, then overwrites all six slots.
	 */
	private void setBounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ)
	{
		if (bounds == null)
			bounds = new BoundsData();
		
		bounds.values[0] = minX;
		bounds.values[1] = minY;
		bounds.values[2] = minZ;
		bounds.values[3] = maxX;
		bounds.values[4] = maxY;
		bounds.values[5] = maxZ;
	}
	
	/**
	 * Clears all values, enabling the creation of a different bounding container.
	 */
	public final void reset()
	{
		// After reset both boxes are null; transformBy and computeEdges need setBounds first.
		bounds = null;
		transformedBounds = null;
	}

	/**
	 * Sets the mask value.
	 * @param value the new mask
	 */
	public final void setFlags(int value)
	{
		flags = value;
	}

	/**
	 * Builds the box edge line vertices from the local bounds.
	 * @param size
	 * @param transform
	 */
	public final void computeEdges(int size, Matrix4 transform)
	{
		float[][] points = new float[8][3];

		float minX = bounds.values[0];
		float minY = bounds.values[1];
		float minZ = bounds.values[2];
		float maxX = bounds.values[3];
		float maxY = bounds.values[4];
		float maxZ = bounds.values[5];

		points[0][0] = minX;
		points[0][1] = minY;
		points[0][2] = minZ;
		points[1][0] = maxX;
		points[1][1] = minY;
		points[1][2] = minZ;
		points[2][0] = maxX;
		points[2][1] = maxY;
		points[2][2] = minZ;
		points[3][0] = minX;
		points[3][1] = maxY;
		points[3][2] = minZ;
		points[4][0] = minX;
		points[4][1] = minY;
		points[4][2] = maxZ;
		points[5][0] = maxX;
		points[5][1] = minY;
		points[5][2] = maxZ;
		points[6][0] = maxX;
		points[6][1] = maxY;
		points[6][2] = maxZ;
		points[7][0] = minX;
		points[7][1] = maxY;
		points[7][2] = maxZ;
		
		// 24 indices make 12 edge pairs: the bottom face, the top face, then the four vertical
		// edges.
		int[] indices = new int[] { 0, 1, 1, 2, 2, 3, 3, 0, 4, 5, 5, 6, 6, 7, 7, 4, 0, 4, 1, 5, 2, 6, 3, 7 };
		float[] vertices = new float[indices.length*3];
				
		for (int i = 0; i < indices.length; i++)
		{			
            vertices[i*3+0] = points[indices[i]][0];
            vertices[i*3+1] = points[indices[i]][1];
            vertices[i*3+2] = points[indices[i]][2];
		}
		
		// The vertex array is built but not passed on from here.
		GlState.nop();
	}
	
	/**
	 * Sets this bounding container to be 'empty', as if it were newly initialized.
	 */
	public final void clear()
	{
		// The inverted extremes let the first expandBy take the other box's values directly.
		setBounds(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
		empty = true;
	}

	/**
	 * Sets the tag value.
	 * @param tag the new tag
	 */
	public final void setTag(int tag)
	{
		this.tag = tag;
	}

	/**
	 * Returns a direct reference to the bounding container data values, laid out as
	 * 0	x-min
	 * 1	y-min
	 * 2	z-min
	 * 3	x-max
	 * 4	y-max
	 * 5	z-max
	 * @return direct reference to bounding container values
	 */
	public final BoundsData getBounds()
	{
		return bounds;
	}

	public final BoundsData getTransformedBounds()
	{
		return transformedBounds;
	}

	/**
	 * Returns the tag for this bounding container
	 * @return the tag for this bounding container
	 */
	public final int getTag()
	{
		return tag;
	}

	/**
	 * Returns the empty flag of this container
	 * @return true if the container is marked empty
	 */
	public final boolean isEmpty()
	{
		return empty;
	}

	/**
	 * Marks that the object has values set.
	 * @param value ignored
	 */
	public final void setNotEmpty(boolean value)
	{
		empty = false;
	}

	/**
	 * Sets the AABB edges using two new points.
	 * @param min the minimum extents of the box
	 * @param max the maximum extents of the box
	 */
	public final void setFromPoints(Vector3 min, Vector3 max)
	{
		setBounds(min.x, min.y, min.z, max.x, max.y, max.z);
	}

	/**
	 * Expands this bounding box to include the values from the other; with no box yet, it
	 * starts as a copy of the other.
	 * @param other the other partner for this container's new bounds
	 */
	public final void expandBy(BoundsData other)
	{
		if (bounds == null)
			setBounds(other.values[0], other.values[1], other.values[2], other.values[3], other.values[4], other.values[5]);
		
		BoundsData current = bounds;

		if (other.values[0] < current.values[0])
			current.values[0] = other.values[0];
		if (other.values[1] < current.values[1])
			current.values[1] = other.values[1];
		if (other.values[2] < current.values[2])
			current.values[2] = other.values[2];
		if (other.values[3] > current.values[3])
			current.values[3] = other.values[3];
		if (other.values[4] > current.values[4])
			current.values[4] = other.values[4];
		if (other.values[5] > current.values[5])
			current.values[5] = other.values[5];
		
		// Writes the values back to the same array, so the copy has no further effect.
		setBounds(current.values[0], current.values[1], current.values[2], current.values[3], current.values[4], current.values[5]);
	}

	/**
	 * Each triple indexes into bounds.values: 0-2 pick a minimum and 3-5 a maximum, giving corners
	 * such as (minX,minY,minZ) and (minY,minZ,maxX).
	 */
	static int[] cornerIndices = { 0, 1, 2, 3, 1, 2, 3, 4, 2, 0, 4, 2, 0, 1, 5, 3, 1, 5, 3, 4, 5, 0, 4, 5 };
	/**
	 * Shared static scratch, so transformBy is not reentrant or thread safe.
	 */
	static float[][] cornerPoints = new float[8][3];
	
	static Vector3 scratchVector = new Vector3();
	
	
	/**
	 * Sets the transformed bounds by transforming the eight corners of this
	 * container's bounds with the given matrix.
	 * @param transform the transform to apply to the container
	 */
	public final void transformBy(Matrix4 transform)
	{
		if (transformedBounds == null)
			transformedBounds = new BoundsData();
		
		// Requires bounds to be set; a null bounds throws NullPointerException.
		for (int i = 0; i < 8; i++)
		{
			float z = bounds.values[cornerIndices[i * 3]];
			float y = bounds.values[cornerIndices[i * 3 + 1]];
			float x = bounds.values[cornerIndices[i * 3 + 2]];

			scratchVector.set(z, y, x);
			scratchVector.transform(transform);

			cornerPoints[i][0] = scratchVector.x;
			cornerPoints[i][1] = scratchVector.y;
			cornerPoints[i][2] = scratchVector.z;
		}

		// The transformed box is the axis-aligned hull of the transformed corners, so it can be
		// larger than the rotated box.
		float minX = cornerPoints[0][0];
		float minY = cornerPoints[0][1];
		float minZ = cornerPoints[0][2];
		float maxX = cornerPoints[0][0];
		float maxY = cornerPoints[0][1];
		float maxZ = cornerPoints[0][2];

		for (int i = 1; i < 8; i++)
		{
			if (cornerPoints[i][0] < minX)
				minX = cornerPoints[i][0];
			if (cornerPoints[i][1] < minY)
				minY = cornerPoints[i][1];
			if (cornerPoints[i][2] < minZ)
				minZ = cornerPoints[i][2];
			if (cornerPoints[i][0] > maxX)
				maxX = cornerPoints[i][0];
			if (cornerPoints[i][1] > maxY)
				maxY = cornerPoints[i][1];
			if (cornerPoints[i][2] > maxZ)
				maxZ = cornerPoints[i][2];
		}
			
		transformedBounds.values[0] = minX;
		transformedBounds.values[1] = minY;
		transformedBounds.values[2] = minZ;
		transformedBounds.values[3] = maxX;
		transformedBounds.values[4] = maxY;
		transformedBounds.values[5] = maxZ;
	}
}
