/*
 * Collects entity instances from XML into a shared static array of ResponseData, each holding the
 * entityId text and the instanceType number. Use the same cycle as the other list classes: reset,
 * then add for each element, then toArray.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.xml.XmlElement;

public final class EntityInstanceList
{
    static ResponseData[] items;
    static int count = 0;

    public static void reset()
    {
        items = new ResponseData[10];
        count = 0;
    }

    public static void add(XmlElement xml)
    {
        if (xml != null)
        {
            if (count == items.length)
            {
                // The floor here is 10 rather than 1, so growing from the zero-length array left
                // by an empty toArray gives 10 slots.
                ResponseData[] grown = new ResponseData[Math.max(items.length * 2, 10)];
                for (int i = 0; i < items.length; i++)
                {
                    grown[i] = items[i];
                }
                items = grown;
            }
            int slot = count++;
            ResponseData entry;
            if (xml == null)
            {
                entry = null;
            }
            else
            {
                entry = new ResponseData();
                while (xml.parseNext())
                {
                    String tag = xml.getName();
                    // entityId goes into text unparsed, and any tag other than these two is
                    // skipped.
                    if (tag.equals("entityId"))
                    {
                        entry.text = xml.getText();
                        continue;
                    }
                    if (tag.equals("instanceType"))
                    {
                        // There is no "null" check here, so an instanceType reading "null" makes
                        // parseInt throw NumberFormatException.
                        entry.code = Integer.parseInt(xml.getText());
                    }
                }
            }
            items[slot] = entry;
        }
    }

    public static ResponseData[] toArray()
    {
        if (count < items.length)
        {
            ResponseData[] trimmed = new ResponseData[count];
            for (int i = 0; i < count; i++)
            {
                trimmed[i] = items[i];
            }
            items = trimmed;
        }
        return items;
    }
}
