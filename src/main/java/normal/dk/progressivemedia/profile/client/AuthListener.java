/*
 * Four callbacks: onSuccess without data, onResult with an Android Bundle, and onError and
 * onFailure carrying a ServiceException or a RequestException.
 */
package normal.dk.progressivemedia.profile.client;

import android.os.Bundle;

public interface AuthListener {
    void onSuccess();

    void onResult(Bundle bundle);

    void onError(ServiceException serviceException);

    void onFailure(RequestException requestException);
}
