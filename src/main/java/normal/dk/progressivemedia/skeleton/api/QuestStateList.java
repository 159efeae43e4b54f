/*
 * Builds a shared static array of EntityRecord quest states from XML, one per element passed to
 * add. reset is required before use, and toArray returns exactly the entries added. Each record
 * takes localQuestID as id, questState as kind, and param1, param2 and param3 as x, y and level.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.xml.XmlElement;

public final class QuestStateList
{
    static EntityRecord[] items;
    static int count = 0;

    public static void reset()
    {
        items = new EntityRecord[10];
        count = 0;
    }

    public static void add(XmlElement xml)
    {
        if (xml != null)
        {
            if (count == items.length)
            {
                // Doubling with a floor of 1 means a zero-length array from an empty toArray grows
                // to 1, then 2, then 4.
                EntityRecord[] grown = new EntityRecord[Math.max(items.length * 2, 1)];
                for (int i = 0; i < items.length; i++)
                {
                    grown[i] = items[i];
                }
                items = grown;
            }
            int slot = count++;
            EntityRecord entry;
            if (xml == null)
            {
                entry = null;
            }
            else
            {
                entry = new EntityRecord();
                while (xml.parseNext())
                {
                    String tag = xml.getName();
                    // All five tags are parsed without a "null" check. Non-numeric text, including
                    // "null", throws, and the slot already counted stays null.
                    if (tag.equals("localQuestID"))
                    {
                        entry.id = Integer.parseInt(xml.getText());
                        continue;
                    }
                    if (tag.equals("questState"))
                    {
                        // The cast keeps only the low 8 bits, so 200 becomes -56 and 256 becomes
                        // 0.
                        entry.kind = (byte) Integer.parseInt(xml.getText());
                        continue;
                    }
                    if (tag.equals("param1"))
                    {
                        entry.x = Integer.parseInt(xml.getText());
                        continue;
                    }
                    if (tag.equals("param2"))
                    {
                        entry.y = Integer.parseInt(xml.getText());
                        continue;
                    }
                    if (tag.equals("param3"))
                    {
                        entry.level = Integer.parseInt(xml.getText());
                    }
                }
            }
            items[slot] = entry;
        }
    }

    public static EntityRecord[] toArray()
    {
        if (count < items.length)
        {
            EntityRecord[] trimmed = new EntityRecord[count];
            for (int i = 0; i < count; i++)
            {
                trimmed[i] = items[i];
            }
            items = trimmed;
        }
        return items;
    }
}
