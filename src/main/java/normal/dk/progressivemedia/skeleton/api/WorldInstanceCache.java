/*
 * Builds the list of world instances from XML into a static, growable array shared by all callers.
 * clear must run before add, because entries starts null. add turns each non-null element into a
 * WorldInstance by reading the known children and setting negative timers to -1, then lets stored
 * pause times override the timers. getAll trims the array to count and keeps the trimmed copy as
 * the store.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.xml.XmlElement;

public final class WorldInstanceCache
{
    static WorldInstance[] entries = null;
    static int count = 0;

    public static void clear()
    {
        entries = new WorldInstance[10];
        count = 0;
    }

    public static void add(final XmlElement element)
    {
        if (element != null)
        {
            // grow array if needed
            if (count == entries.length)
            {
                // Capacity doubles when full, from 10 to 20 to 40. Math.max turns a zero-length
                // array, left by getAll when count is 0, into one slot.
                WorldInstance[] newEntries = new WorldInstance[Math.max(entries.length * 2, 1)];
                for (int i = 0; i < entries.length; i++)
                    newEntries[i] = entries[i];
                entries = newEntries;
            }
            WorldInstance[] target = entries;
            // The slot is counted before parsing, so a NumberFormatException below leaves it null
            // but counted.
            int index = count++;
            WorldInstance entry;
            if (element == null)
            {
                entry = null;
            }
            else
            {
                entry = new WorldInstance();
                // Children are handled in arrival order, and a repeated name overwrites the
                // earlier value. entityId is the only field kept as a string.
                while (element.parseNext())
                {
                    String name = element.getName();
                    if (name.equals("localId"))
                        entry.localId = Integer.parseInt(element.getText());
                    else if (name.equals("slotId"))
                        entry.slotId = Integer.parseInt(element.getText());
                    else if (name.equals("instanceType"))
                        entry.instanceType = Integer.parseInt(element.getText());
                    else if (name.equals("entityId"))
                        entry.entityId = element.getText();
                    else if (name.equals("nurtureClicks"))
                        entry.nurtureClicks = Integer.parseInt(element.getText());
                    else if (name.equals("objectState"))
                        entry.objectState = Integer.parseInt(element.getText());
                    else if (name.equals("upgradeLevel"))
                        entry.upgradeLevel = Integer.parseInt(element.getText());
                    else if (name.equals("buildTime"))
                    {
                        entry.buildTime = Long.parseLong(element.getText());
                        // Any negative time collapses to -1, so -250 and -1 both store -1, while 0
                        // and positive values stay as sent.
                        if (entry.buildTime < 0L)
                            entry.buildTime = -1L;
                    }
                    else if (name.equals("nurtureTime"))
                    {
                        entry.nurtureTime = Long.parseLong(element.getText());
                        if (entry.nurtureTime < 0L)
                            entry.nurtureTime = -1L;
                    }
                    else if (name.equals("upgradeTime"))
                    {
                        entry.upgradeTime = Long.parseLong(element.getText());
                        if (entry.upgradeTime < 0L)
                            entry.upgradeTime = -1L;
                    }
                    else if (name.equals("nurturePauseTime"))
                    {
                        // A positive pause time on any of the three timers marks the entry paused,
                        // and the pause times themselves are stored without changing negative
                        // values.
                        entry.nurturePauseTime = Long.parseLong(element.getText());
                        if (entry.nurturePauseTime > 0L)
                            entry.paused = true;
                    }
                    else if (name.equals("upgradePauseTime"))
                    {
                        entry.upgradePauseTime = Long.parseLong(element.getText());
                        if (entry.upgradePauseTime > 0L)
                            entry.paused = true;
                    }
                    else if (name.equals("buildPauseTime"))
                    {
                        entry.buildPauseTime = Long.parseLong(element.getText());
                        if (entry.buildPauseTime > 0L)
                            entry.paused = true;
                    }
                }
                // the stored pause times replace the running timers
                if (entry.objectState == 3)
                {
                    // State 3 forces paused to false and copies the nurture and build pause times.
                    // It leaves upgradeTime as parsed and lowers upgradeLevel by one, so level 2
                    // becomes 1.
                    entry.paused = false;
                    entry.nurtureTime = entry.nurturePauseTime;
                    entry.buildTime = entry.buildPauseTime;
                    entry.upgradeLevel--;
                }
                else if (entry.paused)
                {
                    // Every timer takes its pause value, even where that pause time was 0.
                    // nurturePauseTime 500 with buildPauseTime 0 yields nurtureTime 500 and
                    // buildTime 0, replacing any earlier -1.
                    entry.nurtureTime = entry.nurturePauseTime;
                    entry.buildTime = entry.buildPauseTime;
                    entry.upgradeTime = entry.upgradePauseTime;
                }
            }
            target[index] = entry;
        }
    }

    public static WorldInstance[] getAll()
    {
        // trim allocated null length to actual
        if (count < entries.length)
        {
            // With count 7 and length 10, a 7-slot copy replaces the store, so the next add grows
            // it to 14.
            WorldInstance[] newEntries = new WorldInstance[count];
            for (int i = 0; i < count; i++)
                newEntries[i] = entries[i];
            entries = newEntries;
        }

        return entries;
    }
}
