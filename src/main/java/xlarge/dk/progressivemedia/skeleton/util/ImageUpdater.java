/*
 * Keeps one texture slot in step with a server-side image and caches the newest copy on disk next
 * to a timestamp file. startCheck queues a query, and processState, polled repeatedly, moves a
 * small state machine forward. When the server reports a newer version, the image arrives either
 * from a second query carrying Base64 data or from a download of a given link. saveImage then
 * writes the file and its timestamp and swaps the texture in. loadCachedImage installs the cached
 * file, or else a fallback resource, without going online.
 */
package xlarge.dk.progressivemedia.skeleton.util;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.cache.FileStore;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.MutableTextureHelper;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.ByteTask;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.xml.XmlParser;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.requests.ImageResponse;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public final class ImageUpdater {

	// Constructors
	public ImageUpdater(final int imageId, final short fallbackRID,
			final String imageName) {
		// dev picks a size suffix index of 0, 1 or 2 by design height, lowers it by up to 3
		// depending on Clock.getLevel(), and is clamped at 0 below: a 720-high design at level 2
		// gives 2 - 2 = 0, "android_normal".
		int dev = 0;
		if (Graphics.designHeight >= 720) {
			dev = 2;
		} else if (Graphics.designHeight >= 480) {
			dev = 1;
		}

		if (Clock.getLevel() >= 3) {
			dev -= 3;
		} else if (Clock.getLevel() >= 2) {
			dev -= 2;
		} else if (Clock.getLevel() > 0) {
			dev -= 1;
		}

		initialize(imageId, fallbackRID, imageName,
				sizeSuffixes[Math.max(dev, 0)],
				GameConfig.currentLanguage());
	}

	public ImageUpdater(final int p_imageID, final short p_fallbackRID,
			final String p_imageName, final String p_deviceSize,
			final String p_locale) {
		// A fallback of -1 means loadCachedImage has no default to use.
		initialize(p_imageID, p_fallbackRID, p_imageName, p_deviceSize, p_locale);
	}

	private void initialize(final int p_imageID, final short p_fallbackRID,
			final String p_imageName, final String p_deviceSize,
			final String p_locale) {
		state = 0;
		cacheSource = 0;
		imageId = p_imageID;
		fallbackResId = p_fallbackRID;
		imageName = p_imageName;
		deviceSize = p_deviceSize;
		locale = p_locale;
		timestamp = -1L;

		// timestamp stays -1 when no image file exists, so any server version of 0 or more counts
		// as newer; an image without a timestamp file gets 0. Long.parseLong throws
		// NumberFormatException if the timestamp file holds anything other than a decimal long.
		if (FileStore.exists(getImagePath())) {
			final String ts_path = getTimestampPath();

			if (FileStore.exists(ts_path)) {
				final byte[] timestamp_data = FileStore.read(ts_path);
				timestamp = Long.parseLong(new String(timestamp_data));
			} else {
				timestamp = 0L;
			}
		}

		initialized = true;
	}

	private void log(final String message) {
		GameLog.log(new LogEntry(1048576L, imageName
				+ ": " + message, true));
	}

	private void saveImage(final byte[] image_data,
			final long image_version_timestamp, final boolean set_state) {
		// The image is written before its timestamp, then the bytes replace the texture for
		// imageId and the source is marked as custom.
		FileStore.write(image_data, image_data.length, getImagePath());

		timestamp = image_version_timestamp;

		getTimestampPath();
		// The timestamp is stored as decimal text so initialize can read it back with
		// Long.parseLong.
		final byte[] data = (timestamp + "").getBytes();
		FileStore.write(data, data.length, getTimestampPath());

		log("SavedTimestamp:" + timestamp + " to " + getTimestampPath());

		MutableTextureHelper.setMutable(imageId, image_data);
		cacheSource = CACHE_CUSTOM;
	}

	private String getTimestampPath() {
		return getImagePath() + ".timestamp";
	}

	private String getImagePath() {
		// Name, size suffix and locale are combined, so "banner", "android_large" and locale L
		// give banner_android_large_L.png, and each size and locale is cached separately.
		return imageName + "_" + deviceSize + "_" + locale + ".png";
	}

	public final void release() {
		queryTask = null;
		urlTask = null;
	}

	/**
	 * States 1, 2 and 3 mean a request is in flight; startCheck ignores calls while any of them
	 * holds, but starts again from idle state 0 or from any done state.
	 */
	public final boolean isUpdating() {
		return state == STATE_QUERY_IMAGE_ID
				|| state == STATE_QUERY_IMAGE_ID_FORCED_WHILE_UPDATING
				|| state == STATE_UPDATE_FROM_IMAGE_URL;
	}

	public final void startCheck() {
		if (!isUpdating()) {
			state = STATE_QUERY_IMAGE_ID;
			queryTask = TaskQueue.getSessionState().queueAd(true, imageName, deviceSize,
					locale);
			queryTask.submit();

			log("Checking for update");
		}
	}

	public final int getImageId() {
		return imageId;
	}

	public final int getState() {
		return state;
	}

	/**
	 * Returns true on the call that ends a query, whether it failed, found no update or took the
	 * image from inline data. A successful URL download sets the success state but returns false,
	 * and moves into states 2 or 3 also return false.
	 */
	public final boolean processState() {
		if (!initialized) {
			return false;
		}

		switch (state) {
		case STATE_QUERY_IMAGE_ID:
		case STATE_QUERY_IMAGE_ID_FORCED_WHILE_UPDATING:
			// Both query states share the response parsing; they differ only afterwards, in
			// whether the version is compared or the inline image is saved.
			if (queryTask.isDone()) {
				if (queryTask.isSucceeded()) {
					final String response = queryTask.text;

					ImageResponse image_data = new ImageResponse();
					boolean correctly_parsed = true;

					final XmlParser xx = new XmlParser(response);
					final XmlParser n = XmlParser.findNode(
							xx, "ImageData");
					// A response without an ImageData node shows a failure widget, reports the
					// error and ends in STATE_DONE_QUERY_FAILED.
					if (n == null) {
						// Pop up update failed message
						GameState.createWidgetSimple(
								"Dynamic Image Download failed",
								StringTable.getString(720964),
								null, 0,
								-1, false, true);

						Clock.reportError("Dynamic Image Download failed");

						correctly_parsed = false;
					}

					if (correctly_parsed) {
						final XmlParser c = n.getChild();
						// Unknown child tags are skipped; a version that is not a decimal long
						// makes Long.parseLong throw.
						while (c.advance()) {
							final String name = c.getTagName();

							if (name.equals("imageId")) {
								image_data.imageId = c.getContent();
							} else if (name.equals("imageName")) {
								image_data.imageName = c.getContent();
							} else if (name.equals("locale")) {
								image_data.locale = c.getContent();
							} else if (name.equals("device")) {
								image_data.device = c.getContent();
							} else if (name.equals("imageData")) {
								image_data.imageData = c.getContent();
							} else if (name.equals("imageLink")) {
								image_data.imageLink = c.getContent();
							} else if (name.equals("version")) {
								image_data.version = Long.parseLong((c.getContent()));
							}

						}
					}

					if (!correctly_parsed) {
						image_data = null;
					}

					if (image_data == null) {
						// Failed because corrupted or no data in response or on
						// server
						state = STATE_DONE_QUERY_FAILED;

						log("STATE_DONE_QUERY_FAILED - corrupted or no data on server. Server response:"
								+ queryTask.text);
						queryTask = null;

						return true;
					}

					// Data is correct, clear query task
					queryTask = null;

					// Need to validate
					if (state == STATE_QUERY_IMAGE_ID) {
						// Check if versions are different
						if (image_data.version > timestamp) {
							// Without a link the server is queried again in state 2, and that
							// second response reaches the else branch below, which saves its
							// Base64 data.
							if (image_data.imageLink == null) {
								// Start update session
								final String image_name = imageName;
								state = STATE_QUERY_IMAGE_ID_FORCED_WHILE_UPDATING;
								queryTask = TaskQueue.getSessionState().queueAd(
										true, image_name, deviceSize, locale);
								queryTask.submit();

								log("Force start update from mayhem for image:"
										+ image_name);
							} else {
								// Start update session
								final String image_link = image_data.imageLink
										.trim();
								final long update_timestamp = image_data.version;
								state = STATE_UPDATE_FROM_IMAGE_URL;
								urlTask = HttpRequests.getBytes(image_link);
								urlTask.submit();

								// The version is kept until the download finishes, because
								// saveImage needs it then.
								pendingTimestamp = update_timestamp;

								log("Force start update from image URL:"
										+ image_link + " with timestamp:"
										+ update_timestamp
										+ " (local timestamp:" + timestamp + ")");
							}
						} else {
							state = STATE_DONE_QUERY_NOUPDATE;
							log("STATE_DONE_QUERY_NOUPDATE - we have the "
									+ "latest file Timestamps online-"
									+ image_data.version + " local:" + timestamp);

							return true;
						}
					} else {
						// In state 2 the version is not compared again; the inline data is decoded
						// with newline stripping and saved under the reported version.
						final byte[] binary = Base64.decode(image_data.imageData, true);

						saveImage(binary, image_data.version, false);
						state = STATE_DONE_UPDATE_SUCCESS;
						log("STATE_DONE_UPDATE_SUCCESS - image updated");

						return true;
					}
				} else {
					log("WARNING: Dynamic Image request failed! for image:"
							+ imageName);

					// A failed first query counts as a failed query, and a failed forced query as
					// a failed update.
					if (state == STATE_QUERY_IMAGE_ID) {
						state = STATE_DONE_QUERY_FAILED;
						log("STATE_DONE_QUERY_FAILED");
					} else {
						state = STATE_DONE_UPDATE_FAILED;
						log("STATE_DONE_UPDATE_FAILED");
					}

					return true;
				}
			}
			break;

		case STATE_UPDATE_FROM_IMAGE_URL:
			if (urlTask.isDone()) {
				if (urlTask.isSucceeded()) {
					saveImage(urlTask.data, pendingTimestamp, false);
					state = STATE_DONE_UPDATE_SUCCESS;
					log("STATE_DONE_UPDATE_SUCCESS");
				} else {
					log("WARNING: Dynamic Image download from URL failed! For image: "
							+ imageName
							+ " with error Code:"
							+ urlTask.getResultCode()
							+ " message:" + urlTask.getMessage());
					state = STATE_DONE_UPDATE_FAILED;
					log("STATE_DONE_UPDATE_FAILED updating from imageURL");

					urlTask = null;
					return true;
				}

				urlTask = null;
			}
			break;
		}

		return false;
	}

	public final boolean loadCachedImage() {
		// Tries to load cached image
		boolean done = false;
		// The cached file is tried first. The fallback archive block is used only when there is no
		// cached file, and with fallbackResId -1 nothing is loaded and false is returned.
		if (FileStore.exists(getImagePath())) {
			final byte[] data = FileStore.read(getImagePath());
			MutableTextureHelper.setMutable(imageId, data);
			cacheSource = CACHE_CUSTOM;
			done = true;

		}

		// If we don't have one, use default image
		if (!done) {
			// Load mutable default image
			if (fallbackResId != -1) {
				TextureManager.replaceData(imageId,
						ArchiveReader.getBlock(fallbackResId), true);
				cacheSource = CACHE_DEFAULT;
				done = true;
			} else {
				done = false;
			}
		}

		return done;
	}

	/**
	 * Only the two failure states count; STATE_DONE_QUERY_NOUPDATE and STATE_DONE_UPDATE_SUCCESS
	 * return false.
	 */
	public final boolean isDone() {
		return state == STATE_DONE_QUERY_FAILED
				|| state == STATE_DONE_UPDATE_FAILED;
	}

	public final String getImageName() {
		return imageName;
	}

	public final int getCacheSource() {
		return cacheSource;
	}

	private static final int STATE_QUERY_IMAGE_ID = 1;
	private static final int STATE_DONE_QUERY_FAILED = 4;
	private static final int STATE_DONE_QUERY_NOUPDATE = 5;
	private static final int STATE_DONE_UPDATE_FAILED = 6;
	private static final int STATE_DONE_UPDATE_SUCCESS = 7;

	/**
	 * State 0, set in initialize, is the idle state before the first check; ImageUpdaterManager
	 * starts a check whenever it sees it.
	 */
	private static final int STATE_QUERY_IMAGE_ID_FORCED_WHILE_UPDATING = 2;
	private static final int STATE_UPDATE_FROM_IMAGE_URL = 3;

	private static final int CACHE_DEFAULT = 1;
	private static final int CACHE_CUSTOM = 2;

	private int state;
	private int cacheSource;

	private String imageName;

	private AsyncTask2 queryTask;
	private ByteTask urlTask;
	private short fallbackResId;

	private int imageId;
	private long timestamp = -1;
	private long pendingTimestamp;
	private String deviceSize;
	private String locale;

	private boolean initialized;

	/**
	 * Indexed by the constructor's clamped dev value, 0 to 2.
	 */
	private static String[] sizeSuffixes = { "android_normal",
			"android_large", "android_xlarge" };
}
