/*
 * Runs a single modal pack store whose state is all static, so only one store exists at a time.
 * open builds and lays out the widget tree. update is polled every frame: it fills the list once
 * the catalogue is ready, rebuilds the ticker when flagged, and turns a tapped item into either a
 * direct grant or a PMiPSP purchase. render draws the panel and a status message chosen by state:
 * 0 is browsing, 1 is set before a purchase, 2 before a download, and 3 while completePurchase
 * applies parsed rewards. release tears it all down and must follow open.
 */
package normal.dk.progressivemedia.skeleton.d.cache;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.tasks.StringResult;
import normal.dk.progressivemedia.util.FixedPoint;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.NullSafeCompare;
import normal.dk.progressivemedia.skeleton.TaskQueue;
import normal.dk.progressivemedia.skeleton.api.MayhemClient;
import normal.dk.progressivemedia.skeleton.api.SetSuperTicketsJob;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.ScrollPanel;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.gamemap.StoreManager;
import normal.dk.progressivemedia.skeleton.ipsp.EAGameItem;
import normal.dk.progressivemedia.skeleton.ipsp.EATicker;
import normal.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import normal.dk.progressivemedia.skeleton.ipsp.SimpleParseItem;
import normal.dk.progressivemedia.skeleton.ipsp.SimpleParser;
import normal.dk.progressivemedia.skeleton.entity.Entity;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;

public final class IacPackStore {
   /**
    * Width in pixels of one item cell. open sets it from the width of "X" in font 6 times
    * cellWidth plus 8; StoreItemButton and the list's lead padding both use it.
    */
   public static int panelWidth = 0;

   private static AnimatedWidget storeScreen = null;
   private static SnapScroller itemList = null;
   private static AnimatedButton header = null;
   private static TextWidget statusLabel = null;
   private static TextWidget hintLabel = null;
   private static ScrollPanel newsTicker;
   /**
    * Makes the list fill only once per opening; open resets it.
    */
   private static boolean itemsLoaded = false;
   private static int state = 0;
   /**
    * Recomputed on every update from content length against list width; render draws the edge
    * frames only when this is true.
    */
   private static boolean listScrollable = false;
   private static boolean showOverlay = false;
   /**
    * Set by markTickerDirty and cleared by update once the ticker has been rebuilt.
    */
   private static boolean tickerDirty = false;
   /**
    * Spinner frame, cycling 0 to 7 and drawn as frames 1243 to 1250.
    */
   private static int animFrame = 0;
   /**
    * Frame time gathered toward the next spinner step; steps come every 100 units.
    */
   private static int animTimer = 0;
   /**
    * Multiplier for the "X" width in panelWidth.
    */
   private static int cellWidth = 8;

   /**
    * storeScreen must be non-null, so call this only after open. An overlay store switches the
    * menu page back to 0 before the pages are closed.
    */
   public static void release() {
      itemList = null;
      header = null;
      storeScreen.dispose();
      storeScreen = null;
      storeScreen = null;
      header = null;
      statusLabel = null;
      hintLabel = null;
      newsTicker = null;
      if (showOverlay) {
         MenuScreen.switchPage(0, -1);
      }

      MenuScreen.closePages();
   }

   /**
    * State 2 is set before the request, so render shows the download spinner while it runs.
    */
   public static void startDownload(int itemId) {
      setState(2);
      PMiPSP.DownloadItem(itemId);
   }

