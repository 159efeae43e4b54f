/*
 * Static registry of ImageUpdater objects that drives their update checks. initialize must run
 * before add, lookup or updateAll, because it creates the list. Lookups by image id scan in
 * insertion order and return the first match, or -1 or null when there is none.
 */
package xlarge.dk.progressivemedia.skeleton.util;

import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.device.Stage;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class ImageUpdaterManager {

	public static ObjectList updaters;

	public static ImageUpdater getUpdater(final int index) {
		return (ImageUpdater) updaters.get(index);
	}

	public static void initialize() {
		updaters = new ObjectList();
	}

	public static void add(final ImageUpdater updater,
			final boolean load_cached_image_from_disk) {
		updaters.push(updater);

		if (load_cached_image_from_disk) {
			updater.loadCachedImage();
		}
	}

	public static int indexOfImageId(final int image_id) {
		for (int i = 0; i < updaters.size(); ++i) {
			if (((ImageUpdater) updaters.get(i)).getImageId() == image_id) {
				return i;
			}
		}

		return -1;
	}

	public static void updateAll() {
		// Only update while on the first stage
		if (Stage.currentStage != 0) {
			return;
		}

		// Don't update images if login is in progress
		if (!PMiPSP.IsLoggingIn()
				&& (PMiPSP.getAccountState() == 4 || PMiPSP
						.getAccountState() == 3)) {
			// Each pass polls every updater and then starts a check for any that is still in idle
			// state 0; this runs only on stage 0, while not logging in, with account state 3 or 4.
			for (int i = 0; i < updaters.size(); ++i) {
				final ImageUpdater ui = (ImageUpdater) updaters.get(i);
				ui.processState();
				if (ui.getState() == 0) {
					// Start checking this image
					ui.startCheck();
				}
			}
		}
	}

	public static ImageUpdater findByImageId(final int image_id) {
		final int index = indexOfImageId(image_id);
		if (index != -1) {
			return getUpdater(index);
		}

		return null;
	}
}
