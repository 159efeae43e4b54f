package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.engine.tasks.AsyncTask2;
import xlarge.dk.progressivemedia.engine.tasks.PendingRequest;
import xlarge.dk.progressivemedia.engine.tasks.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

/**
 * Posts an empty body to "sell/<itemId>/worldinstance/". The label is stored but not sent.
 */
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
   public final void run( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      String path = "sell/" + this.itemId + "/worldinstance/";
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.execute();
      if ( !httpTask.succeeded() ) {
         task.fail( httpTask.getErrorCode(), httpTask.getErrorMessage() );
      } else {
         String response = httpTask.result;
         // A server error leaves the result null while the task still completes.
         if ( !this.client.applyError( response, task, null )) {
            task.result = response;
         }
         task.complete();
      }

   }
}
