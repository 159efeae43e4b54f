/*
 * Static helpers for rounding, clamping, interpolating and stepping numbers, random values from
 * LcgRandom, big-endian int packing, text for numbers and durations, '%' placeholder substitution
 * and projecting world points to design pixels. Most number text goes through the private
 * formatNumber, which builds the digits as a string and rounds them itself, with '.' or ',' as
 * separator depending on LanguageSelector. worldToScreen and toScreenPosition reuse the static
 * viewMatrix and viewPosition, so each call overwrites what the previous one left there.
 */
package xlarge.dk.progressivemedia.skeleton.util;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.math.Matrix4;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.SceneManager;
import xlarge.dk.progressivemedia.scene.TransformNode2;
import xlarge.dk.progressivemedia.util.FixedMath;
import xlarge.dk.progressivemedia.util.LanguageSelector;
import xlarge.dk.progressivemedia.util.LcgRandom;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.LogEntry;

public final class MathUtils {
    /**
     * Scratch matrix and vector for worldToScreen; they keep the values of the most recent call.
     */
    public static Matrix4 viewMatrix = new Matrix4();
    public static Vector3 viewPosition = new Vector3();

    /**
     * Max is applied last, so if min is greater than max the result is max; clampInt and
     * clampFloat behave the same.
     */
    public static double clampDouble(double value, double min, double max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * The cast truncates toward zero and any fraction left pushes one step further out: 2.1 gives
     * 3.0, -2.1 gives -3.0 and 2.0 stays 2.0.
     */
    public static float roundAwayFromZero(float value) {
        float rounded = (float) ((int) value);
        if (value - rounded > 0.0f) {
            rounded += 1.0f;
        } else if (value - rounded < 0.0f) {
            rounded -= 1.0f;
        }
        return rounded;
    }

    public static float lerp(float from, float to, float t) {
        return ((to - from) * t) + from;
    }

    /**
     * Rounds halves away from zero: the cast truncates toward zero, then the fraction is compared
     * with plus or minus 0.5, so 2.5 gives 3, -2.5 gives -3 and -2.4 gives -2.
     */
    public static int roundToInt(double d) {
        int i = (int) d;
        if (d < 0.0d) {
            if (!(d - ((double) i) > -0.5d)) {
                i--;
            }
        } else if (!(d - ((double) i) < 0.5d)) {
            i++;
        }
        return i;
    }

    /**
     * The result is inclusive at both ends; with a negative nextShort it can fall below min.
     */
    public static int randomInRange(int min, int max) {
        // max must be at least min; max equal to min - 1 makes the modulus zero, which throws
        // ArithmeticException.
        return (LcgRandom.nextShort() % ((max - min) + 1)) + min;
    }

    public static int clampInt(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Each byte is masked to 0..255 so its sign bit does not spread into higher bytes; bytes 01 02
     * 03 04 give 0x01020304. Needs four bytes from offset on.
     */
    public static int readBigEndianInt(byte[] buffer, int offset) {
        return (int) (((((long) (buffer[offset + 0] & 255)) << 24) | (((long) (buffer[offset + 1] & 255)) << 16) | (((long) (buffer[offset + 2] & 255)) << 8) | ((long) (buffer[offset + 3] & 255))));
    }

    /**
     * Scales f by 10^(i + 1) and truncates, keeping one digit past the i decimals for half-up
     * rounding, then strips trailing zeros: f 3.14159 with i 2 gives 3141, exponent -3 and the
     * text "3.14".
     */
    public static String formatDecimal(float f, int i, int i2, int i3) {
        return formatNumber((int) (((float) Math.pow(10.0d, (double) (i + 1))) * f), -(i + 1), i, 2, 1);
    }

    public static String padTwoDigits(int value) {
        return value < 10 ? "0" + value : "" + value;
    }

    // Formats value * 10^exponent with that many decimals; rounding is 1 truncate, 2 half up, 3 up; stripZeros == 1 strips trailing zeros
    private static String formatNumber(int value, int exponent, int decimals, int rounding, int stripZeros) {
        boolean negative;
        boolean halfUp;
        // The same separator character is written into the result and later searched for when
        // stripping zeros.
        String separator = LanguageSelector.getLanguage() != 0 ? "," : ".";
        // A non-negative exponent only scales the integer, so nothing is rounded: value 12,
        // exponent 2, decimals 2, stripZeros 0 gives "1200.00". The product is an int and wraps on
        // overflow.
        if (exponent >= 0) {
            String text = "" + (((int) Math.pow(10.0d, (double) exponent)) * value);
            if (decimals > 0 && stripZeros == 0) {
                text = text + separator;
                while (decimals > 0) {
                    text = text + "0";
                    decimals--;
                }
            }
            return text;
        }
        if (value < 0) {
            negative = true;
        } else {
            negative = false;
        }
        int magnitude = negative ? value * -1 : value;
        // Place 9 starts at 10^9, the largest power of ten that fits in an int, so every positive
        // int magnitude is covered.
        int place = 9;
        boolean started = false;
        String digits = "";
        // Builds the decimal digits of the magnitude without leading zeros; a zero input leaves
        // digits empty.
        while (place >= 0) {
            int pow = (int) Math.pow(10.0d, (double) place);
            int digit = magnitude / pow;
            if (digit > 0 || started) {
                digits = digits + digit;
                magnitude -= pow * digit;
                started = true;
            }
            place--;
        }
        // length is the count of digits before the separator and is zero or negative for values
        // below one; the trailing zeros make sure the digit at cutIndex exists.
        int length = digits.length() + exponent;
        int padCount = length + decimals + 2 - digits.length();
        while (padCount > 0) {
            digits = digits + "0";
            padCount--;
        }
        String zeros = "";
        // Leading zeros leave at least one digit before the separator and end with length 1: value
        // 5, exponent -3 becomes "0005", read as 0.005.
        while (length <= 0) {
            zeros = zeros + "0";
            length++;
        }
        String padded = zeros + digits;
        // cutIndex points at the first dropped digit, the only digit the rounding modes look at.
        int cutIndex = length + decimals;
        boolean roundUp = false;
        if (cutIndex >= 0) {
            char dropped = padded.charAt(cutIndex);
            if (rounding != 1) {
                switch (rounding) {
                    case 1:
                        break;
                    case 2:
                        if (dropped >= '5') {
                            halfUp = true;
                        } else {
                            halfUp = false;
                        }
                        roundUp = halfUp;
                        break;
                    case 3:
                        if (dropped > '0') {
                            roundUp = true;
                            break;
                        }
                        break;
                    default:
                        roundUp = false;
                        break;
                }
            } else {
                roundUp = false;
            }
        }
        char[] buffer = new char[32];
        int count = 0;
        // Negative decimals round to tens, hundreds and so on, with the dropped integer places
        // written as zeros at the low end: value 12345, exponent -1, decimals -2 gives "1200".
        while (decimals < 0) {
            buffer[count] = '0';
            decimals++;
            count++;
        }
        // Digits go into buffer right to left and are reversed at the end; a carry turns '9' into
        // '0' and moves on, and the separator is written after the first decimal digit so it lands
        // before it once reversed. With zero decimals no separator is written.
        for (int index = cutIndex - 1; index >= 0; index--) {
            char digitChar = padded.charAt(index);
            if (roundUp) {
                digitChar = (char) (digitChar + 1);
                if (digitChar > '9') {
                    digitChar = '0';
                } else {
                    roundUp = false;
                }
            }
            int next = count + 1;
            buffer[count] = digitChar;
            if (index == length) {
                count = next + 1;
                buffer[next] = separator.charAt(0);
            } else {
                count = next;
            }
        }
        // A carry out of the top digit adds a leading '1': value 996, exponent -2, one decimal,
        // half up gives "10.0".
        if (roundUp) {
            buffer[count] = '1';
            count++;
        } else if (buffer[count] == separator.charAt(0)) {
            buffer[count] = '0';
            count++;
        }
        String result = negative ? "-" : "";
        for (int k = 1; k <= count; k++) {
            result = result + buffer[count - k];
        }
        return stripZeros == 1 ? stripTrailingChar(result, separator.charAt(0)) : result;
    }

    /**
     * Only language 0 is handled, returning str followed by i with thousands commas; any other
     * language returns an empty string.
     */
    public static String formatIntWithLabel(int i, String str) {
        String formatThousands = formatThousands(i);
        switch (LanguageSelector.getLanguage()) {
            case 0:
                return str + formatThousands;
            default:
                return "";
        }
    }

    /**
     * As formatIntWithLabel but with formatShort(i, i2), so i is the rounding mode and i2 the
     * value.
     */
    public static String formatShortWithLabel(int i, int i2, String str) {
        String formatShort = formatShort(i, i2);
        switch (LanguageSelector.getLanguage()) {
            case 0:
                return str + formatShort;
            default:
                return "";
        }
    }

    /**
     * Adds one second before truncating, so a partial second counts as whole: 0 ms gives "0:01",
     * 59,999 ms gives "1:00" and 90,061,000 ms gives "1:01:01:02". Any negative millis gives "0".
     */
    public static String formatDuration(long millis) {
        String result = "";
        String prefix = "";
        long remaining = millis + 1000;
        if (remaining >= 1000) {
            long days = remaining / 86400000;
            if (days > 0) {
                remaining -= 86400000 * days;
                prefix = ((prefix + ((int) days)) + ":").toString();
            }
            long hours = remaining / 3600000;
            // After a day field the hours always print, padded to two digits.
            if (hours > 0 || days > 0) {
                remaining -= 3600000 * hours;
                prefix = (prefix + (days > 0 ? padTwoDigits((int) hours) : "" + ((int) hours)) + ":").toString();
            }
            long minutes = remaining / 60000;
            if (minutes > 0) {
                remaining -= 60000 * minutes;
                result = ((prefix + (prefix.length() > 0 ? padTwoDigits((int) minutes) : "" + ((int) minutes))) + ":").toString();
            } else {
                result = (prefix + (prefix.length() > 0 ? "00:" : "0:")).toString();
            }
            long seconds = remaining / 1000;
            // Seconds are always padded to two digits; minutes are shown as at least "0", and as two
            // digits after an hour field.
            if (seconds >= 0) {
                if (seconds < 10) {
                    result = (result + "0").toString();
                }
                result = (result + ((int) seconds)).toString();
            }
        } else {
            result = "0";
        }
        return result;
    }

    /**
     * Below one second the result is "0"; otherwise each number is followed by its unit text from
     * StringTable in upper case. 3,725,000 ms is 1 hour, 2 minutes and 5 seconds, so only hours
     * and minutes appear and the seconds are dropped, not rounded.
     */
    public static String formatDurationWords(long millis, int i) {
        String result = "0";
        int[] units = {0, 0, 0, 0};
        // firstUnit holds the largest nonzero unit; only that unit and the next nonzero one are shown.
        int firstUnit = -1;
        if (millis >= 1000) {
            long days = millis / 86400000;
            if (days > 0) {
                millis -= 86400000 * days;
                units[0] = (int) days;
                firstUnit = 0;
            }
            long hours = millis / 3600000;
            if (hours > 0) {
                millis -= 3600000 * hours;
                units[1] = (int) hours;
                if (firstUnit == -1) {
                    firstUnit = 1;
                }
            }
            long minutes = millis / 60000;
            if (minutes > 0) {
                millis -= 60000 * minutes;
                units[2] = (int) minutes;
                if (firstUnit == -1) {
                    firstUnit = 2;
                }
            }
            long seconds = millis / 1000;
            if (seconds > 0) {
                units[3] = (int) seconds;
                if (firstUnit == -1) {
                    firstUnit = 3;
                }
            }
        }
        if (firstUnit != -1) {
            result = "";
            int unit = firstUnit;
            // written counts the units written and stops at two; zero units in between are skipped.
            for (int written = 0; written < 2 && unit < 4; unit++) {
                if (units[unit] > 0) {
                    if (written > 0) {
                        result = (result + " ").toString();
                    }
                    result = result + units[unit];
                    switch (unit) {
                        case 0:
                            result = (result + StringTable.getString(196608).toUpperCase()).toString();
                            break;
                        case 1:
                            result = (result + StringTable.getString(196609).toUpperCase()).toString();
                            break;
                        case 2:
                            result = (result + StringTable.getString(196610).toUpperCase()).toString();
                            break;
                        case 3:
                            result = (result + StringTable.getString(196611).toUpperCase()).toString();
                            break;
                    }
                    written++;
                }
            }
        }
        return result.toString();
    }

    /**
     * Only characters at or after the first separator are removed, and only while they are '0' or
     * the separator: "10.0" becomes "10", "2.50" becomes "2.5", and "1200" has no separator and is
     * returned unchanged.
     */
    private static String stripTrailingChar(String text, char separator) {
        int indexOf = text.indexOf(separator);
        int trimCount = 0;
        for (int length = text.length() - 1; indexOf >= 0 && length >= indexOf; length--) {
            if (text.charAt(length) != '0' && text.charAt(length) != separator) {
                break;
            }
            trimCount++;
        }
        return text.substring(0, text.length() - trimCount);
    }

    /**
     * 37 is the char code of '%'. Only the first '%' is replaced, together with the two characters
     * after it; text without '%' is returned as is.
     */
    public static String replacePlaceholder(String text, String arg1) {
        int indexOf = text.indexOf(37);
        if (indexOf != -1) {
            if (indexOf == 0) {
                text = arg1 + text.substring(indexOf + 3);
            } else {
                text = text.substring(0, indexOf) + arg1 + text.substring(indexOf + 3);
            }
        }
        return text;
    }

    /**
     * Each token is '%' plus two characters, the second a digit choosing the argument; tokens are
     * replaced one at a time, rescanning from the start, until no '%' is left. A non-digit there
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static String replacePlaceholders(String text, String arg1, String arg2) {
        for (int indexOf = text.indexOf(37); indexOf != -1; indexOf = text.indexOf(37)) {
            switch (Integer.parseInt(text.substring(indexOf + 2, indexOf + 3))) {
                case 1:
                    text = text.substring(0, indexOf) + arg1 + text.substring(indexOf + 3);
                    break;
                case 2:
                    text = text.substring(0, indexOf) + arg2 + text.substring(indexOf + 3);
                    break;
            }
        }
        return text;
    }

    /**
     * Same scan as the two-argument version, for digits 1 to 3.
     */
    public static String replacePlaceholders(String text, String arg1, String arg2, String arg3) {
        for (int indexOf = text.indexOf(37); indexOf != -1; indexOf = text.indexOf(37)) {
            switch (Integer.parseInt(text.substring(indexOf + 2, indexOf + 3))) {
                case 1:
                    text = text.substring(0, indexOf) + arg1 + text.substring(indexOf + 3);
                    break;
                case 2:
                    text = text.substring(0, indexOf) + arg2 + text.substring(indexOf + 3);
                    break;
                case 3:
                    text = text.substring(0, indexOf) + arg3 + text.substring(indexOf + 3);
                    break;
            }
        }
        return text;
    }

    /**
     * Same scan as the two-argument version, for digits 1 to 4.
     */
    public static String replacePlaceholders(String text, String arg1, String arg2, String arg3, String arg4) {
        for (int indexOf = text.indexOf(37); indexOf != -1; indexOf = text.indexOf(37)) {
            switch (Integer.parseInt(text.substring(indexOf + 2, indexOf + 3))) {
                case 1:
                    text = text.substring(0, indexOf) + arg1 + text.substring(indexOf + 3);
                    break;
                case 2:
                    text = text.substring(0, indexOf) + arg2 + text.substring(indexOf + 3);
                    break;
                case 3:
                    text = text.substring(0, indexOf) + arg3 + text.substring(indexOf + 3);
                    break;
                case 4:
                    text = text.substring(0, indexOf) + arg4 + text.substring(indexOf + 3);
                    break;
            }
        }
        return text;
    }

    /**
     * A zero length returns null rather than an empty string; otherwise the slice is copied and
     * decoded with the platform default charset.
     */
    public static String bytesToString(byte[] bytes, int offset, int length) {
        if (length == 0) {
            return null;
        }
        byte[] copy = new byte[length];
        for (int index = 0; index < length; index++) {
            copy[index] = bytes[index + offset];
        }
        return new String(copy);
    }

    public static Vector2 toScreenPosition(Vector3 vector3) {
        return worldToScreen(vector3.x, vector3.y, vector3.z);
    }

    public static void postMessage(String str) {
        GameLog.log(new LogEntry(256L, str));
    }

    public static void shuffleArray(Object[] objArr) {
        int length = objArr.length;
        while (length > 1) {
            length--;
            // Backward Fisher-Yates shuffle; the modulus by length + 1 lets the swap index be length
            // itself, so an element may stay in place.
            int nextShort = LcgRandom.nextShort() % (length + 1);
            Object obj = objArr[length];
            objArr[length] = objArr[nextShort];
            objArr[nextShort] = obj;
        }
    }

    public static boolean isWithin(float value, float limit) {
        return Math.abs(value) < limit;
    }

    /**
     * Inverse of readBigEndianInt: 0x01020304 becomes bytes 01 02 03 04 from offset on. The byte
     * cast keeps only the low eight bits, so the arithmetic shift's sign fill does not matter. The
     * buffer passed in is returned.
     */
    public static byte[] writeBigEndianInt(int value, byte[] buffer, int offset) {
        buffer[offset + 0] = (byte) ((value & -16777216) >> 24);
        buffer[offset + 1] = (byte) ((16711680 & value) >> 16);
        buffer[offset + 2] = (byte) ((65280 & value) >> 8);
        buffer[offset + 3] = (byte) (value & 255);
        return buffer;
    }

    /**
     * Multiplies f by 0.02 times GameMain.frameDelta, so a frameDelta of 50 leaves f unchanged;
     * scaleYFromUnits does the same with GameMain.frameTime.
     */
    public static float scaleXFromUnits(float f) {
        return 0.02f * GameMain.frameDelta * f;
    }

    /**
     * When nextShort returns 0..65535 the result lies in [min, max]; a negative nextShort gives a
     * value below min.
     */
    public static float randomFloatInRange(float min, float max) {
        return ((((float) LcgRandom.nextShort()) / 65535.0f) * (max - min)) + min;
    }

    /**
     * Eases with 3t^2 - 2t^3, so t 0.5 lands halfway and t 0.25 a fraction 0.15625 of the way. t
     * is not clamped, so values outside 0..1 go past the ends.
     */
    public static float smoothstep(float from, float to, float t) {
        return ((to - from) * (t * t * (3.0f - (2.0f * t)))) + from;
    }

    /**
     * Adds or subtracts i3 until i lies in 0..i3, both ends included: with i3 10, -3 becomes 7, 25
     * becomes 5 and 10 stays 10. If i3 is zero or negative, i comes back unchanged.
     */
    public static int wrapInt(int i, int i2, int i3) {
        if (i3 > 0) {
            if (i < 0) {
                while (i < 0) {
                    i += i3;
                }
            } else if (i > i3) {
                while (i > i3) {
                    i -= i3;
                }
            }
        }
        return i;
    }

    /**
     * Inserts ',' every three digits from the right whatever the language: 1234567 becomes
     * "1,234,567". Values below 1000, negatives included, are not grouped, so -1234 stays "-1234".
     */
    public static String formatThousands(int i) {
        String str = "" + i;
        LanguageSelector.getLanguage();
        if (i >= 1000) {
            for (int length = str.length() - 3; length > 0; length -= 3) {
                str = str.substring(0, length) + "," + str.substring(length, str.length());
            }
        }
        return str;
    }

    /**
     * i is the formatNumber rounding mode and i2 the value; from a million it is shown in millions
     * with one decimal and "M", from a thousand in thousands with "K", trailing zeros stripped.
     * formatShort(2, 1250000) gives "1.3M", formatShort(1, 1250000) gives "1.2M" and 2000000 gives
     * "2M".
     */
    public static String formatShort(int i, int i2) {
        long abs = (long) Math.abs(i2);
        return ((double) abs) >= Math.pow(10.0d, 6.0d) ? formatNumber(i2, -6, 1, i, 1) + "M" : ((double) abs) >= Math.pow(10.0d, 3.0d) ? formatNumber(i2, -3, 1, i, 1) + "K" : "" + i2;
    }

    public static float scaleYFromUnits(float f) {
        return 0.02f * GameMain.frameTime * f;
    }

    /**
     * Treats scale as 16.16 fixed point and returns the whole part of value times scale: value 10,
     * scale 98304 (1.5) gives 15. value << 16 overflows once |value| reaches 32768.
     */
    public static int fixedPointDivide(int value, int scale) {
        return FixedMath.multiply(value << 16, scale) >> 16;
    }

    /**
     * Wraps i into 0..i3 with a period of i3 + 1: with i3 9, -3 becomes 7, 23 becomes 3 and 9
     * stays 9. A negative i3 leaves i unchanged.
     */
    public static int wrapIntToRange(int i, int i2, int i3) {
        if (i3 >= 0) {
            if (i < 0) {
                while (i < 0) {
                    i = i + 1 + i3;
                }
            } else if (i >= i3) {
                while (i > i3) {
                    i -= i3 + 1;
                }
            }
        }
        return i;
    }

    public static boolean isApproximatelyEqual(float a, float b, float tolerance) {
        // The tolerance is fixed at 0.1; the tolerance argument is ignored.
        if (Math.abs(a - b) < 0.1f) {
            return true;
        }
        return false;
    }

    public static float clampFloat(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Steps value toward target by step without overshooting; a step of zero leaves value as it is.
     */
    public static int moveTowardInt(int value, int step, int target) {
        if (step != 0) {
            if (value < target) {
                if ((value += step) > target) {
                    value = target;
                }
            } else if (value > target && (value -= step) < target) {
                value = target;
            }
        }
        return value;
    }

    /**
     * Combines the camera's world matrix with the root node's through premultiply, whose order
     * matters, then transforms the point. The result's x and y, taken as -1..1, map to design
     * pixels with y flipped so +1 is the top: (0, 0) lands at the screen centre and (-1, 1) at (0,
     * 0). A new Vector2 is returned each call.
     */
    public static Vector2 worldToScreen(float f, float f2, float f3) {
        TransformNode2 rootNode = SceneManager.getRootNode();
        Matrix4 worldMatrix = rootNode.getWorldMatrix();
        Matrix4 worldMatrix2 = SceneManager.getCurrentCamera().getWorldMatrix();
        viewMatrix.set(worldMatrix2);
        viewMatrix.premultiply(worldMatrix);
        viewPosition.set(f, f2, f3);
        viewPosition.transform(viewMatrix);
        return new Vector2((viewPosition.x + 1.0f) * (Graphics.designWidth >> 1), Graphics.designHeight - (viewPosition.y + 1.0f) * (Graphics.designHeight >> 1));
    }

    /**
     * Same stepping as moveTowardInt for floats: value 0.9, step 0.25, target 1 gives 1, not 1.15.
     */
    public static float moveTowardFloat(float value, float step, float target) {
        if (step != 0.0f) {
            if (value < target) {
                if ((value += step) > target) {
                    value = target;
                }
            } else if (value > target && (value -= step) < target) {
                value = target;
            }
        }
        return value;
    }
}
