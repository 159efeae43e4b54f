/*
 * Builds an array of ParkUpdate entity definitions from XML, one record per parse call. The array
 * and its count are static state shared by every caller. reset allocates ten empty slots, each
 * parse reads the children of one element and appends one filled record, and getAll trims the
 * array to the parsed count and returns it. Because the array starts as null, reset must run
 * before the first parse or getAll. Each child tag name picks a field. A tag whose content is the
 * literal text null, or whose name is not matched, leaves that field at its default.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.xml.XmlParser;

/**
 * All members are static, so the class acts as a single process-wide collector rather than as an
 * object that callers create.
 */
public final class EntityDefStore {

    /**
     * Slots from count upward hold null. After getAll the length equals count, so the next parse
     * always moves to a new, larger array.
     */
    static ParkUpdate[] entries = null;
    /**
     * Counts the slots reserved so far. Each parse adds one to it before any field is read.
     */
    static int count = 0;

    /**
     * Drops any earlier records by pointing entries at a fresh array instead of clearing the old
     * one. An array returned earlier by getAll therefore keeps its contents.
     */
    public static void reset()
    {
        entries = new ParkUpdate[10];
        count = 0;
    }

    /**
     * Returns without effect for a null parser. Otherwise it always reserves one slot, even if the
     * element has no children, in which case an all-default record is stored.
     */
    public static void parse(XmlParser p)
    {
        if (p != null) {
            // The array grows only when it is completely full. It doubles, so ten slots become 20
            // and then 40, and the existing references are copied in order.
            if (count == entries.length) {
                // Math.max(1, ...) matters when getAll has trimmed the array to length 0 with no
                // records parsed. Then 0 * 2 would give another empty array, and the write at
                // target[index] would fail. With the guard the array gets one slot.
                ParkUpdate[] newar = new ParkUpdate[Math.max(1, entries.length * 2)];
                for (int i = 0; i < entries.length; i++) {
                    newar[i] = entries[i];
                }
                entries = newar;
            }

            // The array and slot index are captured before any field is parsed. If an
            // Integer.parseInt below throws NumberFormatException, count has already advanced and
            // the slot is left null, so getAll would return a null element at that position.
            ParkUpdate[] target = entries;
            int index = count++;
            ParkUpdate item = p != null ? new ParkUpdate() : null;
            if (p != null) {
                // Each advance moves to the next child of the current element, and getName and
                // getContent read that child. The chain below compares the name against every
                // known tag in turn. When a tag appears twice, the later value overwrites the
                // earlier one.
                while (p.advance()) {
                    String n = p.getName();

                    if (n.equals("entityId")) {
                        if (!p.getContent().equals("null"))
                            item.entityId = p.getContent();
                    } else if (n.equals("entityType")) {
                        if (!p.getContent().equals("null"))
                            item.entityType = Integer.parseInt(p.getContent());
                    } else if (n.equals("acceptableGoodsPrice")) {
                        // Only the exact lowercase text null is skipped. Any other non-numeric
                        // content such as an empty string makes Integer.parseInt throw.
                        String s = p.getContent();
                        if (!s.equals("null")) {
                            item.acceptableGoodsPrice = Integer.parseInt(s);
                        }
                    }
                    else if (n.equals("buildHeight")) {
                        if (!p.getContent().equals("null"))
                            item.buildHeight = Integer.parseInt(p.getContent());
                    } else if (n.equals("buildSkipCost")) {
                        if (!p.getContent().equals("null"))
                            item.buildSkipCost = Integer.parseInt(p.getContent());
                    } else if (n.equals("buildTimeInSeconds")) {
                        if (!p.getContent().equals("null"))
                            item.buildTimeInSeconds = Integer.parseInt(p.getContent());
                    } else if (n.equals("capacity")) {
                        if (!p.getContent().equals("null"))
                            item.capacity = Integer.parseInt(p.getContent());
                    } else if (n.equals("causesSickness")) {
                        if (!p.getContent().equals("null"))
                            item.causesSickness = Integer.parseInt(p.getContent());

                    } else
                    {
                        // split and i are shared by the three comma-list branches and by the
                        // isHidden branch below, which reuses i for its parsed value.
                        String[] split;
                        int i;
                        if (n.equals("earningsPerCollect")) {
                            String s = p.getContent();
                            if (!s.equals("null")) {
                                // The array is sized to the number of pieces from splitCommas, and
                                // each piece is trimmed before parsing. A piece equal to null
                                // leaves 0 at its position. For example, the pieces "5", " 8",
                                // "null" give {5, 8, 0}.
                                split = XmlParser.splitCommas(s);
                                item.earningsPerCollect = new int[split.length];
                                for (i = 0; i < split.length; i++) {
                                    s = split[i].trim();
                                    if (!s.equals("null")) {
                                        item.earningsPerCollect[i] = Integer.parseInt(s);
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Follows the same steps as earningsPerCollect. Each list tag replaces
                            // the whole array, so its length always matches the latest content.
                            if (n.equals("parkRankPerCollect")) {
                                String s = p.getContent();
                                if (!s.equals("null")) {
                                    split = XmlParser.splitCommas(s);
                                    item.parkRankPerCollect = new int[split.length];
                                    for (i = 0; i < split.length; i++) {
                                        s = split[i].trim();
                                        if (!s.equals("null")) {
                                            item.parkRankPerCollect[i] = Integer.parseInt(s.trim());
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // The same list handling again: trimmed pieces become ints, and
                                // null pieces stay 0.
                                if (n.equals("ticketsPerCollect")) {
                                    String s = p.getContent();
                                    if (!s.equals("null")) {
                                        split = XmlParser.splitCommas(s);
                                        item.ticketsPerCollect = new int[split.length];
                                        for (i = 0; i < split.length; i++) {
                                            s = split[i].trim();
                                            if (!s.equals("null")) {
                                                item.ticketsPerCollect[i] = Integer.parseInt(s.trim());
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    if (n.equals("earningsPerCollectUpgradeEffect")) {
                                        if (!p.getContent().equals("null"))
                                            item.earningsPerCollectUpgradeEffect = Integer.parseInt(p.getContent());
                                    } else if (n.equals("entrance")) {
                                        // The content is checked against lowercase null here and
                                        // against uppercase NULL inside, so either spelling is
                                        // treated as no value. The lowercase form skips the
                                        // assignment, while the uppercase form stores a null
                                        // entrance.
                                        if (!p.getContent().equals("null")) {
                                            String s = p.getContent();

                                            IntPair dummy = null;

                                            if ((s == null) || (s.equals("NULL"))) {
                                                dummy = null;
                                            }
                                            else {
                                                // Only the first two pieces are read. Content "3, 4"
                                                // gives first 3 and second 4, assuming splitCommas
                                                // splits at the comma. A single piece makes parts[1]
                                                // throw ArrayIndexOutOfBoundsException, and extra
                                                // pieces are ignored.
                                                String[] parts = XmlParser.splitCommas(s);
                                                if (parts == null) {
                                                    dummy = null;
                                                }
                                                else {
                                                    dummy = new IntPair();
                                                    dummy.first = Integer.parseInt(parts[0].trim());
                                                    dummy.second = Integer.parseInt(parts[1].trim());
                                                }
                                            }

                                            // This assignment runs even when dummy is null, so an
                                            // uppercase NULL clears an entrance set by an earlier
                                            // tag.
                                            item.entrance = dummy;
                                        }
                                    } else if (n.equals("entranceDirection")) {
                                        if (!p.getContent().equals("null"))
                                            item.entranceDirection = Integer.parseInt(p.getContent());
                                    } else if (n.equals("entranceWaitTime")) {
                                        if (!p.getContent().equals("null"))
                                            item.entranceWaitTime = Integer.parseInt(p.getContent());
                                    } else if (n.equals("highEnergy")) {
                                        if (!p.getContent().equals("null"))
                                            item.highEnergy = Integer.parseInt(p.getContent());
                                    } else if (n.equals("nurtureClicks")) {
                                        if (!p.getContent().equals("null"))
                                            item.nurtureClicks = Integer.parseInt(p.getContent());
                                    } else if (n.equals("parkRank")) {
                                        if (!p.getContent().equals("null"))
                                            item.parkRank = Integer.parseInt(p.getContent());
                                    } else if (n.equals("price")) {
                                        if (!p.getContent().equals("null"))
                                            item.price = Integer.parseInt(p.getContent());
                                    } else if (n.equals("priceSuperTickets")) {
                                        if (!p.getContent().equals("null"))
                                            item.priceSuperTickets = Integer.parseInt(p.getContent());
                                    } else if (n.equals("profiteeringSkipCost")) {
                                        if (!p.getContent().equals("null"))
                                            item.profiteeringSkipCost = Integer.parseInt(p.getContent());
                                    } else if (n.equals("upgradeReward")) {
                                        if (!p.getContent().equals("null"))
                                            item.upgradeReward = Integer.parseInt(p.getContent());
                                    } else if (n.equals("type")) {
                                        if (!p.getContent().equals("null"))
                                            item.type = Integer.parseInt(p.getContent());
                                    } else if (n.equals("theme")) {
                                        if (!p.getContent().equals("null"))
                                            item.theme = Integer.parseInt(p.getContent());
                                    } else if (n.equals("timeTillPayoutInSeconds")) {
                                        if (!p.getContent().equals("null"))
                                            item.timeTillPayoutInSeconds = Integer.parseInt(p.getContent());
                                    } else if (n.equals("unlockCost")) {
                                        if (!p.getContent().equals("null"))
                                            item.unlockCost = Integer.parseInt(p.getContent());
                                    } else if (n.equals("upgradeCost")) {
                                        if (!p.getContent().equals("null"))
                                            item.upgradeCost = Integer.parseInt(p.getContent());
                                    } else if (n.equals("upgradeSkipCost")) {
                                        if (!p.getContent().equals("null"))
                                            item.upgradeSkipCost = Integer.parseInt(p.getContent());
                                    } else if (n.equals("visitorsServed")) {
                                        if (!p.getContent().equals("null"))
                                            item.visitorsServed = Integer.parseInt(p.getContent());
                                    } else if (n.equals("visitorsServedUpgradeEffect")) {
                                        if (!p.getContent().equals("null"))
                                            item.visitorsServedUpgradeEffect = Integer.parseInt(p.getContent());
                                    } else if (n.equals("gesture")) {
                                        if (!p.getContent().equals("null"))
                                            item.gesture = Integer.parseInt(p.getContent());
                                    } else if (n.equals("partType")) {
                                        if (!p.getContent().equals("null"))
                                            item.partType = Integer.parseInt(p.getContent());
                                    } else if (n.equals("sellPrice")) {
                                        if (!p.getContent().equals("null"))
                                            item.sellPrice = Integer.parseInt(p.getContent());
                                    } else if (n.equals("themeReference")) {
                                        if (!p.getContent().equals("null"))
                                            item.themeReference = Integer.parseInt(p.getContent());
                                    } else if (n.equals("unlockCondition")) {
                                        if (!p.getContent().equals("null"))
                                            item.unlockCondition = Integer.parseInt(p.getContent());
                                    } else if (n.equals("perfectGestureReward")) {
                                        if (!p.getContent().equals("null"))
                                            item.perfectGestureReward = Integer.parseInt(p.getContent());
                                    } else if (n.equals("index")) {
                                        if (!p.getContent().equals("null"))
                                            item.index = Integer.parseInt(p.getContent());
                                    } else if (!n.equals("autoUnlock")) {
                                        if (n.equals("unlockLevel")) {
                                            if (!p.getContent().equals("null"))
                                                item.unlockLevel = Integer.parseInt(p.getContent());
                                        } else if (n.equals("isHidden")) {
                                            if (!p.getContent().equals("null")) {
                                                // Any value other than those three, including 0,
                                                // sets hidden to true. For example, 2 gives hidden
                                                // true and 3 gives hidden false.
                                                i = Integer.parseInt(p.getContent());
                                                // 1, 3 and 5 mark a visible entity
                                                if ((i == 1) || (i == 3) || (i == 5))
                                                    item.hidden = false;
                                                else
                                                    item.hidden = true;
                                            }
                                        }
                                        else if (n.equals("sortOrder")) {
                                            if (!p.getContent().equals("null"))
                                                item.sortOrder = Integer.parseInt(p.getContent());
                                        } else if ((n.equals("ignoreQuest")) &&
                                                (!p.getContent().equals("null"))) {
                                            // The null check sits in the branch condition. An
                                            // ignoreQuest tag containing null therefore changes
                                            // nothing. Any nonzero number, such as 2 or -1, sets
                                            // ignoreQuest to true.
                                            if (Integer.parseInt(p.getContent()) == 0)
                                                item.ignoreQuest = false;
                                            else
                                                item.ignoreQuest = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The record is stored only after every child has been consumed, into the slot
            // reserved before parsing.
            target[index] = item;
        }
    }

    /**
     * Returns the internal array itself, not a copy. Once trimmed, its length equals count, so a
     * later parse reallocates before writing and leaves the returned array unchanged.
     */
    public static ParkUpdate[] getAll()
    {
        // Example: after 13 parse calls the array has grown to length 20, and getAll replaces it
        // with a 13-slot copy. With exactly 10 or 20 records no copy is made.
        if (count < entries.length) {
            ParkUpdate[] newar = new ParkUpdate[count];
            for (int i = 0; i < count; i++) {
                newar[i] = entries[i];
            }
            entries = newar;
        }
        return entries;
    }
}
