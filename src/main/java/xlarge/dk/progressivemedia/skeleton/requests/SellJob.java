/*
 * Posts an empty sell request for one item id and passes the HTTP outcome and any server error to
 * the outer task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class SellJob implements TaskBody {
   public String label;
   public int itemId;
   private ParkService client;


   public SellJob( ParkService client, String label, int itemId ) {
      this.client = client;
      this.label = label;
      this.itemId = itemId;
   }

   @Override
   public final void execute( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      // itemId 9 gives sell/9/worldinstance/, appended to baseUrl.
      String path = "sell/" + this.itemId + "/worldinstance/";
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.dispatch();
      // An HTTP failure ends the task with the call's result code and message.
      if ( !httpTask.isSucceeded() ) {
         task.finish( httpTask.getResultCode(), httpTask.getMessage() );
      } else {
         String response = httpTask.text;
         // The body is kept in task.text only if applyError reports no error; the task succeeds in
         // both cases.
         if ( !this.client.applyError( response, task, null )) {
            task.text = response;
         }
         task.succeed();
      }

   }
}
