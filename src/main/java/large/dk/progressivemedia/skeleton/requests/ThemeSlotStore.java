/*
 * Collects StatusFlags records from XML in a static array, using the same reset, parse and getAll
 * cycle as the other stores. isThemeSlot sets isOpen and isTaken sets isLocked. localSlotId is
 * stored in level. Both flags are true only for the exact value 1: 0 or 2 gives false, and
 * non-numeric text throws.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.xml.XmlParser;

public final class ThemeSlotStore {

    static StatusFlags[] slots = null;

    static int count = 0;

    public static void reset()
    {
        slots = new StatusFlags[10];
        count = 0;
    }


    public static void parse(XmlParser p)
    {
        if (p != null) {
            if (count == slots.length) {
                StatusFlags[] newar = new StatusFlags[Math.max(1, slots.length * 2)];
                for (int i = 0; i < slots.length; i++) {
                    newar[i] = slots[i];
                }
                slots = newar;
            }

            StatusFlags[] target = slots;
            int index = count++;
            StatusFlags item = p == null ? null : new StatusFlags();
            if (p != null) {
                while (p.advance()) {
                    String n = p.getName();
                    if (n.equals("isThemeSlot"))
                        item.isOpen = (Integer.parseInt(p.getContent()) == 1);
                    else if (n.equals("isTaken"))
                        item.isLocked = (Integer.parseInt(p.getContent()) == 1);
                    else if (n.equals("localSlotId"))
                        item.level = Integer.parseInt(p.getContent());
                }
            }
            target[index] = item;
        }
    }


    /**
     * Trims to count and returns the field array, so the returned array is not touched by later
     * parse calls.
     */
    public static StatusFlags[] getAll()
    {
        if (count < slots.length) {
            StatusFlags[] newar = new StatusFlags[count];
            for (int i = 0; i < count; i++) {
                newar[i] = slots[i];
            }
            slots = newar;
        }
        return slots;
    }
}
