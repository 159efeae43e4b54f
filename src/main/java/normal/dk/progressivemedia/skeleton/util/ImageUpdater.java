/*
 * Keeps one image in step with a server copy. The image is cached as a file named from the image
 * name, device suffix and locale, with a sidecar file holding the version it was saved with.
 * checkForUpdate sends a query and poll, called repeatedly, advances a state machine: 1 waits for
 * the version reply, 2 for a reply carrying Base64 image data, 3 for a download from a URL; 4 and
 * 6 mark failures, 5 means the cached copy is current and 7 a completed update. A successful
 * update rewrites both files and replaces the texture frame for imageId.
 */
package normal.dk.progressivemedia.skeleton.util;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.font.TextureUploader;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.tasks.ByteResult;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.cache.FileStore;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.xml.XmlElement;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameLog;
import normal.dk.progressivemedia.skeleton.LogEntry;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.model.ImageInfo;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;

public final class ImageUpdater {

    /**
     * Indexed by the resolution level worked out in the first constructor.
     */
    private static String[] deviceSuffixes = new String[]{"android_normal", "android_large", "android_xlarge"};
    private int state;
    /**
     * 0 until something is shown, 1 after the bundled default was loaded, 2 after a cached or
     * downloaded file was loaded.
     */
    private int loadSource;
    private int imageId;
    private short defaultResourceId;
    private String imageName;
    /**
     * -1 when no cached image file exists; 0 when the file exists without a timestamp file, so any
     * positive server version counts as newer.
     */
    private long localTimestamp;
    private StringResult activeQuery;
    private ByteResult activeUrlImage;
    /**
     * Version of the image being downloaded in state 3, written to the timestamp file once the
     * download succeeds.
     */
    private long remoteTimestamp;
    private String device;
    private String locale;
    private boolean initialized;

    public ImageUpdater(int imageId, short defaultResourceId, String imageName) {
        this.localTimestamp = -1L;
        // pick the device suffix from the design height, lowered by the screen size class
        byte res;
        if(GraphicsCanvas.designHeight >= 720) {
            res = 2;
        } else if(GraphicsCanvas.designHeight >= 480) {
            res = 1;
        } else {
            res = 0;
        }

        // Example: a design height of 800 gives 2; a Logger.getLevel() of 1 lowers it to 1,
        // selecting "android_large". Higher levels subtract more, and the index is clamped to 0
        // below.
        if(Logger.getLevel() >= 3) {
            res -= 3;
        } else if(Logger.getLevel() >= 2) {
            res -= 2;
        } else if(Logger.getLevel() > 0) {
            --res;
        }

        // This constructor uses the imageId it is given.
        this.initialize(imageId, defaultResourceId, imageName, deviceSuffixes[Math.max(res, 0)], GameConfig.getLanguage());
    }

    public ImageUpdater(int imageId, short defaultResourceId, String imageName, String device, String locale) {
        // A defaultResourceId of -1 means there is no bundled fallback
        // image.
        this.initialize(imageId, defaultResourceId, imageName, device, locale);
    }

    private void initialize(int imageId, short defaultResourceId, String imageName, String device, String locale) {
        this.state = 0;
        this.loadSource = 0;
        this.imageId = imageId;
        this.defaultResourceId = defaultResourceId;
        this.imageName = imageName;
        this.device = device;
        this.locale = locale;
        this.localTimestamp = -1L;
        // The timestamp is only read when the image file exists; Long.parseLong throws
        // NumberFormatException if the timestamp file holds anything other than a decimal number.
        if(FileStore.fileExists(this.getImagePath())) {
            String tsPath = this.getTimestampPath();
            if(FileStore.fileExists(tsPath)) {
                byte[] imageBytes = FileStore.readFile(tsPath);
                this.localTimestamp = Long.parseLong(new String(imageBytes));
            } else {
                this.localTimestamp = 0L;
            }
        }

        // poll does nothing until this flag is set.
        this.initialized = true;
    }

    private void log(String message) {
        // Every message is prefixed with the image name.
        GameLog.log(new LogEntry(1048576L, this.imageName + ": " + message, true));
    }

