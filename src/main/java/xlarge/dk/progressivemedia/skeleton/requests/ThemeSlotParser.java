/*
 * Reads theme-slot records from XML into a static, growable array of StateFlags, using the same
 * reset, load and getThemeSlots order as the other parsers. isThemeSlot sets active, isTaken sets
 * paused and localSlotId sets level.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.xml.XmlParser;

public final class ThemeSlotParser
{

	static StateFlags[] themeSlots = null;

	static int count = 0;

	public static void reset()
	{
		themeSlots = new StateFlags[10];
		count = 0;
	}

	public static void load(final XmlParser parser)
	{
		if (parser != null)
		{
			// Math.max covers an array that getThemeSlots trimmed to length 0.
			if (count == themeSlots.length)
			{
				StateFlags[] tmp = new StateFlags[Math.max(1, themeSlots.length * 2)];
				for (int i = 0; i < themeSlots.length; i++)
					tmp[i] = themeSlots[i];
				themeSlots = tmp;
			}
			StateFlags[] tmp = themeSlots;
			int idx = count++;
			StateFlags slot;
			if (parser == null)
				slot = null;
			else
			{
				slot = new StateFlags();
				while (parser.advance())
				{
					String tag = parser.getTagName();
					// Only the value 1 counts as true; 0, 2 or any other number gives false.
					if (tag.equals("isThemeSlot"))
						slot.active = Integer.parseInt(parser.getContent()) == 1;
					else if (tag.equals("isTaken"))
						slot.paused = Integer.parseInt(parser.getContent()) == 1;
					else if (tag.equals("localSlotId"))
						slot.level = Integer.parseInt(parser.getContent());
				}
			}
			tmp[idx] = slot;
		}
	}

	public static StateFlags[] getThemeSlots()
	{
		if (count < themeSlots.length)
		{
			StateFlags[] tmp = new StateFlags[count];
			for (int i = 0; i < count; i++)
				tmp[i] = themeSlots[i];
			themeSlots = tmp;
		}
		return themeSlots;
	}
}
