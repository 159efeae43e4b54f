/*
 * Posts a true or false broke flag for one world instance and reports the reply on the outer task.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;

public final class SetBrokeJob implements TaskBody {
   public String note;
   public int worldInstanceId;
   public boolean broke;
   private ParkService client;


   /**
    * Parameters map by position: cron goes to note, value to worldInstanceId and empty to broke.
    */
   public SetBrokeJob( ParkService client, String cron, int value, boolean empty ) {
      this.client = client;
      this.note = cron;
      this.worldInstanceId = value;
      this.broke = empty;
   }

   @Override
   public final void execute( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      // broke true with worldInstanceId 5 gives setbroke/true/worldinstance/5, with no trailing
      // slash.
      String path = "setbroke/" + ( this.broke ?
                                    "true" :
                                    "false" ) + "/worldinstance/" + this.worldInstanceId;
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.dispatch();
      if ( !httpTask.isSucceeded() ) {
         // A failed HTTP call ends the task with its result code and message.
         task.finish( httpTask.getResultCode(), httpTask.getMessage() );
      } else {
         String response = httpTask.text;
         // task.text is set only when applyError finds no error; the task is marked succeeded
         // regardless.
         if ( !this.client.applyError( response, task, null )) {
            task.text = response;
         }
         task.succeed();
      }

   }
}