    private void saveImage(byte[] decodedBytes, long timestamp, boolean log) {
        // The image file is written before the timestamp, and the texture is swapped only after
        // both are saved.
        FileStore.saveFile(decodedBytes, decodedBytes.length, this.getImagePath());
        this.localTimestamp = timestamp;
        this.getTimestampPath();
        // Stored as decimal text so initialize can read it back with Long.parseLong.
        String timestampString = "" + this.localTimestamp;
        byte[] timestampBytes = timestampString.getBytes();
        FileStore.saveFile(timestampBytes, timestampBytes.length, this.getTimestampPath());
        this.log("SavedTimestamp:" + this.localTimestamp + " to " + this.getTimestampPath());
        TextureUploader.replaceFrame(this.imageId, decodedBytes);
        this.loadSource = 2;
    }

    private String getTimestampPath() {
        return this.getImagePath() + ".timestamp";
    }

    private String getImagePath() {
        // Example: name "banner", device "android_large" and locale "en" give
        // "banner_android_large_en.png".
        return this.imageName + "_" + this.device + "_" + this.locale + ".png";
    }

    public final void reset() {
        this.activeQuery = null;
        this.activeUrlImage = null;
    }

    public final boolean isBusy() {
        // States 1 to 3 have a request in flight.
        return this.state == 1 || this.state == 2 || this.state == 3;
    }

    public final void checkForUpdate() {
        // Ignored while a request is in flight; from idle or any finished state it starts a fresh
        // version query.
        if(!this.isBusy()) {
            this.state = 1;
            this.activeQuery = TaskQueue.getSession().modifyPark(true, this.imageName, this.device, this.locale);
            this.activeQuery.start();
            this.log("Checking for update");
        }

    }

    public final int getImageId() {
        return this.imageId;
    }

    public final int getState() {
        return this.state;
    }

