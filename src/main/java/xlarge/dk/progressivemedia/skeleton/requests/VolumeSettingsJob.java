package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.engine.tasks.AsyncTask2;
import xlarge.dk.progressivemedia.engine.tasks.PendingRequest;
import xlarge.dk.progressivemedia.engine.tasks.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

/**
 * Posts an empty body to "musicvolume/<music>/sfxvolume/<sfx>/themeuser/". The shorts print as
 * decimals, so 80 and 60 give "musicvolume/80/sfxvolume/60/themeuser/".
 */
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
   public final void run( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      String path = "musicvolume/" + this.musicVolume + "/sfxvolume/" + this.sfxVolume + "/themeuser/";
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.execute();
      if ( !httpTask.succeeded() ) {
         task.fail( httpTask.getErrorCode(), httpTask.getErrorMessage() );
      } else {
         String response = httpTask.result;
         // The result is stored only when no error is reported. complete() runs regardless.
         if ( !this.client.applyError( response, task, null )) {
            task.result = response;
         }
         task.complete();
      }

   }
}
