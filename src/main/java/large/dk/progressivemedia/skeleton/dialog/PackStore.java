/*
 * Runs the pack store screen as static state. open builds and lays out a panel with a title, a
 * scrolling ticker bar, a carousel of item views and a return button, and close tears that panel
 * down. update is called each frame: it rebuilds the ticker bar when requestRefresh has flagged
 * it, fills the carousel once the account's item array is available, and turns item presses into
 * direct grants or a purchase request. startDownload and processPurchase move the integer state on
 * as a purchase completes, and processPurchase applies the parsed rewards. render draws the panel,
 * edge overlays when the carousel can scroll, and a helper message chosen by state; open must run
 * before close, which disposes the panel without a null check.
 */
package large.dk.progressivemedia.skeleton.dialog;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.NullSafeComparer;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.attraction.Entity;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.TitleBar;
import large.dk.progressivemedia.skeleton.game.AccountStore;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.ipsp.EAGameItem;
import large.dk.progressivemedia.skeleton.ipsp.EATicker;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.ipsp.SimpleParseItem;
import large.dk.progressivemedia.skeleton.ipsp.SimpleParser;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.requests.SuperTicketsRequest;
import large.dk.progressivemedia.util.FixedMath;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.tasks.StringResult;

public final class PackStore
{
  /**
   * Must follow open, since rootPanel is disposed without a null check. Only when the store was
   * opened with a back state does it switch the screen panel back to 0, undoing the switch to 1 in
   * open.
   */
  public static void close()
  {
    itemList = null;
    titleLabel = null;
    rootPanel.dispose();
    rootPanel = null;
    rootPanel = null;
    titleLabel = null;
    titleText = null;
    footerText = null;
    tickerList = null;
    if (hasBackState) {
      GameScreen.switchPanel(0, -1);
    }
    GameScreen.showPanels();
  }
  
  /**
   * Puts the store in state 2, which render shows as the waiting helper, before asking for the
   * download of sellID.
   */
  public static void startDownload(int sellID)
  {
    setState(2);
    
    PMiPSP.DownloadItem(sellID);
  }
  
  /**
   * Parses itemStr into key/value pairs and applies each one: cash adds XP, tickets add money,
   * object adds one voucher to the entity with that tag, and collectall and mystery only add text
   * to the log. A non-numeric value makes Integer.parseInt throw NumberFormatException out of this
   * method before state returns to 0.
   */
  public static void processPurchase(int sellID, String itemStr)
  {
    setState(3);
    
    SimpleParseItem[] parseData = SimpleParser.Parse(itemStr);
    String purchaseTypes = "";
    
    LevelManager.log("Item downloaded raw:" + itemStr);
    // These flags pick the completion sound after the loop, so several rewards in one purchase
    // still play a single sound.
    boolean refreshOcket = false;
    boolean refreshTokens = false;
    boolean refreshObject = false;
    for (int i = 0; i < parseData.length; i++)
    {
      SimpleParseItem parsedItem = parseData[i];
      if (NullSafeComparer.compareNullSafe(parsedItem.key, "cash") == 0)
      {
        int cashAmount = Integer.parseInt(parsedItem.res);
        Progression.addXpScaled(cashAmount, false, false);
        purchaseTypes += " cash:" + cashAmount;
        refreshObject = true;
      }
      else if (NullSafeComparer.compareNullSafe(parsedItem.key, "tickets") == 0)
      {
        int addTokens = Integer.parseInt(parsedItem.res);
        Progression.addMoneyChecked(addTokens, false);
        purchaseTypes += " tickets:" + addTokens;
        refreshTokens = true;
      }
      else if (NullSafeComparer.compareNullSafe(parsedItem.key, "object") == 0)
      {
        int objectTag = Integer.parseInt(parsedItem.res);
        Entity addAttraction = ParkManager.findByTag(objectTag);
        if (addAttraction != null)
        {
          addAttraction.addVoucher(1);
          purchaseTypes += " object:" + StringTable.getString(addAttraction.state);
        }
        else
        {
          LevelManager.log("ERROR in purchase data: Unknown object:" + objectTag);
        }
        // Set even when the tag matches no entity, so the sound still plays for an unknown object.
        refreshOcket = true;
      }
      else if (NullSafeComparer.compareNullSafe(parsedItem.key, "collectall") == 0)
      {
        int enable = Integer.parseInt(parsedItem.res);
        purchaseTypes += " collectAll:" + enable;
        refreshOcket = true;
      }
      else if (NullSafeComparer.compareNullSafe(parsedItem.key, "mystery") == 0)
      {
        // Assigns instead of appending, so the log drops any earlier entries and keeps only this
        // and later ones.
        purchaseTypes = " mysteryBox";
      }
      else
      {
        LevelManager.log("ERROR in purchase data: Item:" + i + " not dealt with:" + SimpleParser.Format(parsedItem));
        purchaseTypes = purchaseTypes + " unknownItemData:" + SimpleParser.Format(parsedItem);
      }
    }
    // Tickets take precedence: a purchase with both tickets and cash plays slot 125, not 122.
    if (refreshTokens) {
      SoundManager.loadSlot(125);
    } else if ((refreshOcket) || (refreshObject)) {
      SoundManager.loadSlot(122);
    }
    setState(0);
    
    EAGameItem item = AccountStore.findItemBySellId(sellID);
    if (item != null)
    {
      String itemTitle = item.title;
      String localCurrency = item.localCurrency;
      float itemPrice = item.itemPrice;
    }
    // A free item clears the carousel and the account's store items once granted.
    if (item != null && item.freeItem) {
      clearSelection();
    }
    LevelManager.log("Purchase complete for:" + purchaseTypes);
    
    DialogQueue.showDialog(StringTable.getString(720933), StringTable.getString(720934), null, 0, -1, false, false);
  }
  