   /**
    * Parses the key/res pairs in data, applies each known reward, picks a sound, resets state and
    * shows a confirmation popup. A non-numeric res for cash, tickets, object or collectall makes
    * Integer.parseInt throw NumberFormatException, which leaves state at 3.
    */
   public static void completePurchase(int sellId, String data) {
      setState(3);
      SimpleParseItem[] items = SimpleParser.Parse(data);
      // Collected only for the closing log line.
      String summary = "";
      Logger.log("Item downloaded raw:" + data);
      boolean gotObject = false;
      boolean gotTickets = false;
      boolean gotCash = false;

      for (int i = 0; i < items.length; i++) {
         SimpleParseItem item = items[i];
         if (NullSafeCompare.compareNullSafe(item.key, "cash") == 0) {
            int cash = Integer.parseInt(item.res);
            GameProgress.awardCashWithBonus(cash, false, false);
            summary = summary + " cash:" + cash;
            gotCash = true;
         } else if (NullSafeCompare.compareNullSafe(item.key, "tickets") == 0) {
            int tickets = Integer.parseInt(item.res);
            GameProgress.addSuperTickets(tickets, false);
            summary = summary + " tickets:" + tickets;
            gotTickets = true;
         } else if (NullSafeCompare.compareNullSafe(item.key, "object") == 0) {
            int objectId = Integer.parseInt(item.res);
            Entity entity = ParkManager.findById(objectId);
            // Each matching object entry adds one voucher to that entity.
            if (entity != null) {
               entity.addVoucher(1);
               summary = summary + " object:" + StringTable.getString(entity.itemId);
            } else {
               Logger.log("ERROR in purchase data: Unknown object:" + objectId);
            }

            // Set even when the id is unknown, so the object sound still plays.
            gotObject = true;
         } else if (NullSafeCompare.compareNullSafe(item.key, "collectall") == 0) {
            int count = Integer.parseInt(item.res);
            summary = summary + " collectAll:" + count;
            gotObject = true;
         } else if (NullSafeCompare.compareNullSafe(item.key, "mystery") == 0) {
            summary = " mysteryBox";
         } else {
            Logger.log("ERROR in purchase data: Item:" + i + " not dealt with:" + SimpleParser.Format(item));
            summary = summary + " unknownItemData:" + SimpleParser.Format(item);
         }
      }

      // Tickets win: data that holds both tickets and cash plays only sound 125.
      if (gotTickets) {
         SpriteLoader.playSound(125);
      } else if (gotObject || gotCash) {
         SpriteLoader.playSound(122);
      }

      // Going back to 0 lets update handle list taps again.
      setState(0);
      EAGameItem gameItem = StoreManager.findItemBySellId(sellId);
      if (gameItem != null) {
         String title = gameItem.title;
         String localCurrency = gameItem.localCurrency;
         float itemPrice = gameItem.itemPrice;
      }

      // For a free item the list and StoreManager's catalogue are both cleared.
      if (gameItem.freeItem) {
         clearItems();
      }

      Logger.log("Purchase complete for:" + summary);
      PopupManager.createSimplePopup(
         StringTable.getString(720933), StringTable.getString(720934), null, 0, -1, false, false
      );
   }

