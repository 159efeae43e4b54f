/*
 * Keeps one downloadable image current and hands its bytes to the texture system. The constructor
 * picks a density suffix and reads any cached file's timestamp. checkForUpdate sends a query, and
 * processUpdate, called repeatedly, moves through parsing and a version compare, then either a URL
 * download or a second query that carries inline Base64 data. Results are written to a file plus a
 * ".timestamp" file and stored via TextureDataWriter. loadCached instead fills the texture from
 * the cached file or from a bundled resource chunk.
 */
package large.dk.progressivemedia.skeleton.math;

import large.dk.progressivemedia.cache.FileStore;
import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureDataWriter;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.tasks.BinaryResult;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.xml.XmlParser;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.requests.DynamicImageInfo;

public final class ImageUpdater {
   private static String[] DENSITY_SUFFIXES = new String[]{"android_normal", "android_large", "android_xlarge"};
   private int imageId;
   private String imageName;
   private String density;
   private String locale;
   private short fallbackId;
   /**
    * 0 idle, 1 querying, 2 second query for inline data, 3 downloading from a URL; 4 query failed,
    * 5 no update needed, 6 update failed and 7 updated are the end states.
    */
   private int state;
   /**
    * 0 nothing loaded, 1 bundled fallback resource, 2 cached or downloaded file.
    */
   private int sourceKind;
   private boolean initialized;
   private StringResult pendingQuery;
   private BinaryResult urlDownload;
   /**
    * -1 when no cached image exists, 0 when the image exists without a timestamp file, otherwise
    * the saved server version.
    */
   private long timestamp = -1L;
   /**
    * Version from the query, held until the URL download finishes and is then saved with the
    * image.
    */
   private long urlTimestamp;

   public ImageUpdater(int imageId, short fallbackId, String imageName) {
      // Pick the density bucket from screen height, lowered by the quality tier.
      int densityIndex;
      if (TextRenderer.designHeight >= 720) {
         densityIndex = 2;
      } else if (TextRenderer.designHeight >= 480) {
         densityIndex = 1;
      } else {
         densityIndex = 0;
      }

      if (LevelManager.getQualityTier() >= 3) {
         densityIndex -= 3;
      } else if (LevelManager.getQualityTier() >= 2) {
         densityIndex -= 2;
      } else if (LevelManager.getQualityTier() > 0) {
         densityIndex--;
      }

      // Clamping keeps the index valid: designHeight 720 with quality tier 2 gives 2 - 2 = 0, so
      // "android_normal", and tier 3 gives -1, which is clamped to 0.
      densityIndex = Math.max(densityIndex, 0);
      String density = DENSITY_SUFFIXES[densityIndex];
      String locale = GameConfig.currentLanguage();
      this.initialize(imageId, fallbackId, imageName, density, locale);
   }

   public ImageUpdater(int imageId, short fallbackId, String imageName, String densitySuffix, String localeSuffix) {
      // A fallbackId of -1 means there is no bundled fallback image.
      this.initialize(imageId, fallbackId, imageName, densitySuffix, localeSuffix);
   }

   private void initialize(int imageId, short fallbackId, String imageName, String densitySuffix, String localeSuffix) {
      this.state = 0;
      this.sourceKind = 0;
      this.imageId = imageId;
      this.fallbackId = fallbackId;
      this.imageName = imageName;
      this.density = densitySuffix;
      this.locale = localeSuffix;
      this.timestamp = -1L;
      // The timestamp file is read only when the image file exists; otherwise timestamp stays -1,
      // so any server version, even 0, counts as newer.
      if (FileStore.exists(this.getImagePath())) {
         String timestampFile = this.getTimestampPath();
         if (FileStore.exists(timestampFile)) {
            byte[] timestampBytes = FileStore.readBytes(timestampFile);
            String timestampText = new String(timestampBytes);
            // The file holds the version as decimal text, as written by saveImage.
            this.timestamp = Long.parseLong(timestampText);
         } else {
            this.timestamp = 0L;
         }
      }

      this.initialized = true;
   }

