/*
 * Gathers static helpers used across the game: clamping, interpolation, rounding and wrapping of
 * numbers, random values from LcgRandom, big-endian int packing in byte arrays, placeholder
 * substitution and projection of world points to screen coordinates. Number and duration text is
 * built here. Language.getLanguage() picks the decimal separator and, for the labelled formatters,
 * whether any text is produced. formatFloat and formatScaled both feed formatDecimal.
 * worldToScreen works through the public static scratchMatrix and scratchVector, which each call
 * overwrites.
 */
package normal.dk.progressivemedia.skeleton.util;

import normal.dk.progressivemedia.util.FixedPoint;
import normal.dk.progressivemedia.util.Language;
import normal.dk.progressivemedia.util.LcgRandom;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.scene.CameraNode;
import normal.dk.progressivemedia.scene.SceneManager;
import normal.dk.progressivemedia.engine.scene.BaseNode;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.GameMain;

public final class GameUtils {

    /**
     * Applies min after max, so when min exceeds max the result is max.
     */
    public static double clampDouble(double value, double min, double max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Rounds away from zero to the next whole number: 2.3 gives 3, -2.3 gives -3 and 2.0 stays 2.
     */
    public static float ceilMagnitude(float value) {
        // The int cast truncates toward zero, so this is the whole part with its sign.
        float flooredMagnitude = (int) value;
        if (value - flooredMagnitude > 0.0f) {
            flooredMagnitude += 1.0f;
        } else if (value - flooredMagnitude < 0.0f) {
            flooredMagnitude -= 1.0f;
        }
        return flooredMagnitude;
    }

    /**
     * t of 0 gives a and t of 1 gives b. t is not clamped, so a 10, b 20, t 1.5 gives 25.
     */
    public static float lerp(float a, float b, float t) {
        return (b - a) * t + a;
    }

    /**
     * Rounds halves away from zero: 2.5 gives 3 and -2.4 gives -2. For -2.5 the fraction -0.5 is
     * not above -0.5, so the truncated -2 drops to -3.
     */
    public static int roundToInt(double value) {
        int floored = (int) value;
        if (value < 0.0) {
            if (!(value - floored > -0.5)) {
                floored--;
            }
        } else if (!(value - floored < 0.5)) {
            floored++;
        }
        return floored;
    }

    /**
     * When nextShort is non-negative the remainder lies in 0..max-min, giving min..max inclusive;
     * for 1..6 this is the value mod 6 plus 1. If max is min - 1 the divisor is 0 and the modulo
     * throws ArithmeticException.
     */
    public static int randomRange(int min, int max) {
        return LcgRandom.nextShort() % (max - min + 1) + min;
    }

    public static int clampInt(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Reads four bytes with buf[offset] as the most significant, so 00 00 01 02 gives 258. The &
     * 255 masks stop negative bytes from sign-extending, and offset + 3 must lie inside buf.
     */
    public static int readIntBE(byte[] buf, int offset) {
        return (int) ((long) ((buf[offset + 0] & 255) << 24) | (long) ((buf[offset + 1] & 255) << 16)
                | (long) ((buf[offset + 2] & 255) << 8) | (buf[offset + 3] & 255));
    }

    /**
     * Scales value to an int holding one digit past decimalPlaces, then lets formatDecimal round
     * half up and strip trailing zeros. For 3.14159 with 2 places this is 3141 at scaleExp -3; the
     * dropped 1 gives no carry, so the result is 3.14. For 2.5 the text 2.50 is trimmed to 2.5.
     */
    public static String formatFloat(float value, int decimalPlaces, int width, int mode) {
        return formatDecimal((int) (value * (float) Math.pow(10.0, decimalPlaces + 1)), -(decimalPlaces + 1),
                decimalPlaces, 2, 1);
    }

    /**
     * Pads values below 10 with a leading zero, so 7 gives 07 and 12 gives 12. Negatives also pass
     * the test, so -3 gives 0-3.
     */
    public static String padTwoDigits(int n) {
        return n < 10 ? (new StringBuilder("0")).append(n).toString() : (new StringBuilder("")).append(n).toString();
    }

    // Formats value * 10^scaleExp with the locale's decimal separator; mode selects truncation (1),
    // half-up rounding (2) or rounding up (3).
    private static String formatDecimal(int value, int scaleExp, int maxDecimals, int mode, int stripTrailingZeros) {
        // Language 0 uses a point as the separator and every other language uses a comma.
        String localeDecimalSep = null;
        switch (Language.getLanguage()) {
            case 0:
                localeDecimalSep = ".";
                break;

            default:
                localeDecimalSep = ",";
                break;
        }
        String result = "";
        boolean negative = false;
        char ch;
        // A non-negative exponent just multiplies the value up, with int wraparound on overflow:
        // 12 at scaleExp 2 gives 1200. When stripTrailingZeros is 0, a separator and maxDecimals
        // zeros follow, giving 1200.00 for 2.
        if (scaleExp >= 0) {
            result = (new StringBuilder()).append((int) Math.pow(10D, scaleExp) * value).toString();
            if (maxDecimals > 0 && stripTrailingZeros == 0) {
                result = (new StringBuilder()).append(result).append(localeDecimalSep).toString();
                for (int i1 = maxDecimals--; i1 > 0; i1--) {
                    result = (new StringBuilder()).append(result).append("0").toString();
                }

            }
        } else {
            // Builds the decimal digits of the magnitude by trying powers of ten from 10^9 down
            // and skipping leading zeros. A value of 0 yields an empty string.
            String magStr = "";
            negative = value < 0;
            int workingValue = negative ? value * -1 : value;
            boolean hasLeadingDigit = false;
            for (int i = 9; i >= 0; i--) {
                int magnitude = (int) Math.pow(10D, i);
                int digit = workingValue / magnitude;
                if (digit > 0 || hasLeadingDigit) {
                    magStr = (new StringBuilder()).append(magStr).append(digit).toString();
                    workingValue -= magnitude * digit;
                    hasLeadingDigit = true;
                }
            }

            int actualLen = magStr.length();
            // magStr still has actualLen characters, so this equals scaleExp + maxDecimals + 2.
            // That is enough zero padding for the digit at cutoff to exist.
            int decimalsAvailable = (actualLen + scaleExp + maxDecimals) - magStr.length() + 2;
            for (int i = decimalsAvailable; i > 0; i--) {
                magStr = (new StringBuilder()).append(magStr).append("0").toString();
            }

            String mag = "";
            int pos = actualLen + scaleExp;
            // For magnitudes below one, zeros go in front until the separator position reaches 1.
            // Value 5 at scaleExp -3 with maxDecimals 2 becomes 00050 with pos 1, so the kept
            // digits read 0.00 and the dropped 5 rounds them to 0.01.
            for (; pos <= 0; pos++) {
                mag = (new StringBuilder()).append(mag).append("0").toString();
            }

            magStr = (new StringBuilder()).append(mag).append(magStr).toString();
            boolean carry = false;
            // cutoff indexes the first dropped digit, which alone decides the carry. A mode
            // outside 1 to 3 leaves carry false.
            int cutoff = pos + maxDecimals;
            if (cutoff >= 0) {
                ch = magStr.charAt(cutoff);
                switch (mode) {
                    case 1:
                        carry = false;
                        break;

                    case 2:
                        carry = ch >= '5';
                        break;

                    case 3:
                        carry = ch > '0';
                        break;
                }
            }
            char chars[] = new char[32];
            int len = 0;
            // A negative maxDecimals rounds to tens, hundreds and so on by writing the low places
            // as zeros. Value 12345 at scaleExp -1 with maxDecimals -2 gives 1200.
            while (maxDecimals < 0) {
                chars[len++] = '0';
                maxDecimals++;
            }
            // Digits go into chars from least to most significant, taking the carry as they go.
            // The separator is written right after the digit at pos, which puts it in front of
            // that digit once the array is read backwards.
            for (int i = cutoff - 1; i >= 0; i--) {
                char digit = magStr.charAt(i);
                if (carry) {
                    digit++;
                    if (digit > '9') {
                        digit = '0';
                    } else {
                        carry = false;
                    }
                }
                chars[len++] = digit;
                if (i == pos) {
                    chars[len++] = localeDecimalSep.charAt(0);
                }
            }

            // A carry out of the top digit adds a leading 1. formatScaled(2, 999999) ends with the
            // digits 1000.0, which are trimmed to 1000 and shown as 1000K.
            if (carry) {
                chars[len++] = '1';
            } else if (chars[len] == localeDecimalSep.charAt(0)) {
                chars[len++] = '0';
            }

            if (negative) {
                result = "-";
            }
            for (int i = 1; i <= len; i++) {
                result = (new StringBuilder()).append(result).append(chars[len - i]).toString();
            }

            // Drops trailing zeros and a bare separator, so 1.0 becomes 1 and 1.50 becomes 1.5.
            if (stripTrailingZeros == 1) {
                result = trimTrailingChar(result, localeDecimalSep.charAt(0));
            }
        }
        return result;
    }

    /**
     * Language 0 puts the label in front of the formatScaled text; any other language returns an
     * empty string.
     */
    public static String formatScaledWithLabel(int format, int value, String label) {
        String result = formatScaled(format, value);
        switch (Language.getLanguage()) {
            case 0:
                result = (new StringBuilder(String.valueOf(label))).append(result).toString();
                break;

            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Follows the same language rule as formatScaledWithLabel, with the number grouped by
     * formatThousands.
     */
    public static String prefixInteger(int value, String prefix) {
        String numStr = formatThousands(value);
        String result = "";
        switch (Language.getLanguage()) {
            case 0:
                result = (new StringBuilder(String.valueOf(prefix))).append(numStr).toString();
                break;

            default:
                result = "";
                break;
        }
        return result;
    }

    public static String formatDuration(long milliseconds) {
        String result = "";
        // Adding a second first counts any partial second up, so 0 ms shows 0:01 and any negative
        // input returns 0. For 3,725,000 ms the sum 3,726,000 yields 1:, then 02:, then 06, giving
        // 1:02:06.
        milliseconds += 1000L;
        if (milliseconds >= 1000L) {
            long msPerDay = 0x5265c00L;
            long days;
            if ((days = milliseconds / msPerDay) > 0) {
                milliseconds -= msPerDay * days;
                result = (new StringBuilder(String.valueOf(result))).append((int) days).toString();
                result = (new StringBuilder(String.valueOf(result))).append(":").toString();
            }
            long msPerHour = 0x36ee80L;
            long hours;
            // Hours print when non-zero or when a day field comes before them, and they are padded
            // to two digits only after days.
            if ((hours = milliseconds / msPerHour) > 0 || days > 0) {
                milliseconds -= msPerHour * hours;
                result = (new StringBuilder(String.valueOf(result))).append(
                        days > 0 ? padTwoDigits((int) hours) : String.valueOf((int) hours)).toString();
                result = (new StringBuilder(String.valueOf(result))).append(":").toString();
            }
            long msPerMinute = 60000L;
            long minutes;
            // Minutes are padded to two digits whenever an hour or day field comes before them.
            if ((minutes = milliseconds / msPerMinute) > 0) {
                milliseconds -= msPerMinute * minutes;
                result = (new StringBuilder(String.valueOf(result))).append(
                        result.length() > 0 ? padTwoDigits((int) minutes) : String.valueOf((int) minutes)).toString();
                result = (new StringBuilder(String.valueOf(result))).append(":").toString();
            } else {
                // Minutes always print, as "0:" when under a minute ("00:" after an hour field);
                // seconds are padded to two digits.
                result = (new StringBuilder(String.valueOf(result))).append(result.length() > 0 ? "00:" : "0:").toString();
            }
            long remainingSeconds = 1000L;
            long seconds;
            // The remainder here is always 0..59, and single digits get a leading zero.
            if ((seconds = milliseconds / remainingSeconds) >= 0) {
                if (seconds < 10) {
                    result = (new StringBuilder(String.valueOf(result))).append("0").toString();
                }
                result = (new StringBuilder(String.valueOf(result))).append((int) seconds).toString();
            }
        } else {
            result = "0";
        }
        return result;
    }

    /**
     * Splits the time into days, hours, minutes and seconds, with maxLevel marking the most
     * significant non-zero unit; under one second the result is 0. Each shown number is followed
     * by its uppercased unit name from StringTable, and zero units are skipped. So 3,605,000 ms
     * shows 1 with the hour suffix, a space, then 5 with the second suffix.
     */
    public static String formatDurationUnits(long milliseconds, int language) {
        int breakdown[] = {
                0, 0, 0, 0
        };
        int maxLevel = -1;
        if (milliseconds >= 1000L) {
            long msPerDay = 0x5265c00L;
            long days;
            if ((days = milliseconds / msPerDay) > 0) {
                milliseconds -= msPerDay * days;
                breakdown[0] = (int) days;
                maxLevel = 0;
            }
            long msPerHour = 0x36ee80L;
            long hours;
            if ((hours = milliseconds / msPerHour) > 0) {
                milliseconds -= msPerHour * hours;
                breakdown[1] = (int) hours;
                if (maxLevel == -1) {
                    maxLevel = 1;
                }
            }
            long msPerMinute = 60000L;
            long minutes;
            if ((minutes = milliseconds / msPerMinute) > 0) {
                milliseconds -= msPerMinute * minutes;
                breakdown[2] = (int) minutes;
                if (maxLevel == -1) {
                    maxLevel = 2;
                }
            }
            long remainingSeconds = 1000L;
            long seconds;
            if ((seconds = milliseconds / remainingSeconds) > 0) {
                breakdown[3] = (int) seconds;
                if (maxLevel == -1) {
                    maxLevel = 3;
                }
            }
        }
        String result;
        if (maxLevel != -1) {
            result = "";
            int unitsShown = 0;
            // Show at most the two most significant non-zero units
            for (int level = maxLevel; unitsShown < 2 && level < breakdown.length; level++) {
                if (breakdown[level] > 0) {
                    if (unitsShown > 0) {
                        result = (new StringBuilder(String.valueOf(result))).append(" ").toString();
                    }
                    result = (new StringBuilder(String.valueOf(result))).append(breakdown[level]).toString();
                    switch (level) {
                        case 0:
                            result = (new StringBuilder(String.valueOf(result))).append(
                                    StringTable.getString(196608).toUpperCase()).toString();
                            break;

                        case 1:
                            result = (new StringBuilder(String.valueOf(result))).append(
                                    StringTable.getString(196609).toUpperCase()).toString();
                            break;

                        case 2:
                            result = (new StringBuilder(String.valueOf(result))).append(
                                    StringTable.getString(196610).toUpperCase()).toString();
                            break;

                        case 3:
                            result = (new StringBuilder(String.valueOf(result))).append(
                                    StringTable.getString(196611).toUpperCase()).toString();
                            break;
                    }
                    unitsShown++;
                }
            }

        } else {
            result = (new StringBuilder(String.valueOf(""))).append("0").toString();
        }
        return result;
    }

    /**
     * Removes trailing '0' and target characters, scanning back no further than the first target.
     * A string without target comes back unchanged, so 100 keeps its zeros while 2.00 becomes 2.
     */
    private static String trimTrailingChar(String str, char target) {
        int firstTargetIdx = str.indexOf(target);
        int trimCount = 0;
        for (int i = str.length() - 1; firstTargetIdx >= 0 && i >= firstTargetIdx; i--) {
            if (str.charAt(i) == '0' || str.charAt(i) == target) {
                trimCount++;
                continue;
            }
            break;
        }

        str = str.substring(0, str.length() - trimCount);
        return str;
    }

    /**
     * Replaces the first '%' and the two characters after it with replacement, so Hi %x1! becomes
     * Hi Bob! for Bob. Both branches make the same splice. A '%' within the last two characters
     * makes substring throw StringIndexOutOfBoundsException.
     */
    public static String replacePlaceholder(String str, String replacement) {
        int target = str.indexOf('%');
        if (target != -1) {
            String begin = "";
            if (target == 0) {
                target += 2;
                str = (new StringBuilder(String.valueOf(replacement))).append(str.substring(target + 1)).toString();
            } else {
                begin = str.substring(0, target);
                target += 2;
                str = (new StringBuilder(String.valueOf(begin))).append(replacement).append(
                        str.substring(target + 1)).toString();
            }
        }
        return str;
    }

    /**
     * Each pass re-finds the first '%' and reads the character two places after it, 1 or 2, to
     * pick the replacement for those three characters. Placeholders may therefore appear in either
     * order. A non-digit there makes Integer.parseInt throw NumberFormatException, and a '%'
     * inside a replacement is processed on a later pass.
     */
    public static String replacePlaceholderPair(String str, String replacement, String replacement2) {
        for (int target = str.indexOf('%'); target != -1; target = str.indexOf('%')) {
            int num = Integer.parseInt(str.substring(target + 1 + 1, target + 1 + 2));
            String begin = "";
            switch (num) {
                case 1:
                    begin = str.substring(0, target);
                    str = (new StringBuilder(String.valueOf(begin))).append(replacement).append(
                            str.substring(target + 1 + 2)).toString();
                    break;

                case 2:
                    begin = str.substring(0, target);
                    str = (new StringBuilder(String.valueOf(begin))).append(replacement2).append(
                            str.substring(target + 1 + 2)).toString();
                    break;
            }
        }

        return str;
    }

    /**
     * Works like replacePlaceholderPair, with a third value for index 3.
     */
    public static String replacePlaceholderTriple(String str, String replacement, String replacement2,
            String replacement3) {
        for (int target = str.indexOf('%'); target != -1; target = str.indexOf('%')) {
            int num = Integer.parseInt(str.substring(target + 1 + 1, target + 1 + 2));
            String begin = "";
            switch (num) {
                case 1:
                    begin = str.substring(0, target);
                    str = (new StringBuilder(String.valueOf(begin))).append(replacement).append(
                            str.substring(target + 1 + 2)).toString();
                    break;

                case 2:
                    begin = str.substring(0, target);
                    str = (new StringBuilder(String.valueOf(begin))).append(replacement2).append(
                            str.substring(target + 1 + 2)).toString();
                    break;

                case 3:
                    begin = str.substring(0, target);
                    str = (new StringBuilder(String.valueOf(begin))).append(replacement3).append(
                            str.substring(target + 1 + 2)).toString();
                    break;
            }
        }

        return str;
    }

    /**
     * Works like replacePlaceholderPair, with values for indexes 1 to 4.
     */
    public static String replacePlaceholderQuad(String str, String replacement, String replacement2,
            String replacement3, String replacement4) {
        for (int target = str.indexOf('%'); target != -1; target = str.indexOf('%')) {
            int num = Integer.parseInt(str.substring(target + 1 + 1, target + 1 + 2));
            String begin = "";
            switch (num) {
                case 1:
                    begin = str.substring(0, target);
                    str = (new StringBuilder(String.valueOf(begin))).append(replacement).append(
                            str.substring(target + 1 + 2)).toString();
                    break;

                case 2:
                    begin = str.substring(0, target);
                    str = (new StringBuilder(String.valueOf(begin))).append(replacement2).append(
                            str.substring(target + 1 + 2)).toString();
                    break;

                case 3:
                    begin = str.substring(0, target);
                    str = (new StringBuilder(String.valueOf(begin))).append(replacement3).append(
                            str.substring(target + 1 + 2)).toString();
                    break;

                case 4:
                    begin = str.substring(0, target);
                    str = (new StringBuilder(String.valueOf(begin))).append(replacement4).append(
                            str.substring(target + 1 + 2)).toString();
                    break;
            }
        }

        return str;
    }

    /**
     * Copies count bytes starting at offset and decodes them with the platform default charset. A
     * count of 0 returns null rather than an empty string.
     */
    public static String bytesToString(byte buf[], int offset, int count) {
        String str = null;
        if (count != 0) {
            byte bytes[] = new byte[count];
            for (int i = 0; i < count; i++) {
                bytes[i] = buf[i + offset];
            }

            str = new String(bytes);
        }
        return str;
    }

    /**
     * Projects the vector's x, y and z through worldToScreen.
     */
    public static Point2 projectPoint(Vector3 pos) {
        return worldToScreen(pos.x, pos.y, pos.z);
    }

    /**
     * Wraps the text in a LogEntry tagged 256L and hands it to GameLog.
     */
    public static void postMessage(String message) {
        GameLog.log(new LogEntry(256L, message));
    }

    /**
     * Shuffles in place; arrays of length 0 or 1 are left as they are.
     */
    public static void shuffleArray(Object array[]) {
        // Fisher-Yates shuffle from the end; the modulo by i + 1 keeps the swap index at or below i.
        int i = array.length;
        while (i > 1) {
            i--;
            int randomIdx = LcgRandom.nextShort() % (i + 1);
            Object temp = array[i];
            array[i] = array[randomIdx];
            array[randomIdx] = temp;
        }
    }

    /**
     * True only when |value| is strictly below tolerance, so a value equal to tolerance fails.
     */
    public static boolean withinTolerance(float value, float tolerance) {
        return Math.abs(value) < tolerance;
    }

    /**
     * Inverse of readIntBE: it stores the most significant byte first, so 258 becomes 00 00 01 02,
     * and returns the same buf.
     */
    public static byte[] writeIntBE(int value, byte buf[], int offset) {
        // The arithmetic shift sign-extends, but the byte cast keeps only the low eight bits, so
        // the top byte is still right.
        buf[offset + 0] = (byte) ((value & 0xff000000) >> 24);
        buf[offset + 1] = (byte) ((value & 16711680) >> 16);
        buf[offset + 2] = (byte) ((value & 65280) >> 8);
        buf[offset + 3] = (byte) (value & 255);
        return buf;
    }

    /**
     * Multiplies by GameMain.activeDelta / 50, so a delta of 50 returns value unchanged and 25
     * halves it.
     */
    public static float scaleByRate(float value) {
        return GameMain.activeDelta * 0.02F * value;
    }

    /**
     * Maps nextShort through a 0..1 fraction; if nextShort lies in 0..65535, 0 gives min and 65535
     * gives max.
     */
    public static float randomFloat(float min, float max) {
        return ((float) LcgRandom.nextShort() / 65535F) * (max - min) + min;
    }

    /**
     * Eases with 3p^2 - 2p^3, where progress 0 gives startVal and 1 gives endVal. At 0.5 it gives
     * the midpoint and at 0.25 it is 15.625% of the way. progress is not clamped.
     */
    public static float smoothStep(float startVal, float endVal, float progress) {
        return (progress * progress * (3F - 2.0F * progress)) * (endVal - startVal) + startVal;
    }

    /**
     * Inserts a comma every three digits from the right when number is at least 1000; 1234567 gets
     * commas at index 4 and then 1, giving 1,234,567. Negative numbers fail the check and come
     * back without commas.
     */
    public static String formatThousands(int number) {
        String result = (new StringBuilder()).append(number).toString();
        int idx = 0;
        switch (Language.getLanguage()) {
            default:
                idx = 3;
                break;
        }
        if (number >= 1000) {
            int i = result.length() - idx;
            while (i > 0) {
                result = (new StringBuilder()).append(result.substring(0, i)).append(',').append(
                        result.substring(i, result.length())).toString();
                i -= idx;
            }
        }
        return result;
    }

    /**
     * A million or more becomes millions with one decimal and M, and thousands get K; smaller
     * values stay plain digits. format is the formatDecimal rounding mode and trailing zeros are
     * stripped. So 1500 gives 1.5K, 1000 gives 1K and -2000000 gives -2M.
     */
    public static String formatScaled(int format, int value) {
        String str = "";
        long absVal = Math.abs(value);
        if (absVal >= (long) Math.pow(10D, 6D)) {
            str = (new StringBuilder(String.valueOf(formatDecimal(value, -6, 1, format, 1)))).append("M").toString();
        } else if (absVal >= (long) Math.pow(10D, 3D)) {
            str = (new StringBuilder(String.valueOf(formatDecimal(value, -3, 1, format, 1)))).append("K").toString();
        } else {
            str = (new StringBuilder()).append(value).toString();
        }
        return str;
    }

    /**
     * Same as scaleByRate but driven by GameMain.frameDelta.
     */
    public static float scaleByAltRate(float value) {
        return GameMain.frameDelta * 0.02F * value;
    }

    /**
     * Multiplies integer a by b read as a 16.16 fraction and drops the fraction, so 10 and 32768
     * give 5.
     */
    public static int stepFixed(int a, int b) {
        return FixedPoint.multiply(a << 16, b) >> 16;
    }

    // Wraps value into 0..max inclusive; min is not used.
    public static int wrapIntInclusive(int value, int min, int max) {
        // A max below 0 returns value unchanged. Steps are max + 1, so with max 9, -3 becomes 7
        // and 12 becomes 2, while max itself stays.
        if (max >= 0) {
            if (value < 0) {
                while (value < 0) {
                    value += 1 + max;
                }
            } else if (value >= max) {
                while (value > max) {
                    value -= max + 1;
                }
            }
        }
        return value;
    }

    public static float clampFloat(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Steps current toward target by diff and stops exactly on target rather than passing it. 8
     * toward 10 by 5 gives 10, and 8 toward 20 by 5 gives 13. Equal values or a zero diff return
     * current.
     */
    public static int moveTowardInt(int current, int diff, int target) {
        if (diff == 0) {
            return current;
        }
        if (current < target) {
            current += diff;
            if (current > target) {
                return target;
            }
        } else if (current > target) {
            current -= diff;
            if (current < target) {
                return target;
            }
        }
        return current;
    }

    /**
     * Copies the camera's local transform, multiplies it by the root node's, then transforms the
     * point, treating the resulting x and y as -1..1 across the design surface. y is flipped
     * because screen rows grow downward. x of -1 maps to 0, x of 1 to designWidth, and y of 1 to
     * the top edge at 0.
     */
    public static Point2 worldToScreen(float x, float y, float z) {
        BaseNode root = SceneManager.getRoot();
        CameraNode camera = SceneManager.getCamera();
        Matrix2 rootMatrix = root.getLocalTransform();
        Matrix2 cameraMatrix = camera.getLocalTransform();
        scratchMatrix.copyFrom(cameraMatrix);
        scratchMatrix.multiply(rootMatrix);
        scratchVector.set(x, y, z);
        scratchVector.transform(scratchMatrix);
        float projectedX = scratchVector.x;
        float projectedY = scratchVector.y;
        projectedX = (projectedX + 1.0F) * (float) (GraphicsCanvas.designWidth >> 1);
        projectedY = GraphicsCanvas.designHeight - ((projectedY + 1.0F) * (float) (GraphicsCanvas.designHeight >> 1));
        return new Point2(projectedX, projectedY);
    }
    /**
     * Shared by every worldToScreen call and overwritten each time. Being public, any other code
     * reading them sees the last call's values.
     */
    public static Matrix2 scratchMatrix = new Matrix2();
    public static Vector3 scratchVector = new Vector3();

    /**
     * Float twin of moveTowardInt, with the same stop-on-target rule.
     */
    public static float moveTowardFloat(float current, float diff, float target) {
        if (diff == 0.0f) {
            return current;
        }
        if (current < target) {
            current += diff;
            if (current > target) {
                return target;
            }
        } else if (current > target) {
            current -= diff;
            if (current < target) {
                return target;
            }
        }
        return current;
    }

    /**
     * True when a and b differ by less than 0.1, such as 1.05 and 1.0.
     */
    public static boolean nearlyEqual(float a, float b, float epsilon) {
        return Math.abs(a - b) < 0.1f;
    }

    // Wraps value into 0..max by steps of max; min is not used.
    public static int wrapIntRange(int value, int min, int max) {
        // A max of 0 or less returns value unchanged. With max 10, -3 becomes 7, 23 becomes 3 and
        // 10 stays 10, so both 0 and max can come back.
        if (max > 0) {
            if (value < 0) {
                while (value < 0) {
                    value += max;
                }
            } else if (value > max) {
                while (value > max) {
                    value -= max;
                }
            }
        }
        return value;
    }

}
