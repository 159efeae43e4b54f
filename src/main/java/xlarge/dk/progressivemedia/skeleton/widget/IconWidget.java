/*
 * A node that draws one TextureManager texture, sized from that texture and scaled by its combined
 * scale, and maps hit tests on it to colours. Its absolute position is shifted back by the
 * texture's getAux and getAuxB values, and the margins report those same values. renderTree adds
 * the shifts back for icons built with the four-argument constructor.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.util.FixedMath;

public final class IconWidget extends Node
{
	private int		iconIndex;
	private boolean	animated;

	/**
	 * Sets animated, so renderTree draws at the shifted absolute position.
	 */
	public IconWidget( int iconIndex, int x, int y )
	{
		super( x, y, TextureManager.getWidth( iconIndex ), TextureManager.getHeight( iconIndex ) );

		this.iconIndex = iconIndex;

		animated = true;
	}

	/**
	 * Sets animated to false whatever flag holds, so drawing adds the aux offsets back.
	 */
	public IconWidget( int iconIndex, int x, int y, boolean flag )
	{
		super( x, y, TextureManager.getWidth( iconIndex ), TextureManager.getHeight( iconIndex ) );

		this.iconIndex = iconIndex;

		animated = false;
	}

	@Override
	public final int getAbsoluteX()
	{
		return ( parent != null ? parent.getAbsoluteX() : 0 ) + posX - TextureManager.getAux( iconIndex );
	}

	@Override
	public final int getAbsoluteY()
	{
		return ( parent != null ? parent.getAbsoluteY() : 0 ) + posY - TextureManager.getAuxB( iconIndex );
	}

	@Override
	public final int getWidth()
	{
		// Width scaled by the combined x scale in fixed point, so a scale of one half halves it.
		return FixedMath.multiply( width, getCombinedScaleX() );
	}

	@Override
	public final int getHeight()
	{
		return FixedMath.multiply( height, getCombinedScaleY() );
	}

	public final void setIconIndex( int i )
	{
		iconIndex = i;
	}

	@Override
	public final int computeFocus()
	{
		int result = super.computeFocus();

		// Only the results 0xfffffe and 0xffffff are replaced. The first hit test is checked
		// before the second, and a colour index other than -1 has its tile loaded before its
		// colour is returned.
		if ( result == 0xfffffe || result == 0xffffff )
		{
			if ( containsPoint( iconIndex, 0 ) )
			{
				if ( colorIndices[0] != -1 )
					TileManager.loadTile( colorIndices[0] );

				result = colors[0];
			}
			else if ( hitTestDefault( iconIndex, 8 ) )
			{
				if ( colorIndices[1] != -1 )
					TileManager.loadTile( colorIndices[1] );

				result = colors[1];
			}
		}

		return result;
	}

	@Override
	public final void renderTree()
	{
		int drawX = getAbsoluteX();
		int drawY = getAbsoluteY();

		if ( !animated )
		{
			drawX += TextureManager.getAux( iconIndex );
			drawY += TextureManager.getAuxB( iconIndex );
		}

		TextureManager.draw( iconIndex, drawX, drawY, getCombinedScaleX(), getCombinedScaleY() );

		super.renderTree();
	}

	@Override
	public final int getMarginLeft()
	{
		return TextureManager.getAux( iconIndex );
	}

	@Override
	public final int getMarginTop()
	{
		return TextureManager.getAuxB( iconIndex );
	}
}
