/*
 * Posts an empty request that sets the theme user's park office to a given id string, and passes
 * the outcome to the outer task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class SetParkOfficeJob implements TaskBody {
   private ParkService client;
   public String label;
   public String officeId;

   public SetParkOfficeJob( ParkService client, String label, String officeId ) {
      this.client = client;
      this.label = label;
      this.officeId = officeId;
   }

   @Override
   public final void execute( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2)request;
      // officeId is placed in the path as given, so A2 gives setparkoffice/A2/themeuser/.
      String path = "setparkoffice/" + this.officeId + "/themeuser/";
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.dispatch();
      if ( !httpTask.isSucceeded() ) {
         // If the HTTP call fails, its code and message end the outer task.
         task.finish( httpTask.getResultCode(), httpTask.getMessage() );
      } else {
         String response = httpTask.text;
         // The reply is stored only when applyError reports no error, and succeed follows either
         // way.
         if ( !this.client.applyError( response, task, null )) {
            task.text = response;
         }
         task.succeed();
      }

   }
}
