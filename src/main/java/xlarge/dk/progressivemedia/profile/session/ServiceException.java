/*
 * Throwable that stores a message, an integer code and a detail string. Listener.onError receives
 * it.
 */
package xlarge.dk.progressivemedia.profile.session;

public final class ServiceException extends Throwable {

    private int code;
    private String detail;

    public ServiceException (String message, int code,  String detail)  {
        super(message);
        this.code = code;
        this.detail = detail;
    }
}
