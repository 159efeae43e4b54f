package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.engine.tasks.AsyncTask2;
import xlarge.dk.progressivemedia.engine.tasks.PendingRequest;
import xlarge.dk.progressivemedia.engine.tasks.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

/**
 * Posts an empty body to "onetimepurchase/<productId>/". The product id is concatenated raw, so it
 * must already be valid inside a path segment.
 */
public final class OneTimePurchaseJob implements TaskBody {
   public String productId;
   private ParkService client;


   public OneTimePurchaseJob( ParkService client, String productId ) {
      this.client = client;
      this.productId = productId;
   }

   @Override
   public final void run( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      String path = "onetimepurchase/" + this.productId + "/";
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.execute();
      if ( !httpTask.succeeded() ) {
         task.fail( httpTask.getErrorCode(), httpTask.getErrorMessage() );
      } else {
         String response = httpTask.result;
         // The result is set only when no server error is reported. The task completes either way.
         if ( !this.client.applyError( response, task, null )) {
            task.result = response;
         }
         task.complete();
      }

   }
}
