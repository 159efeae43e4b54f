/*
 * Collects StringPair records from XML with the same static reset, parse and getAll cycle as the
 * other stores. In each pair, oneTimePurchaseId fills key and entityId fills value. Both are
 * stored as raw text, including the literal text null, and neither is parsed. A record lacking
 * either tag keeps null in that field.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.xml.XmlParser;

public final class PurchaseStore {

    static StringPair[] items = null;

    static int count = 0;

    public static void reset()
    {
        items = new StringPair[10];
        count = 0;
    }

    public static void parse(XmlParser p)
    {
        if (p != null) {
            if (count == items.length) {
                StringPair[] newar = new StringPair[Math.max(1, items.length * 2)];
                for (int i = 0; i < items.length; i++) {
                    newar[i] = items[i];
                }
                items = newar;
            }

            StringPair[] target = items;
            int index = count++;
            StringPair item = p == null ? null : new StringPair();
            if (p != null) {
                while (p.advance()) {
                    String n = p.getName();
                    if (n.equals("oneTimePurchaseId"))
                        item.key = p.getContent();
                    else if (n.equals("entityId"))
                        item.value = p.getContent();
                }
            }
            target[index] = item;
        }
    }

    public static StringPair[] getAll()
    {
        if (count < items.length) {
            StringPair[] newar = new StringPair[count];
            for (int i = 0; i < count; i++) {
                newar[i] = items[i];
            }
            items = newar;
        }
        return items;
    }
}
