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
    public static Matrix4 viewMatrix = new Matrix4();
    public static Vector3 viewPosition = new Vector3();

    public static double clampDouble(double value, double min, double max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Moves any fractional value to the next whole number away from zero: 1.2 becomes 2 and -1.2
     * becomes -2.
     */
    public static float roundAwayFromZero(float f) {
        float f2 = (float) ((int) f);
        if (f - f2 > 0.0f) {
            f2 += 1.0f;
        } else if (f - f2 < 0.0f) {
            f2 -= 1.0f;
        }
        return f2;
    }

    public static float lerp(float from, float to, float t) {
        return ((to - from) * t) + from;
    }

    /**
     * Rounds half away from zero: 2.5 becomes 3 and -2.5 becomes -3.
     */
    public static int roundToInt(double d) {
        int i = (int) d;
        if (d < 0.0d) {
            // For negatives the fraction is at most 0; -0.5 or below steps one further down.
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
        return (LcgRandom.nextShort() % ((max - min) + 1)) + min;
    }

    public static int clampInt(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static int readBigEndianInt(byte[] bArr, int i) {
        // The & 255 stops sign extension of each byte before shifting.
        return (int) (((((long) (bArr[i + 0] & 255)) << 24) | (((long) (bArr[i + 1] & 255)) << 16) | (((long) (bArr[i + 2] & 255)) << 8) | ((long) (bArr[i + 3] & 255))));
    }

    public static String formatDecimal(float f, int i, int i2, int i3) {
        // Scales f to an integer with i + 1 extra digits and then formats at i decimals with
        // half-up rounding, so the extra digit drives rounding; 1.2345 with i=2 gives 1234, shown
        // as 1.23. The i2 and i3 parameters have no effect.
        return formatNumber((int) (((float) Math.pow(10.0d, (double) (i + 1))) * f), -(i + 1), i, 2, 1);
    }

    public static String padTwoDigits(int i) {
        return i < 10 ? "0" + i : "" + i;
    }

    // Formats value * 10^exponent with that many decimals; rounding is 1 truncate, 2 half up, 3 up; stripZeros == 1 strips trailing zeros
    private static String formatNumber(int value, int exponent, int decimals, int rounding, int stripZeros) {
        boolean negative;
        boolean halfUp;
        // Every language other than 0 uses a comma as the decimal separator.
        String separator = LanguageSelector.getLanguage() != 0 ? "," : ".";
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
        // length is the count of digits before the separator; it is zero or negative when the
        // value is below 1.
        int length = digits.length() + exponent;
        int padCount = length + decimals + 2 - digits.length();
        while (padCount > 0) {
            digits = digits + "0";
            padCount--;
        }
        String zeros = "";
        // Prepends zeros so at least one digit sits before the separator, for example "05" for
        // 0.5.
        while (length <= 0) {
            zeros = zeros + "0";
            length++;
        }
        String padded = zeros + digits;
        int cutIndex = length + decimals;
        boolean roundUp = false;
        if (cutIndex >= 0) {
            // This digit is the first one dropped, and it decides whether the kept digits round
            // up.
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
        while (decimals < 0) {
            buffer[count] = '0';
            decimals++;
            count++;
        }
        // Digits are written in reverse so the round-up carry can ripple leftward; a 9 becomes 0
        // and keeps the carry going.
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
        // A carry that leaves the top digit adds a new leading 1, so 9.96 at one decimal gives
        // 10.0.
        if (roundUp) {
            buffer[count] = '1';
            count++;
        } else if (buffer[count] == separator.charAt(0)) {
            buffer[count] = '0';
            count++;
        }
        String result = negative ? "-" : "";
        // Reverses the buffer back into reading order after the sign.
        for (int k = 1; k <= count; k++) {
            result = result + buffer[count - k];
        }
        return stripZeros == 1 ? stripTrailingChar(result, separator.charAt(0)) : result;
    }

    public static String formatIntWithLabel(int i, String str) {
        String formatThousands = formatThousands(i);
        switch (LanguageSelector.getLanguage()) {
            case 0:
                return str + formatThousands;
            default:
                return "";
        }
    }

    public static String formatShortWithLabel(int i, int i2, String str) {
        String formatShort = formatShort(i, i2);
        switch (LanguageSelector.getLanguage()) {
            case 0:
                return str + formatShort;
            default:
                return "";
        }
    }

    public static String formatDuration(long j) {
        String str = "";
        String str2 = "";
        // Adds a second before splitting, so the display rounds up: 59,500 ms shows as 1:00.
        long j2 = j + 1000;
        if (j2 >= 1000) {
            long j3 = j2 / 86400000;
            if (j3 > 0) {
                j2 -= 86400000 * j3;
                str2 = ((str2 + ((int) j3)) + ":").toString();
            }
            long j4 = j2 / 3600000;
            // After a day field the hours always print, padded to two digits.
            if (j4 > 0 || j3 > 0) {
                j2 -= 3600000 * j4;
                str2 = (str2 + (j3 > 0 ? padTwoDigits((int) j4) : "" + ((int) j4)) + ":").toString();
            }
            long j5 = j2 / 60000;
            if (j5 > 0) {
                j2 -= 60000 * j5;
                str = ((str2 + (str2.length() > 0 ? padTwoDigits((int) j5) : "" + ((int) j5))) + ":").toString();
            } else {
                str = (str2 + (str2.length() > 0 ? "00:" : "0:")).toString();
            }
            long j6 = j2 / 1000;
            // Seconds are always padded to two digits; minutes are shown as at least "0", and as two
            // digits after an hour field.
            if (j6 >= 0) {
                if (j6 < 10) {
                    str = (str + "0").toString();
                }
                str = (str + ((int) j6)).toString();
            }
        } else {
            str = "0";
        }
        return str;
    }

    public static String formatDurationWords(long j, int i) {
        String str = "0";
        int[] iArr = {0, 0, 0, 0};
        // i2 holds the largest nonzero unit; only that unit and the next nonzero one are shown.
        int i2 = -1;
        if (j >= 1000) {
            long j2 = j / 86400000;
            if (j2 > 0) {
                j -= 86400000 * j2;
                iArr[0] = (int) j2;
                i2 = 0;
            }
            long j3 = j / 3600000;
            if (j3 > 0) {
                j -= 3600000 * j3;
                iArr[1] = (int) j3;
                if (i2 == -1) {
                    i2 = 1;
                }
            }
            long j4 = j / 60000;
            if (j4 > 0) {
                j -= 60000 * j4;
                iArr[2] = (int) j4;
                if (i2 == -1) {
                    i2 = 2;
                }
            }
            long j5 = j / 1000;
            if (j5 > 0) {
                iArr[3] = (int) j5;
                if (i2 == -1) {
                    i2 = 3;
                }
            }
        }
        if (i2 != -1) {
            str = "";
            int i3 = i2;
            // i4 counts the units written and stops at two; zero units in between are skipped.
            for (int i4 = 0; i4 < 2 && i3 < 4; i3++) {
                if (iArr[i3] > 0) {
                    if (i4 > 0) {
                        str = (str + " ").toString();
                    }
                    str = str + iArr[i3];
                    switch (i3) {
                        case 0:
                            str = (str + StringTable.getString(196608).toUpperCase()).toString();
                            break;
                        case 1:
                            str = (str + StringTable.getString(196609).toUpperCase()).toString();
                            break;
                        case 2:
                            str = (str + StringTable.getString(196610).toUpperCase()).toString();
                            break;
                        case 3:
                            str = (str + StringTable.getString(196611).toUpperCase()).toString();
                            break;
                    }
                    i4++;
                }
            }
        }
        return str.toString();
    }

    private static String stripTrailingChar(String str, char c) {
        int indexOf = str.indexOf(c);
        int i = 0;
        // Removes trailing zeros after the separator, and the separator itself if nothing is left
        // after it; "1.50" becomes "1.5".
        for (int length = str.length() - 1; indexOf >= 0 && length >= indexOf; length--) {
            if (str.charAt(length) != '0' && str.charAt(length) != c) {
                break;
            }
            i++;
        }
        return str.substring(0, str.length() - i);
    }

    public static String replacePlaceholder(String str, String str2) {
        // Character 37 is '%'. Each placeholder is three characters, and its third character is
        // the argument number.
        int indexOf = str.indexOf(37);
        if (indexOf != -1) {
            if (indexOf == 0) {
                str = str2 + str.substring(indexOf + 3);
            } else {
                str = str.substring(0, indexOf) + str2 + str.substring(indexOf + 3);
            }
        }
        return str;
    }

    public static String replacePlaceholders(String str, String str2, String str3) {
        // The string is scanned again from its start after each replacement; a '%' whose number
        // has no case is never removed.
        for (int indexOf = str.indexOf(37); indexOf != -1; indexOf = str.indexOf(37)) {
            switch (Integer.parseInt(str.substring(indexOf + 2, indexOf + 3))) {
                case 1:
                    str = str.substring(0, indexOf) + str2 + str.substring(indexOf + 3);
                    break;
                case 2:
                    str = str.substring(0, indexOf) + str3 + str.substring(indexOf + 3);
                    break;
            }
        }
        return str;
    }

    public static String replacePlaceholders(String str, String str2, String str3, String str4) {
        for (int indexOf = str.indexOf(37); indexOf != -1; indexOf = str.indexOf(37)) {
            switch (Integer.parseInt(str.substring(indexOf + 2, indexOf + 3))) {
                case 1:
                    str = str.substring(0, indexOf) + str2 + str.substring(indexOf + 3);
                    break;
                case 2:
                    str = str.substring(0, indexOf) + str3 + str.substring(indexOf + 3);
                    break;
                case 3:
                    str = str.substring(0, indexOf) + str4 + str.substring(indexOf + 3);
                    break;
            }
        }
        return str;
    }

    public static String replacePlaceholders(String str, String str2, String str3, String str4, String str5) {
        for (int indexOf = str.indexOf(37); indexOf != -1; indexOf = str.indexOf(37)) {
            switch (Integer.parseInt(str.substring(indexOf + 2, indexOf + 3))) {
                case 1:
                    str = str.substring(0, indexOf) + str2 + str.substring(indexOf + 3);
                    break;
                case 2:
                    str = str.substring(0, indexOf) + str3 + str.substring(indexOf + 3);
                    break;
                case 3:
                    str = str.substring(0, indexOf) + str4 + str.substring(indexOf + 3);
                    break;
                case 4:
                    str = str.substring(0, indexOf) + str5 + str.substring(indexOf + 3);
                    break;
            }
        }
        return str;
    }

    public static String bytesToString(byte[] bArr, int i, int i2) {
        // An empty range returns null, not "".
        if (i2 == 0) {
            return null;
        }
        byte[] bArr2 = new byte[i2];
        for (int i3 = 0; i3 < i2; i3++) {
            bArr2[i3] = bArr[i3 + i];
        }
        return new String(bArr2);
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

    public static boolean isWithin(float f, float f2) {
        return Math.abs(f) < f2;
    }

    public static byte[] writeBigEndianInt(int i, byte[] bArr, int i2) {
        // Writes the int high byte first, the inverse of readBigEndianInt.
        bArr[i2 + 0] = (byte) ((i & -16777216) >> 24);
        bArr[i2 + 1] = (byte) ((16711680 & i) >> 16);
        bArr[i2 + 2] = (byte) ((65280 & i) >> 8);
        bArr[i2 + 3] = (byte) (i & 255);
        return bArr;
    }

    public static float scaleXFromUnits(float f) {
        // Scales by this frame's frameDelta, so movement depends on the frame rate.
        return 0.02f * GameMain.frameDelta * f;
    }

    public static float randomFloatInRange(float min, float max) {
        return ((((float) LcgRandom.nextShort()) / 65535.0f) * (max - min)) + min;
    }

    public static float smoothstep(float from, float to, float t) {
        return ((to - from) * (t * t * (3.0f - (2.0f * t)))) + from;
    }

    public static int wrapInt(int i, int i2, int i3) {
        // Wraps into [0, i3] by repeated steps; i3 itself is kept, and i2 is not used.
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

    public static String formatThousands(int i) {
        String str = "" + i;
        LanguageSelector.getLanguage();
        if (i >= 1000) {
            // Inserts a comma every three digits counting from the right, giving 1234567 as
            // "1,234,567".
            for (int length = str.length() - 3; length > 0; length -= 3) {
                str = str.substring(0, length) + "," + str.substring(length, str.length());
            }
        }
        return str;
    }

    public static String formatShort(int i, int i2) {
        long abs = (long) Math.abs(i2);
        // Values of a million or more show as millions with one decimal and a trailing "M",
        // thousands with "K"; i sets the rounding mode.
        return ((double) abs) >= Math.pow(10.0d, 6.0d) ? formatNumber(i2, -6, 1, i, 1) + "M" : ((double) abs) >= Math.pow(10.0d, 3.0d) ? formatNumber(i2, -3, 1, i, 1) + "K" : "" + i2;
    }

    public static float scaleYFromUnits(float f) {
        return 0.02f * GameMain.frameTime * f;
    }

    public static int fixedPointDivide(int value, int scale) {
        return FixedMath.multiply(value << 16, scale) >> 16;
    }

    public static int wrapIntToRange(int i, int i2, int i3) {
        if (i3 >= 0) {
            if (i < 0) {
                while (i < 0) {
                    i = i + 1 + i3;
                }
            } else if (i >= i3) {
                // This loop uses a strict > test, so i equal to i3 is returned unchanged.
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

    public static Vector2 worldToScreen(float f, float f2, float f3) {
        TransformNode2 rootNode = SceneManager.getRootNode();
        Matrix4 worldMatrix = rootNode.getWorldMatrix();
        Matrix4 worldMatrix2 = SceneManager.getCurrentCamera().getWorldMatrix();
        viewMatrix.set(worldMatrix2);
        // Combines the camera and root world matrices into one before transforming the point.
        viewMatrix.premultiply(worldMatrix);
        viewPosition.set(f, f2, f3);
        viewPosition.transform(viewMatrix);
        // Maps normalized -1..1 to pixels, flipping y so that +1 is the top of the screen.
        return new Vector2((viewPosition.x + 1.0f) * (Graphics.designWidth >> 1), Graphics.designHeight - (viewPosition.y + 1.0f) * (Graphics.designHeight >> 1));
    }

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