  /**
   * Set by requestRefresh and cleared by update after it rebuilds the ticker bar.
   */
  private static boolean refreshPending = false;
  
  public static void open(boolean _hasBackState, String analyticsStr)
  {
    // With columns at 8, a font where "X" measures 10 pixels gives 10 * 8 + 12 = 92 for each item
    // view's width.
    panelWidth = FontTable.measureWidth("X", 6) * columns + 12;
    
    PMiPSP.EventVisitedStore(analyticsStr, "IAC Pack Store");
    
    AccountStore.refreshTickers();
    
    // Resets the load and state flags so the carousel is filled again on the next update.
    hasBackState = _hasBackState;
    itemsLoaded = false;
    state = 0;
    
    clearSelection();
    
    rootPanel = new AnimatedWidget(false, MenuLayout.buttonBgFrames, 255, 0, 0, 0, 0);
    
    titleText = new Label(0, 0, 1, 1, 0, StringTable.getString(1835026), 7);
    titleText.setTextAlign(1);
    rootPanel.addChild(titleText);
    
    itemList = new CarouselView(16777215, 0, 0, 1, 1, 1, 0, 0);
    itemList.disableScaling(false);
    itemList.setFlingLimit(20.0F);
    itemList.setScale(0.4F);
    itemList.resetAlignment(1, false);
    rootPanel.addChild(itemList);
    Button returnBtn = new Button(false, null, -1, -1, 288, -1, 0, 0);
    returnBtn.setEvent(1, 0, -1);
    rootPanel.addChild(returnBtn);
    
    tickerList = new TitleBar(0, 0, 0, 29);
    rootPanel.addChild(tickerList);
    
    // Layout runs in a fixed order: widths first, then X positions, which centre each child using
    // those widths, then heights, then Y positions, which stack on each child's bottom.
    rootPanel.setWidth(MenuLayout.contentRegion.width - 24);
    returnBtn.setX(rootPanel.getWidth() - 12 - returnBtn.getWidth() / 2);
    returnBtn.setY(10 + returnBtn.getHeight() / 2 + 2);
    
    titleText.setWidth(rootPanel.getWidth() - 12);
    tickerList.setWidth(rootPanel.getWidth() - 12);
    itemList.setWidth(rootPanel.getWidth() - 12 - 12);
    
    // Subtraction binds tighter than the shift, so this is (designWidth - width) / 2; a 480 design
    // width and a 400 panel give 40.
    rootPanel.setX(TextRenderer.designWidth - rootPanel.getWidth() >> 1);
    titleText.setX(rootPanel.getWidth() - titleText.getWidth() >> 1);
    tickerList.setX(rootPanel.getWidth() - tickerList.getWidth() >> 1);
    itemList.setX(rootPanel.getWidth() - itemList.getWidth() >> 1);
    
    titleText.setHeight(FontTable.glyphHeight[7]);
    tickerList.setHeight(29);
    
    titleText.setY(6);
    tickerList.setY(titleText.getBottom() + 6);
    
    int contentTop = GameScreen.getScrollTotal() - 6;
    int contentHeight = TextRenderer.designHeight - contentTop;
    int remainingHeight = contentHeight - tickerList.getBottom();
    // The 48 pixels are held back below the ticker bar. The list then takes the smaller of one
    // item view's height plus 12 and the space left, so a short screen shrinks the list rather
    // than overflowing.
    remainingHeight -= 48;
    
    itemList.setHeight(Math.min(StoreItemView.measureHeight(panelWidth) + 12, remainingHeight));
    itemList.setY(tickerList.getBottom() + 6);
    
    // the panel is centred vertically in the area below the header
    rootPanel.setHeight(itemList.getBottom() + 6);
    rootPanel.setAbsolutePosition(rootPanel.getAbsoluteLeft(), contentTop + (contentHeight - rootPanel.getHeight()) / 2);
    
    itemList.setItemSpacing(20);
    itemList.setCenterOffset((panelWidth >> 1) + 26);
    
    tickerList.setScrollOffset((float) tickerList.getWidth());
    if (_hasBackState) {
      GameScreen.switchPanel(1, -1);
    }
    rootPanel.fadeIn();
    
    GameScreen.hidePanels();
  }
  