   private void log(String message) {
      GameLog.log(new LogEntry(1048576L, this.imageName + ": " + message, true));
   }

   private void saveImage(byte[] imageData, long recievedTimeStamp, boolean forceWrite) {
      // Writes the image, then its version as decimal text beside it, then passes the same bytes
      // to TextureDataWriter under imageId.
      FileStore.writeBytes(imageData, imageData.length, this.getImagePath());
      this.timestamp = recievedTimeStamp;
      this.getTimestampPath();
      byte[] timestampBytes = ("" + this.timestamp).getBytes();
      FileStore.writeBytes(timestampBytes, timestampBytes.length, this.getTimestampPath());
      this.log("SavedTimestamp:" + this.timestamp + " to " + this.getTimestampPath());
      TextureDataWriter.storeData(this.imageId, imageData);
      this.sourceKind = 2;
   }

   private String getTimestampPath() {
      return this.getImagePath() + ".timestamp";
   }

   private String getImagePath() {
      // The path is name_density_locale.png, so each density and language gets its own cached file
      // and timestamp.
      return this.imageName + "_" + this.density + "_" + this.locale + ".png";
   }

   public final void clearRequests() {
      // Drops references to the pending query and download without changing state.
      this.pendingQuery = null;
      this.urlDownload = null;
   }

   public final boolean isUpdating() {
      // States 1 to 3 have a request in flight.
      return this.state == 1 || this.state == 2 || this.state == 3;
   }

   public final void checkForUpdate() {
      // Does nothing while a request is in flight, so repeated calls do not stack queries.
      if (!this.isUpdating()) {
         this.state = 1;
         this.pendingQuery = ScriptQueue.getSession().sendFlaggedRequest(true, this.imageName, this.density, this.locale);
         this.pendingQuery.start();
         this.log("Checking for update");
      }
   }

   public final int getImageId() {
      return this.imageId;
   }

   public final int getState() {
      return this.state;
   }

