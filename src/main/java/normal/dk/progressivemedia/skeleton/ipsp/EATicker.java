/*
 * Ticker entry of a type (1 main, 2 store) whose title and message pass through a per-character
 * substitution when constructed, while url is stored untouched.
 */
package normal.dk.progressivemedia.skeleton.ipsp;

public class EATicker {

    public static final int TYPE_MAIN = 1;
    public static final int TYPE_STORE = 2;
    public int ID;
    public int type;
    private String title;
    public String url;
    private String message;

    public EATicker(int id, int type, String title, String url, String message) {
        ID = id;
        this.type = type;
        // A null title or message throws NullPointerException here, since the conversion reads its
        // length.
        this.title = convertUnsupportedChars(title);
        this.url = url;
        this.message = convertUnsupportedChars(message);
    }

    /**
     * Builds a same-length copy by mapping each char on its own; empty text yields an empty
     * string.
     */
    public static String convertUnsupportedChars(String text) {
        char[] chars = new char[text.length()];

        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            chars[i] = mapUnsafeUnicode(c);
        }

        return new String(chars);
    }

    /**
     * Only 8211 (to 45), 8220 and 8221 (both to 39) and 8364 (to 177) change; the 33 and 163 cases
     * return their input, just like the default.
     */
    public static char mapUnsafeUnicode(char c) {
        switch (c) {
            case 33:
                char exclamation = 33;
                return exclamation;
            case 163:
                char pound = 163;
                return pound;
            case 8211:
                char dash = 45;
                return dash;
            case 8220:
            case 8221:
                char quote = 39;
                return quote;
            case 8364:
                char plusMinus = 177;
                return plusMinus;
            default:
                return c;
        }
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
