/*
 * Declares the single factory a binding uses to make a request. UpdateTask submits one per
 * signed-in binding.
 */
package xlarge.dk.progressivemedia.profile;

import xlarge.dk.progressivemedia.lib.task.PendingRequest;

//--------------------------------------------------------------------------------------------
/**
 * Creates requests for a service.
 *
 */
public interface Provider  {
	PendingRequest createTask ();
}
