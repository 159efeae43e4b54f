package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.engine.tasks.AsyncTask2;
import xlarge.dk.progressivemedia.engine.tasks.PendingRequest;
import xlarge.dk.progressivemedia.engine.tasks.TaskBody;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.skeleton.NetworkMessage;

/**
 * Posts an empty body to "redeem/<voucherCode>/themeuser/". The code is inserted raw into the
 * path.
 */
public final class RedeemVoucherJob implements TaskBody {
   public String voucherCode;
   /**
    * Public static list of milestone names. It is not referenced within this class.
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
   public final void run( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      String path = "redeem/" + this.voucherCode + "/themeuser/";
      String url = this.client.baseUrl + path;
      AsyncTask2 httpTask = HttpRequests.postString( url, "", ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.execute();
      if ( !httpTask.succeeded() ) {
         task.fail( httpTask.getErrorCode(), httpTask.getErrorMessage() );
      } else {
         String response = httpTask.result;
         ObjectList context = new ObjectList();
         // Registers a 409 message for applyError, so a repeated redemption is reported with a
         // specific message rather than a generic one.
         NetworkMessage.send( context, 409, "Voucher has already been redeemed once.", true );
         // Any server error leaves the result unset. The task still completes instead of failing.
         if ( !this.client.applyError( response, task, context )) {
            task.result = response;
         }
         task.complete();
      }

   }
}
