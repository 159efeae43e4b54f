/*
 * Redeems a purchase with the server and applies what the reply grants. execute picks one of two
 * request bodies from the free flag and posts it; on a transport failure it ends the outer task
 * with the HTTP result. Otherwise applyError checks the reply against a context built around code
 * 409. An accepted reply opens the store dialog for sellId and marks each attraction listed in
 * mysteryBoxResults as available, showing an overlay for it; a rejected reply returns to the store
 * screen. In both of those cases the task is marked succeeded.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.xml.XmlParser;
import xlarge.dk.progressivemedia.skeleton.NetworkMessage;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;
import xlarge.dk.progressivemedia.skeleton.actions.ParkManager;
import xlarge.dk.progressivemedia.skeleton.entity2.Entity;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.particle.StoreManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.TextUtils2;
import xlarge.dk.progressivemedia.skeleton.util.Base64;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;

public final class RedeemReceiptJob implements TaskBody {
   private boolean free;
   private int sellId;
   public String receiptData;
   public String signature;
   private ParkService client;

   /**
    * Prefixes each message with the class name before passing it to Clock.log.
    */
   private static void log( String message ) {
      Clock.log( "RedeemReceiptJob: " + message );
   }

   public RedeemReceiptJob(ParkService client, int sellId, boolean free, String receiptData, String signature) {
      this.client = client;
      this.sellId = sellId;
      this.free = free;
      this.signature = signature;
      this.receiptData = receiptData;
   }

   @Override
   public final void execute( PendingRequest request ) {
      AsyncTask2 task = (AsyncTask2) request;
      String region;
      String contentType;
      String requestUrl;
      // The free path sends only a fixed prefix plus sellId as the body, and refreshes the session
      // parameters before posting; the paid path sends encoded receipt data.
      if ( this.free ) {
         requestUrl = "redeem/free/themeuser/";
         contentType = "com.ea.mtx." + this.sellId;
         TaskQueue.getSessionState().refreshSessionParams();
      } else {
         // Surrounding whitespace is only logged, not removed, so the bytes encoded below are
         // exactly the ones supplied.
         if ( !this.receiptData.trim().equals( this.receiptData )) {
            Clock.log( "Warning: ReceiptData:" + this.receiptData + " has extraneous characters that will be trimmed on the server, possibly invalidating the signature." );
         }
         if ( !this.signature.trim().equals( this.signature )) {
            Clock.log( "Warning: receiptSignature:" + this.signature + " has extraneous characters that will be trimmed on the server, possibly invalidating the signature." );
         }
         // getBytes uses the platform default charset, and both values are encoded before being
         // placed in the form-style body.
         String encodedReceipt = Base64.encode( this.receiptData.getBytes(), false );
         String encodedSignature = Base64.encode( this.signature.getBytes(), false );
         // A region of 0 sends na; any other value sends row.
         if ( Clock.getRegion() == 0 ) {
            region = "na";
         } else {
            region = "row";
         }
         requestUrl = "redeem/" + "playstore" + "/themeuser/";
         // contentType is the body argument of postString below; the header type passed there is
         // contentTypePlain.
         contentType = "signedData=" + encodedReceipt + "&signature=" + encodedSignature + "&region=" + region;
      }

      log( "Sending redeem receipt message for sellID:" + this.sellId + "..." );
      AsyncTask2 httpTask = HttpRequests.postString( this.client.baseUrl + requestUrl, contentType, ContentTypes.contentTypePlain, this.client.sessionParams );
      httpTask.dispatch();

      XmlParser userNode;
      XmlParser child;
      if ( !httpTask.isSucceeded() ) {
         task.finish( httpTask.getResultCode(), httpTask.getMessage() );
      } else {
         String response = httpTask.text;
         log( "Receipt Response:\n " + response );
         ObjectList context = new ObjectList();
         // NetworkMessage.send fills the context with code 409 and its message before applyError
         // checks the reply.
         NetworkMessage.send( context, 409, "Voucher has already been redeemed once.", true );
         if ( !this.client.applyError( response, task, context )) {
            log( "Redeeming receipt for sellID:" + this.sellId + " VERIFIED" );
            task.text = response;
            // The store dialog opens before the reply is parsed, so it appears even when no
            // ThemeUser node is found.
            StoreManager.showStoreDialog( this.sellId );
            XmlParser doc = new XmlParser( response );
            userNode = XmlParser.findNode( doc, "ThemeUser" );
            if ( userNode != null ) {
               child = userNode.getChild();

               // Only children tagged mysteryBoxResults are acted on; any other child is passed
               // over.
               while ( child.advance() ) {
                  if ( child.getTagName().equals( "mysteryBoxResults" )) {
                     log( "MysteryBoxResults:" + child.getContent() );
                     // The content is a comma-separated index list. For 3,-1,7 the indices 3 and 7
                     // are handled and -1 is skipped by the check below; a non-numeric entry makes
                     // parseInt throw NumberFormatException.
                     String[] indices = TextUtils2.splitByDelimiter( child.getContent(), "," );

                     for ( int i = 0; i < indices.length; ++i ) {
                        int attractionIndex = Integer.parseInt( indices[i] );
                        if ( attractionIndex >= 0 ) {
                           // An index with no matching entity is skipped without any message.
                           Entity item = ParkManager.findById( attractionIndex );
                           if ( item != null ) {
                              ParkManager.markAvailableByName( item.label );
                              // The item's type name from the string table fills a placeholder in
                              // another string-table text, which becomes the overlay message.
                              String string = MathUtils.replacePlaceholder( StringTable.getString( 720913 ), StringTable.getString( item.typeKey ));
                              GameState.createOverlay( item.tileEffect, true, string, null, StringTable.getString( 720934 ), null, -1, 0, false, 71, false );
                           }
                        }
                     }
                  }
               }
            }
         } else {
            // For a rejected reply task.text stays unset and the store screen is shown, but the
            // task still succeeds below.
            log( "Redeeming receipt for sellID:" + this.sellId + " FAILED" );
            StoreManager.showStoreScreen();
         }

         task.succeed();
      }

   }
}
