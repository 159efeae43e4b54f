/*
 * Builds a bottom menu panel of three sub-page buttons plus a close strip, and slides it in and
 * out vertically, moving the camera to the park office as it opens. reset() creates the widget
 * tree: a ToggleWidget holding one AnimatedWidget panel that owns the buttons. The transition
 * methods record a start and target y in the inherited baseY and offset fields. pollResult() then
 * steps the inherited state: 1 slides in, 2 reads button results and switches pages, and 3 slides
 * out and ends in state 0. dispose() drops pageGroup, so reset() must run again before the
 * transition or poll methods are used.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.ToggleWidget;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public final class MainMenuScreen extends TimedScreen
{
	public AnimatedButton firstItem;
	public AnimatedButton secondItem;
	
	private ToggleWidget pageGroup;
	private AnimatedWidget menuList;

	@Override
	public final void reset()
	{
		// The panel is placed at x 4 (next line), so taking 8 off the design width leaves a
		// 4-pixel margin on each side.
		final int panelWidth = (int)(GraphicsCanvas.designWidth - 8.0f);

		menuList = new AnimatedWidget(true, PanelRenderer.panelFrameIds, 255, 4, GraphicsCanvas.designHeight-44, panelWidth, 89);

		// The three buttons sit at the panel centre and a fifth of the width either side of it:
		// for a width of 312, the padding is 62 and the centre is 156, giving x positions 94, 156
		// and 218.
		int itemVertPadding = (menuList.getWidth()/5);
		int verticalSpacing = menuList.getWidth() >> 1;

		// begin first button
		firstItem = new AnimatedButton(false, 199, verticalSpacing - itemVertPadding, 0);		
		// The second argument, 0 here, is the value that pollResult's switch handles in case 0;
		// the other buttons use 1, 2 and 3 in the same way.
		firstItem.setColorAt(1, 0, 131);
		//end first button

		// second button
		secondItem = new AnimatedButton(false, 198, verticalSpacing, 0);		
		secondItem.setColorAt(1, 1, 131);
		// end second button

		// third button
		AnimatedButton thirdItem = new AnimatedButton(false, 200, verticalSpacing + itemVertPadding, 0);		
		thirdItem.setColorAt(1, 2, 131);
		//end third button

		
		menuList.addChild(firstItem);
		menuList.addChild(secondItem);
		menuList.addChild(thirdItem);
		
		// A strip 23 pixels narrower than the panel and 22 high, reporting 3, which pollResult
		// treats as closing the menu.
		AnimatedButton bottomPaddingVButton = new AnimatedButton(false, null, -1,  235, 235, 235, menuList.getWidth()-23, 22);
		bottomPaddingVButton.setColorAt(1, 3, 131);		
		menuList.addChild(bottomPaddingVButton);
		
		menuList.setVisible(true);

		pageGroup = new ToggleWidget();
		pageGroup.addChild(menuList);
		// Starting at half the design height gives beginTransitionIn its slide-in start point,
		// because it reads this y as baseY.
		pageGroup.setRawPosition(0, GraphicsCanvas.designHeight >> 1);
		pageGroup.setVisible(true);
	}

	@Override
	public final void dispose()
	{
		super.dispose();

		pageGroup.dispose();
		pageGroup = null;
	}

	@Override
	public final void beginTransitionIn()
	{
		super.beginTransitionIn();

		// If the office is connected on 4, the camera rises 50 above it over 450; otherwise it
		// rises 35 over 300, with a different fourth-from-last argument.
		Vector3 parkPos =  GameMap.parkOffice.getSprite().getPosition();

		if(GameMap.parkOffice.isConnected(4))
		{
			normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.moveTo(parkPos.x, parkPos.y, parkPos.z +50, 0, -1, 0.8f, 450);
		}
		else
		{
			normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.moveTo(parkPos.x, parkPos.y, parkPos.z +35, 0, -1, 0.6f, 300);
		}

		// The slide-in runs from wherever the group sits now (half height after reset) to y 0.
		baseY = (int)pageGroup.getPosition().y;
		offset = 0;
	}

	@Override
	public final int pollResult()
	{
		int res = super.pollResult();

		// Only when the base class returns 16777214 is the widget tree polled, so any other base
		// result takes precedence over button presses.
		if(res == 16777214)
		{
			res = pageGroup.updateTree();
		}

		{
			switch(state)
			{
			case 1:
				{
					// State 1 slides the panel in. The timer counts down by the frame time, and
					// once it reaches zero the y snaps exactly to offset and input handling begins
					// in state 2.
					timer -= GameMain.frameDelta;

					if(timer <= 0)
					{
						timer = 0;
						state = 2;

						pageGroup.setRawPosition(pageGroup.getX(), offset);
					}
					else
					{
						// perc rises from 0 to 1 as the timer falls from 250; for example, a timer
						// of 125 gives 0.5, halfway on the smoothStep curve between baseY and
						// offset.
						float perc = 1.0f - timer / 250.0f;
						int newY = (int)GameUtils.smoothStep( baseY, offset, perc);

						pageGroup.setRawPosition(pageGroup.getX(), newY);
					}
				}
				break;

			case 2:
				if(!GameMain.isPaused())
				{
					// Any real result while a pinch is active marks the input as consumed, so the
					// gesture does not also act on the game behind the menu.
					if(GestureTracker.isPinchActive() && res != 16777214 && res != 16777215)
					{
						GameConfig.inputConsumed = true;
					}


					switch (res) 
					{

					case 0:
						MenuScreen.switchPage(9, 2);
						break;

					case 1:
						MenuScreen.switchPage(8, -1);
						break;

					case 2:
						MenuScreen.switchPage(10, 2);
						break;

					case 3:
						{
							// Closing returns to page 0, pops the mode and zooms the camera back
							// to the office at its own height, undoing the raised view set in
							// beginTransitionIn.
							MenuScreen.switchPage(0, -1);
							normal.dk.progressivemedia.skeleton.flow.GameConfig.popMode();
							
							Vector3 parkPos =  GameMap.parkOffice.getSprite().getPosition();
							normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.zoomTo(parkPos.x, parkPos.y, parkPos.z, (500), true);						
							break;
						}
					}
				}
				break;

			case 3:
				{
					// The eased position uses the timer before this frame's decrement, clamped to
					// 250. A timer above 250 therefore holds the panel at baseY, so perc stays at
					// or above 0.
					int sourceY = timer;

					if(timer > 250)
					{
						sourceY = 250;
					}

					timer -= GameMain.frameDelta;

					if(timer <= 0)
					{
						timer = 0;
						// The slide-out ends in state 0, not 2, so no further button results are
						// handled.
						state = 0;

						pageGroup.setRawPosition(pageGroup.getX(), offset);
					}
					else
					{
						float perc = 1.0f - sourceY / 250.0f;
						int newY = (int)GameUtils.smoothStep( baseY, offset, perc);

						pageGroup.setRawPosition(pageGroup.getX(), newY);
					}
				}
				break;
			}
		}

		return res;
	}

	@Override
	public final void beginTransitionOut()
	{
		super.beginTransitionOut();

		baseY = (int)pageGroup.getPosition().y;
		// The slide-out runs from the current y back down to half the design height.
		offset = (GraphicsCanvas.designHeight)>>1;
	}

	@Override
	public final void tick()
	{
		// The panel's animation advances every frame, independent of the state machine in
		// pollResult.
		menuList.update();
	}
}
