/*
 * Posts an empty request to remove one staff member by id and records the server reply on the
 * outer task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class RemoveStaffMemberJob implements TaskBody {
   public String label;
   public int staffId;
   private ParkService client;


   public RemoveStaffMemberJob( ParkService client, String label, int staffId ) {
      this.client = client;
      this.label = label;
      this.staffId = staffId;
   }

   @Override
   public final void execute( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      // staffId 7 gives remove/7/staffmember/; label plays no part in the request.
      String path = "remove/" + this.staffId + "/staffmember/";
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.dispatch();
      // If the HTTP call fails, the outer task ends with its result code and message.
      if ( !httpTask.isSucceeded() ) {
         task.finish( httpTask.getResultCode(), httpTask.getMessage() );
      } else {
         String response = httpTask.text;
         // The reply becomes task.text only when applyError reports no error; the task succeeds
         // either way.
         if ( !this.client.applyError( response, task, null )) {
            task.text = response;
         }
         task.succeed();
      }

   }
}
