/*
 * Collects employee-position pairs parsed from XML into a static, growable array shared by all
 * callers. clear must run first, because entries starts null and add reads its length. add appends
 * one record per non-null element, and getAll trims the array to count and returns it.
 */
package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.xml.XmlElement;

public final class EmployeePositionCache
{
    static NamedId[] entries = null;
    static int count = 0;

    public static void clear()
    {
        entries = new NamedId[10];
        count = 0;
    }

    public static void add(final XmlElement element)
    {
        if (element != null)
        {
            // grow array if needed
            if (count == entries.length)
            {
                // Capacity doubles when full, from 10 to 20 to 40. Math.max lifts a zero-length
                // array, such as getAll leaves when count is 0, to one slot.
                NamedId[] newEntries = new NamedId[Math.max(entries.length * 2, 1)];
                for (int i = 0; i < entries.length; i++)
                    newEntries[i] = entries[i];
                entries = newEntries;
            }
            NamedId[] target = entries;
            int index = count++;
            NamedId entry;
            if (element == null)
            {
                entry = null;
            }
            else
            {
                entry = new NamedId();
                // positionId must parse as an int, or a NumberFormatException leaves this
                // already-counted slot null.
                while (element.parseNext())
                {
                    String name = element.getName();
                    if (name.equals("positionId"))
                        entry.id = Integer.parseInt(element.getText());
                    else if (name.equals("employeeId"))
                        entry.name = element.getText();
                }
            }
            target[index] = entry;
        }
    }

    public static NamedId[] getAll()
    {
        // trim allocated null length to actual
        if (count < entries.length)
        {
            NamedId[] newEntries = new NamedId[count];
            for (int i = 0; i < count; i++)
                newEntries[i] = entries[i];
            entries = newEntries;
        }

        return entries;
    }
}
