/*
 * Posts the music and sound-effect volume values in the path for the theme user and reports the
 * reply on the outer task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class VolumeSettingsJob implements TaskBody {
   public short musicVolume;
   public short sfxVolume;
   private ParkService client;


   public VolumeSettingsJob( ParkService client, short musicVolume, short sfxVolume ) {
      this.client = client;
      this.musicVolume = musicVolume;
      this.sfxVolume = sfxVolume;
   }

   @Override
   public final void execute( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      // musicVolume 80 and sfxVolume 50 give musicvolume/80/sfxvolume/50/themeuser/; the shorts
      // print as decimal numbers, and negative ones carry a minus sign.
      String path = "musicvolume/" + this.musicVolume + "/sfxvolume/" + this.sfxVolume + "/themeuser/";
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.dispatch();
      if ( !httpTask.isSucceeded() ) {
         // If the HTTP call fails, its code and message end the task.
         task.finish( httpTask.getResultCode(), httpTask.getMessage() );
      } else {
         String response = httpTask.text;
         // task.text is set only when applyError reports no error; succeed still runs otherwise.
         if ( !this.client.applyError( response, task, null )) {
            task.text = response;
         }
         task.succeed();
      }

   }
}
