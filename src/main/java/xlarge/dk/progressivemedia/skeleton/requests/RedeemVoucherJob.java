/*
 * Posts a voucher code to the redeem endpoint and reports the result on the outer task. Unlike
 * most jobs here, it gives applyError a context prepared with code 409 and a message about a
 * voucher already redeemed once. It also exposes a public static list of milestone names.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.skeleton.NetworkMessage;

public final class RedeemVoucherJob implements TaskBody {
   public String voucherCode;
   /**
    * Twelve fixed milestone names in one public static array shared by all instances.
    */
   public static String[] completedMilestones = new String[]{
                                                    "tutorialST",
                                                    "friendsquestST",
                                                    "gettingstockST",
                                                    "trashcanST",
                                                    "tiaacenturyST",
                                                    "tiaaquestST",
                                                    "tiaaultimateST",
                                                    "tiaauniverseST",
                                                    "walktheplankST",
                                                    "TIAACollectprecomplete",
                                                    "TIAAAddedAFriend",
                                                    "givejollyjoyride"
   };
   private ParkService client;

   public RedeemVoucherJob(ParkService client, String code) {
      this.client = client;
      this.voucherCode = code;
   }

   @Override
   public final void execute( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      // The code becomes a path segment as given: ABC123 gives redeem/ABC123/themeuser/.
      String path = "redeem/" + this.voucherCode + "/themeuser/";
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.dispatch();
      if ( !httpTask.isSucceeded() ) {
         task.finish( httpTask.getResultCode(), httpTask.getMessage() );
      } else {
         String response = httpTask.text;
         ObjectList context = new ObjectList();
         // The context receives code 409 and its message before applyError runs, so that entry is
         // in place when the reply is checked.
         NetworkMessage.send( context, 409, "Voucher has already been redeemed once.", true );
         // If applyError reports an error, task.text stays unset, but succeed still runs.
         if ( !this.client.applyError( response, task, context )) {
            task.text = response;
         }
         task.succeed();
      }

   }
}
