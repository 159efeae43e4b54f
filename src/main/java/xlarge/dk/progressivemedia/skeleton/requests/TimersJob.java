/*
 * Posts an empty request naming a timer and a world instance, both as strings, and records the
 * server's reply on the outer task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class TimersJob implements TaskBody {
   public String timerId;
   public String instanceId;
   private ParkService client;


   public TimersJob( ParkService client, String timerId, String instanceId ) {
      this.client = client;
      this.timerId = timerId;
      this.instanceId = instanceId;
   }

   @Override
   public final void execute( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      // timerId 3 and instanceId 8 give timers/3/worldinstance/8/; unlike moveto, this path ends
      // with a slash.
      String path = "timers/" + this.timerId + "/worldinstance/" + this.instanceId + "/";
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.dispatch();
      if ( !httpTask.isSucceeded() ) {
         // On an HTTP failure the task finishes with the call's result code and message.
         task.finish( httpTask.getResultCode(), httpTask.getMessage() );
      } else {
         String response = httpTask.text;
         // The reply becomes task.text only when applyError finds no error; the task succeeds
         // either way.
         if ( !this.client.applyError( response, task, null )) {
            task.text = response;
         }
         task.succeed();
      }

   }
}
