/*
 * Throwable carrying only a message; errorCode stays 0 because nothing sets it.
 */
package normal.dk.progressivemedia.profile.client;

public final class RequestException extends Throwable {
    private int errorCode = 0;

    public RequestException(String errorMessage) {
        super(errorMessage);
    }
}