  public static void clearSelection()
  {
    if (itemList != null) {
      itemList.resetItems();
    }
    AccountStore.clearStoreItems();
  }
  
  /**
   * Stores and logs each state change, flushing the log at once. State 4 only checks for items:
   * with none it shows an error dialog and stays in 4; with some it loops once more as state 0,
   * logging that change too.
   */
  public static void setState(int _state)
  {
    while (true)
    {
      state = _state;
      LevelManager.log("STORE STATE CHANGED TO " + _state);
      LevelManager.flushLog();
      switch (state)
      {
      case 4: 
        if ((AccountStore.EAGameItem == null) || (AccountStore.EAGameItem.length == 0))
        {
          DialogQueue.showErrorDialog(StringTable.getString(720898), 
            StringTable.getString(720934), null, 47, 48, false);
          return;
        }
        // items are already there, so go straight back to the idle state
        _state = 0;
        clearSelection();
        continue;
      }
      return;
    }
  }
  
  /**
   * Rebuilds the carousel from the account's item array, which must be non-null; update checks
   * this first. Null entries are skipped, and ids use the current item count, not i, so item
   * presses stay numbered 1, 2, 3 with no gaps.
   */
  public static void populateItems()
  {
    if (itemList != null)
    {
      itemList.resetItems();
      
      for (int i = 0; i < AccountStore.EAGameItem.length; i++)
      {
        EAGameItem store = AccountStore.EAGameItem[i];
        if (store != null)
        {
          StoreItemView storeItem = new StoreItemView(store, itemList.getItemCount() + 1307, itemList.getItemCount() + 1, panelWidth, itemList.getHeight());
          storeItem.setTriggerEvent(1, itemList.getItemCount() + 1);
          
          // Depth falls with the array index, so earlier items get the higher depth.
          storeItem.setDepth(128 - i);
          // The second argument is true only for the last array entry.
          itemList.addItem(storeItem, i == AccountStore.EAGameItem.length - 1);
        }
      }
      if (itemList.getItemCount() > 0) {
        itemList.scrollToItem(0, true, true);
      }
    }
  }
  
