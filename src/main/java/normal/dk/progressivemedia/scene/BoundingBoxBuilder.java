/*
 * Keeps an axis-aligned box as six floats in a Bounds and grows, replaces or transforms it. reset
 * makes an empty inverted box that merge widens one box at a time, include overwrites it, and
 * computeTransformed maps its eight corners through a matrix into a second box. bounds and
 * transformed are created lazily and dropped by clear, so bounds must be set again before
 * buildCorners or computeTransformed. The static corner buffer and vector are shared by all
 * instances, so transform calls must not overlap.
 */
package normal.dk.progressivemedia.scene;

import java.lang.reflect.Array;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.mesh.GlState;

public final class BoundingBoxBuilder
{
	/**
	 * Eight triples of indices into Bounds.values, each choosing the min (0-2) or max (3-5) of x,
	 * y and z for one corner; triple 1 is (3, 1, 2), the corner at max x, min y, min z.
	 */
	static int[] CORNER_INDICES;
	static float[][] cornerBuffer;
	static Vector3 v3;
	public Bounds bounds = null;
	private Bounds transformed = null;
	private boolean valid;
	private int mask;
	private int rejectPlane;

	static
	{
		CORNER_INDICES = new int[ 24 ];

		CORNER_INDICES[  0 ] = 0; CORNER_INDICES[  1 ] = 1; CORNER_INDICES[  2 ] = 2;
		CORNER_INDICES[  3 ] = 3; CORNER_INDICES[  4 ] = 1; CORNER_INDICES[  5 ] = 2;
		CORNER_INDICES[  6 ] = 3; CORNER_INDICES[  7 ] = 4; CORNER_INDICES[  8 ] = 2;
		CORNER_INDICES[  9 ] = 0; CORNER_INDICES[ 10 ] = 4; CORNER_INDICES[ 11 ] = 2;
		CORNER_INDICES[ 12 ] = 0; CORNER_INDICES[ 13 ] = 1; CORNER_INDICES[ 14 ] = 5;
		CORNER_INDICES[ 15 ] = 3; CORNER_INDICES[ 16 ] = 1; CORNER_INDICES[ 17 ] = 5;
		CORNER_INDICES[ 18 ] = 3; CORNER_INDICES[ 19 ] = 4; CORNER_INDICES[ 20 ] = 5;
		CORNER_INDICES[ 21 ] = 0; CORNER_INDICES[ 22 ] = 4; CORNER_INDICES[ 23 ] = 5;

		int[] dims = { 8, 3 };
		// Makes an 8 by 3 float array, the same as new float[8][3].
		cornerBuffer = ( float[][] ) Array.newInstance( float.class, dims );

		v3 = new Vector3();
	}

	public BoundingBoxBuilder()
	{
		this.valid = true;
		this.mask  = 0x3F;
		this.rejectPlane = 0;
	}

	private void setBounds( float minX, float minY, float minZ, float maxX, float maxY, float maxZ )
	{
		if ( this.bounds == null )
		{
			this.bounds = new Bounds();
		}

		this.bounds.values[ 0 ] = minX;
		this.bounds.values[ 1 ] = minY;
		this.bounds.values[ 2 ] = minZ;
		this.bounds.values[ 3 ] = maxX;
		this.bounds.values[ 4 ] = maxY;
		this.bounds.values[ 5 ] = maxZ;
	}

	public final void clear()
	{
		this.bounds      =  null;
		this.transformed =  null;
	}

	public final void setMask( int mask )
	{
		this.mask = mask;
	}

