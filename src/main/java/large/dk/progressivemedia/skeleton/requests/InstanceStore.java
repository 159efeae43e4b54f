/*
 * Collects NameCountPair records from XML in a static array that reset allocates, parse appends to
 * (doubling when full) and getAll trims to the parsed count. The entityId content goes into name
 * and the instanceType number into count, and other tags are ignored. reset must run before the
 * first parse because the array starts as null.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.xml.XmlParser;

public final class InstanceStore {

    static NameCountPair[] items = null;

    static int count = 0;

    public static void reset()
    {
        items = new NameCountPair[10];
        count = 0;
    }

    public static void parse(XmlParser p)
    {
        if (p != null) {
            if (count == items.length) {
                NameCountPair[] newar = new NameCountPair[Math.max(1, items.length * 2)];
                for (int i = 0; i < items.length; i++) {
                    newar[i] = items[i];
                }
                items = newar;
            }

            NameCountPair[] target = items;
            int index = count++;
            NameCountPair item = p == null ? null : new NameCountPair();
            if (p != null) {
                while (p.advance()) {
                    String n = p.getName();
                    if (n.equals("entityId")) {
                        item.name = p.getContent();
                    } else if (n.equals("instanceType")) {
                        // The literal text null is not special-cased here, so null or any other
                        // non-numeric instanceType makes Integer.parseInt throw and leaves the
                        // reserved slot null.
                        item.count = Integer.parseInt(p.getContent());
                    }
                }
            }
            target[index] = item;
        }
    }

    public static NameCountPair[] getAll()
    {
        if (count < items.length) {
            NameCountPair[] newar = new NameCountPair[count];
            for (int i = 0; i < count; i++) {
                newar[i] = items[i];
            }
            items = newar;
        }
        return items;
    }
}
