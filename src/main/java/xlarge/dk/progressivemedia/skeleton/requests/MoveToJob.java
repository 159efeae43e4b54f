/*
 * Posts an empty request asking the server to move one world instance to a target id, and reports
 * the HTTP and server-error outcome on the outer task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class MoveToJob implements TaskBody {
   private ParkService client;
   public int instanceId;
   public int targetId;


   public MoveToJob( ParkService client, int instanceId, int targetId ) {
      this.client = client;
      this.instanceId = instanceId;
      this.targetId = targetId;
   }

   @Override
   public final void execute( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      // The target comes first and there is no trailing slash: targetId 12 and instanceId 4 give
      // moveto/12/worldinstance/4.
      String path = "moveto/" + this.targetId + "/worldinstance/" + this.instanceId;
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.dispatch();
      // A failure of the HTTP call itself ends the task with that call's code and message.
      if ( !httpTask.isSucceeded() ) {
         task.finish( httpTask.getResultCode(), httpTask.getMessage() );
      } else {
         String response = httpTask.text;
         // task.text is set only when applyError, given no extra context, reports no error.
         if ( !this.client.applyError( response, task, null )) {
            task.text = response;
         }
         task.succeed();
      }

   }
}
