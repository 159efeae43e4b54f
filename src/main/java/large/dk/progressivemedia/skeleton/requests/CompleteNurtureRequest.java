package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.tasks.HttpResult;
import large.dk.progressivemedia.tasks.ResultListener;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.http.ContentTypes;
import large.dk.progressivemedia.http.HttpClient;
import large.dk.progressivemedia.skeleton.building.CarouselRide;
import large.dk.progressivemedia.skeleton.building.ShopTile;
import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.xml.XmlParser;

public final class CompleteNurtureRequest implements ResultListener {

	private MayhemClient server;
	
	public int worldInstanceId;
	public float balanceMultiplier;
	private String source;
	
	public CompleteNurtureRequest(MayhemClient server, int worldInstanceId, float balanceMultiplier, String source) {
		this.server = server;
		this.worldInstanceId = worldInstanceId;
		this.balanceMultiplier = balanceMultiplier;
		this.source = source;
	}
	
	@Override
	public final void onComplete(HttpResult result) {
		StringResult r = (StringResult)result;
		
		String url = "nurture/complete/worldinstance/" + worldInstanceId;
		
		// The float uses Java's default formatting, so 1.5f gives "balanceMultiplier=1.5".
		String content = "balanceMultiplier=" + balanceMultiplier;
		
		StringResult data = HttpClient.postString(server.baseUrl + url, 
				content, ContentTypes.textPlain, server.clientParams);
		data.dispatch();
		
		if (!data.isSuccess()) {
			r.fail(data.getCode(), data.getMessage());
			return;
		}
	
		content = data.text;

		if (!server.applyErrorWithIgnores(content, r, null)) {
			
			XmlParser xp = XmlParser.findElement(new XmlParser(content), "timeOverflow");
			if (xp != null) {
				// Each lookup parses the reply afresh. These reads expect entityId and
				// instanceType to be present whenever timeOverflow is.
				XmlParser xp2 = XmlParser.findElement(new XmlParser(content), "entityId");
				XmlParser xpi = XmlParser.findElement(new XmlParser(content), "instanceType");
				
				int overflowTime = Integer.parseInt(xp.getContent());
				
				String entityId = xp2.getContent();
				int instanceType = Integer.parseInt(xpi.getContent());
				
				if (instanceType != CarouselRide.getRideKind()) {
					ShopTile.getShopKind();
				}
				
				ParkManager.findByName(entityId);
				
				// A negative overflow is clamped to zero: -30 is reported as "0" and 45 as "45".
				int roundedTime = overflowTime < 0 ? 0 : overflowTime;
				
				PMiPSP.EventCustom(1488, 7, "" + roundedTime, 15, source);
			}
			
			r.text = content;
		}
		
		r.complete();
	}
	
}