   /**
    * Must run before update, render and release. overlay tells release whether to switch the menu
    * page back, and source goes to EventVisitedStore. Children stack downward: status label at
    * y=4, then the ticker 4 below it, then the list 4 below the ticker, and the panel ends 4 below
    * the list.
    */
   public static void open(boolean overlay, String source) {
      // For example, an "X" 10 pixels wide gives 10*8+8 = 88.
      panelWidth = FontMetrics.measureWidth("X", 6) * cellWidth + 8;
      PMiPSP.EventVisitedStore(source, "IAC Pack Store");
      StoreManager.clearTickers();
      showOverlay = overlay;
      // With this reset, update refills the list once the task queue drains.
      itemsLoaded = false;
      state = 0;
      clearItems();
      storeScreen = new AnimatedWidget(false, PanelRenderer.panelFrameIds, 255, 0, 0, 0, 0);
      statusLabel = new TextWidget(0, 0, 1, 1, 0, StringTable.getString(1835026), 7);
      statusLabel.setStyle(1);
      storeScreen.addChild(statusLabel);
      itemList = new SnapScroller(16777215, 0, 0, 1, 1, 1, 0, 0);
      itemList.disableScaling(false);
      itemList.setDeceleration(20.0F);
      itemList.setStepSize(0.4F);
      itemList.setAlignment(1, false);
      storeScreen.addChild(itemList);
      AnimatedButton closeButton = new AnimatedButton(false, null, -1, -1, 288, -1, 0, 0);
      closeButton.setColorAt(1, 0, -1);
      storeScreen.addChild(closeButton);
      newsTicker = new ScrollPanel(0, 0, 0, 18);
      storeScreen.addChild(newsTicker);
      storeScreen.setWidth(PanelRenderer.bodyRect.width - 16);
      closeButton.setX(storeScreen.getWidth() - 8 - closeButton.getWidth() / 2);
      closeButton.setY(closeButton.getHeight() / 2 + 8);
      statusLabel.setWidth(storeScreen.getWidth() - 8);
      newsTicker.setWidth(storeScreen.getWidth() - 8);
      itemList.setWidth(storeScreen.getWidth() - 16);
      // Subtraction binds tighter than >>, so this is (designWidth - width) / 2. A 480-wide design
      // and a 448-wide panel give x=16. The children below are centred the same way within the
      // panel.
      storeScreen.setX(GraphicsCanvas.designWidth - storeScreen.getWidth() >> 1);
      statusLabel.setX(storeScreen.getWidth() - statusLabel.getWidth() >> 1);
      newsTicker.setX(storeScreen.getWidth() - newsTicker.getWidth() >> 1);
      itemList.setX(storeScreen.getWidth() - itemList.getWidth() >> 1);
      statusLabel.setHeight(FontMetrics.lineHeight[7]);
      newsTicker.setHeight(18);
      statusLabel.setY(4);
      newsTicker.setY(statusLabel.getBottom() + 4);
      // The area starts 4 px above the menu bar's bottom edge.
      int top = MenuScreen.getMenuBarBottom() - 4;
      int availableHeight = GraphicsCanvas.designHeight - top;
      int maxListHeight = availableHeight - newsTicker.getBottom() - 32;
      // The list takes the height it asks for, widthFor(panelWidth)+8, but always leaves 32 px
      // below the ticker. For example, 300 available with a ticker bottom of 40 caps it at 228.
      itemList.setHeight(Math.min(StoreItemButton.widthFor(panelWidth) + 8, maxListHeight));
      itemList.setY(newsTicker.getBottom() + 4);
      storeScreen.setHeight(itemList.getBottom() + 4);
      // Center the panel vertically in the space below the menu
      storeScreen.setAbsolutePosition(storeScreen.getOriginX(), top + (availableHeight - storeScreen.getHeight()) / 2);
      itemList.setGap(13);
      // Half a cell plus 17; a panelWidth of 88 gives 61.
      itemList.setLeadPadding((panelWidth >> 1) + 17);
      newsTicker.setScrollOffset((float)newsTicker.getWidth());
      // Page 1 is shown only for an overlay, and release switches back to page 0.
      if (overlay) {
         MenuScreen.switchPage(1, -1);
      }

      storeScreen.fadeIn();
      MenuScreen.startPage();
   }

   /**
    * Works before open or after release: the list is reset only when it exists, and the catalogue
    * is always cleared.
    */
   public static void clearItems() {
      if (itemList != null) {
         itemList.resetItems();
      }

      StoreManager.clearStoreItems();
   }

   /**
    * Records and logs each state. Only state 4 has extra handling: with a non-empty catalogue it
    * clears it and loops once to record state 0 as well. Any other value returns after one pass.
    */
   public static void setState(int newState) {
      do {
         state = newState;
         Logger.log("STORE STATE CHANGED TO " + newState);
         Logger.flush();
         switch (newState) {
            case 4:
               // With no catalogue an error popup is shown; otherwise the list is reset and browsing resumes
               if (StoreManager.storeItems == null || StoreManager.storeItems.length == 0) {
                  PopupManager.createErrorPopup(
                     StringTable.getString(720898), StringTable.getString(720934), null, 47, 48, false
                  );
                  return;
               }

               clearItems();
               newState = 0;
               break;
            default:
               return;
         }
      } while (true);
   }

