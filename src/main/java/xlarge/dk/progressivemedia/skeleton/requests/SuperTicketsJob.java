/*
 * Posts an empty request carrying a ticket count to the supertickets endpoint for the theme user,
 * and passes the result to the outer task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class SuperTicketsJob implements TaskBody {
   public String label;
   public int ticketCount;
   private ParkService client;


   public SuperTicketsJob( ParkService client, String label, int ticketCount ) {
      this.client = client;
      this.label = label;
      this.ticketCount = ticketCount;
   }

   @Override
   public final void execute( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2)request;
      // ticketCount 25 gives supertickets/25/themeuser/; label is not sent.
      String path = "supertickets/" + this.ticketCount + "/themeuser/";
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.dispatch();
      if ( !httpTask.isSucceeded() ) {
         // A failed HTTP call ends the outer task with that call's code and message.
         task.finish( httpTask.getResultCode(), httpTask.getMessage() );
      } else {
         String response = httpTask.text;
         // task.text receives the body only when applyError reports no error; succeed runs in both
         // cases.
         if ( !this.client.applyError( response, task, null )) {
            task.text = response;
         }
         task.succeed();
      }

   }
}
