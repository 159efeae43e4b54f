/*
 * Sends an empty post to the onetimepurchase endpoint for a product id string and records the
 * response on the outer task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class OneTimePurchaseJob implements TaskBody {
   public String productId;
   private ParkService client;


   public OneTimePurchaseJob( ParkService client, String productId ) {
      this.client = client;
      this.productId = productId;
   }

   @Override
   public final void execute( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      // productId goes into the path unchanged, so gold gives onetimepurchase/gold/.
      String path = "onetimepurchase/" + this.productId + "/";
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.dispatch();
      if ( !httpTask.isSucceeded() ) {
         // On an HTTP failure the outer task finishes with the call's result code and message.
         task.finish( httpTask.getResultCode(), httpTask.getMessage() );
      } else {
         String response = httpTask.text;
         // The reply is copied to task.text only when applyError finds no error; succeed follows
         // regardless.
         if ( !this.client.applyError( response, task, null )) {
            task.text = response;
         }
         task.succeed();
      }

   }
}
