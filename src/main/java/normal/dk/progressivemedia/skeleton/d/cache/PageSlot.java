/*
 * Holds a page's text and a palette value chosen by row and column. The column is stored as one
 * less than the number it is given.
 */
package normal.dk.progressivemedia.skeleton.d.cache;

import normal.dk.progressivemedia.util.StringTable;

public final class PageSlot
{
	public int		row = 0;
	public int		column;
	private String	text;
	private int		textKey;

	private static int[][] palette =
	{
		{ 0xD9, 0xD9, 0xD9, 0xD9, 0xD9, 0xD9 }
	};

	// The row argument is not stored; every slot starts in row 0.
	public PageSlot(int row, int column, String text)
	{
		this.column = column - 1;
		this.text = text;
		this.textKey = -1;
	}

	public final String getText()
	{
		if (textKey != -1)
		{
			text = StringTable.getString(textKey);
			textKey = -1;
		}
		return text;
	}

	public final int getValue()
	{
		// Example: PageLoader.start(3, ...) stores column 2, so this returns palette[0][2]. Column
		// arguments 1 to 6 fall inside the single palette row.
		return palette[row][column];
	}
}