  /**
   * Called each frame; returns the panel's event id for this frame, or the fixed sentinel when the
   * panel is missing or not yet built.
   */
  public static int update()
  {
    if (refreshPending && tickerList != null)
    {
      ObjectList tickerTape = AccountStore.getTickers(true);
      tickerList.removeAll();
      if (tickerTape != null)
      {
        for (int i = 0; i < tickerTape.size(); i++)
        {
          EATicker ticker = (EATicker)tickerTape.get(i);
          tickerList.addLabel(ticker.getMessage(), 12, ticker.url, i == tickerTape.size() - 1);
        }
        // The ticker list is cleared after its messages are copied into labels.
        tickerTape.clear();
      }
      refreshPending = false;
    }
    if (rootPanel == null) {
      // no button pressed
      return 16777214;
    }
    int buttonId = rootPanel.updateAndGetEvent();
    // Event 0 leaves the store state and claims the input so the same press is not handled again
    // elsewhere.
    if (buttonId == 0)
    {
      StateInGame.exitState();
      GameConfig.inputClaimed = true;
    }
    switch (state)
    {
    case 0: 
      if (!isInitialized()) {
        return 16777214;
      }
      // Filling waits until the script queue is empty, the items are not yet loaded and the item
      // array exists, and runs only once per open.
      if ((ScriptQueue.queueSize() == 0) && (!itemsLoaded) && (AccountStore.EAGameItem != null))
      {
        populateItems();
        itemsLoaded = true;
      }
      scrollable = itemList.contentWidth() > itemList.getWidth();
      // When all items fit, the middle one is focused: count >> 1 gives index 1 for 3 items and 2
      // for 4.
      if ((!scrollable) && (itemList.getItemCount() > 0)) {
        itemList.focusItem(itemList.getItemCount() >> 1, true);
      }
      itemList.setDragEnabled(scrollable);
      itemList.setEnabled(scrollable);
      // Item views fire ids 1 and up, set in populateItems, so id - 1 is the carousel index.
      if ((buttonId > 0) && (buttonId < 1000))
      {
        int buttonIndex = buttonId - 1;
        
        StoreItemView item = 
          (StoreItemView)itemList.getItem(buttonIndex);
        // In account state 2, sellIDs 0 and 1 add 25 or 100 tickets locally and queue a request
        // sending the same amount to the server, and sellID 2 adds 250000 cash locally and through
        // the session. Every such press then exits the store state.
        if (AccountStore.getAccountState() == 2) {
          if ((item.item.sellID == 0) || (item.item.sellID == 1))
          {
            SoundManager.loadSlot(125);
            int bonus = item.item.sellID == 0 ? 25 : 100;
            Progression.addMoneyChecked(bonus, false);
            MayhemClient mayhem = ScriptQueue.getSession();
            String sessionToken = ScriptQueue.getSessionState();
            StringResult argument = new StringResult();
            SuperTicketsRequest function = new SuperTicketsRequest(mayhem, sessionToken, bonus);
            argument.setCallback(function);
            ScriptQueue.enqueue("ModifySuperTickets", argument, function);
          }
          else if (item.item.sellID == 2)
          {
            SoundManager.loadSlot(122);
            Progression.addXpScaled(250000, false, false);
            
            ScriptQueue.getSession().modifyCash(ScriptQueue.getSessionState(), 250000);
          }
          StateInGame.exitState();
        }
        else
        {
          // Otherwise the price and currency are cached and state 1 is set before the purchase
          // starts, so render shows the waiting helper.
          PMiPSP.cacheItemPurchasePrice(item.item.itemPrice, item.item.localCurrency);
          setState(1);
          PMiPSP.PurchaseItem(item.item);
        }
      }
      break;
    }
    return buttonId;
  }
  
