/*
 * Base for panels that rise from the bottom of the screen: a message label, an area below it for
 * subclass content, and one button whose event 1 calls onConfirm. showWithHeight builds the tree
 * and subclasses add children to panel or scrollArea afterwards. beginExit first calls the
 * setupPanel hook and then aims the slide at y 0. pollAction moves the overlay over 250 time units
 * and calls onClose once the slide-out ends.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.ToggleWidget;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public class TextDialog extends ScreenState
{
	protected ToggleWidget overlay;
	protected AnimatedWidget panel;
	protected ToggleWidget scrollArea;
	protected Label messageText;
	protected Button scrollBar;
	protected CarouselView transition = null;

	public final void show(String message)
	{
		// Fills the screen below the header region, leaving a 12-unit gap.
		showWithHeight(message, TextRenderer.designHeight - MenuLayout.headerRegion.height - 12);
	}

	public final void showWithHeight(String message, int panelHeight)
	{
		super.reset();
		
		int panelWidth = TextRenderer.designWidth - (12); 
		
		// Anchors the panel to the bottom edge, 6 units in from each side: y = designHeight -
		// panelHeight, so a height of 140 puts its top 140 above the bottom.
		panel = new AnimatedWidget(true, MenuLayout.buttonBgFrames, 255, 6, TextRenderer.designHeight - panelHeight, panelWidth, panelHeight);
		panel.setOffsets(0,0,0,MenuLayout.getFrameHeight(MenuLayout.buttonBgFrames));
		messageText = new Label(15, 6, panel.getWidth(), FontTable.glyphHeight[6], 0, message, 6);
		messageText.setTextAlign(0);
		panel.addChild(messageText);
		
		// The area starts 12 below the message, and its height leaves that 12-unit gap plus a
		// 6-unit bottom margin: panelHeight - messageBottom - 18.
		scrollArea = new ToggleWidget(6, messageText.getBottom()+12, panelWidth-12, panelHeight-messageText.getBottom()-18);
		scrollArea.setVisible(true);
		panel.addChild(scrollArea);
		
		scrollBar = new Button(false, null, -1, 235, 235, 235, panel.getWidth() - (36), 36);
		scrollBar.setEvent(1, 1, 0x83);
		panel.addChild(scrollBar);
		
		overlay = new ToggleWidget();
		overlay.addChild(panel);
		// Starts off screen below the bottom edge; beginExit() reads this y as the start of the
		// fly-in.
		overlay.setAbsolutePosition(0, TextRenderer.designHeight);
		overlay.setVisible(true);
	}

	@Override
	public void release()
	{
		super.release();
		panel = null;
		scrollArea = null;
		messageText = null;
		transition = null;
		scrollBar = null;
		// The panel, scroll area and button belong to the overlay's tree, which is disposed only
		// through the overlay.
		overlay.dispose();
		overlay = null;
	}

	@Override
	public final void beginExit()
	{
		// The hook runs before the base class starts the slide, so subclasses can set up extra
		// content, such as ads, before the panel moves.
		setupPanel();
		super.beginExit();
		startY = (int) overlay.getAbsolutePosition().y;
		shakeAmount = 0;
	}

	@Override
	public int pollAction()
	{
		int i;
		int buttonId;
		buttonId = super.pollAction();
		
		if(buttonId == 0xFFFFFE)
			buttonId = overlay.updateAndGetEvent();
		
		switch(state)
		{
			//fly-in
			case 1:
					timer -= GameMain.frameDelta;
					if(timer <= 0)
					{
						timer = 0;
						state = 2;
						overlay.setAbsolutePosition(overlay.getAbsoluteX(), shakeAmount);
						break;
					}
					else
					{
						// Progress is 1 - timer/250; for example timer 50 gives 0.8 of the way
						// from startY to 0.
						i = (int)CommonUtils.smoothStep(startY, shakeAmount, 1-((float)(timer)/250));
						overlay.setAbsolutePosition(overlay.getAbsoluteX(), i);
					}
					break;
					
		//appeared
			case 2:
				switch(buttonId)
				{
				case 1:
					onConfirm();
					break;
				}
			break;
			case 3:
				i = timer;
				if(timer>250)
					i = 250;
				timer -= GameMain.frameDelta;
				if(timer <= 0)
				{
					timer = 0;
					state = 0;
					overlay.setAbsolutePosition(overlay.getAbsoluteX(), shakeAmount);
					// Called only once the slide-out has fully ended and the position has been
					// snapped to its target.
					onClose();
					break;
				}
				else
				{
					i = (int) CommonUtils.smoothStep(startY, shakeAmount, 1-(((float)(i)/250)));
					overlay.setAbsolutePosition(overlay.getAbsoluteX(), i);
				}
				break;
		}
		
		return buttonId;
	}
	
	
	/**
	 * Hook that is empty by default and runs at the start of beginExit.
	 */
	public void setupPanel()
	{}
	

	@Override
	public void beginEnter()
	{
		super.beginEnter();
		
		startY = (int) overlay.getAbsolutePosition().y;
		// ScreenState's beginEnter() starts the slide-out: its target is the panel height, which
		// moves the bottom-anchored panel fully below the screen.
		shakeAmount = panel.getHeight();
	}

	@Override
	public void tick()
	{
		panel.renderTree();
	}

	/**
	 * Receives event 1 from the dialog's button. By default it forwards to onAction, which
	 * subclasses override.
	 */
	public void onConfirm()
	{
		onAction();
	}

	public void onAction()
	{}
	
	/**
	 * One third of the panel width, rounded down by integer division.
	 */
	public final int getColumnWidth()
	{
		return panel.getWidth()/3;
	}
	
	public void onClose()
	{}
}
