/*
 * Collects slot assignments from XML into a shared static MapMarker array, where localId goes to
 * x, slotId to y and entityId to label. reset must run before add, add is called once per element,
 * and toArray returns exactly the entries added.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.xml.XmlElement;

public final class SlotList
{
    static MapMarker[] items;
    static int count = 0;

    public static void reset()
    {
        items = new MapMarker[10];
        count = 0;
    }

    public static void add(XmlElement xml)
    {
        if (xml != null)
        {
            if (count == items.length)
            {
                // Doubling with a floor of 1 lets the zero-length array from an empty toArray grow
                // again.
                MapMarker[] grown = new MapMarker[Math.max(items.length * 2, 1)];
                for (int i = 0; i < items.length; i++)
                {
                    grown[i] = items[i];
                }
                items = grown;
            }
            int slot = count++;
            MapMarker entry;
            if (xml == null)
            {
                entry = null;
            }
            else
            {
                entry = new MapMarker();
                while (xml.parseNext())
                {
                    String tag = xml.getName();
                    // localId and slotId are parsed without a "null" check, so non-numeric text
                    // throws NumberFormatException after the slot was already counted. entityId is
                    // stored as raw text.
                    if (tag.equals("localId"))
                    {
                        entry.x = Integer.parseInt(xml.getText());
                        continue;
                    }
                    if (tag.equals("slotId"))
                    {
                        entry.y = Integer.parseInt(xml.getText());
                        continue;
                    }
                    if (tag.equals("entityId"))
                    {
                        entry.label = xml.getText();
                    }
                }
            }
            items[slot] = entry;
        }
    }

    /**
     * After this call items.length equals count, so the next add copies into a new array and
     * leaves the returned one untouched.
     */
    public static MapMarker[] toArray()
    {
        if (count < items.length)
        {
            MapMarker[] trimmed = new MapMarker[count];
            for (int i = 0; i < count; i++)
            {
                trimmed[i] = items[i];
            }
            items = trimmed;
        }
        return items;
    }
}