	public final void buildCorners( int i, Matrix2 mat )
	{
		int[] dims = { 8, 3 };
		float[][] corners = ( float[][] ) Array.newInstance( float.class, dims );

		float minX = this.bounds.values[ 0 ];
		float minY = this.bounds.values[ 1 ];
		float minZ = this.bounds.values[ 2 ];
		float maxX = this.bounds.values[ 3 ];
		float maxY = this.bounds.values[ 4 ];
		float maxZ = this.bounds.values[ 5 ];

		// Corners 0 to 3 run around the min-z face and 4 to 7 repeat them on the max-z face, so
		// corner k+4 sits above corner k.
		corners[ 0 ][ 0 ] = minX; corners[ 0 ][ 1 ] = minY; corners[ 0 ][ 2 ] = minZ;
		corners[ 1 ][ 0 ] = maxX; corners[ 1 ][ 1 ] = minY; corners[ 1 ][ 2 ] = minZ;
		corners[ 2 ][ 0 ] = maxX; corners[ 2 ][ 1 ] = maxY; corners[ 2 ][ 2 ] = minZ;
		corners[ 3 ][ 0 ] = minX; corners[ 3 ][ 1 ] = maxY; corners[ 3 ][ 2 ] = minZ;
		corners[ 4 ][ 0 ] = minX; corners[ 4 ][ 1 ] = minY; corners[ 4 ][ 2 ] = maxZ;
		corners[ 5 ][ 0 ] = maxX; corners[ 5 ][ 1 ] = minY; corners[ 5 ][ 2 ] = maxZ;
		corners[ 6 ][ 0 ] = maxX; corners[ 6 ][ 1 ] = maxY; corners[ 6 ][ 2 ] = maxZ;
		corners[ 7 ][ 0 ] = minX; corners[ 7 ][ 1 ] = maxY; corners[ 7 ][ 2 ] = maxZ;

		// Twelve box edges as corner pairs: four on the min-z face, four on the max-z face, then
		// four joining the faces.
		int[] edge = {
										0, 1,
										1, 2,
										2, 3,
										3, 0,
										4, 5,
										5, 6,
										6, 7,
										7, 4,
										0, 4,
										1, 5,
										2, 6,
										3, 7
		};

		// Each endpoint takes three floats, so 24 endpoints fill 72 floats in edge order.
		float[] buffer = new float[ edge.length * 3 ];

		for ( int j = 0; j < edge.length; j++ )
		{
			int idx = edge[ j ];

			int bi            = j * 3;
			buffer[ bi + 0 ]  = corners[ idx ][ 0 ];
			buffer[ bi + 1 ]  = corners[ idx ][ 1 ]; 
			buffer[ bi + 2 ] = corners[ idx ][ 2 ];
		}

		GlState.noop();


	}

	public final void merge( Bounds other )
	{
		// With no bounds yet, the bounds start as a copy of other.
		if ( this.bounds == null )
		{
			// Starting from a copy of other means the min/max pass below leaves it unchanged.
			this.setBounds( other.values[ 0 ], other.values[ 1 ], other.values[ 2 ], other.values[ 3 ], other.values[ 4 ], other.values[ 5 ] );
		}

		Bounds b = this.bounds;

		// Takes the smaller minimum and larger maximum per axis; e.g. x from 0 to 2 merged with x
		// from -1 to 1 gives -1 to 2.
		b.values[ 0 ] = other.values[ 0 ] < b.values[ 0 ] ? other.values[ 0 ] : b.values[ 0 ];
		b.values[ 1 ] = other.values[ 1 ] < b.values[ 1 ] ? other.values[ 1 ] : b.values[ 1 ];
		b.values[ 2 ] = other.values[ 2 ] < b.values[ 2 ] ? other.values[ 2 ] : b.values[ 2 ];
		b.values[ 3 ] = other.values[ 3 ] > b.values[ 3 ] ? other.values[ 3 ] : b.values[ 3 ];
		b.values[ 4 ] = other.values[ 4 ] > b.values[ 4 ] ? other.values[ 4 ] : b.values[ 4 ];
		b.values[ 5 ] = other.values[ 5 ] > b.values[ 5 ] ? other.values[ 5 ] : b.values[ 5 ];

		b = this.bounds;
		this.setBounds( b.values[ 0 ], b.values[ 1 ], b.values[ 2 ],
										b.values[ 3 ], b.values[ 4 ], b.values[ 5 ] );
	}

