/*
 * Holds one ticker entry: an id, a type (TYPE_MAIN or TYPE_STORE), a title, a url and a message.
 * The constructor passes the title and message through convertUnsupportedChars. That method maps
 * each char through mapUnsafeUnicode, so the stored text keeps its length and only the chars
 * listed in the switch change. The url is stored unchanged.
 */
package xlarge.dk.progressivemedia.skeleton.ipsp;

public class EATicker {
    public int ID;
    public int type;
    private String titleText;
    public String url;
    private String messageText;
    public static final int TYPE_MAIN = 1;
    public static final int TYPE_STORE = 2;

    public EATicker(int tickerID, int tickerType, String title, String tickerUrl, String message) {
        ID = tickerID;
        type = tickerType;
        titleText = convertUnsupportedChars(title);
        url = tickerUrl;
        messageText = convertUnsupportedChars(message);
    }

    public static String convertUnsupportedChars(String input) {
        // Output has exactly one char per input char. A null input throws NullPointerException.
        char[] cleaned = new char[input.length()];
        for (int i = 0; i < input.length(); i++) {
            cleaned[i] = mapUnsafeUnicode(input.charAt(i));
        }
        return new String(cleaned);
    }

    public static char mapUnsafeUnicode(char ch) {
        // For example, chars 8220 and 8221 both become an apostrophe, so a title wrapped in those
        // quotes ends up wrapped in apostrophes. Char 8211 becomes '-'. Any char not listed comes
        // back unchanged.
        switch (ch) {
            case 33:
                return '!';
            case 163:
                return '£';
            case 8211:
                return '-';
            case 8220:
            case 8221:
                return '\'';
            case 8364:
                return '±';
            default:
                return ch;
        }
    }

    public String getMessage() {
        return messageText;
    }

    public String getTitle() {
        return titleText;
    }
}