   /**
    * Needs StoreManager.storeItems to be non-null, which update checks before calling. Null
    * entries are skipped. Ids and indexes come from getCount(), so they stay contiguous across
    * skipped entries. The 1-based index matches update, which looks up getItemAt(result - 1).
    */
   public static void populateItems() {
      if (itemList != null) {
         itemList.resetItems();

         for (int i = 0; i < StoreManager.storeItems.length; i++) {
            EAGameItem gameItem = StoreManager.storeItems[i];
            if (gameItem != null) {
               StoreItemButton button = new StoreItemButton(
                  gameItem, itemList.getCount() + 1307, itemList.getCount() + 1, panelWidth, itemList.getHeight()
               );
               button.setSecondaryColor(1, itemList.getCount() + 1);
               // Earlier catalogue entries get a higher z order: entry 0 gets 128, entry 3 gets
               // 125.
               button.setZOrder(128 - i);
               // The flag is true only for the last catalogue slot; if that slot is null, no call
               // passes true.
               itemList.addItem(button, i == StoreManager.storeItems.length - 1);
            }
         }

         if (itemList.getCount() > 0) {
            itemList.scrollToItem(0, true, true);
         }
      }
   }

   /**
    * Returns 16777214 while the store is closed, otherwise the widget tree's result. A result of 0
    * pops the mode and marks input consumed. In state 0, a result from 1 to 999 selects the list
    * item at result - 1.
    */
   public static int update() {
      int result;
      // The ticker is rebuilt here, deferred from markTickerDirty. The fetched list is cleared
      // after its messages are copied.
      if (tickerDirty && newsTicker != null) {
         ObjectList tickers = StoreManager.getTickerList(true);
         newsTicker.clearChildren();
         if (tickers != null) {
            for (int i = 0; i < tickers.size(); i++) {
               EATicker ticker = (EATicker)tickers.get(i);
               newsTicker.addTextItem(ticker.getMessage(), 12, ticker.url, i == tickers.size() - 1);
            }

            tickers.clear();
         }

         tickerDirty = false;
      }

      if (storeScreen == null) {
         result = 16777214;
      } else {
         result = storeScreen.updateTree();
         if (result == 0) {
            normal.dk.progressivemedia.skeleton.flow.GameConfig.popMode();
            GameConfig.inputConsumed = true;
         }

         switch (state) {
            case 0:
               if (!isOpen()) {
                  result = 16777214;
               } else {
                  // Waits until the task queue is empty and a catalogue exists, and fills the list
                  // only once per opening.
                  if (TaskQueue.getQueueSize() == 0 && !itemsLoaded && StoreManager.storeItems != null) {
                     populateItems();
                     itemsLoaded = true;
                  }

                  listScrollable = itemList.getContentLength() > itemList.getWidth();
                  // When everything fits, scrolling is turned off and the middle item gets focus;
                  // 5 items focus index 2.
                  if (!listScrollable && itemList.getCount() > 0) {
                     itemList.focusItem(itemList.getCount() >> 1, true);
                  }

                  itemList.setFlingEnabled(listScrollable);
                  itemList.setEnabled(listScrollable);
                  if (result > 0 && result < 1000) {
                     StoreItemButton button = (StoreItemButton)itemList.getItemAt(result - 1);
                     // In account state 2 the pack is granted directly instead of being bought
                     if (StoreManager.getAccountState() == 2) {
                        // sellID 0 grants 25 tickets and 1 grants 100. Both add the tickets
                        // locally and send ModifySuperTickets with the same amount.
                        if (button.item.sellID == 0 || button.item.sellID == 1) {
                           SpriteLoader.playSound(125);
                           GameProgress.addSuperTickets(button.item.sellID != 0 ? 100 : 25, false);
                           MayhemClient client = TaskQueue.getSession();
                           String session = TaskQueue.getSessionState();
                           StringResult request = new StringResult();
                           SetSuperTicketsJob job = new SetSuperTicketsJob(client, session, button.item.sellID != 0 ? 100 : 25);
                           request.setCallback(job);
                           TaskQueue.sendMessage("ModifySuperTickets", request, job);
                        } else if (button.item.sellID == 2) {
                           SpriteLoader.playSound(122);
                           GameProgress.awardCashWithBonus(250000, false, false);
                           TaskQueue.getSession().modifyCash(TaskQueue.getSessionState(), 250000);
                        }

                        // The mode is popped after any tap in this account state, including
                        // sellIDs that grant nothing.
                        normal.dk.progressivemedia.skeleton.flow.GameConfig.popMode();
                     } else {
                        // The price is cached and state 1 is set before PurchaseItem, so render
                        // shows the waiting spinner straight away.
                        PMiPSP.cacheItemPurchasePrice(button.item.itemPrice, button.item.localCurrency);
                        setState(1);
                        PMiPSP.PurchaseItem(button.item);
                     }
                  }
               }
         }
      }

      return result;
   }