    public final boolean poll() {
        boolean result = false;
        if(this.initialized) {
            // States 1 and 2 both wait on activeQuery and parse its XML the same way; what the
            // reply means depends on which state sent it.
            switch(this.state) {
                case 1:
                case 2:
                    if(this.activeQuery.isDone()) {
                        if(this.activeQuery.isSucceeded()) {
                            String response = this.activeQuery.text;
                            ImageInfo info = new ImageInfo();
                            // A reply without an ImageData element shows a popup and ends in state
                            // 4, even when it answers the second-stage data request.
                            XmlElement dataElement = XmlElement.findElement(new XmlElement(response), "ImageData");
                            if(dataElement == null) {
                                PopupManager.createSimplePopup("Dynamic Image Download failed", StringTable.getString(720964), null, 0, -1, false, true);
                                Logger.logError("Dynamic Image Download failed");
                                info = null;
                            } else {
                                // Child elements are read in order; unknown names are skipped and
                                // version must parse as a long.
                                for(XmlElement field = dataElement.getChild(); field.parseNext(); ) {
                                    String name = field.getName();
                                    if(name.equals("imageId")) {
                                        info.imageId = field.getText();
                                    } else if(name.equals("imageName")) {
                                        info.imageName = field.getText();
                                    } else if(name.equals("locale")) {
                                        info.locale = field.getText();
                                    } else if(name.equals("device")) {
                                        info.device = field.getText();
                                    } else if(name.equals("imageData")) {
                                        info.imageData = field.getText();
                                    } else if(name.equals("imageLink")) {
                                        info.imageLink = field.getText();
                                    } else if(name.equals("version")) {
                                        info.version = Long.parseLong(field.getText());
                                    }
                                }
                            }

                            if(info == null) {
                                this.state = 4;
                                this.log("STATE_DONE_QUERY_FAILED - corrupted or no data on server. Server response:" + this.activeQuery.text);
                                this.activeQuery = null;
                                result = true;
                            } else {
                                this.activeQuery = null;
                                if(this.state == 1) {
                                    // Strict comparison: a server version equal to the local one
                                    // ends in state 5. Example: local 100 and server 120 start an
                                    // update; once saved with 120, the next check finds 120 not
                                    // newer.
                                    if(info.version > this.localTimestamp) {
                                        // A link means the image is fetched as raw bytes from that
                                        // URL; otherwise a second query is expected to carry the
                                        // image as Base64 text.
                                        if(info.imageLink != null) {
                                            String url = info.imageLink.trim();
                                            long version = info.version;
                                            this.state = 3;
                                            this.activeUrlImage = HttpClient.getBinary(url);
                                            this.activeUrlImage.start();
                                            this.remoteTimestamp = version;
                                            this.log("Force start update from image URL:" + url + " with timestamp:" + version + " (local timestamp:" + this.localTimestamp + ")");
                                        } else {
                                            String name = this.imageName;
                                            this.state = 2;
                                            this.activeQuery = TaskQueue.getSession().modifyPark(true, name, this.device, this.locale);
                                            this.activeQuery.start();
                                            this.log("Force start update from mayhem for image:" + name);
                                        }
                                        // Leaves the switch so the no-update branch below is
                                        // skipped.
                                        break;
                                    }

                                    this.state = 5;
                                    this.log("STATE_DONE_QUERY_NOUPDATE - we have the latest file Timestamps online-" + info.version + " local:" + this.localTimestamp);
                                    result = true;
                                } else {
                                    // Newlines are removed from the Base64 text before decoding;
                                    // the version from this reply becomes the local timestamp.
                                    this.saveImage(Base64.decode(info.imageData, true), info.version, false);
                                    this.state = 7;
                                    this.log("STATE_DONE_UPDATE_SUCCESS - image updated");
                                    result = true;
                                }
                            }
                        } else {
                            this.log("WARNING: Dynamic Image request failed! for image:" + this.imageName);
                            // A failed request in state 1 counts as a query failure (4), in state
                            // 2 as an update failure (6).
                            if(this.state == 1) {
                                this.state = 4;
                                this.log("STATE_DONE_QUERY_FAILED");
                            } else {
                                this.state = 6;
                                this.log("STATE_DONE_UPDATE_FAILED");
                            }

                            result = true;
                        }
                    }
                    break;
                case 3:
                    if(this.activeUrlImage.isDone()) {
                        if(this.activeUrlImage.isSucceeded()) {
                            // The downloaded bytes are saved as they arrive, without Base64
                            // decoding, under the version remembered when the download started.
                            this.saveImage(this.activeUrlImage.bytes, this.remoteTimestamp, false);
                            this.state = 7;
                            this.log("STATE_DONE_UPDATE_SUCCESS");
                        } else {
                            this.log("WARNING: Dynamic Image download from URL failed! For image: " + this.imageName + " with error Code:" + this.activeUrlImage.getCode() + " message:" + this.activeUrlImage.getMessage());
                            this.state = 6;
                            this.log("STATE_DONE_UPDATE_FAILED updating from imageURL");
                            result = true;
                        }

                        // Cleared on success and failure alike once the download has finished.
                        this.activeUrlImage = null;
                    }
            }
        }

        return result;
    }

    public final boolean loadFromCacheOrDefault() {
        boolean result = true;
        boolean fileLoaded = false;
        // A cached file takes precedence over the bundled default.
        if(FileStore.fileExists(this.getImagePath())) {
            byte[] imageBytes = FileStore.readFile(this.getImagePath());
            TextureUploader.replaceFrame(this.imageId, imageBytes);
            this.loadSource = 2;
            fileLoaded = true;
        }

        if(!fileLoaded) {
            // Returns false and leaves loadSource unchanged when there is neither a cached file
            // nor a default resource.
            if(this.defaultResourceId != -1) {
                TextureManager.replaceFrameData(this.imageId, BundleReader.getBlock(this.defaultResourceId), true);
                this.loadSource = 1;
            } else {
                result = false;
            }
        }

        return result;
    }

    public final boolean isFailed() {
        // Only the two failure states; state 5 (no update needed) is not a failure.
        return this.state == 4 || this.state == 6;
    }

    public final String getImageName() {
        return this.imageName;
    }

    public final int getLoadSource() {
        return this.loadSource;
    }
}
