/*
 * Collects slot occupants from XML into a static, growable array of TaggedValue: localId goes to
 * id, slotId to value and entityId to tag. reset must run before load, and getSlotOccupants trims
 * the array to the loaded count.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.xml.XmlParser;

public final class SlotOccupantParser
{

	static TaggedValue[] slotOccupants = null;

	static int count = 0;

	public static void reset()
	{
		slotOccupants = new TaggedValue[10];
		count = 0;
	}

	public static void load(final XmlParser parser)
	{
		if (parser != null)
		{
			if (count == slotOccupants.length)
			{
				TaggedValue[] tmp = new TaggedValue[Math.max(1, slotOccupants.length * 2)];
				for (int i = 0; i < slotOccupants.length; i++)
					tmp[i] = slotOccupants[i];
				slotOccupants = tmp;
			}
			TaggedValue[] tmp = slotOccupants;
			// The count rises before the tags are read, so a parse failure leaves a null at idx.
			int idx = count++;
			TaggedValue occupant;
			if (parser == null)
				occupant = null;
			else
			{
				occupant = new TaggedValue();
				while (parser.advance())
				{
					String tag = parser.getTagName();
					if (tag.equals("localId"))
						occupant.id = Integer.parseInt(parser.getContent());
					else if (tag.equals("slotId"))
						occupant.value = Integer.parseInt(parser.getContent());
					else if (tag.equals("entityId"))
						occupant.tag = parser.getContent();
				}
			}
			tmp[idx] = occupant;
		}
	}

	public static TaggedValue[] getSlotOccupants()
	{
		// After trimming, the next load reallocates, so the returned array is not changed by it.
		if (count < slotOccupants.length)
		{
			TaggedValue[] tmp = new TaggedValue[count];
			for (int i = 0; i < count; i++)
				tmp[i] = slotOccupants[i];
			slotOccupants = tmp;
		}
		return slotOccupants;
	}
}