   public static void render() {
      if (isOpen()) {
         storeScreen.render();
         if (listScrollable) {
            PanelRenderer.drawClipped(itemList.getOriginX(), itemList.getOriginY(), itemList.getWidth(), itemList.getHeight());
            int top = storeScreen.getOriginY();
            // The vertical scale of the edge frames grows with the panel's height; the horizontal
            // scale stays at 65536.
            int scale = FixedPoint.divide((storeScreen.getBottomEdge() - top) * 65536, 11534336);
            TextureManager.drawFrameScaledXY(249, itemList.getRightEdge() - 32, top, 65536, scale);
            TextureManager.drawFrameScaledXY(248, itemList.getOriginX(), top, 65536, scale);
            PanelRenderer.restoreClip();
         }

         String message = null;
         boolean animated = false;
         // State 0 shows a spinner until the list is loaded, then plain text if the catalogue is
         // empty. States 1 and 2 show a spinner, and state 3 shows nothing.
         switch (state) {
            case 0:
               if (!itemsLoaded) {
                  message = StringTable.getString(1572866);
                  animated = true;
               } else if (StoreManager.storeItems == null || StoreManager.storeItems.length == 0) {
                  message = StringTable.getString(1572867);
               }
               break;
            case 1:
               message = StringTable.getString(1572869);
               animated = true;
               break;
            case 2:
               message = StringTable.getString(1572868);
               animated = true;
            case 3:
         }

         if (message != null) {
            int textWidth;
            if (animated) {
               // The leftover time is kept: a timer that reaches 130 steps the frame and keeps 30.
               animTimer = (int)(animTimer + GameMain.frameDelta);
               if (animTimer > 100) {
                  if (++animFrame >= 8) {
                     animFrame = 0;
                  }

                  animTimer -= 100;
               }

               textWidth = FontMetrics.measureWidth(message, 11);
               // The box is centred on screen and runs 4 px past the text on each side.
               int x = (GraphicsCanvas.designWidth >> 1) - (textWidth >> 1) - 4;
               PanelRenderer.drawFrame9Slice(
                  PanelRenderer.panelFrameIds,
                  255,
                  x,
                  (GraphicsCanvas.designHeight >> 1) - 32,
                  textWidth + 8,
                  FontMetrics.lineHeight[11] + 64 + 8
               );
               TextureManager.drawFrame(animFrame + 1243, GraphicsCanvas.designWidth >> 1, GraphicsCanvas.designHeight >> 1);
               GraphicsCanvas.drawWrappedText(
                  0, (GraphicsCanvas.designHeight >> 1) + 32, GraphicsCanvas.designWidth, FontMetrics.lineHeight[11], message, 12, 0, 255, true
               );
            } else {
               // Plain messages use font 7 and are centred in both directions.
               textWidth = FontMetrics.measureWidth(message, 7);
               int textHeight = FontMetrics.lineHeight[7];
               PanelRenderer.drawWrappedText(
                  message, 7, (GraphicsCanvas.designWidth >> 1) - (textWidth >> 1), (GraphicsCanvas.designHeight >> 1) - (textHeight >> 1), textWidth, textHeight, 0, 1, true
               );
            }
         }
      }
   }

   /**
    * Only sets the flag; the ticker is rebuilt on the next update, and only while it exists.
    */
   public static void markTickerDirty() {
      tickerDirty = true;
   }

   /**
    * True from open until release.
    */
   private static boolean isOpen() {
      return storeScreen != null;
   }
}
