package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.engine.tasks.AsyncTask2;
import xlarge.dk.progressivemedia.engine.tasks.PendingRequest;
import xlarge.dk.progressivemedia.engine.tasks.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

/**
 * Posts an empty body to "timers/<timerId>/worldinstance/<instanceId>/". Both ids are strings
 * inserted without encoding.
 */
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
   public final void run( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      String path = "timers/" + this.timerId + "/worldinstance/" + this.instanceId + "/";
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.execute();
      if ( !httpTask.succeeded() ) {
         task.fail( httpTask.getErrorCode(), httpTask.getErrorMessage() );
      } else {
         String response = httpTask.result;
         // A server error detected by applyError still completes the task, with no result
         // attached.
         if ( !this.client.applyError( response, task, null )) {
            task.result = response;
         }
         task.complete();
      }

   }
}
