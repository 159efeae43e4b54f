/*
 * Keeps two DurationState slots, addressed by message codes 3 and 4, and serializes them into a
 * big-endian byte block. Setters change a slot only when the new value differs, and then raise
 * dirty; setters ignore any other code, and getters return null or 0 for it. save() and load()
 * share one layout: marker, a format int, version, both states, each text as a length-prefixed
 * byte run, then the marker again.
 */
package normal.dk.progressivemedia.skeleton.effects;

import normal.dk.progressivemedia.skeleton.NullSafeCompare;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public final class ScaffoldSave
{
    public int version;
    public DurationState first;
    public DurationState second;
    public boolean dirty;

    public ScaffoldSave()
    {
        version = 0;
        first = new DurationState();
        second = new DurationState();
    }

    public final String getLabel(int msg)
    {
        String s = null;
        switch(msg)
        {
        case 3:
            s = first.getText();
            break;

        case 4:
            s = second.getText();
            break;

        default:
            return s;
        }
        return s;
    }

    public final void setState(int msg, int value)
    {
        switch(msg)
        {
        case 3:
            if(first.getState() != value)
            {
                first.setState(value);
                dirty = true;
            }
            break;

        case 4:
            if(second.getState() != value)
            {
                second.setState(value);
                dirty = true;
            }
            break;
        }
    }

    public final void setText(int msg, String value)
    {
        // Trimming happens before the comparison, so text that differs only in outer whitespace
        // counts as unchanged; a changed text also resets that slot's state to 0.
        if(value != null)
            value = value.trim();
        switch(msg)
        {
        case 3:
            if(NullSafeCompare.compareNullSafe(first.getText(), value) != 0)
            {
                first.setText(value);
                first.setState(0);
                dirty = true;
            }
            break;

        case 4:
            if(NullSafeCompare.compareNullSafe(second.getText(), value) != 0)
            {
                second.setText(value);
                second.setState(0);
                dirty = true;
            }
            break;
        }
    }

    /**
     * Returns false at once if the first int is not the marker; the int at offset 4, written as 1
     * by save(), is not read. Offsets follow save(): version at 8, states at 12 and 16, first
     * length at 20. If the first text is 3 bytes, the second length is at 27 and its bytes start
     * at 31.
     */
    public final boolean load(byte data[])
    {
        if(GameUtils.readIntBE(data, 0) != -749882561)
            return false;
        int p = 8;
        version = GameUtils.readIntBE(data, p);
        p += 4;
        first.setState(GameUtils.readIntBE(data, p));
        p += 4;
        second.setState(GameUtils.readIntBE(data, p));
        p += 4;
        int len = GameUtils.readIntBE(data, p);
        p += 4;
        first.setText(GameUtils.bytesToString(data, p, len));
        p += len;
        len = GameUtils.readIntBE(data, p);
        p += 4;
        second.setText(GameUtils.bytesToString(data, p, len));
        p += len;
        int end = GameUtils.readIntBE(data, p);
        return end == -749882561;
    }

    public final byte[] save()
    {
        // The result is always the full 8192-byte buffer; bytes after the closing marker stay 0,
        // so the end is found through the length fields, not the array size.
        byte data[] = new byte[8192];
        int p = 0;
        GameUtils.writeIntBE(-749882561, data, p);
        p += 4;
        GameUtils.writeIntBE(1, data, p);
        p += 4;
        GameUtils.writeIntBE(version, data, p);
        p += 4;
        GameUtils.writeIntBE(first.getState(), data, p);
        p += 4;
        GameUtils.writeIntBE(second.getState(), data, p);
        p += 4;
        // Each text is encoded once here, so the same byte array supplies both the length prefix
        // and the copied bytes.
        byte firstData[] = first.toBytes();
        byte seconds[] = second.toBytes();
        GameUtils.writeIntBE(firstData.length, data, p);
        p += 4;
        for(int i = 0; i < firstData.length; i++)
        {
            data[p] = firstData[i];
            p++;
        }

        GameUtils.writeIntBE(seconds.length, data, p);
        p += 4;
        for(int i = 0; i < seconds.length; i++)
        {
            data[p] = seconds[i];
            p++;
        }

        // The closing marker lands right after the second text; with texts "ab" and null it sits
        // at offset 30.
        GameUtils.writeIntBE(-749882561, data, p);
        return data;
    }

    public final int getState(int msg)
    {
        int state = 0;
        switch(msg)
        {
        case 3:
            state = first.getState();
            break;

        case 4:
            state = second.getState();
            break;

        default:
            return state;
        }
        return state;
    }

    /**
     * Returns the live slot object, so changes made through it do not set dirty; codes other than
     * 3 and 4 give null.
     */
    public final DurationState getSlot(int msg)
    {
        DurationState result;
        switch(msg)
        {
        default:
            result = null;
            break;

        case 3:
            result = first;
            break;

        case 4:
            result = second;
            break;
        }
        return result;
    }
}
