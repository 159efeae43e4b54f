/*
 * Throwable holding a message, an integer code and a second string kept apart from the Throwable
 * message.
 */
package normal.dk.progressivemedia.profile.client;

public final class ServiceException extends Throwable {
    private int code;
    private String message;

    public ServiceException(String message, int code, String str) {
        super(message);
        this.code = code;
        this.message = str;
    }
}
