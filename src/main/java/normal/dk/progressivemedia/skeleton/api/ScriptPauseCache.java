/*
 * Gathers script pause records parsed from XML into a static, growable array shared by all
 * callers. clear must run before add, because entries starts null. add appends one
 * ScriptPauseEntry per non-null element, turning each known child into an int field. getAll trims
 * the array to the used count, returns it, and keeps it as the store.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.xml.XmlElement;

public final class ScriptPauseCache
{
    static ScriptPauseEntry[] entries = null;
    static int count = 0;

    public static void clear()
    {
        entries = new ScriptPauseEntry[10];
        count = 0;
    }

    public static void add(final XmlElement element)
    {
        if (element != null)
        {
            // grow array if needed
            if (count == entries.length)
            {
                // Capacity doubles when full, from 10 to 20. A zero-length array, as getAll leaves
                // after trimming with count 0, grows to one slot.
                ScriptPauseEntry[] newEntries = new ScriptPauseEntry[entries.length == 0 ? 1 : entries.length * 2];
                for (int i = 0; i < entries.length; i++)
                    newEntries[i] = entries[i];
                entries = newEntries;
            }
            ScriptPauseEntry[] target = entries;
            // count advances before parsing, so a NumberFormatException below leaves a counted
            // slot null.
            int index = count++;
            ScriptPauseEntry entry;
            if (element == null)
            {
                entry = null;
            }
            else
            {
                entry = new ScriptPauseEntry();
                // Child names that are not listed below are skipped, and a repeated name
                // overwrites the earlier value.
                while (element.parseNext())
                {
                    String name = element.getName();
                    if (name.equals("scriptData"))
                    {
                        // scriptData holds a list of values that splitCommas separates, and each
                        // value must parse as an int or the whole add fails.
                        String[] values = XmlElement.splitCommas(element.getText());
                        // For "3,5,8" this gives {3, 5, 8}, and a later scriptData child replaces
                        // the earlier array.
                        entry.scriptData = new int[values.length];
                        for (int i = 0; i < entry.scriptData.length; i++)
                            entry.scriptData[i] = Integer.parseInt(values[i]);
                    }
                    else if (name.equals("offset"))
                        entry.offset = Integer.parseInt(element.getText());
                    else if (name.equals("paused"))
                        entry.paused = Integer.parseInt(element.getText());
                    else if (name.equals("pauseType"))
                        entry.pauseType = Integer.parseInt(element.getText());
                    else if (name.equals("pauseData"))
                        entry.pauseData = Integer.parseInt(element.getText());
                    else if (name.equals("time"))
                        entry.time = Integer.parseInt(element.getText());
                    else if (name.equals("param"))
                        entry.param = Integer.parseInt(element.getText());
                }
            }
            target[index] = entry;
        }
    }

    public static ScriptPauseEntry[] getAll()
    {
        // trim allocated null length to actual
        if (count < entries.length)
        {
            // With count 7 and length 10, a 7-slot copy replaces the store, so the next add
            // doubles it from 7 to 14.
            ScriptPauseEntry[] newEntries = new ScriptPauseEntry[count];
            for (int i = 0; i < count; i++)
                newEntries[i] = entries[i];
            entries = newEntries;
        }

        return entries;
    }
}
