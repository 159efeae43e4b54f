/*
 * Graph callback with four outcomes: completion with a Bundle, API error, failure, or
 * cancellation.
 */
package large.dk.progressivemedia.engine.social.graph;

import android.os.Bundle;

public interface GraphCallback {

	public void onComplete(Bundle values);

	public void onError(GraphApiException e);

	public void onFailure(GraphFailure failureError);

	public void onCancel();
	
}
