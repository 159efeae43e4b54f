/*
 * Callback set for a session operation: a completion signal, success values in a Bundle, and two
 * error kinds.
 */
package xlarge.dk.progressivemedia.profile.session;

import android.os.Bundle;

public interface Listener {
    public void onComplete();

    public void onSuccess ( Bundle values);
    public void onError( ServiceException error);
    public void onFailure( ResponseException error);

}
