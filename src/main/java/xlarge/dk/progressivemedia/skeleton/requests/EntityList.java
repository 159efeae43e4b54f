/*
 * Collects ResultHolder records parsed from XML nodes in a static, growable array and then returns
 * them as an exactly sized array. The storage lives in static fields shared by every caller. clear
 * must therefore run before the first add and before each new batch. toArray returns the backing
 * array itself, after trimming it to count.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.xml.XmlParser;

public final class EntityList
{

    /**
     * Backing store, null until clear runs; slots from count upward hold nothing yet.
     */
    static ResultHolder[] entities = null;
    static int count = 0;

    public static void clear()
    {
        entities = new ResultHolder[10];
        count = 0;
    }

    public static void add(XmlParser xmlparser)
    {
        if (xmlparser != null)
        {
            // When the array is full its capacity doubles, e.g. 10 becomes 20 on the eleventh add.
            // Math.max lets a zero-length array, which toArray leaves behind for an empty list,
            // grow to one slot.
            if (count == entities.length)
            {
                ResultHolder larger[] = new ResultHolder[Math.max(1, entities.length * 2)];
                for (int i = 0; i < entities.length; i++)
                {
                    larger[i] = entities[i];
                }

                entities = larger;
            }
            // the slot is reserved before parsing, as the count is advanced first
            ResultHolder target[] = entities;
            int index = count++;
            ResultHolder resultholder;
            if (xmlparser == null)
            {
                resultholder = null;
            } else
            {
                resultholder = new ResultHolder();
                // Reads tags until advance returns false. entityId fills text and instanceType
                // fills code through Integer.parseInt, which throws on non-numeric content and
                // leaves the reserved slot null. Other tags are ignored.
                do
                {
                    if (!xmlparser.advance())
                    {
                        break;
                    }
                    String s = xmlparser.getTagName();
                    if (s.equals("entityId"))
                    {
                        resultholder.text = xmlparser.getContent();
                    } else
                    if (s.equals("instanceType"))
                    {
                        resultholder.code = Integer.parseInt(xmlparser.getContent());
                    }
                } while (true);
            }
            target[index] = resultholder;
        }
    }

    public static ResultHolder[] toArray()
    {
        // Copies into a new array only when there is spare capacity, e.g. 7 entries in 10 slots
        // yield a length-7 array, which also becomes the new store.
        if (count < entities.length)
        {
            ResultHolder trimmed[] = new ResultHolder[count];
            for (int i = 0; i < count; i++)
            {
                trimmed[i] = entities[i];
            }

            entities = trimmed;
        }
        return entities;
    }
}
