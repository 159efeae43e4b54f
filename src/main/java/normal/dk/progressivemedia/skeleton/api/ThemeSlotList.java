/*
 * Collects theme slot states from XML into a shared static ToggleOptions array. It turns
 * isThemeSlot into enabled, isTaken into visible, and localSlotId into level. The usual cycle
 * applies: reset, add for each element, then toArray for exactly the entries added.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.xml.XmlElement;

public final class ThemeSlotList
{
    static ToggleOptions[] items;
    static int count = 0;

    public static void reset()
    {
        items = new ToggleOptions[10];
        count = 0;
    }

    public static void add(XmlElement xml)
    {
        if (xml != null)
        {
            if (count == items.length)
            {
                // Grows by doubling, with a floor of 1 for the zero-length array an empty toArray
                // leaves behind.
                ToggleOptions[] grown = new ToggleOptions[Math.max(items.length * 2, 1)];
                for (int i = 0; i < items.length; i++)
                {
                    grown[i] = items[i];
                }
                items = grown;
            }
            int slot = count++;
            ToggleOptions entry;
            if (xml == null)
            {
                entry = null;
            }
            else
            {
                entry = new ToggleOptions();
                while (xml.parseNext())
                {
                    String tag = xml.getName();
                    if (tag.equals("isThemeSlot"))
                    {
                        // Only the value 1 gives true, while 0, 2 or -1 all give false.
                        // Non-numeric text such as "null" throws NumberFormatException.
                        entry.enabled = Integer.parseInt(xml.getText()) == 1;
                        continue;
                    }
                    if (tag.equals("isTaken"))
                    {
                        entry.visible = Integer.parseInt(xml.getText()) == 1;
                        continue;
                    }
                    // Tags other than these three are skipped, and absent tags leave the
                    // ToggleOptions fields at their constructed values.
                    if (tag.equals("localSlotId"))
                    {
                        entry.level = Integer.parseInt(xml.getText());
                    }
                }
            }
            items[slot] = entry;
        }
    }

    public static ToggleOptions[] toArray()
    {
        if (count < items.length)
        {
            ToggleOptions[] trimmed = new ToggleOptions[count];
            for (int i = 0; i < count; i++)
            {
                trimmed[i] = items[i];
            }
            items = trimmed;
        }
        return items;
    }
}
