/*
 * Posts an xp progress number to the xpprogress endpoint for the theme user and hands the result
 * to the outer task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class XpProgressJob implements TaskBody {
   private ParkService client;
   public int progress;


   public XpProgressJob( ParkService client, int xp ) {
      this.client = client;
      this.progress = xp;
   }

   @Override
   public final void execute( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      // progress 1200 gives xpprogress/1200/themeuser/, appended to baseUrl.
      String path = "xpprogress/" + this.progress + "/themeuser/";
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.dispatch();
      if ( !httpTask.isSucceeded() ) {
         // A failed HTTP call ends the task with its result code and message.
         task.finish( httpTask.getResultCode(), httpTask.getMessage() );
      } else {
         String response = httpTask.text;
         // The body is stored only when applyError finds no error; the task is marked succeeded
         // either way.
         if ( !this.client.applyError( response, task, null )) {
            task.text = response;
         }
         task.succeed();
      }

   }
}
