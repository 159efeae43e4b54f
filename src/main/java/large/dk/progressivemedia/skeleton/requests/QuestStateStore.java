/*
 * Collects SlotLayout records describing quest states from XML in a static array, using the same
 * reset, parse and getAll cycle as the other stores. localQuestID fills slotIndex, questState
 * fills flag, and param1 to param3 fill x, y and type. Every value goes through Integer.parseInt,
 * so the literal text null or any other non-numeric content throws and leaves the reserved slot
 * null.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.xml.XmlParser;

public final class QuestStateStore {

    static SlotLayout[] items = null;

    static int count = 0;

    public static void reset()
    {
        items = new SlotLayout[10];
        count = 0;
    }


    public static void parse(XmlParser p)
    {
        if (p != null) {
            if (count == items.length) {
                SlotLayout[] newar = new SlotLayout[Math.max(1, items.length * 2)];
                for (int i = 0; i < items.length; i++) {
                    newar[i] = items[i];
                }
                items = newar;
            }

            SlotLayout[] target = items;
            int index = count++;
            SlotLayout item = p == null ? null : new SlotLayout();
            if (p != null) {
                while (p.advance()) {
                    String n = p.getName();
                    if (n.equals("localQuestID")) {
                        item.slotIndex = Integer.parseInt(p.getContent());
                    } else if (n.equals("questState")) {
                        // The cast keeps only the low eight bits. A questState of 300 is stored as
                        // 44, and 200 as -56.
                        item.flag = ((byte)Integer.parseInt(p.getContent()));
                    } else if (n.equals("param1")) {
                        item.x = Integer.parseInt(p.getContent());
                    } else if (n.equals("param2")) {
                        item.y = Integer.parseInt(p.getContent());
                    } else if (n.equals("param3"))
                        item.type = Integer.parseInt(p.getContent());
                }
            }
            target[index] = item;
        }
    }

    public static SlotLayout[] getAll()
    {
        if (count < items.length) {
            SlotLayout[] newar = new SlotLayout[count];
            for (int i = 0; i < count; i++) {
                newar[i] = items[i];
            }
            items = newar;
        }
        return items;
    }
}