   public final boolean processUpdate() {
      boolean finished = false;
      // Returns true when an end state is reached from states 1 or 2, and from state 3 only when
      // the download fails; a successful URL download returns false but leaves state 7.
      if (this.initialized) {
         switch (this.state) {
            case 1:
            case 2:
               // Both query states share this path; an unfinished query falls through to return
               // false.
               if (this.pendingQuery.isFinished()) {
                  if (this.pendingQuery.isSuccess()) {
                     String imageXML = this.pendingQuery.text;
                     DynamicImageInfo image = new DynamicImageInfo();
                     XmlParser root = XmlParser.findElement(new XmlParser(imageXML), "ImageData");
                     // A missing ImageData element shows a dialog, logs an error and ends in state
                     // 4.
                     if (root == null) {
                        DialogQueue.showDialog(
                           "Dynamic Image Download failed", StringTable.getString(720964), null, 0, -1, false, true
                        );
                        LevelManager.logError("Dynamic Image Download failed");
                        image = null;
                     } else {
                        XmlParser element = root.getChild();

                        // Unrecognised elements are skipped; version is parsed with
                        // Long.parseLong, which throws on non-numeric text.
                        while (element.advance()) {
                           String elementName = element.getName();
                           if (elementName.equals("imageId")) {
                              image.imageId = element.getContent();
                           } else if (elementName.equals("imageName")) {
                              image.imageName = element.getContent();
                           } else if (elementName.equals("locale")) {
                              image.locale = element.getContent();
                           } else if (elementName.equals("device")) {
                              image.device = element.getContent();
                           } else if (elementName.equals("imageData")) {
                              image.imageData = element.getContent();
                           } else if (elementName.equals("imageLink")) {
                              image.imageLink = element.getContent();
                           } else if (elementName.equals("version")) {
                              image.version = Long.parseLong(element.getContent());
                           }
                        }
                     }

                     if (image == null) {
                        this.state = 4;
                        this.log("STATE_DONE_QUERY_FAILED - corrupted or no data on server. Server response:" + this.pendingQuery.text);
                        this.pendingQuery = null;
                        return true;
                     }

                     this.pendingQuery = null;
                     if (this.state == 1) {
                        // Equal versions count as current: server 5 with local 5 ends in state 5
                        // with no download.
                        if (image.version <= this.timestamp) {
                           this.state = 5;
                           this.log("STATE_DONE_QUERY_NOUPDATE - we have the latest file Timestamps online-" + image.version + " local:" + this.timestamp);
                           return true;
                        }

                        // An image link takes priority: the file is fetched from that URL, and the
                        // query's version is kept for saving.
                        if (image.imageLink != null) {
                           String url = image.imageLink.trim();
                           long urlTimestamp = image.version;
                           this.state = 3;
                           this.urlDownload = HttpClient.getBinary(url);
                           this.urlDownload.start();
                           this.urlTimestamp = urlTimestamp;
                           this.log("Force start update from image URL:" + url + " with timestamp:" + urlTimestamp + " (local timestamp:" + this.timestamp + ")");
                           break;
                        }

                        // Without a link the same request is sent again in state 2, and the inline
                        // imageData of that response is what gets saved.
                        String imageName = this.imageName;
                        this.state = 2;
                        this.pendingQuery = ScriptQueue.getSession().sendFlaggedRequest(true, imageName, this.density, this.locale);
                        this.pendingQuery.start();
                        this.log("Force start update from mayhem for image:" + imageName);
                        break;
                     }

                     // Reached only in state 2; the inline data is Base64 text that may be wrapped
                     // with newlines, and it is decoded and saved under the response's version.
                     byte[] imageBytes = Base64.decode(image.imageData, true);
                     this.saveImage(imageBytes, image.version, false);
                     this.state = 7;
                     this.log("STATE_DONE_UPDATE_SUCCESS - image updated");
                     return true;
                  }

                  this.log("WARNING: Dynamic Image request failed! for image:" + this.imageName);
                  // A failed first query is a query failure (4); a failed second query is an
                  // update failure (6).
                  if (this.state == 1) {
                     this.state = 4;
                     this.log("STATE_DONE_QUERY_FAILED");
                  } else {
                     this.state = 6;
                     this.log("STATE_DONE_UPDATE_FAILED");
                  }

                  return true;
               }
               break;
            case 3:
               if (this.urlDownload.isFinished()) {
                  if (this.urlDownload.isSuccess()) {
                     this.saveImage(this.urlDownload.bytes, this.urlTimestamp, false);
                     this.state = 7;
                     this.log("STATE_DONE_UPDATE_SUCCESS");
                  } else {
                     this.log(
                        "WARNING: Dynamic Image download from URL failed! For image: "
                           + this.imageName
                           + " with error Code:"
                           + this.urlDownload.getCode()
                           + " message:"
                           + this.urlDownload.getMessage()
                     );
                     this.state = 6;
                     this.log("STATE_DONE_UPDATE_FAILED updating from imageURL");
                     finished = true;
                  }

                  // The download reference is dropped once the download finishes, whether it
                  // succeeded or not.
                  this.urlDownload = null;
               }
         }
      }

      return finished;
   }

   public final boolean loadCached() {
      // Prefers the cached file, falls back to the bundled chunk when fallbackId is not -1, and
      // returns false only when neither is available.
      boolean loaded = true;
      boolean fromCache = false;
      if (FileStore.exists(this.getImagePath())) {
         byte[] imageData = FileStore.readBytes(this.getImagePath());
         TextureDataWriter.storeData(this.imageId, imageData);
         fromCache = true;
         this.sourceKind = 2;
      }

      if (!fromCache) {
         if (this.fallbackId != -1) {
            byte[] imageBytes = ResourceReader.getChunk(this.fallbackId);
            TextureManager.storeImage(this.imageId, imageBytes, true);
            this.sourceKind = 1;
         } else {
            loaded = false;
         }
      }

      return loaded;
   }

   public final boolean isFailed() {
      return this.state == 4 || this.state == 6;
   }

   public final String getImageName() {
      return this.imageName;
   }

   public final int getSourceKind() {
      return this.sourceKind;
   }
}
