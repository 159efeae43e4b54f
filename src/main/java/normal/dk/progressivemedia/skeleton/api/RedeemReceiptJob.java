package normal.dk.progressivemedia.skeleton.api;

import normal.dk.progressivemedia.tasks.Completion;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.tasks.Task;
import normal.dk.progressivemedia.http.ContentTypes;
import normal.dk.progressivemedia.http.HttpClient;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.MessagePacket;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.d.cache.ParkManager;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.entity.Entity;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.gamemap.StoreManager;
import normal.dk.progressivemedia.skeleton.util.Base64;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.StringUtils;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.xml.XmlElement;

/**
 * Redeems a store purchase receipt on the server. Free items are redeemed by
 * their product id instead of a signed receipt. The result XML is checked for
 * mystery box results so the client can grant the newly won entities.
 */
public final class RedeemReceiptJob implements Completion {

	private MayhemClient api;
	private int sellId;
	private boolean free;
	public String receiptData;
	public String receiptSignature;

	public RedeemReceiptJob(MayhemClient api, int sellId, boolean free,
			String receiptData, String receiptSignature) {
		this.api = api;
		this.sellId = sellId;
		this.free = free;
		this.receiptSignature = receiptSignature;
		this.receiptData = receiptData;
	}

	/** Logs a message prefixed with the job name. */
	private static void logMessage(String message) {
		Logger.log("RedeemReceiptJob: " + message);
	}

	@Override
	public final void onFinished(Task task) {
		StringResult r = (StringResult) task;
		String url;
		String param;
		if (this.free) {
			// The free path sends a product id built from the sell id instead of signed receipt
			// data.
			url = "redeem/free/themeuser/";
			param = "com.ea.mtx." + this.sellId;
			// The session headers are rebuilt before the free redeem is sent, so this happens
			// even if the request then fails.
			TaskQueue.resetSession();
		} else {
			// Warn if the purchase data or signature contain extraneous
			// whitespace, since the server trims it and the signature
			// would no longer validate.
			if (!this.receiptData.trim().equals(this.receiptData)) {
				Logger.log("Warning: ReceiptData:" + this.receiptData +
						" has extraneous characters that will be trimmed on the server," +
						" possibly invalidating the signature.");
			}
			if (!this.receiptSignature.trim().equals(this.receiptSignature)) {
				Logger.log("Warning: receiptSignature:" + this.receiptSignature +
						" has extraneous characters that will be trimmed on the server," +
						" possibly invalidating the signature.");
			}

			// Both values are Base64 encoded with the platform default charset, so non-ASCII
			// receipt text depends on that charset.
			String encodedData = Base64.encode(this.receiptData.getBytes(), false);
			String encodedSig = Base64.encode(this.receiptSignature.getBytes(), false);
			// A region of 0 maps to "na" and every other value to "row".
			String region = Logger.getRegion() == 0 ? "na" : "row";
			url = "redeem/playstore/themeuser/";
			// The body is form-style and in a fixed order: signedData, signature, then region.
			param = "signedData=" + encodedData +
					"&signature=" + encodedSig + "&region=" + region;
		}

		logMessage("Sending redeem receipt message for sellID:" + this.sellId + "...");
		StringResult http = HttpClient.postString(api.baseUrl + url, param,
				ContentTypes.plainTextContentType, this.api.headers);
		http.dispatch();

		if (!http.isSucceeded()) {
			r.fail(http.getCode(), http.getMessage());
		} else {
			String text = http.text;
			logMessage("Receipt Response:\n " + text);

			// A 409 means the voucher has already been redeemed; register
			// that message for it instead of a generic failure.
			ObjectList overrides = new ObjectList();
			// Registers a 409 override with its message, which is then passed to the error check
			// below.
			MessagePacket.send(overrides, 409,
					"Voucher has already been redeemed once.", true);

			// Only a response without an error shows the store notice and grants entities. Any
			// error dismisses the store dialogs instead.
			if (!this.api.checkErrorWithOverrides(text, r, overrides)) {
				logMessage("Redeeming receipt for sellID:" + this.sellId + " VERIFIED");
				r.text = text;
				StoreManager.showNotice(this.sellId);

				XmlElement root = new XmlElement(text);
				XmlElement themeUser = XmlElement.findElement(root, "ThemeUser");
				if (themeUser != null) {
					// mysteryBoxResults holds the entity ids won from a
					// purchase; grant each one locally and show a popup.
					XmlElement elem = themeUser.getChild();
					// Walks the direct children of ThemeUser. Every mysteryBoxResults element
					// found is processed, not just the first.
					while (elem.parseNext()) {
						if (elem.getName().equals("mysteryBoxResults")) {
							logMessage("MysteryBoxResults:" + elem.getText());
							// The comma-separated ids are parsed as ints. A blank or non-numeric
							// entry throws NumberFormatException and stops the grant.
							String[] ids = StringUtils.splitString(elem.getText(), ",");
							for (int i = 0; i < ids.length; i++) {
								int entityId = Integer.parseInt(ids[i]);
								// Negative ids are skipped, as are ids with no matching entity.
								if (entityId < 0) {
									continue;
								}
								Entity entity = ParkManager.findById(entityId);
								if (entity != null) {
									// Each found entity is enabled and gets its own popup, with
									// the entity name substituted into the description string.
									ParkManager.enableItem(entity.label);
									String name = StringTable.getString(entity.itemId);
									String desc = GameUtils.replacePlaceholder(
											StringTable.getString(720913), name);
									PopupManager.createCustomPopup(entity.parentId,
											true, desc, null,
											StringTable.getString(720934), null, -1, 0,
											false, 71, false);
								}
							}
						}
					}
				}
			} else {
				logMessage("Redeeming receipt for sellID:" + this.sellId + " FAILED");
				StoreManager.dismissDialogs();
			}

			// The task completes whether redemption was verified or failed, because only a
			// transport failure fails it.
			r.complete();
		}
	}
}
