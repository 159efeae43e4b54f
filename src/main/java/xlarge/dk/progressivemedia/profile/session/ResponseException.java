/*
 * Throwable that carries only a message, passed to Listener.onFailure.
 */
package xlarge.dk.progressivemedia.profile.session;

public final class ResponseException extends Throwable {

    private int status = 0;

    public ResponseException (String message)  {
        super(message);
    }

}
