/*
 * Runs when its HttpResult completes. It decides whether the new time beats the item's stored
 * timestamp. If so, it records the time, sends a request through every logged-in source that has a
 * factory, waits for all of them, saves the profiles and completes the result.
 */
package large.dk.progressivemedia.engine.social;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;

public final class SyncTask implements ResultListener {

	ProfileItem item;
	long time;
	ProfileSource[] sources;
	
	public SyncTask(ProfileSource[] sources, ProfileItem item, long time) {
		this.item = item;
		this.time = time;
		this.sources = sources;
	}
	
	@Override
	public final void onComplete(HttpResult result) {
		
		// A missing item completes the result with no sync and no save.
		if (item == null) {
			result.complete();
			return;
		}
		
		boolean skip = false;
		
		// A value that does not beat the stored one is not sent
		if (item.synced) {
			// This check applies only to items that were synced before. Mode 0 skips smaller
			// times: stored 100 with time 90 is skipped, while time 100 is sent. Mode 1 skips
			// larger times, and any other mode never skips.
			switch (item.mode) {
				case 0: {
					if (time < item.timestamp) {
						skip = true;
					}
					
					break;
				}
				case 1: {
					if (time > item.timestamp) {
						skip = true;
					}
				}
				default: break;
			}
		}
	
		if (skip) {
			result.complete();
			return;
		}
		
		// The item is updated before the requests run, so the next save records the new time
		// whatever the requests return.
		item.timestamp = time;
		item.synced = true;
		
		// A slot stays null for a source that was passed over, and the await loop skips those
		// slots.
		HttpResult[] requests = new HttpResult[sources.length];
		
		for (int i = 0; i < sources.length; i++) {
			if (sources[i].factory == null || !sources[i].session.isLoggedIn()) continue;
			requests[i] = sources[i].factory.create();
			requests[i].start();
		}
		
		// Every request is started before any is awaited, so they run side by side.
		for (int i = 0; i < sources.length; i++) {
			if (requests[i] == null) continue;
			requests[i].await();
		}
		
		SocialManager.saveProfiles();
		
		result.complete();
		
	}

}
