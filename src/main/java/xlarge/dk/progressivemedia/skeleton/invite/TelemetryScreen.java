/*
 * Shows the telemetry setting with a text panel and a toggle button, picking the title, body and
 * button strings from PMiPSP.telemetryEnabled(). onEnter builds the frame each time the screen is
 * shown, and onHideComplete destroys it. A result code of 2 from the base update flips the setting
 * and leaves through onAction to HUD page 12.
 */
package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.widget.TextPanel;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;
import xlarge.dk.progressivemedia.util.StringTable;

public final class TelemetryScreen extends SlidingScreen
{
	private SpriteWidget frame;
	
	@Override
	public final void onAction()
	{
		super.onAction();
		GameHud.switchPage(12, 2);
	}
	
	@Override
	public final void init()
	{
		super.setTitle(PMiPSP.telemetryEnabled() ? StringTable.getString(1835048) : StringTable.getString(1835047));
	}
	
	@Override
	public final void release()
	{
		this.frame = null;
		super.release();
	}
	
	@Override
	public final int update()
	{
		final int code = super.update();
		if (code == 2)
		{
			// The flag is read and inverted here, so each code 2 flips it exactly once before the
			// page switch.
			PMiPSP.enableTelemetry(!PMiPSP.telemetryEnabled());
			onAction();
		}
		return code;
	}
	
	@Override
	public final void onEnter()
	{
		boolean enabled = PMiPSP.telemetryEnabled();
		this.titleLabel.setText(enabled ? StringTable.getString(1835048) : StringTable.getString(1835047));
		// The frame is inset 8 pixels on every side of listArea.
		this.frame = new SpriteWidget(false, SkinRenderer.sliderTiles, 255, 8, 8, this.listArea.getWidth() - 16, this.listArea.getHeight() - 16);
		this.listArea.addChild(this.frame);
		final TextWidget text = new TextWidget(0, 0, this.frame.getWidth(), 0, 0, enabled ? StringTable.getString(1835050) : StringTable.getString(1835051), 12);
		text.setCentered(false);
		// The scroller ends 99 pixels above the frame bottom, leaving room for the button, which
		// is centred at half the frame width and frame height minus 53. For a 300-pixel frame the
		// scroller is 193 tall and the button sits at 247.
		final TextPanel scroller = new TextPanel(8, 8, this.frame.getWidth() - 16, this.frame.getHeight() - 75 - 32);
		scroller.setPaddingY(8);
		scroller.addItem(text, true);
		this.frame.addChild(scroller);
		final StateButton button = new StateButton(false, enabled ? StringTable.getString(1835053) : StringTable.getString(1835052), -1, -1, 201, 201, this.frame.getWidth() >> 1, this.frame.getHeight() - 37 - 16);
		button.setColor(1, 2);
		this.frame.addChild(button);
	}
	
	@Override
	public final void onHideComplete()
	{
		this.frame.destroy();
		this.frame = null;
	}
}
