/*
 * Parses quest records from XML nodes into SaveRecord objects and gathers them in a static,
 * growable array. Callers share the static fields, so clear must come before the first add of a
 * batch. Each add reads one node's tags, and toArray trims the store to the exact count and
 * returns it.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.xml.XmlParser;

public final class QuestList
{

    /**
     * Stays null until clear runs; entries at index count and above are unused.
     */
    static SaveRecord[] quests = null;
    static int count = 0;

    public static void clear()
    {
        quests = new SaveRecord[10];
        count = 0;
    }

    public static void add(XmlParser xmlparser)
    {
        if (xmlparser != null)
        {
            // A full array is replaced by one of twice the length, e.g. 10 to 20. Math.max keeps a
            // length-0 array, which toArray makes for an empty list, able to grow to 1.
            if (count == quests.length)
            {
                SaveRecord larger[] = new SaveRecord[Math.max(1, quests.length * 2)];
                for (int i = 0; i < quests.length; i++)
                {
                    larger[i] = quests[i];
                }

                quests = larger;
            }
            // the slot is reserved before parsing, as the count is advanced first
            SaveRecord target[] = quests;
            int index = count++;
            SaveRecord saverecord;
            if (xmlparser == null)
            {
                saverecord = null;
            } else
            {
                saverecord = new SaveRecord();
                // Tags are read until advance returns false. Every numeric field goes through
                // Integer.parseInt, which throws on non-numeric text and leaves the reserved slot
                // null. Unknown tags are skipped.
                do
                {
                    if (!xmlparser.advance())
                    {
                        break;
                    }
                    String s = xmlparser.getTagName();
                    if (s.equals("localQuestID"))
                    {
                        saverecord.id = Integer.parseInt(xmlparser.getContent());
                    } else
                    {
                        if (s.equals("questState"))
                        {
                            // The cast keeps only the low 8 bits, so 300 becomes 44 and 200
                            // becomes -56.
                            saverecord.kind = (byte)Integer.parseInt(xmlparser.getContent());
                            continue;
                        }
                        if (s.equals("param1"))
                        {
                            saverecord.x = Integer.parseInt(xmlparser.getContent());
                            continue;
                        }
                        if (s.equals("param2"))
                        {
                            saverecord.y = Integer.parseInt(xmlparser.getContent());
                            continue;
                        }
                        if (s.equals("param3"))
                        {
                            saverecord.z = Integer.parseInt(xmlparser.getContent());
                        }
                    }
                } while (true);
            }
            target[index] = saverecord;
        }
    }

    public static SaveRecord[] toArray()
    {
        // The store is copied only when it has spare capacity, e.g. 4 records in 10 slots give a
        // length-4 array, which replaces the store.
        if (count < quests.length)
        {
            SaveRecord trimmed[] = new SaveRecord[count];
            for (int i = 0; i < count; i++)
            {
                trimmed[i] = quests[i];
            }

            quests = trimmed;
        }
        return quests;
    }
}
