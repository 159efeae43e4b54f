/*
 * Builds a static list of StringPair records from XML nodes and hands it out as an array with no
 * unused slots. Because the fields are static and shared, clear has to run before the first add of
 * each batch, and toArray returns the store itself once it is trimmed.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.xml.XmlParser;

public final class PurchaseList
{

    /**
     * Null until clear is called; only the first count entries are filled.
     */
    static StringPair[] purchases = null;
    static int count = 0;

    public static void clear()
    {
        purchases = new StringPair[10];
        count = 0;
    }

    public static void add(XmlParser xmlparser)
    {
        if (xmlparser != null)
        {
            // Growth doubles the length, 10 to 20 to 40; Math.max(1, ...) covers the zero-length
            // array that toArray produces when nothing was added.
            if (count == purchases.length)
            {
                StringPair larger[] = new StringPair[Math.max(1, purchases.length * 2)];
                for (int i = 0; i < purchases.length; i++)
                {
                    larger[i] = purchases[i];
                }

                purchases = larger;
            }
            // the slot is reserved before parsing, as the count is advanced first
            StringPair target[] = purchases;
            int index = count++;
            StringPair stringpair;
            if (xmlparser == null)
            {
                stringpair = null;
            } else
            {
                stringpair = new StringPair();
                // oneTimePurchaseId goes into first and entityId into second; if a tag is absent
                // its field stays null, and if it repeats the last value wins.
                do
                {
                    if (!xmlparser.advance())
                    {
                        break;
                    }
                    String s = xmlparser.getTagName();
                    if (s.equals("oneTimePurchaseId"))
                    {
                        stringpair.first = xmlparser.getContent();
                    } else
                    if (s.equals("entityId"))
                    {
                        stringpair.second = xmlparser.getContent();
                    }
                } while (true);
            }
            target[index] = stringpair;
        }
    }

    public static StringPair[] toArray()
    {
        // An array that is already exactly full is returned unchanged; otherwise the first count
        // entries are copied, e.g. 3 of 10 gives a length-3 array.
        if (count < purchases.length)
        {
            StringPair trimmed[] = new StringPair[count];
            for (int i = 0; i < count; i++)
            {
                trimmed[i] = purchases[i];
            }

            purchases = trimmed;
        }
        return purchases;
    }
}
