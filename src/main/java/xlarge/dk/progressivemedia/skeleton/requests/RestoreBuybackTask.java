/*
 * Asks the server to restore the player's bought-back daily bonus and applies what it returns.
 * execute posts an empty body to a fixed path with the session parameters. On a reply without
 * error it stores the text, then walks the children of the ThemeUser node, crediting cash, super
 * tickets or one voucher. The task is marked succeeded whenever the request itself succeeded.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.http.ContentTypes;
import xlarge.dk.progressivemedia.http.HttpRequests;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.lib.task.PendingRequest;
import xlarge.dk.progressivemedia.lib.task.TaskBody;
import xlarge.dk.progressivemedia.xml.XmlParser;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.actions.ParkManager;
import xlarge.dk.progressivemedia.skeleton.entity2.Entity;

public final class RestoreBuybackTask implements TaskBody
{

	private ParkService parkSession;

	public RestoreBuybackTask(final ParkService parkSession)
	{
		this.parkSession = parkSession;
	}

	@Override
	public final void execute(final PendingRequest request)
	{
		final AsyncTask2 thisTask = (AsyncTask2) request;
		String url = "purchasebuyback/themeparkisawesome/themeuser/";
		final AsyncTask2 task = HttpRequests.postString(parkSession.baseUrl + url, "",
				ContentTypes.contentTypePlain, parkSession.sessionParams);
		task.dispatch();
		if (!task.isSucceeded())
		{
			thisTask.finish(task.getResultCode(), task.getMessage());
			return;
		}
		String result = task.text;
		final boolean error = parkSession.applyError(result, thisTask, null);
		if (!error)
		{
			thisTask.text = result;

			// findNode locates the ThemeUser element in the reply; its child parser is then read
			// one tag per advance until advance returns false.
			XmlParser themeUser = XmlParser.findNode(new XmlParser(result), "ThemeUser")
					.getChild();
			while (themeUser.advance())
			{
				String tag = themeUser.getTagName();
				if (tag.equals("dailyBonusCash"))
				{
					int cash = Integer.parseInt(themeUser.getContent());
					// Only a positive amount is credited: cash is reported as free credits, passed
					// to addPointsOrDeduct with false, and added to money.
					if (cash > 0)
					{
						PMiPSP.EventEarnedFreeCredits(cash, "Restored Daily Bonus");
						Progression.addPointsOrDeduct(cash, false);
						if (cash > 0)
							Progression.addMoney(cash);
					}
				}
				else if (tag.equals("dailyBonusSuperTickets"))
				{
					int superTickets = Integer.parseInt(themeUser.getContent());
					// Super tickets are reported as paid credits and added as points, with no
					// money change.
					if (superTickets > 0)
					{
						PMiPSP.EventEarnedPaidCredits(superTickets,
								"Restored Daily Bonus");
						Progression.addPoints(superTickets);
					}
				}
				else if (tag.equals("dailyBonusVoucher"))
				{
					int voucherId = Integer.parseInt(themeUser.getContent());
					// An id that findById does not match is skipped; a match gains exactly one
					// voucher.
					Entity voucher = ParkManager.findById(voucherId);
					if (voucher != null)
					{
						voucher.addVouchers(1);
					}
				}
			}

		}
		thisTask.succeed();
	}
}