	public final void computeTransformed( Matrix2 mat )
	{
		if ( this.transformed == null )
		{
			this.transformed = new Bounds();
		}

		// Transforming all eight corners, not just min and max, keeps the result enclosing a
		// rotated box; a box spanning 0 to 1 on x and y turned 45 degrees about z spans about
		// -0.71 to 0.71 on x.
		for ( int i = 0; i < 8; i++ )
		{
			float x = this.bounds.values[ BoundingBoxBuilder.CORNER_INDICES[ i * 3 + 0 ] ];
			float y = this.bounds.values[ BoundingBoxBuilder.CORNER_INDICES[ i * 3 + 1 ] ];
			float z = this.bounds.values[ BoundingBoxBuilder.CORNER_INDICES[ i * 3 + 2 ] ];

			v3.set( x, y, z );
			v3.transform( mat );

			BoundingBoxBuilder.cornerBuffer[ i ][ 0 ] = v3.x;
			BoundingBoxBuilder.cornerBuffer[ i ][ 1 ] = v3.y;
			BoundingBoxBuilder.cornerBuffer[ i ][ 2 ] = v3.z;
		}

		float minX = BoundingBoxBuilder.cornerBuffer[ 0 ][ 0 ];
		float minY = BoundingBoxBuilder.cornerBuffer[ 0 ][ 1 ];
		float minZ = BoundingBoxBuilder.cornerBuffer[ 0 ][ 2 ];
		float maxX = BoundingBoxBuilder.cornerBuffer[ 0 ][ 0 ];
		float maxY = BoundingBoxBuilder.cornerBuffer[ 0 ][ 1 ];
		float maxZ = BoundingBoxBuilder.cornerBuffer[ 0 ][ 2 ];

		for ( int i = 1; i < 8; i++ )
		{
			minX = ( BoundingBoxBuilder.cornerBuffer[ i ][ 0 ] < minX ) ? BoundingBoxBuilder.cornerBuffer[ i ][ 0 ] : minX;
			minY = ( BoundingBoxBuilder.cornerBuffer[ i ][ 1 ] < minY ) ? BoundingBoxBuilder.cornerBuffer[ i ][ 1 ] : minY;
			minZ = ( BoundingBoxBuilder.cornerBuffer[ i ][ 2 ] < minZ ) ? BoundingBoxBuilder.cornerBuffer[ i ][ 2 ] : minZ;

			maxX = ( BoundingBoxBuilder.cornerBuffer[ i ][ 0 ] > maxX ) ? BoundingBoxBuilder.cornerBuffer[ i ][ 0 ] : maxX;
			maxY = ( BoundingBoxBuilder.cornerBuffer[ i ][ 1 ] > maxY ) ? BoundingBoxBuilder.cornerBuffer[ i ][ 1 ] : maxY;
			maxZ = ( BoundingBoxBuilder.cornerBuffer[ i ][ 2 ] > maxZ ) ? BoundingBoxBuilder.cornerBuffer[ i ][ 2 ] : maxZ;
		}

		this.transformed.values[ 0 ] = minX;
		this.transformed.values[ 1 ] = minY;
		this.transformed.values[ 2 ] = minZ;
		this.transformed.values[ 3 ] = maxX;
		this.transformed.values[ 4 ] = maxY;
		this.transformed.values[ 5 ] = maxZ;
	}

	public final void include( Vector3 min, Vector3 max )
	{
		// Overwrites the box with min and max as given; earlier bounds are not unioned in.
		this.setBounds( min.x, min.y, min.z, max.x, max.y, max.z );
	}

	public final void invalidate( boolean state )
	{
		// valid becomes true again only in reset or the constructor.
		this.valid = false;
	}

	public final void reset()
	{
		float maxFloat = Float.MAX_VALUE;
		// Min at +Float.MAX_VALUE and max at -Float.MAX_VALUE form an empty box, so the first
		// merge takes the other box's values on every axis.
		this.setBounds( maxFloat, maxFloat, maxFloat, -3.4028235E38F, -3.4028235E38F, -3.4028235E38F );
		this.valid = true;
	}

	public final void setRejectPlane( int plane )
	{
		this.rejectPlane = plane;
	}

	public final Bounds getBounds()
	{
		return this.bounds;
	}

	public final Bounds getTransformed()
	{
		return this.transformed;
	}

	public final int getRejectPlane()
	{
		return this.rejectPlane;
	}

	public final boolean isValid()
	{
		return this.valid;
	}

}
