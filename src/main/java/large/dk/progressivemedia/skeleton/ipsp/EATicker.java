/*
 * Immutable news ticker entry with an id, a type (TYPE_MAIN or TYPE_STORE), a title, a url and a
 * message. The title and message pass through a per-character mapping at construction, so the
 * getters return the converted text.
 */
package large.dk.progressivemedia.skeleton.ipsp;

public class EATicker {

    public static final int TYPE_MAIN = 1;
    public static final int TYPE_STORE = 2;
    public int ID;
    public int type;
    private String titleText;
    public String url;
    private String messageText;

    /**
     * Builds a copy of the same length with every char run through mapUnsafeUnicode; a null input
     * throws from length().
     */
    public static String convertUnsupportedChars(String input) {
        int i;
        char[] temp = new char[input.length()];
        for (i = 0; i < input.length(); i++) {
            temp[i] = mapUnsafeUnicode(input.charAt(i));
        }
        return new String(temp);
    }

    public static char mapUnsafeUnicode(char val) {
        switch (val) {
            case '\u2013':
                val = (char) 45;
                break;
            case '\u201c':
                val = (char) 39;
                break;
            case '\u201d':
                val = (char) 39;
                break;
            case '\u20ac':
                val = (char) 177;
                break;
            case '!':
                val = '!';
                break;
            case '\u00a3':
                val = '\u00a3';
                break;
            default:
        }
        return val;
    }

    public EATicker(int ID, int type, String titleText, String url, String messageText) {
        this.ID = ID;
        this.type = type;
        // Only the title and message are converted; the url is stored as given.
        this.titleText = convertUnsupportedChars(titleText);
        this.url = url;
        this.messageText = convertUnsupportedChars(messageText);
    }

    public String getMessage() {
        return this.messageText;
    }

    public String getTitle() {
        return this.titleText;
    }
}
