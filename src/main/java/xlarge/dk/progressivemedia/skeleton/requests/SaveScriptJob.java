/*
 * Uploads the script string as the request body to the savedscript endpoint, with verifier as a
 * query parameter, and reports the reply on the outer task. Unlike the empty-body jobs, the
 * payload here comes from the job's own script field.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;

public final class SaveScriptJob implements TaskBody {
   public String script;
   public TutorialScript[] scripts = null;
   public int verifier;
   private ParkService client;



   public SaveScriptJob( ParkService client, String script, int verifier ) {
      this.script = script;
      this.client = client;
      this.verifier = verifier;
   }

   @Override
   public final void execute( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      // verifier 42 gives savedscript/?verifier=42, so the value travels in the query string
      // rather than the path.
      String path = "savedscript/?verifier=" + this.verifier;
      String payload = this.script;
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, payload, ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.dispatch();
      // When the HTTP call fails, the task ends with that call's code and message.
      if ( !httpTask.isSucceeded() ) {
         task.finish( httpTask.getResultCode(), httpTask.getMessage() );
      } else {
         String response = httpTask.text;
         // task.text is filled only when applyError finds no error in the reply; succeed runs
         // either way.
         if ( !this.client.applyError( response, task, null )) {
            task.text = response;
         }
         task.succeed();
      }

   }
}
