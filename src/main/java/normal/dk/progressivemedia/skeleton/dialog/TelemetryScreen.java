/*
 * Lets the player switch telemetry on or off; the title, body text and single button are chosen
 * from the current PMiPSP telemetry state. Return code 2 flips that state and dismisses the
 * dialog, which goes back to menu page 12.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.TextScrollContainer;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class TelemetryScreen extends BaseDialog
{
	private AnimatedWidget panel;
	
	@Override
	public void reset()
	{
		// The title is picked here at reset, and onInit sets it again so it matches the state at
		// the moment the screen opens.
		super.buildWithTitle(PMiPSP.telemetryEnabled() ? StringTable.getString(1835048) : StringTable.getString(1835047));
	}
	
	@Override
	public void dispose()
	{
		panel = null;
		super.dispose();
	}
	
	@Override
	public int pollResult()
	{
		int ret = super.pollResult();
		
		switch (ret)
		{
		case 2:
			// Switches to the opposite of the current state, then dismisses at once.
			PMiPSP.enableTelemetry(PMiPSP.telemetryEnabled() ? false : true);
			onDismissed();
			break;
		default:
			break;
		}
		
		return ret;
	}
	
	@Override
	public void onInit()
	{
		boolean enabled = PMiPSP.telemetryEnabled();
		titleLabel.setText(enabled ? StringTable.getString(1835048) : StringTable.getString(1835047));
		
		// The panel is inset 4 pixels inside the body, and the text area leaves 48 pixels (32 +
		// 16) at the bottom for the button. The button sits at half the panel width and 24 pixels
		// above the panel's bottom.
		panel = new AnimatedWidget(false, PanelRenderer.tabFrameIds, 0xFF, 4, 4, body.getWidth() - 8, body.getHeight() - 8);
		body.addChild(panel);
		
		TextWidget t = new TextWidget(0, 0, panel.getWidth(), 0, 0, enabled ? StringTable.getString(1835050) : StringTable.getString(1835051), 12);
		t.setWrap(false);
		TextScrollContainer tc = new TextScrollContainer(4, 4, panel.getWidth() - 8, panel.getHeight() - 32 - 16);
		tc.setPaddingY(4);
		tc.addTextItem(t, true);
		panel.addChild(tc);
		
		AnimatedButton btnYesNo = new AnimatedButton(false, enabled ? StringTable.getString(1835053) : StringTable.getString(1835052), -1, -1, 201, 201, (panel.getWidth() >> 1), panel.getHeight() - 16 - 8);
		btnYesNo.setSecondaryColor(1, 2);
		panel.addChild(btnYesNo);
	}
	
	@Override
	public void onTimeout()
	{
		// On timeout, the panel built in onInit is disposed and dropped.
		panel.dispose();
		panel = null;
	}
	
	@Override
	public void onDismissed()
	{
		super.onDismissed();
		
		MenuScreen.switchPage(12, 2);
	}
}
