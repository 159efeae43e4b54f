/*
 * Shows the office menu: a background button plus five floor buttons on a centred group that
 * slides up from below when opened and back down when closed. Before each slide in, each floor
 * button is styled by whether its office segment is ready, which also picks its result: segments 0
 * to 4 give 4 to 8 when ready and 9 to 13 when not. A ready floor switches flow mode and opens
 * ParkManager's panel, during which pollResult ignores button input and waits for
 * ParkManager.update to report the panel closed. A floor that is not ready queues a dialog for the
 * quest owning that segment. The static menuOpen and fromMenu flags carry this state across polls
 * and instances.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.IconItem;
import normal.dk.progressivemedia.skeleton.button.Spinner;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.button.ToggleWidget;
import normal.dk.progressivemedia.skeleton.gamemap.GameMap;
import normal.dk.progressivemedia.skeleton.gamemap.QuestObjective;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.d.cache.ParkManager;
import normal.dk.progressivemedia.skeleton.d.cache.PopupManager;
import normal.dk.progressivemedia.skeleton.dialogs.ModelListDialog;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public final class OfficeMenuDialog extends TimedScreen {

	/**
	 * Records whether office connection 4 existed when a floor was opened; the camera move on
	 * close happens only when it did not.
	 */
	private static boolean fromMenu = false;

	/**
	 * True while the floor panel is open; pollResult skips input and tick refreshes the panel view
	 * meanwhile.
	 */
	private static boolean menuOpen = false;

	private ToggleWidget root;

	private IconItem menuGroup;

	private AnimatedButton leftButton = null;

	private AnimatedButton rightButton = null;

	private AnimatedButton bottomButton = null;

	private AnimatedButton middleButton = null;

	private AnimatedButton topButton = null;

	/**
	 * iconId goes into the same setColorAt slot that reset uses for the result values 4 to 8.
	 */
	private static void styleButton(AnimatedButton button, int resourceId, int iconId) {
		button.setOverlayFrame(resourceId);
		button.setColorAt(1, iconId, 0x83);
	}

	@Override
	public final void reset() {
		// x is half the design width minus 207 and y half the design height minus 150; a 480x320
		// design puts the group at 33, 10.
		menuGroup = new IconItem(192, (GraphicsCanvas.designWidth >> 1) - (184 + 23), (GraphicsCanvas.designHeight >> 1) - 150, false);

		AnimatedButton background = new AnimatedButton(false, null, -1, -1, 288, -1, 391, 276);
		// The background's result 3 switches to menu page 7 in pollResult.
		background.setColorAt(1, 3, -1);

		leftButton = new AnimatedButton(false, -1, 91, 222);
		leftButton.setColorAt(1, 4, 0x83);

		rightButton = new AnimatedButton(false, -1, 322, 222);
		rightButton.setColorAt(1, 5, 0x83);

		bottomButton = new AnimatedButton(false, -1, 207, 222);
		bottomButton.setColorAt(1, 6, 0x83);
		
		middleButton = new AnimatedButton(false, -1, 207, 144);
		middleButton.setColorAt(1, 7, 0x83);
		
		topButton = new AnimatedButton(false, -1, 207, 51);
		topButton.setColorAt(1, 8, 0x83);

		TextWidget title = new TextWidget(0, 276, 414, FontMetrics.lineHeight[4], 0, StringTable.getString(1703945), 4);
		title.setStyle(1);

		menuGroup.addChild(background);
		menuGroup.addChild(leftButton);
		menuGroup.addChild(rightButton);
		menuGroup.addChild(bottomButton);
		menuGroup.addChild(middleButton);
		menuGroup.addChild(topButton);
		menuGroup.addChild(title);

		root = new ToggleWidget();
		root.addChild(menuGroup);
		root.setAbsolutePosition(0, GraphicsCanvas.designHeight);
		root.setVisible(true);
	}

	@Override
	public final void dispose() {
		super.dispose();

		root.dispose();
		root = null;

		// fromMenu is not reset here, but it is rewritten whenever menuOpen becomes true, before
		// it is next read.
		menuOpen = false;
	}

	@Override
	public final void beginTransitionIn() {
		super.beginTransitionIn();

		// Ready segments get their own frame and a result of 4 plus the segment index; the others
		// share resource 24 and get 9 plus the index.
		if (GameMap.parkOffice.isSegmentReady(2)) {
			styleButton(bottomButton, MenuScreen.getResourceId(1), 6);
		} else {
			styleButton(bottomButton, MenuScreen.getResourceId(24), 11);
		}
		
		if (GameMap.parkOffice.isSegmentReady(0)) {
			styleButton(leftButton, MenuScreen.getResourceId(27), 4);
		} else {
			styleButton(leftButton, MenuScreen.getResourceId(24), 9);
		}

		if (GameMap.parkOffice.isSegmentReady(1)) {
			styleButton(rightButton, MenuScreen.getResourceId(7), 5);
		} else {
			styleButton(rightButton, MenuScreen.getResourceId(24), 10);
		}
		
		if (GameMap.parkOffice.isSegmentReady(3)) {
			styleButton(middleButton, MenuScreen.getResourceId(8), 7);
		} else {
			styleButton(middleButton, MenuScreen.getResourceId(24), 12);
		}
		
		if (GameMap.parkOffice.isSegmentReady(4)) {
			styleButton(topButton, MenuScreen.getResourceId(18), 8);
		} else {
			styleButton(topButton, MenuScreen.getResourceId(24), 13);
		}
		
		baseY = (int) root.getPosition().y;
		offset = 0;
	}

	@Override
	public final int pollResult() {
		int smooth = 250;

		int result;
		if (menuOpen == false) {
			result = super.pollResult();
			if (result == 0xFFFFFE) {
				result = root.updateTree();
			}
		} else {
			// While the floor panel is open, neither the superclass nor the widget tree is polled,
			// so no button result can fire.
			result = 0xFFFFFE;
		}

		if (GameMain.isPaused()) {
			if (menuOpen) {
				// The panel is closed only when ParkManager.update returns true, and only while
				// the game is paused.
				if (ParkManager.update()) {
					if (fromMenu == false) {
						// The camera moves only if connection 4 was absent when the floor opened
						// and is present now; it goes to 50 units above the office sprite.
						if (GameMap.parkOffice.isConnected(4)) {
							Vector3 c1 = GameMap.parkOffice.getSprite().getPosition();
							normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.moveTo(c1.x, c1.y, c1.z + 50.0F, 0.0F, -1.0F, 0.8F, 450.0F);
						}
					}
					
					ParkManager.closePanel();
					// This flow GameConfig is a different class from the imported GameConfig that
					// holds inputConsumed.
					normal.dk.progressivemedia.skeleton.flow.GameConfig.popMode();
					menuOpen = false;
				}
			}
		}
		
		switch (state) {
		case 1:
			while (true) {
				timer -= GameMain.frameDelta;
				if (timer <= 0) {
					timer = 0;
					state = 2;
					root.setAbsolutePosition(root.getScreenX(), offset);
					break;
				}

				int y = (int) GameUtils.smoothStep(baseY, offset, 1.0F - ((float) timer / 250.0F));

				root.setAbsolutePosition(root.getScreenX(), y);
				break;
			}
			break;
		case 2:
			if (!GameMain.isPaused()) {
				// A real button result during an active pinch sets GameConfig.inputConsumed.
				if (GestureTracker.isPinchActive() && (result != 0xFFFFFE) && (result != 0xFFFFFF)) {
					GameConfig.inputConsumed = true;
				}

				switch (result) {
				case 3:
					MenuScreen.switchPage(7, -1);
					break;
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					normal.dk.progressivemedia.skeleton.flow.GameConfig.setMode(15);
					PMiPSP.EventVisitedStore("Office Floor Button Clicked", "Park office Menu");
					// The floor index is result - 4, so the left button's 4 gives floor 0 and the
					// top button's 8 gives floor 4.
					ParkManager.currentFloor = result - 4;
					fromMenu = GameMap.parkOffice.isConnected(4);
					menuOpen = true;
					break;
				case 9:
				case 10:	
				case 11:
				case 12:
				case 13:
				{
					// Result - 9 gives the same segment index as in the ready case; for example,
					// 11 from the bottom button gives segment 2.
					QuestObjective task = GameMap.parkOffice.getSegmentOwner(result - 9);
					ModelListDialog modelList = new ModelListDialog(StringTable.getString(721017), task, null, -1, 0, false);
					PopupManager.enqueue(modelList);
					break;
				}
				default:
					break;
				}
			}

			break;
		case 3:
			// smooth is taken before the decrement, as in BaseDialog.
			if (timer <= smooth) {
				smooth = timer;
			}

			timer -= GameMain.frameDelta;
			if (timer <= 0) {
				timer = 0;
				state = 0;
				root.setAbsolutePosition(root.getScreenX(), offset);
			} else {
				int y = (int) GameUtils.smoothStep(baseY, offset, 1.0F - ((float) smooth / 250.0F));

				root.setAbsolutePosition(root.getScreenX(), y);
			}
			break;
		default:
			break;
		}

		return result;
	}

	public final void refreshLabels() {
		bottomButton.createTransitionOnce(Spinner.TYPE_ALT);
	}

	@Override
	public final void beginTransitionOut() {
		super.beginTransitionOut();

		baseY = (int) root.getPosition().y;
		offset = GraphicsCanvas.designHeight;
	}

	@Override
	public final void tick() {
		root.render();

		if (menuOpen) {
			ParkManager.refreshView();
		}
	}

}
