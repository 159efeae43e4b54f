/*
 * Runs the park office screen: a centred floor plan with five slot buttons that slides up from
 * below the screen. beginExit sets each slot button either to open that floor, with events 4–8, or
 * to show the slot's locked requirements, with events 9–13, depending on whether the slot is
 * ready. Opening a floor pushes game state 15 and sets floorMenuOpen. While that flag is set, the
 * menu's own input is not polled, tick refreshes the floor placement, and pollAction watches for
 * ParkManager to finish and then closes everything.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.PointerArrow;
import large.dk.progressivemedia.skeleton.button.ImageWidget;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.ToggleWidget;
import large.dk.progressivemedia.skeleton.game.Quest;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.dialogs.ModelListDialog;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public final class OfficeFloorMenu extends ScreenState
{
	/**
	 * Records whether slot 4 was already active when a floor was opened, so that closing the floor
	 * can tell the slot was unlocked during the visit.
	 */
	private static boolean featureWasUnlocked = false;

	/**
	 * Static, so it outlives a single instance; release clears it.
	 */
	private static boolean floorMenuOpen = false;
	
	private ToggleWidget root;

	private ImageWidget background;
	private Button westButton = null;
	private Button eastButton = null;
	private Button southButton = null;
	private Button centerButton = null;
	private Button northButton = null;

	/**
	 * Sets the button's base image and its trigger event.
	 */
	private static void configureButton(Button button, int image, int eventCode)
	{
		button.setBaseImage(image);
		button.setEvent(1, eventCode, 0x83);
	}

	@Override
	public final void reset()
	{
		// Centres a 620 by 450 background: x = designWidth/2 - 310 and y = designHeight/2 - 225.
		background = new ImageWidget(192, (TextRenderer.designWidth >> 1) - (620 >> 1), (TextRenderer.designHeight>> 1) - (450>> 1), false);

		// A large unlabeled button behind the slot buttons. Its event 3 switches to panel 7.
		Button b = new Button(false, null, -1, -1, 288, -1, 584, 414);
		b.setEvent(1, 3, -1);
		background.addChild(b);

		westButton = new Button(false, -1, 136, 333);
		westButton.setEvent(1, 4, 0x83);
		background.addChild(westButton);

		eastButton = new Button(false, -1, 483, 333);
		eastButton.setEvent(1, 5, 0x83);
		background.addChild(eastButton);
		
		southButton = new Button(false, -1, 310, 333);
		southButton.setEvent(1, 6, 0x83);
		background.addChild(southButton);

		centerButton = new Button(false, -1, 310, 216);
		centerButton.setEvent(1, 7, 0x83);
		background.addChild(centerButton);

		northButton = new Button(false, -1, 310, 76);
		northButton.setEvent(1, 8, 0x83);
		background.addChild(northButton);
		
		Label titleLabel = new Label(0, 414, 620, FontTable.glyphHeight[4], 0, StringTable.getString(1703945), 4);
		titleLabel.setTextAlign(1);
		background.addChild(titleLabel);

		root = new ToggleWidget();
		root.addChild(background);

		// Starts at the design height, below the visible area; beginExit reads this y as the start
		// of the slide-in.
		root.setAbsolutePosition(0, TextRenderer.designHeight);
		root.setVisible(true);
	}

	@Override
	public final void release()
	{
		super.release();
		root.dispose();
		root = null;
		floorMenuOpen = false;
	}
	
	@Override
	public final void beginExit()
	{
		super.beginExit();

		// Slot index to button: 0 west, 1 east, 2 south, 3 center, 4 north. A ready slot gets open
		// event 4 + index, and a locked one gets panel image 24 and event 9 + index.
		if(GameMap.parkOffice.isSlotReady(2))
		{	
			configureButton(southButton, GameScreen.panelId(1),6);
		}
		else
		{
			configureButton(southButton, GameScreen.panelId(24),11);
		}

		if(GameMap.parkOffice.isSlotReady(0))
		{	
			configureButton(westButton, GameScreen.panelId(27),4);
		}
		else
		{
			configureButton(westButton, GameScreen.panelId(24),9);
		}

		if(GameMap.parkOffice.isSlotReady(1))
		{	
			configureButton(eastButton, GameScreen.panelId( 7),5);
		}
		else
		{
			configureButton(eastButton, GameScreen.panelId(24),10);
		}

		if(GameMap.parkOffice.isSlotReady(3))
		{	
			configureButton(centerButton, GameScreen.panelId( 8),7);
		}
		else
		{
			configureButton(centerButton, GameScreen.panelId(24),12);
		}

		if(GameMap.parkOffice.isSlotReady(4))
		{	
			configureButton(northButton, GameScreen.panelId(18),8);
		}
		else
		{
			configureButton(northButton, GameScreen.panelId(24),13);
		}
		

		startY = (int) root.getAbsolutePosition().y;
		shakeAmount = 0;
	}

	@Override
	public final int pollAction()
	{
		int i;
		int buttonId;
		// While a floor is open, this menu's widgets are not polled and buttonId stays 0xFFFFFE,
		// so the switch below matches no case.
		if(!floorMenuOpen)
		{
			buttonId = super.pollAction();
			if(buttonId == 0xFFFFFE)
				buttonId = root.updateAndGetEvent();
		}
		else
			buttonId = 0xFFFFFE;

		if(GameMain.isPaused() && floorMenuOpen)
		{
			if(ParkManager.processAction())
			{
				// The camera moves only if slot 4 went from inactive to active while the floor was
				// open. It focuses 50 units above the office sprite's centre over 900>>1 = 450.
				if(!featureWasUnlocked && GameMap.parkOffice.isSlotActive(4))
				{
					Vector3 p = GameMap.parkOffice.getSprite().getCenter();
					StateInGame.engine.focusOn(p.x, p.y, p.z + 50,
							0,-1,0.8f,900>>1);
				}

				ParkManager.close();
				StateInGame.exitState();
				floorMenuOpen = false;
			}
		}
		
		switch(state)
		{
		//fly-in
		case 1:
			timer -= GameMain.frameDelta;
			if(timer <= 0)
			{
				timer = 0;
				state = 2;
				// Snaps exactly to the target so rounding in the interpolation leaves no gap.
				root.setAbsolutePosition(root.getAbsoluteX(), shakeAmount);
				break;
			}
			else
			{
				i = (int) CommonUtils.smoothStep(startY, shakeAmount, 1 - ((float)(timer) / 250));
				root.setAbsolutePosition(root.getAbsoluteX(), i);
			}
			break;
			
			//appeared
		case 2:
			// Menu buttons do nothing while the game is paused, which is also when an open floor
			// is being handled above.
			if(!GameMain.isPaused())
			{
				// A touch released on a real button claims the input; 0xFFFFFE and
				// 0xFFFFFF are excluded.
				if(TouchTracker.isTouchReleased() && buttonId != 0xFFFFFE)
				{
					if(buttonId != 0xFFFFFF)
					{
						GameConfig.inputClaimed = true;
					}
				}	
				switch(buttonId)
				{
				case 3:
					GameScreen.switchPanel(7, -1);
					break;
				//office floors
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					//enter floor menu
					StateInGame.pushState(15);
					PMiPSP.EventVisitedStore("Office Floor Button Clicked", "Park office Menu");

					// Event minus 4 gives the slot index; for example the south button's event 6
					// opens floor 2, which matches the slot 2 check in beginExit.
					ParkManager.currentFloor = buttonId - 4;
					
					featureWasUnlocked = GameMap.parkOffice.isSlotActive(4);
					
					floorMenuOpen = true;
					break;

				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					// Event minus 9 gives the locked slot's index; for example event 11 lists the
					// requirements of slot 2.
					Quest list = GameMap.parkOffice.getSlotModel(buttonId - 9);
					DialogQueue.enqueue(new ModelListDialog(StringTable.getString(721017), list, null, -1, 0, false));
					break;
					
				}
			}
			break;
		case 3:
			// The progress is taken from the timer before it is decremented and clamped to 250, so
			// a timer above 250 keeps the root at startY.
			i = timer;
			if(i > 250)
				i = 250;
			timer -= GameMain.frameDelta;
			if(timer <= 0)
			{
				timer = 0;
				state = 0;
				root.setAbsolutePosition(root.getAbsoluteX(), shakeAmount);
				break;
			}
			else
			{
				i = (int) CommonUtils.smoothStep(startY, shakeAmount, 1 - ((float)(i) / 250));
				root.setAbsolutePosition(root.getAbsoluteX(), i);
			}
			break;
		}

		return buttonId;
	}
	
	
	/**
	 * southButton is created in reset, so this must not be called before reset.
	 */
	public final void pointAtSouthButton()
	{
		southButton.showArrow(PointerArrow.TYPE_TOP);
	}

	@Override
	public final void beginEnter()
	{
		super.beginEnter();
		startY = (int) root.getAbsolutePosition().y;
		// The slide-out target is the full design height, which puts the whole tree below the
		// screen.
		shakeAmount = TextRenderer.designHeight;
	}

	@Override
	public final void tick()
	{
		root.renderTree();
		//refresh the floor screen while the floor menu is open
		if(floorMenuOpen)
		{
			ParkManager.refreshPlacement();
		}
	}

}
