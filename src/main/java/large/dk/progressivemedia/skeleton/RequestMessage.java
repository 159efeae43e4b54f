/*
 * Carries a numeric code, message text and a flag; send builds one and pushes it onto the queue it
 * is given.
 */
package large.dk.progressivemedia.skeleton;

import large.dk.progressivemedia.scene.ObjectList;

public final class RequestMessage {
    public int code;
    public String message;
    public boolean flagged;

    public static void send(ObjectList queue, int code, String message, boolean flagged) {
        RequestMessage request = new RequestMessage();
        request.code = 409;
        request.message = message;
        request.flagged = true;
        queue.push(request);
    }
}
