/*
 * Fetches every free purchase of the theme user with a GET, parses the body as XML and copies each
 * distinct numeric product id into GameConfig.buffer. A failed request finishes the job with its
 * code and message; otherwise the job succeeds, and the body becomes its text only when applyError
 * returns false.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.xml.XmlParser;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.util.TextUtils2;

/** Job: fetches all free purchases of the theme user and records each new product id (last dot-separated segment) in GameConfig.buffer. */
public final class FreePurchasesJob implements TaskBody
{
	private ParkService state;

	public FreePurchasesJob(ParkService state)
	{
		this.state = state;
	}
	
	@Override
	public final void execute(PendingRequest _job)
	{
		AsyncTask2 j = (AsyncTask2) _job;
		AsyncTask2 r = HttpRequests.getString(state.baseUrl + "getallfreepurchases/x/themeuser", state.sessionParams);
		r.dispatch();
		if (!r.isSucceeded())
		{
			j.finish(r.getResultCode(), r.getMessage());
		}
		else
		{
			String payload = r.text;
			if (!state.applyError(payload, j, null))
			{
				// The ids are read only when a "Resources" node is found; without it, the body is
				// still stored as the job's text.
				XmlParser idRoot = XmlParser.findNode(new XmlParser(payload), "Resources");
				if (idRoot!=null)
				{
					// Ids are written from index 0 on each run, overwriting earlier entries in
					// GameConfig.buffer.
					int idCount = 0;
					XmlParser idChild = idRoot.getChild();
					
					while (idChild.advance())
					{
						String name = idChild.getTagName();
						if (name.equals("UserInAppPurchase"))
						{
							XmlParser productChild = idChild.getChild();
							while (productChild.advance())
							{
								if (productChild.getTagName().equals("productId"))
								{
									String content = productChild.getContent();
									// Only the last dot-separated segment counts: "a.b.17" yields
									// 17, and a non-numeric segment makes parseInt throw
									// NumberFormatException.
									String[] idStr = TextUtils2.splitByDelimiter(content, ".");
									int realId = Integer.parseInt(idStr[idStr.length-1]);
									
									// Skip ids already recorded
									boolean found = false;
									// Only the first idCount slots are searched, because later
									// slots may still hold values from earlier runs.
									for (int k = 0; k < Math.min(GameConfig.buffer.length, idCount); k++)
									{
										if (GameConfig.buffer[k] == realId)
										{
											found = true;
											break;
										}
									}
									if (!found)
										GameConfig.buffer[idCount++] = realId;
								}
							}
						}
					}
				}
				j.text = payload;
			}
			j.succeed();
		}
	}
}
