/*
 * Gathers one-time purchase records from XML into a shared static StringPair array. It stores
 * oneTimePurchaseId as key and entityId as value, both as raw text. Call reset first, add once per
 * purchase element, then toArray to get exactly the entries added.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.xml.XmlElement;

public final class OneTimePurchaseList
{
    static StringPair[] items;
    static int count = 0;

    public static void reset()
    {
        items = new StringPair[10];
        count = 0;
    }

    public static void add(XmlElement xml)
    {
        if (xml != null)
        {
            if (count == items.length)
            {
                // Doubles when full. The floor of 1 lets the zero-length array left by toArray on
                // an empty list grow again.
                StringPair[] grown = new StringPair[Math.max(items.length * 2, 1)];
                for (int i = 0; i < items.length; i++)
                {
                    grown[i] = items[i];
                }
                items = grown;
            }
            int slot = count++;
            StringPair entry;
            if (xml == null)
            {
                entry = null;
            }
            else
            {
                entry = new StringPair();
                while (xml.parseNext())
                {
                    String tag = xml.getName();
                    // Other tags are skipped. A repeated tag overwrites the earlier text, and an
                    // absent one leaves the StringPair field at its constructed value.
                    if (tag.equals("oneTimePurchaseId"))
                    {
                        entry.key = xml.getText();
                        continue;
                    }
                    if (tag.equals("entityId"))
                    {
                        entry.value = xml.getText();
                    }
                }
            }
            items[slot] = entry;
        }
    }

    /**
     * Trims the store to count and keeps the trimmed array, so later adds write into a fresh copy
     * rather than the returned array.
     */
    public static StringPair[] toArray()
    {
        if (count < items.length)
        {
            StringPair[] trimmed = new StringPair[count];
            for (int i = 0; i < count; i++)
            {
                trimmed[i] = items[i];
            }
            items = trimmed;
        }
        return items;
    }
}
