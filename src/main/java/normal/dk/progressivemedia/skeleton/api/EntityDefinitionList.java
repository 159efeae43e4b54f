/*
 * Collects attraction definitions parsed from XML into a growable static array of AttractionInfo.
 * Callers must call reset before the first add, then call add once per definition element, and
 * finally call toArray to get exactly the entries added. Each add walks the element's tags with
 * parseNext and converts most values with Integer.parseInt, treating the literal text "null" as
 * absent. Three tags become int arrays and one becomes an IntPair entrance. The items and count
 * fields are static, so every caller in the process shares one list, and a reset discards whatever
 * was collected before.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.xml.XmlElement;

/**
 * Has only static members, so it is used through the class itself and keeps one list for the whole
 * process.
 */
public final class EntityDefinitionList
{
    /**
     * Backing store, in which only indexes below count hold entries. It is null until reset runs,
     * so calling add or toArray before reset throws NullPointerException when items.length is
     * read.
     */
    static AttractionInfo[] items;
    /**
     * Number of slots handed out by add, and the size toArray trims to. It never exceeds
     * items.length because add grows the array whenever the two are equal.
     */
    static int count = 0;

    /**
     * Starts a fresh list with room for ten entries. An array returned earlier by toArray is left
     * as it was, because a new array is allocated rather than the old one being cleared.
     */
    public static void reset()
    {
        items = new AttractionInfo[10];
        count = 0;
    }

