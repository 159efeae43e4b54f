/*
 * Redeems a purchase with the server, either as a free redeem of a product id or by sending a
 * store receipt's data and signature. onComplete chooses the endpoint and body, posts them, and
 * passes transport failures to the given StringResult. A response the error check accepts opens
 * the store panel for the product, then walks the ThemeUser's mysteryBoxResults, applying each
 * listed entity and queuing a dialog for it. A rejected response is logged and sends the player
 * back to the main store panel. The result completes on every path that got a transport success.
 */
package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.xml.XmlParser;
import large.dk.progressivemedia.skeleton.RequestMessage;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.attraction.Entity;
import large.dk.progressivemedia.skeleton.game.AccountStore;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.math.Base64;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.TextUtils2;

public final class RedeemReceiptRequest implements ResultListener {
	private MayhemClient conn;
	/**
	 * Product id used in the free-redeem body, in log lines and to choose the store panel after a
	 * verified redeem.
	 */
	private int sellId;
	private boolean freeRedeem;
	public String receiptSignature;
	public String receiptData;

	public RedeemReceiptRequest(MayhemClient conn, int productId, boolean free, String data, String signature) {
		this.conn = conn;
		sellId = productId;
		freeRedeem = free;
		receiptSignature = signature;
		receiptData = data;
	}

	private static void log(String msg) {
		LevelManager.log("RedeemReceiptJob: " + msg);
	}

	@Override
	public void onComplete(HttpResult result) {
		StringResult r = (StringResult) result;
		String serquest;
		String parms;
		if (freeRedeem) {
			serquest = "redeem/free/themeuser/";
			// The free body is not key=value form: it is a fixed prefix followed by the product
			// id, so 42 gives that prefix ending in 42.
			parms = "com.ea.mtx." + sellId;
			// The session reset runs before the post, so it takes effect even if the request then
			// fails.
			ScriptQueue.resetSession();
		} else {
			// These checks only log; the untrimmed strings are still encoded and sent.
			if (!receiptData.trim().equals(receiptData)) {
				LevelManager.log("Warning: ReceiptData has extraneous characters that will be trimmed on the server, possibly invalidating the signature.");
			}
			if (!receiptSignature.trim().equals(receiptSignature)) {
				LevelManager.log("Warning: receiptSignature has extraneous characters that will be trimmed on the server, possibly invalidating the signature.");
			}
			// Both strings are Base64-encoded from their default-charset bytes before going into
			// the form body.
			String encodedRequestData = Base64.encode(receiptData.getBytes(), false);
			String encodedReceiptSignature = Base64.encode(receiptSignature.getBytes(), false);
			// Region 0 maps to na and any other value to row.
			String region = LevelManager.getRegion() == 0 ? "na" : "row";
			serquest = "redeem/" + "playstore" + "/themeuser/";
			parms = "signedData=" + encodedRequestData + "&signature=" + encodedReceiptSignature + "&region=" + region;
		}

		log("Sending redeem receipt message for sellID:" + sellId + "...");
		StringResult res = HttpClient.postString(conn.baseUrl + serquest, parms, ContentTypes.textPlain, conn.clientParams);
		res.dispatch();
		if (!res.isSuccess()) {
			r.fail(res.getCode(), res.getMessage());
		} else {
			final String resStr = res.text;
			log("Receipt Response:\n " + resStr);
			// server errors that are not reported: an already redeemed voucher
			ObjectList ignores = new ObjectList();
			// Unlike most sibling requests, the error check here gets a non-null ignore list.
			RequestMessage.send(ignores, 409, "Voucher has already been redeemed once.", true);
			if (!conn.applyErrorWithIgnores(resStr, r, ignores)) {
				log("Redeeming receipt for sellID:" + sellId + " VERIFIED");
				r.text = resStr;
				// The store panel is shown before the response is parsed for mystery box results.
				AccountStore.showPanel(sellId);
				XmlParser xml = new XmlParser(resStr);
				// When no ThemeUser element is found, xml becomes null and the mystery box step is
				// skipped.
				xml = XmlParser.findElement(xml, "ThemeUser");
				if (xml != null) {
					for (xml = xml.getChild(); xml.advance();) {
						if (xml.getName().equals("mysteryBoxResults")) {
							log("MysteryBoxResults:" + xml.getContent());
							// For example, content 12,-1,7 yields three ids; -1 is skipped and 12
							// and 7 are looked up. An entry that is not a decimal int, including
							// one with surrounding spaces, throws before complete runs.
							String[] entityIDs = TextUtils2.splitOnDelimiter(xml.getContent(), ",");
							for (int j = 0; j < entityIDs.length; ++j) {
								int entityId = Integer.parseInt(entityIDs[j]);
								if (entityId >= 0) {
									// Ids with no matching entity are skipped without any dialog.
									Entity entity = ParkManager.findByTag(entityId);
									if (entity != null) {
										ParkManager.applyByName(entity.label);
										// The dialog text fills the first placeholder of a
										// string-table template with the string-table entry
										// selected by entity.state.
										String themePopCardText = CommonUtils.replaceFirstPlaceholder(StringTable.getString(720913), StringTable.getString(entity.state));
										// One dialog is queued for each entity found, so several
										// ids can stack several dialogs.
										DialogQueue.showGameDialog(entity.tileEffect, true, themePopCardText, null, StringTable.getString(720934), null, -1, 0, false, 71, false);
									}
								}
							}
						}
					}
				}
			} else {
				log("Redeeming receipt for sellID:" + sellId + " FAILED");
				AccountStore.showMainPanel();
			}
			// Completion happens whether the redeem was verified or rejected.
			r.complete();
		}
	}
}
