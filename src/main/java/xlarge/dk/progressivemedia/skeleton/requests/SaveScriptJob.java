package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.engine.tasks.AsyncTask2;
import xlarge.dk.progressivemedia.engine.tasks.PendingRequest;
import xlarge.dk.progressivemedia.engine.tasks.TaskBody;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;

/**
 * Posts the script text as the request body to "savedscript/?verifier=<verifier>". The scripts
 * array is never used by run.
 */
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
   public final void run( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      // The verifier travels in the query string, not in the body. For example, verifier 42 gives
      // "savedscript/?verifier=42".
      String path = "savedscript/?verifier=" + this.verifier;
      String payload = this.script;
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, payload, ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.execute();
      if ( !httpTask.succeeded() ) {
         task.fail( httpTask.getErrorCode(), httpTask.getErrorMessage() );
      } else {
         String response = httpTask.result;
         // On a server error the result is left unset. The task still completes.
         if ( !this.client.applyError( response, task, null )) {
            task.result = response;
         }
         task.complete();
      }

   }
}