    /**
     * Appends one definition built from the tags under xml; a null xml is ignored and leaves count
     * unchanged. Tags not matched below are skipped, and a later tag with the same name overwrites
     * an earlier one. A value that Integer.parseInt rejects throws NumberFormatException out of
     * this method.
     */
    public static void add(XmlElement xml)
    {
        AttractionInfo entry = null;
        if (xml != null)
        {
            // Grows by doubling when full, so 10 slots become 20 and then 40. The floor of 1
            // matters after toArray on an empty list: that leaves a zero-length array, which
            // doubling alone would keep at zero.
            if (count == items.length)
            {
                AttractionInfo[] grown = new AttractionInfo[Math.max(items.length * 2, 1)];
                for (int i = 0; i < items.length; i++)
                {
                    grown[i] = items[i];
                }
                items = grown;
            }
            // The slot is claimed before parsing. If parsing throws, count already includes a slot
            // that stays null, and toArray later returns that null as an element.
            int slot = count++;
            if (xml != null)
            {
                // Fields whose tags are absent or hold "null" keep whatever value AttractionInfo
                // gives them on construction.
                entry = new AttractionInfo();
                // Each true return from parseNext exposes one tag whose name and text are read
                // through getName and getText. The loop ends when parseNext returns false.
                while (xml.parseNext())
                {
                    String tag = xml.getName();
                    // Every scalar branch follows the same pattern: skip the literal text "null",
                    // otherwise parse the whole text as a decimal int. Any spaces left in the text
                    // that getText returns, or a value such as "3.5", make parseInt throw.
                    if (tag.equals("entityType"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.entityType = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    // entityId is the one scalar kept as raw text rather than parsed, so it cannot
                    // cause a NumberFormatException.
                    if (tag.equals("entityId"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.entityId = xml.getText();
                        }
                        continue;
                    }
                    // Reads the text once into a local and then applies the same "null" rule as
                    // the other scalar tags.
                    if (tag.equals("acceptableGoodsPrice"))
                    {
                        String value = xml.getText();
                        if (!value.equals("null"))
                        {
                            entry.acceptableGoodsPrice = Integer.parseInt(value);
                        }
                        continue;
                    }
                    if (tag.equals("buildHeight"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.buildHeight = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("buildSkipCost"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.buildSkipCost = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("buildTimeInSeconds"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.buildTimeInSeconds = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("capacity"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.capacity = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("causesSickness"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.causesSickness = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    // Each of the three per-collect tags becomes an int array with one element per
                    // part returned by splitCommas. Each part is trimmed first, and a part reading
                    // "null" leaves 0 at its index, so parts "5", " null" and "7" give {5, 0, 7}.
                    if (tag.equals("earningsPerCollect"))
                    {
                        String value = xml.getText();
                        if (!value.equals("null"))
                        {
                            String[] parts = XmlElement.splitCommas(value);
                            // A fresh array replaces any earlier one, so a repeated
                            // earningsPerCollect tag replaces the values rather than appending to
                            // them.
                            entry.earningsPerCollect = new int[parts.length];
                            for (int i = 0; i < parts.length; i++)
                            {
                                String part = parts[i].trim();
                                if (!part.equals("null"))
                                {
                                    entry.earningsPerCollect[i] = Integer.parseInt(part);
                                }
                            }
                        }
                        continue;
                    }
                    if (tag.equals("parkRankPerCollect"))
                    {
                        String value = xml.getText();
                        if (!value.equals("null"))
                        {
                            String[] parts = XmlElement.splitCommas(value);
                            // The array length follows the number of parts, so entries may hold
                            // arrays of different lengths for the same tag.
                            entry.parkRankPerCollect = new int[parts.length];
                            for (int i = 0; i < parts.length; i++)
                            {
                                String part = parts[i].trim();
                                if (!part.equals("null"))
                                {
                                    entry.parkRankPerCollect[i] = Integer.parseInt(part.trim());
                                }
                            }
                        }
                        continue;
                    }
                    if (tag.equals("ticketsPerCollect"))
                    {
                        String value = xml.getText();
                        if (!value.equals("null"))
                        {
                            String[] parts = XmlElement.splitCommas(value);
                            // A part that is neither "null" nor a decimal int throws
                            // NumberFormatException partway through, after some elements have
                            // already been filled.
                            entry.ticketsPerCollect = new int[parts.length];
                            for (int i = 0; i < parts.length; i++)
                            {
                                String part = parts[i].trim();
                                if (!part.equals("null"))
                                {
                                    entry.ticketsPerCollect[i] = Integer.parseInt(part.trim());
                                }
                            }
                        }
                        continue;
                    }
                    // Although it shares a prefix with earningsPerCollect, this value is a single
                    // int parsed from the whole text, with no comma splitting.
                    if (tag.equals("earningsPerCollectUpgradeEffect"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.earningsPerCollectUpgradeEffect = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("entrance"))
                    {
                        // Lower-case "null" skips the assignment altogether and leaves entrance at
                        // its constructed value. Upper-case "NULL", handled below, assigns null
                        // explicitly.
                        if (!xml.getText().equals("null"))
                        {
                            String value = xml.getText();
                            IntPair point;
                            // Both "null" and upper-case "NULL" mean no entrance; otherwise the
                            // first two parts become first and second, and fewer than two parts throws.
                            if (value != null && !value.equals("NULL"))
                            {
                                String[] parts = XmlElement.splitCommas(value);
                                // A null array from splitCommas also gives no entrance. Any parts
                                // after the second are ignored, so parts "4", " 7" and "9" yield
                                // first 4 and second 7.
                                if (parts == null)
                                {
                                    point = null;
                                }
                                else
                                {
                                    point = new IntPair();
                                    point.first = Integer.parseInt(parts[0].trim());
                                    point.second = Integer.parseInt(parts[1].trim());
                                }
                            }
                            else
                            {
                                point = null;
                            }
                            // Assigned even when point is null, so a later entrance tag can clear
                            // one set earlier in the same element.
                            entry.entrance = point;
                        }
                        continue;
                    }
                    if (tag.equals("entranceDirection"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.entranceDirection = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("entranceWaitTime"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.entranceWaitTime = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("highEnergy"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.highEnergy = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("nurtureClicks"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.nurtureClicks = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("parkRank"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.parkRank = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("price"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.price = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("priceSuperTickets"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.priceSuperTickets = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("profiteeringSkipCost"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.profiteeringSkipCost = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("upgradeReward"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.upgradeReward = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("type"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.type = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("theme"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.theme = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("timeTillPayoutInSeconds"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.timeTillPayoutInSeconds = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("unlockCost"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.unlockCost = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("upgradeCost"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.upgradeCost = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("upgradeSkipCost"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.upgradeSkipCost = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("visitorsServed"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.visitorsServed = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("visitorsServedUpgradeEffect"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.visitorsServedUpgradeEffect = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("gesture"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.gesture = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("partType"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.partType = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("sellPrice"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.sellPrice = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("themeReference"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.themeReference = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("unlockCondition"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.unlockCondition = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("perfectGestureReward"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.perfectGestureReward = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("index"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.index = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("autoUnlock"))
                    {
                        // autoUnlock is present in the data but not read
                        continue;
                    }
                    if (tag.equals("unlockLevel"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.unlockLevel = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    if (tag.equals("isHidden"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            // only the values 1, 3 and 5 leave the entry visible
                            int hiddenValue = Integer.parseInt(xml.getText());
                            // For example, 0 or 2 sets hidden to true while 3 sets it false. The
                            // continue only skips the false assignment, and a "null" value leaves
                            // hidden at its default.
                            if (hiddenValue != 1 && hiddenValue != 3 && hiddenValue != 5)
                            {
                                entry.hidden = true;
                                continue;
                            }
                            entry.hidden = false;
                        }
                        continue;
                    }
                    if (tag.equals("sortOrder"))
                    {
                        if (!xml.getText().equals("null"))
                        {
                            entry.sortOrder = Integer.parseInt(xml.getText());
                        }
                        continue;
                    }
                    // A "null" ignoreQuest fails this test and falls through to the end of the
                    // loop without changing the field. Otherwise 0 clears ignoreQuest, and any
                    // other number, such as 1 or -1, sets it.
                    if (tag.equals("ignoreQuest") && !xml.getText().equals("null"))
                    {
                        if (Integer.parseInt(xml.getText()) == 0)
                        {
                            entry.ignoreQuest = false;
                            continue;
                        }
                        entry.ignoreQuest = true;
                    }
                }
            }
            // The entry is stored only after its element has been fully parsed, so other code
            // reading the array never sees a partially filled entry in this slot.
            items[slot] = entry;
        }
    }

    /**
     * Returns exactly count entries. When the array has spare slots it copies them into a trimmed
     * array, which becomes the new backing store. Either way items.length equals count afterwards,
     * so the next add copies into a larger array before writing, and later adds never change the
     * returned array. With 3 entries in 10 slots it returns a length-3 array, and a following add
     * grows the store to 6.
     */
    public static AttractionInfo[] toArray()
    {
        if (count < items.length)
        {
            AttractionInfo[] trimmed = new AttractionInfo[count];
            for (int i = 0; i < count; i++)
            {
                trimmed[i] = items[i];
            }
            items = trimmed;
        }
        return items;
    }
}
