/*
 * Posts a minute count to the incrementgametime endpoint for the theme user and hands the result
 * to the outer task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class IncrementGameTimeJob implements TaskBody {
   public int minutes;
   private ParkService client;


   public IncrementGameTimeJob( ParkService client, int value ) {
      this.client = client;
      this.minutes = value;
   }

   @Override
   public final void execute( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      // minutes 15 gives incrementgametime/15/themeuser/, which is appended to the client's
      // baseUrl.
      String path = "incrementgametime/" + this.minutes + "/themeuser/";
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.dispatch();
      if ( !httpTask.isSucceeded() ) {
         // When the HTTP call fails, its code and message end the task and no body is read.
         task.finish( httpTask.getResultCode(), httpTask.getMessage() );
      } else {
         String response = httpTask.text;
         // task.text gets the body only if applyError finds no error in it; either way the task is
         // marked succeeded.
         if ( !this.client.applyError( response, task, null )) {
            task.text = response;
         }
         task.succeed();
      }

   }
}
