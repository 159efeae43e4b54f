/*
 * Runs the item store entirely as static state. open builds and lays out the panel tree and hides
 * the HUD. update loads the item list once the task queue is idle, reads the focused widget, and
 * grants free packs or starts a platform purchase. draw paints the list edge overlays and any
 * blocking message. A purchase moves storeState from 0 to 1. onItemPurchaseSuccess moves it to 2
 * and requests the download. onItemDownloaded sets 3, applies the granted cash, tickets or
 * objects, and returns to 0. update and draw skip store work whenever rootPanel is null, and reset
 * tears the panels down.
 */
package xlarge.dk.progressivemedia.skeleton.actions;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.NullSafeComparator;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.entity2.Entity;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.EAGameItem;
import xlarge.dk.progressivemedia.skeleton.ipsp.EATicker;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.ipsp.SimpleParseItem;
import xlarge.dk.progressivemedia.skeleton.ipsp.SimpleParser;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.StoreManager;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.requests.SuperTicketsJob;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.widget.TitleBar;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;
import xlarge.dk.progressivemedia.util.FixedMath;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public final class StoreScreen {
	private static TitleBar tickerPanel;
	/**
	 * Set in open to the width of "X" in font 6 times padding, plus 16. If "X" is 10 pixels wide,
	 * that is 10 * 8 + 16 = 96.
	 */
	public static int cellSize = 0;
	private static SpriteWidget rootPanel = null;
	private static FlowScroller itemList = null;
	private static StateButton backgroundPanel = null;
	private static TextWidget titleLabel = null;
	private static TextWidget footerLabel = null;
	/**
	 * Cleared in open and set once update has populated the list, so each opening fills the list
	 * at most once.
	 */
	private static boolean itemsLoaded = false;
	// 0 browsing, 1 purchase pending, 2 download pending,
	// 3 applying downloaded item, 4 checking the item list
	private static int storeState = 0;
	/**
	 * True when the list content is wider than the list. It enables dragging and the edge overlays
	 * in draw.
	 */
	private static boolean needsScroll = false;
	/**
	 * Remembered so reset switches the HUD back to page 0 only when open switched it to page 1.
	 */
	private static boolean openedFromGame = false;
	private static boolean tickerDirty = false;
	/**
	 * The loading animation loops over eight frames, advancing once per 100 units of accumulated
	 * frame time.
	 */
	private static int animFrame = 0;
	private static int animTimer = 0;

	private static int padding = 8;

	/**
	 * Must only run while the store is open, because rootPanel is destroyed without a null check.
	 * The HUD is always shown again afterwards.
	 */
	public static void reset() {
		itemList = null;
		backgroundPanel = null;

		rootPanel.destroy();
		rootPanel = null;
		rootPanel = null;
		backgroundPanel = null;
		titleLabel = null;
		footerLabel = null;
		tickerPanel = null;

		if (openedFromGame)
			GameHud.switchPage(0, -1);
		GameHud.showHud();
	}

	/**
	 * Called once the platform reports a purchase. The state switches to download pending before
	 * the download request, and onItemDownloaded finishes the flow.
	 */
	public static void onItemPurchaseSuccess(int itemId) {
		StoreScreen.setState(2);
		PMiPSP.DownloadItem(itemId);
	}

	/**
	 * Parses the key/value list and applies each grant in order: cash adds scaled points, tickets
	 * add a bonus, object gives one voucher to the entity with that id, and collectall sets a
	 * flag. A non-numeric value makes Integer.parseInt throw before the state returns to 0.
	 */
	public static void onItemDownloaded(int id, String data) {
		StoreScreen.setState(3);
		SimpleParseItem[] items = SimpleParser.Parse(data);
		String addedInventory = "";

		Clock.log("Item downloaded raw:" + data);
		boolean refreshTiles = false;
		boolean collectAll = false;
		boolean boxOpen = false;
		for (int i = 0; i < items.length; i++) {
			SimpleParseItem itm = items[i];
			if (NullSafeComparator.compare(itm.key, "cash") == 0) {
				int c = Integer.parseInt(itm.res);
				Progression.addScaledPoints(c, false, false);
				addedInventory = addedInventory + " cash:" + c;
				collectAll = true;
			} else if (NullSafeComparator.compare(itm.key, "tickets") == 0) {
				int c = Integer.parseInt(itm.res);
				Progression.addBonus(c, false);
				addedInventory = addedInventory + " tickets:" + c;
				refreshTiles = true;
			} else if (NullSafeComparator.compare(itm.key, "object") == 0) {
				int obid = Integer.parseInt(itm.res);
				Entity object = ParkManager.findById(obid);
				if (object != null) {
					object.addVouchers(1);
					addedInventory = addedInventory + " object:"
							+ StringTable.getString(object.typeKey);
				} else {
					Clock.log("ERROR in purchase data: Unknown object:" + obid);
				}
				boxOpen = true;
			} else if (NullSafeComparator.compare(itm.key, "collectall") == 0) {
				int c = Integer.parseInt(itm.res);
				addedInventory = addedInventory + " collectAll:" + c;
				collectAll = true;
			} else if (NullSafeComparator.compare(itm.key, "mystery") == 0) {
				addedInventory = " mysteryBox";
			} else {
				Clock.log("ERROR in purchase data: Item:" + i
						+ " not dealt with:" + SimpleParser.Format(itm));
				addedInventory = addedInventory + " unknownItemData:"
						+ SimpleParser.Format(itm);
			}
		}
		// Tickets take precedence: tile 125 loads if any tickets were granted. Otherwise tile 122
		// loads for objects, cash or collectall.
		if (refreshTiles) {
			TileManager.loadTile(125);
		} else if (boxOpen || collectAll) {
			TileManager.loadTile(122);
		}
		StoreScreen.setState(0);

		EAGameItem itm = StoreManager.findItemBySellId(id);
		if (itm != null) {
			String name = itm.title;
			String currency = itm.localCurrency;
			float amount = itm.itemPrice;
		}
		// A free item triggers a list reset and a reload of the store items.
		if (itm != null && itm.freeItem) {
			StoreScreen.clearItemList();
		}
		Clock.log("Purchase complete for:" + addedInventory);
		GameState.createWidgetSimple(StringTable.getString(720933),
				StringTable.getString(720934), null, 0, -1, false, false);
	}

	public static void open(boolean openingFromGame, String hook) {
		// Computed first because measure(cellSize) below and the list's center offset both depend
		// on it.
		cellSize = Font.measureText("X", 6) * padding + 16;
		PMiPSP.EventVisitedStore(hook, "IAC Pack Store");
		StoreManager.refreshTickers();
		openedFromGame = openingFromGame;
		itemsLoaded = false;
		storeState = 0;
		// Runs before the new list exists, so it only reloads the store items. The list itself is
		// filled later by update.
		clearItemList();
		rootPanel = new SpriteWidget(false, SkinRenderer.frameTiles, 255, 0, 0,
				0, 0);
		titleLabel = new TextWidget(0, 0, 1, 1, 0,
				StringTable.getString(1835026), 7);
		titleLabel.setTextColor(1);
		rootPanel.addChild(titleLabel);
		itemList = new FlowScroller(16777215, 0, 0, 1, 1, 1, 0, 0);
		itemList.setScaleEnabled(false);
		itemList.setFriction(20.0F);
		itemList.setScrollSpeed(0.4F);
		itemList.setAlignment(1, false);
		rootPanel.addChild(itemList);
		StateButton closeButton = new StateButton(
				false, null, -1, -1, 288,
				-1, 0, 0);
		closeButton.setColorStop(1, 0, -1);
		rootPanel.addChild(closeButton);
		tickerPanel = new TitleBar(0, 0, 0, 36);
		rootPanel.addChild(tickerPanel);
		// The children are sized before they are centered, and the ticker is placed under the
		// title.
		rootPanel.setWidth(SkinRenderer.listArea.width - 32);
		closeButton.setX(rootPanel.getWidth() - 16 - closeButton.getWidth() / 2);
		closeButton.setY(closeButton.getHeight() / 2 + 16);
		titleLabel.setWidth(rootPanel.getWidth() - 16);
		tickerPanel.setWidth(rootPanel.getWidth() - 16);
		itemList.setWidth(rootPanel.getWidth() - 32);
		// The shift binds after the subtraction, so the panel is centered. For a design width of
		// 960 and a panel width of 800, x = 80.
		rootPanel.setX(Graphics.designWidth - rootPanel.getWidth() >> 1);
		titleLabel.setX(rootPanel.getWidth() - titleLabel.getWidth() >> 1);
		tickerPanel.setX(rootPanel.getWidth() - tickerPanel.getWidth() >> 1);
		itemList.setX(rootPanel.getWidth() - itemList.getWidth() >> 1);
		titleLabel.setHeight(Font.ascent[7]);
		tickerPanel.setHeight(36);
		titleLabel.setY(8);
		tickerPanel.setY(titleLabel.getBottom() + 8);
		// The usable area starts 8 pixels inside the HUD. The list gets the smaller of one card
		// height plus 16 and the space left below the ticker minus 64.
		int top = GameHud.getHudSize() - 8;
		int heightLimit = Graphics.designHeight - top;
		int listLimit = heightLimit - tickerPanel.getBottom() - 64;
		itemList.setHeight(Math.min(
				StoreItemWidget.measure(cellSize) + 16, listLimit));
		itemList.setY(tickerPanel.getBottom() + 8);
		rootPanel.setHeight(itemList.getBottom() + 8);
		// Vertically centers the panel in the area below the HUD. For example, top = 92,
		// heightLimit = 548 and a panel height of 400 give y = 92 + 74 = 166.
		rootPanel.setAbsolutePosition(rootPanel.getInnerX(), top
				+ (heightLimit - rootPanel.getHeight())
				/ 2);
		itemList.setSpacing(26);
		itemList.setCenterOffset((cellSize >> 1) + 34);
		// The ticker starts scrolled by its own width.
		tickerPanel.setScrollOffset((float) tickerPanel.getWidth());
		if (openingFromGame) {
			GameHud.switchPage(1, -1);
		}
		rootPanel.startFadeIn();
		GameHud.hideHud();
	}

	/**
	 * Also works before any list exists. The store item reload always runs.
	 */
	public static void clearItemList() {
		if(itemList != null) itemList.resetItems();
		StoreManager.reloadStoreItems();
	}

	/**
	 * Each change logs and resets the clock timer. State 4 shows a dialog when no items exist.
	 * Otherwise it reloads the list and re-enters state 0 through a recursive call.
	 */
	public static void setState(int newState) {
		storeState = newState;
		Clock.log("STORE STATE CHANGED TO " + newState);
		Clock.resetTimer();
		switch (newState) {
		case 4:
			if (StoreManager.storeItems == null
					|| StoreManager.storeItems.length == 0) {
				GameState.createWidget(
						StringTable.getString(720898),
						StringTable.getString(720934), null,
						47, 48, false);
			} else {
				StoreScreen.clearItemList();
				StoreScreen.setState(0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Expects StoreManager.storeItems to be non-null. Null entries are skipped, and the card id
	 * (1307 + count) and color index (count + 1) use the running item count, so both stay
	 * consecutive across the gaps. Alpha drops by one per source index, from 128.
	 */
	public static void populateItems() {
		if (itemList != null) {
			itemList.resetItems();
			for (int i = 0; i < StoreManager.storeItems.length; i++) {
				EAGameItem ma = StoreManager.storeItems[i];
				if (ma != null) {
					StoreItemWidget mb = new StoreItemWidget(ma,
							itemList.getItemCount() + 1307,
							itemList.getItemCount() + 1, cellSize, itemList.getHeight());
					mb.setColor(1, itemList.getItemCount() + 1);
					mb.setAlpha(128 - i);
					itemList.addItem(mb, i == StoreManager.storeItems.length - 1);
				}
			}
			// Scrolls to the first card once anything was added.
			if (itemList.getItemCount() > 0) {
				itemList.animateTo(0, true, true);
			}
		}
	}

	/**
	 * Returns the focus code: 0 closes the store, 1 to 999 select the card at index code - 1, and
	 * 16777214 means the store is closed or inactive.
	 */
	public static int update() {
		// Rebuilds the ticker text only when a refresh was requested and the panel exists. The
		// flag stays set otherwise.
		if (StoreScreen.tickerDirty && tickerPanel != null) {
			ObjectList src = StoreManager.getTickers(true);
			tickerPanel.clearChildren();
			if (src != null) {
				for (int i = 0; i < src.size(); i++) {
					EATicker ticker = (EATicker) src.get(i);
					tickerPanel.addText(ticker.getMessage(), 12,
							ticker.url, i == src.size() - 1);
				}
				src.clear();
			}
			StoreScreen.tickerDirty = false;
		}
		int sk;
		if (StoreScreen.rootPanel == null) {
			// store is not open
			sk = 16777214;
		} else {
			sk = rootPanel.computeFocus();
			if (sk == 0) {
				ParkSession.exitState();
				GameConfig.inputConsumed = true;
			}
			switch (storeState) {
			case 0:
				if (!isActive()) {
					sk = 16777214;
					break;
				}
				// Items are populated only while the task queue is empty and the store items have
				// arrived.
				if (TaskQueue.getQueueSize() == 0) {
					if (!itemsLoaded && StoreManager.storeItems != null) {
						populateItems();
						itemsLoaded = true;
					}
				}
				// A list that fits its width is not scrollable and is focused on its middle card.
				// For example, five cards focus index 2.
				boolean allow = itemList.getContentLength() > itemList.getWidth();
				needsScroll = allow;
				if (!allow && itemList.getItemCount() > 0) {
					itemList.setFocus(itemList.getItemCount() >> 1, true);
				}
				itemList.setDragEnabled(needsScroll);
				itemList.setEnabled(needsScroll);
				if (sk > 0 && sk < 1000) {
					StoreItemWidget selitm = ((StoreItemWidget) itemList
							.getItem(sk - 1));
					EAGameItem gi = selitm.item;
					int freeCashPack = 250000;
					int freeTicketPack = 100;
					int freeSuperTicketPack = 25;
					// In account state 2, sellIDs 0, 1 and 2 grant 25 tickets, 100 tickets or
					// 250000 cash directly. Any other sellID grants nothing. The store then exits
					// without a purchase.
					if (StoreManager.getAccountState() == 2) {
						if (gi.sellID == 0 || gi.sellID == 1) {
							TileManager.loadTile(125);
							int amount = 0;
							if (gi.sellID == 0)
								amount = freeSuperTicketPack;
							else
								amount = freeTicketPack;
							Progression.addBonus(amount, false);
							ParkService service = TaskQueue.getSessionState();
							String session = TaskQueue.getSessionId();

							AsyncTask2 task = new AsyncTask2();
							SuperTicketsJob ticketsJob = new SuperTicketsJob(
									service, session, amount);
							task.setExecutor(ticketsJob);
							TaskQueue.enqueue("ModifySuperTickets", task, ticketsJob);
						} else if (gi.sellID == 2) {
							TileManager.loadTile(122);
							Progression.addScaledPoints(freeCashPack, false, false);
							TaskQueue.getSessionState().modifyCash(
									TaskQueue.getSessionId(), freeCashPack);
						}
						ParkSession.exitState();
						break;
					}
					// The price is cached before the state change and the purchase request.
					PMiPSP.cacheItemPurchasePrice(gi.itemPrice, gi.localCurrency);
					StoreScreen.setState(1);
					PMiPSP.PurchaseItem(gi);
				}
				break;
			default:
				break;
			}
		}
		return sk;
	}

	public static void draw() {
		if (!isActive()) {
			return;
		}
		// The panel tree is updated here, inside draw, before the overlays.
		StoreScreen.rootPanel.update();
		if (StoreScreen.needsScroll) {
			// Edge overlays are drawn clipped to the list area only while it scrolls. They are
			// stretched vertically by a factor derived from the panel height.
			SkinRenderer.drawClipped(StoreScreen.itemList.getInnerX(),
					StoreScreen.itemList.getInnerY(),
					StoreScreen.itemList.getWidth(),
					StoreScreen.itemList.getHeight());
			int ty = rootPanel.getInnerY();
			int sh = FixedMath
					.divide((rootPanel.getAbsoluteBottom() - ty) * 65536,
							23068672);

			TextureManager.draw(249,
					StoreScreen.itemList.getAbsoluteRight() - 64, ty, 65536, sh);
			TextureManager.draw(248, StoreScreen.itemList.getInnerX(), ty,
					65536, sh);
			SkinRenderer.restoreClip();
		}
		String blockerText = null;
		boolean playAnim = false;
		// Blocking messages: loading with animation before items load, a static message when no
		// items exist, and animated messages in states 1 and 2. States 3 and 4 draw none.
		switch (storeState) {
		case 0:
			if (!itemsLoaded) {
				blockerText = StringTable.getString(1572866);
				playAnim = true;
				break;
			}
			if (StoreManager.storeItems == null
					|| StoreManager.storeItems.length == 0) {
				blockerText = StringTable.getString(1572867);
				playAnim = false;
				break;
			}
			break;
		case 1:
			blockerText = StringTable.getString(1572869);
			playAnim = true;
			break;
		case 2:
			blockerText = StringTable.getString(1572868);
			playAnim = true;
			break;
		default:
			break;
		}
		if (blockerText != null) {
			if (playAnim) {
				// Only one frame advances per call, however large the frame time. For example, a
				// timer of 95 plus 30 reaches 125, which advances the frame and leaves 25.
				animTimer = (int) (animTimer + GameMain.frameTime);
				if (animTimer > 100) {
					animFrame++;
					if (animFrame >= 8)
						animFrame = 0;
					animTimer -= 100;
				}

				// The box is centered and padded by 8 on each side. The animation sits at screen
				// center and the text starts 62 pixels below it.
				int width = Font.measureText(blockerText, 11);
				int x = (Graphics.designWidth >> 1) - (width >> 1) - 8;
				int y = (Graphics.designHeight >> 1) - 62;
				SkinRenderer.drawFrame9(SkinRenderer.frameTiles, 255, x, y,
						width + 16, 124 + Font.ascent[11] + 16);
				TextureManager.draw(1243 + animFrame,
						(Graphics.designWidth >> 1),
						(Graphics.designHeight >> 1));
				Graphics.drawWrappedText(0, (Graphics.designHeight >> 1) + 62,
						Graphics.designWidth, Font.ascent[11], blockerText,
						12, 0, 255, true);
			} else {
				int tw = Font.measureText(blockerText, 7);
				int th = Font.ascent[7];
				SkinRenderer.drawTextBox(blockerText, 7,
						(Graphics.designWidth >> 1) - (tw >> 1),
						(Graphics.designHeight >> 1) - (th >> 1), tw, th, 0, 1,
						true);
			}
		}
	}

	/**
	 * The ticker is rebuilt on the next update while the panel exists.
	 */
	public static void requestTickerRefresh() {
		tickerDirty = true;
	}

	private static boolean isActive() {
		return rootPanel != null;
	}
}