  public static void render()
  {
    if (!isInitialized()) {
      return;
    }
    // Edge overlays are drawn only when the carousel can scroll, clipped to the list so they cover
    // just its ends.
    rootPanel.renderTree();
    if (scrollable)
    {
      MenuLayout.clipToRegion(itemList.getAbsoluteLeft(), itemList.getAbsoluteTop(), itemList.getWidth(), itemList.getHeight());
      
      int sTop = rootPanel.getAbsoluteTop();
      int sSize = rootPanel.getAbsoluteBottom() - sTop;
      // The vertical scale follows the panel's on-screen height, so both edge textures stretch to
      // the panel's full height.
      int scaleY = FixedMath.divide(sSize * 65536, 18022400);
      
      TextureManager.draw(249, itemList.getAbsoluteRight() - 50, sTop, 65536, scaleY);
      TextureManager.draw(248, itemList.getAbsoluteLeft(), sTop, 65536, scaleY);
      MenuLayout.restoreClip();
    }
    boolean showHelper = false;
    String helperStr = null;
    switch (state)
    {
    case 0: 
      // In state 0 the animated helper shows until items are loaded; once loaded with an empty
      // item array, a plain message is drawn instead of the animated box.
      if (!itemsLoaded)
      {
        helperStr = StringTable.getString(1572866);
        showHelper = true;
      }
      else if ((AccountStore.EAGameItem == null) || (AccountStore.EAGameItem.length == 0))
      {
        helperStr = StringTable.getString(1572867);
        showHelper = false;
      }
      break;
    case 1: 
      helperStr = StringTable.getString(1572869);
      showHelper = true;
      break;
    case 2: 
      helperStr = StringTable.getString(1572868);
      showHelper = true;
    }
    if (helperStr != null)
    {
      int oX;
      int hTxt1;
      int oY;
      if (showHelper)
      {
        // animTick adds the frame time and each overrun of 100 moves the frame on by one, keeping
        // the remainder: 95 plus a delta of 16 gives frame + 1 and tick 11. Frames cycle 0 to 7.
        animTick = ((int)(animTick + GameMain.frameDelta));
        if (animTick > 100)
        {
          animFrame += 1;
          if (animFrame >= 8) {
            animFrame = 0;
          }
          animTick -= 100;
        }
        int wTxt = FontTable.measureWidth(helperStr, 11);
        int hTxt = FontTable.glyphHeight[11];
        // The box is the text width plus 12 wide, starts 6 pixels left of the centred text and 50
        // above screen centre, and is 112 pixels taller than one line, leaving room for the
        // animation above the text.
        int oX1 = (TextRenderer.designWidth >> 1) - (wTxt >> 1);
        oX = oX1 - 12 / 2;
        oY = (TextRenderer.designHeight >> 1) - 100 / 2;
        hTxt1 = hTxt + 100 + 12;
        wTxt += 12;
        MenuLayout.drawNineSlice(MenuLayout.buttonBgFrames, 255, oX, oY, wTxt, hTxt1);
        TextureManager.draw(1243 + animFrame, TextRenderer.designWidth >> 1, TextRenderer.designHeight >> 1);
        TextRenderer.drawWrapped(0, (TextRenderer.designHeight >> 1) + 50, TextRenderer.designWidth, FontTable.glyphHeight[11], helperStr, 12, 0, 255, true);
      }
      else
      {
        int wTxt = FontTable.measureWidth(helperStr, 7);
        // In this branch oX holds the line height, oY the centred X and hTxt1 the Y that centres
        // one line vertically.
        oX = FontTable.glyphHeight[7];
        oY = (TextRenderer.designWidth >> 1) - (wTxt >> 1);
        hTxt1 = (TextRenderer.designHeight >> 1) - (oX >> 1);
        MenuLayout.drawWrappedText(helperStr, 7, oY, hTxt1, wTxt, oX, 0, 1, true);
      }
    }
  }
  
  /**
   * Only raises the flag; update rebuilds the ticker bar on its next call while the bar exists.
   */
  public static void requestRefresh()
  {
    refreshPending = true;
  }
  
  /**
   * 1 is set before a purchase, 2 before a download, 3 while purchase data is applied, and 4 only
   * within setState; 0 is the state in which update handles item presses.
   */
  private static int state = 0;
  /**
   * Set in open and passed to each item view as its width.
   */
  public static int panelWidth = 0;
  private static AnimatedWidget rootPanel = null;
  private static CarouselView itemList = null;
  private static Button titleLabel = null;
  private static Label titleText = null;
  private static Label footerText = null;
  private static TitleBar tickerList;
  private static boolean itemsLoaded = false;
  private static boolean scrollable = false;
  private static boolean hasBackState = false;
  private static int animFrame = 0;
  private static int animTick = 0;
  /**
   * Number of "X" widths each item view spans in open's width calculation.
   */
  private static int columns = 8;
  
  /**
   * True only between open and close, while the root panel exists.
   */
  private static boolean isInitialized()
  {
    return rootPanel != null;
  }
}
