/*
 * Slides a panel holding one close button up from half the design height and back down, and
 * returns its button events each poll. beginExit aims the slide at y 0 and beginEnter aims it back
 * at half height. pollAction moves the panel by the frame delta over 250 time units, using the
 * inherited timer, state, startY and shakeAmount.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.ToggleWidget;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public final class InfoScreen extends ScreenState
{
	private static ToggleWidget root;
	
	private static Button closeButton;

	@Override
	public final void reset()
	{
		root = new ToggleWidget();
		closeButton = new Button(false, null, 205, 221, 221, 221, 0, 0);
		closeButton.setEvent(1, 0, 0x83);
		// Puts the button 6 units in from the right and bottom design edges, measured with the
		// button's own size.
		closeButton.setAbsolutePosition(TextRenderer.designWidth - closeButton.getWidth() - (6), TextRenderer.designHeight - closeButton.getHeight() - (6));
		root.addChild(closeButton);
		root.setVisible(true);
		root.setAbsolutePosition(0, TextRenderer.designHeight>> 1);
	}

	@Override
	public final void release()
	{
		super.release();
		root.dispose();		
		root = null;
	}

	@Override
	public final void beginExit()
	{
		super.beginExit();
		closeButton.setActive(true);
		startY = (int) root.getAbsolutePosition().y;
		shakeAmount = 0;
	}

	@Override
	public final int pollAction()
	{
		int i;
		int buttonId;
		buttonId = super.pollAction();
		
		// The tree is polled only when the base class reports 0xFFFFFE, so any other base-class
		// result wins over a tree event.
		if(buttonId == 0xFFFFFE)
			buttonId = root.updateAndGetEvent();
		
		switch(state)
		{
			//fly-in
			case 1:
				timer -= GameMain.frameDelta;
				if(timer <= 0)
				{
					timer = 0;
					state = 2;
				}
				// Progress is 1 - timer/250: at timer 250 the panel is at startY, at 125 it is
				// halfway through the interpolation, and at 0 it reaches shakeAmount.
				i = (int) CommonUtils.smoothStep(startY, shakeAmount, 1 - ((float)(timer) / 250));
				root.setAbsolutePosition(root.getAbsoluteX(), i);
				break;

			
			//appeared
			case 2:
				// The close button's event 0 is acted on only once the slide-in has finished.
				switch(buttonId)
				{
				case 0:
				//cancel button
						beginEnter();
						StateInGame.exitState();
					break;
				}
			break;
			//fly-out
			case 3:
				timer -= GameMain.frameDelta;
				if(timer <= 0)
				{
					timer = 0;
					state = 0;
				}
				// The timer is clamped after it is decremented, so a timer of 400 still gives
				// progress 0 and holds the panel at startY instead of going past it.
				i = timer;
				if(timer > 250)
					i = 250;
				i = (int) CommonUtils.smoothStep(startY, shakeAmount, 1 - ((float)(i) / 250));
				root.setAbsolutePosition(root.getAbsoluteX(), i);
				break;
		}
		return buttonId;
	}


	@Override
	public final void beginEnter()
	{
		super.beginEnter();
		startY = (int) root.getAbsolutePosition().y;
		shakeAmount = TextRenderer.designHeight>>1;
	}

	@Override
	public final void tick()
	{
		root.renderTree();
	}

}
