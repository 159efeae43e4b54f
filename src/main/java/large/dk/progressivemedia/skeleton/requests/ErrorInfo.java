/*
 * Plain carrier pairing a numeric error code with its message.
 */
package large.dk.progressivemedia.skeleton.requests;

public final class ErrorInfo {
   public int code;
   public String message;
}
