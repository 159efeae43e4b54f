/*
 * Collects OfferInfo records from XML in a static array, using the same reset, parse and getAll
 * cycle as the other stores. localId is stored in quantity, slotId in price, and entityId as text
 * in name. The two numeric tags throw NumberFormatException on the literal text null, while
 * entityId is kept verbatim.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.xml.XmlParser;

public final class SlotStore {

    static OfferInfo[] slots = null;

    static int count = 0;


    public static void reset()
    {
        slots = new OfferInfo[10];
        count = 0;
    }


    public static void parse(XmlParser p)
    {
        if (p != null) {
            if (count == slots.length) {
                // Doubling starts from the ten slots of reset. Math.max keeps the size at least 1
                // after getAll has trimmed to an empty array.
                OfferInfo[] newar = new OfferInfo[Math.max(1, slots.length * 2)];
                for (int i = 0; i < slots.length; i++) {
                    newar[i] = slots[i];
                }
                slots = newar;
            }

            OfferInfo[] target = slots;
            int index = count++;
            OfferInfo item = p == null ? null : new OfferInfo();
            if (p != null) {
                while (p.advance()) {
                    String n = p.getName();
                    if (n.equals("localId"))
                        item.quantity = Integer.parseInt(p.getContent());
                    else if (n.equals("slotId"))
                        item.price = Integer.parseInt(p.getContent());
                    else if (n.equals("entityId"))
                        item.name = p.getContent();
                }
            }
            target[index] = item;
        }
    }


    public static OfferInfo[] getAll()
    {
        if (count < slots.length) {
            OfferInfo[] newar = new OfferInfo[count];
            for (int i = 0; i < count; i++) {
                newar[i] = slots[i];
            }
            slots = newar;
        }
        return slots;
    }
}
