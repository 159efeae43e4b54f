package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.skeleton.attraction.Entity;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.xml.XmlParser;

public final class PurchaseBuybackRequest implements ResultListener {

	private MayhemClient server;
	
	public PurchaseBuybackRequest(MayhemClient server) {
		this.server = server;
	}
	
	@Override
	public final void onComplete(HttpResult result) {
		StringResult r = (StringResult)result;
		
		String url = "purchasebuyback/themeparkisawesome/themeuser/";
		
		String content = "";
		
		StringResult data = HttpClient.postString(server.baseUrl + url, 
			content, ContentTypes.textPlain, server.clientParams);
		data.dispatch();
		
		if (!data.isSuccess()) {
			r.fail(data.getCode(), data.getMessage());
			return;
		}
	
		content = data.text;
		if (!server.applyErrorWithIgnores(content, r, null)) {
			r.text = content;
			
			// When applyErrorWithIgnores returns false, the reply must contain a ThemeUser element
			// with children, since findElement's result is used without a null check.
			XmlParser xp = XmlParser.findElement(new XmlParser(content), "ThemeUser").getChild();
			while (xp.advance()) {
				String name = xp.getName();
				
				if (name.equals("dailyBonusCash")) {
					int dailyBonusCash = Integer.parseInt(xp.getContent());
					if (dailyBonusCash > 0) {
						PMiPSP.EventEarnedFreeCredits(dailyBonusCash, "Restored Daily Bonus");
						
						Progression.addXpChecked(dailyBonusCash, false);
						if (dailyBonusCash > 0) Progression.addMoneyPersistent(dailyBonusCash);
					}
				}
				else if (name.equals("dailyBonusSuperTickets")) {
					int dailyBonusSuperTickets = Integer.parseInt(xp.getContent());
					if (dailyBonusSuperTickets > 0) {
						PMiPSP.EventEarnedPaidCredits(dailyBonusSuperTickets, "Restored Daily Bonus");
						
						Progression.addXp(dailyBonusSuperTickets);
					}
				}
				else if (name.equals("dailyBonusVoucher")) {
					int dailyBonusVoucher = Integer.parseInt(xp.getContent());
					
					// A tag with no matching entity is ignored.
					Entity voucher = ParkManager.findByTag(dailyBonusVoucher);
					if (voucher != null) {
						voucher.addVoucher(1);
					}
				}
			}
		}
		
		r.complete();
	}
	
}
