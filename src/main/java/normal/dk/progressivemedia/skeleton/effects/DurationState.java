/*
 * Holds a small integer state, an optional text and a count of seconds, and turns the seconds into
 * a phrase from the string table. describe() finds the largest unit band the count reaches,
 * divides down to a whole count of that unit, and fills that count into the band's template.
 * toBytes() gives the text as bytes for serialization and writes null as an empty array.
 */
package normal.dk.progressivemedia.skeleton.effects;

import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public final class DurationState
{

    /**
     * Starts at 0; setState stores any int without checking it.
     */
    private int state;
    private String text;
    public static String STATE_NAMES[] = {
        "STATE_UNKNOWN", "STATE_NO", "STATE_YES"
    };
    /**
     * Read only by describe(); no method here sets it, so callers assign it directly.
     */
    public int seconds;
    public int reserved1;
    public int reserved2;
    public int reserved3;

    public DurationState()
    {
        text = null;
        state = 0;
        seconds = 0;
        reserved1 = 0;
        reserved2 = 0;
        reserved3 = 0;
    }

    public final int getState()
    {
        return state;
    }

    public final void setState(int _state)
    {
        state = _state;
    }

    public final void setText(String value)
    {
        text = value;
    }

    public final String getText()
    {
        return text;
    }

    /**
     * Uses String.getBytes() with the platform default charset; null text yields a zero-length
     * array rather than null, so callers can always take .length.
     */
    public final byte[] toBytes()
    {
        return text == null ? new byte[0] : text.getBytes();
    }

    /**
     * Band bounds in seconds are ≤0, <60, <3600, <86400, <604800 (0x93a80), <2592000, <31536000
     * (0x1e13380), then the rest. Each count is a truncating division, so 7199 gives 1 in the 3600
     * band. Example: 7200 falls in 3600..86399, so h = 2 and key 0x3000d is filled with "2".
     */
    public final String describe()
    {
        int _seconds = seconds;
        String result = "";
        // Zero and negative counts share one fixed string, with no number filled in.
        if(_seconds <= 0)
        {
            result = StringTable.getString(0x30007);
        } else
        if(_seconds < 60)
        {
            // Each band has two keys, picked by whether the count is exactly 1; the count goes in
            // as decimal text through replacePlaceholder.
            if(_seconds == 1)
                result = GameUtils.replacePlaceholder(StringTable.getString(0x30008), (new StringBuilder()).append("").append(_seconds).toString());
            else
                result = GameUtils.replacePlaceholder(StringTable.getString(0x30009), (new StringBuilder()).append("").append(_seconds).toString());
        } else
        if(_seconds >= 60 && _seconds < 3600)
        {
            int m = _seconds / 60;
            if(m == 1)
                result = GameUtils.replacePlaceholder(StringTable.getString(0x3000a), (new StringBuilder()).append("").append(m).toString());
            else
                result = GameUtils.replacePlaceholder(StringTable.getString(0x3000b), (new StringBuilder()).append("").append(m).toString());
        } else
        if(_seconds >= 3600 && _seconds < 86400)
        {
            int h = _seconds / 3600;
            if(h == 1)
                result = GameUtils.replacePlaceholder(StringTable.getString(0x3000c), (new StringBuilder()).append("").append(h).toString());
            else
                result = GameUtils.replacePlaceholder(StringTable.getString(0x3000d), (new StringBuilder()).append("").append(h).toString());
        } else
        if(_seconds >= 86400 && _seconds < 0x93a80)
        {
            int d = _seconds / 86400;
            if(d == 1)
                result = GameUtils.replacePlaceholder(StringTable.getString(0x3000e), (new StringBuilder()).append("").append(d).toString());
            else
                result = GameUtils.replacePlaceholder(StringTable.getString(0x3000f), (new StringBuilder()).append("").append(d).toString());
        } else
        if(_seconds >= 0x93a80 && _seconds < 2592000)
        {
            int w = _seconds / 0x93a80;
            if(w == 1)
                result = GameUtils.replacePlaceholder(StringTable.getString(0x30010), (new StringBuilder()).append("").append(w).toString());
            else
                result = GameUtils.replacePlaceholder(StringTable.getString(0x30011), (new StringBuilder()).append("").append(w).toString());
        } else
        if(_seconds >= 2592000 && _seconds < 0x1e13380)
        {
            int month = _seconds / 2592000;
            if(month == 1)
                result = GameUtils.replacePlaceholder(StringTable.getString(0x30012), (new StringBuilder()).append("").append(month).toString());
            else
                result = GameUtils.replacePlaceholder(StringTable.getString(0x30013), (new StringBuilder()).append("").append(month).toString());
        } else
        {
            // Catch-all for 31536000 and up; larger values still divide, so 63072000 gives y = 2.
            int y = _seconds / 0x1e13380;
            if(y == 1)
                result = GameUtils.replacePlaceholder(StringTable.getString(0x30014), (new StringBuilder()).append("").append(y).toString());
            else
                result = GameUtils.replacePlaceholder(StringTable.getString(0x30015), (new StringBuilder()).append("").append(y).toString());
        }
        return result;
    }
}
