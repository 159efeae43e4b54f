/*
 * Holds only text lines, each a TextWidget as wide as the container minus both paddings and the
 * scrollbar thickness, and as tall as its measured text. Any width, height or padding change
 * re-measures all widgets and lays them out again. Items enter only through addTextItem, since the
 * inherited addItem is overridden to add nothing.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.GraphicsCanvas;

public final class TextScrollContainer extends ScrollContainer
{
	/**
	 * Style 1 marks a selectable line, 0 a plain one; renderText decides whether layout runs at
	 * once.
	 */
	public final int addText(final String text, final int flags, final boolean isSelectable, final boolean renderText )
	{
		// Built at design size, then resized by layoutText.
		final TextWidget textWidget = new TextWidget( 0, 0,
				GraphicsCanvas.designWidth, GraphicsCanvas.designHeight, 0, text, flags );

		if(isSelectable)
		{
			textWidget.setStyle( 1 );
		}
		else
		{
			textWidget.setStyle( 0 );
		}

		return addTextItem( textWidget, renderText );
	}

	public final int addTextItem(final TextWidget textWidget, final boolean renderText )
	{
		textWidget.setWrap( false );

		layoutText( textWidget );

		return super.addItem( textWidget, renderText );
	}

	public final void setSize(final int width, final int height )
	{
		super.setWidth( width );
		super.setHeight( height );

		relayoutItems();
	}

	@Override
	public final void update()
	{
		super.update();
	}

	@Override
	public final void setPaddingX(final int paddingX )
	{
		super.setPaddingX( paddingX );

		relayoutItems();
	}

	@Override
	public final void setPaddingY(final int paddingY )
	{
		super.setPaddingY( paddingY );

		relayoutItems();
	}

	@Override
	public final int addItem(final Node node, final boolean makeActive)
	{
		// Rejects direct additions, keeping every item a TextWidget for the casts in getItem and
		// relayoutItems.
		return -1;
	}

	public TextScrollContainer(final int width, final int height, final int borderSize, final int borderColor)
	{
		super( -1, width, height, borderSize, borderColor );
	}

	public final TextWidget getItem(final int index)
	{
		// Returns the item at the given index.
		return (TextWidget) this.items.get( index );
	}

	@Override
	protected final boolean removeFrontTask()
	{
		// Also shows the horizontal bar whenever content is taller than the node.
		return ((this.contentHeight > getHeight()) || super.removeFrontTask());
	}

	public final void relayoutItems()
	{
		for (int i = 0; i < this.items.size(); ++i)
		{
			layoutText( (TextWidget) this.items.get( i ) );
		}
		layoutItems();
	}

	private final void layoutText(final TextWidget textWidget )
	{
		// Width 240, paddingX 8 and a 4-pixel scrollbar give 220.
		textWidget.setWidth( getWidth() - (this.paddingX << 1) - getScrollbarSize() );

		// Height is set from getTextHeight, so the widget's height follows that measurement.
		textWidget.setHeight( textWidget.getTextHeight() );
	}

	@Override
	public final void setWidth(final int width )
	{
		super.setWidth( width );

		relayoutItems();
	}

	@Override
	public final void setHeight(final int height )
	{
		super.setHeight( height );

		relayoutItems();
	}

}
