/*
 * Builds a new HttpResult each time SyncTask sends an item to a source.
 */
package large.dk.progressivemedia.engine.social;

import large.dk.progressivemedia.tasks.HttpResult;

public interface RequestFactory {
	
	HttpResult create();
	
}
