/*
 * Posts an empty request to the cash endpoint for one cash id and passes the outcome to the outer
 * task. execute builds the URL from the client's baseUrl, sends the session parameters, and reads
 * the HTTP result once dispatch returns.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class CashJob implements TaskBody {
   public String label;
   public int cashId;
   private ParkService client;


   public CashJob( ParkService client, String label, int cashId ) {
      this.client = client;
      this.label = label;
      this.cashId = cashId;
   }

   @Override
   public final void execute( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2)request;
      String path = "cash/" + this.cashId + "/themeuser/";
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.dispatch();
      if ( !httpTask.isSucceeded() ) {
         // A failed HTTP call ends the outer task with that call's result code and message.
         task.finish( httpTask.getResultCode(), httpTask.getMessage() );
      } else {
         String response = httpTask.text;
         // The body is stored only when applyError reports no error, yet succeed runs in both
         // cases.
         if ( !this.client.applyError( response, task, null )) {
            task.text = response;
         }
         task.succeed();
      }

   }
}
