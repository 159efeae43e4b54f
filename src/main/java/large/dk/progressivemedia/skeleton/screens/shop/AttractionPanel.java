/*
 * Runs a modal shop panel that lists attractions in tabbed horizontal carousels and shows details
 * of the focused one, with buy, alternate and close buttons. Callers build it with addTab and
 * addItem. They then call open to pause the game and lay everything out, and call
 * updateAndGetEvent and tickChildren each frame until close resumes the game. updateAndGetEvent
 * tracks the focused entry, rebuilds the detail area through showItem when that entry changes, and
 * folds list and button events into one action code. The lists and tabButtons collections are
 * parallel by tab index, and arrangeComponents recomputes every layout rectangle from
 * MenuLayout.contentRegion.
 */
package large.dk.progressivemedia.skeleton.screens.shop;

import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.util.FixedMath;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.attraction.Stall;
import large.dk.progressivemedia.skeleton.attraction.Entity;
import large.dk.progressivemedia.skeleton.attraction.Ride;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.DetailForm;
import large.dk.progressivemedia.skeleton.button.Column;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.TextPane;
import large.dk.progressivemedia.skeleton.button.Rect;
import large.dk.progressivemedia.skeleton.button.CarouselView;
import large.dk.progressivemedia.skeleton.button.TextBlock;
import large.dk.progressivemedia.skeleton.button.PriceTag;
import large.dk.progressivemedia.skeleton.button.TextEntry;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.TitleBar;
import large.dk.progressivemedia.skeleton.button.SceneNode;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.dialog.AttractionItemView;
import large.dk.progressivemedia.skeleton.particles.ParticleSystem;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.SpriteDrawer;

/**
 * A SceneNode whose children are the two text panes, the title bar, the close, buy and alternate
 * buttons, and one button per tab. The carousels live only in lists, so they are never added as
 * children; updateAndGetEvent and tickChildren update and draw them directly.
 */
public final class AttractionPanel extends SceneNode {
    /**
     * Detail row under the title for the shown item. showItem disposes it and sets it to null
     * before each rebuild, and creates a new one only for available type 4 and type 7 items.
     */
    private DetailForm infoRow;
    /**
     * Item whose details were last shown. updateAndGetEvent compares it by reference so the detail
     * area is not rebuilt every frame, and open clears it to force one rebuild.
     */
    Entity shownItem = null;
    private int reserved = 0;
    /**
     * Mode to return to for buyable items; setAlternateMode stores the mode it replaces here.
     */
    public boolean previousAlternate = false;
    private boolean alternateMode = false;
    /**
     * Index into lists and tabButtons of the visible tab, or -1 until the first addTab.
     */
    int currentTab = -1;
    /**
     * 0 while closed and 1 while open; updateAndGetEvent and tickChildren do nothing unless it is
     * 1.
     */
    int state = 0;
    /**
     * Shows the description of an available item. It shares contentRect with requirementPanel, and
     * showItem makes one of the two visible and hides the other.
     */
    private TextPane descriptionPanel = new TextPane(0, 0, TextRenderer.designWidth, TextRenderer.designHeight);
    private TextPane requirementPanel;
    private Button closeButton;
    public Button buyButton;
    public Button alternateButton;
    private TitleBar titleBar;
    private Rect frameRect;
    private Rect tabBarRect;
    private Rect previewRect;
    private Rect infoRect;
    private Rect contentRect;
    /**
     * One CarouselView per tab, indexed the same way as tabButtons.
     */
    private ObjectList lists;
    public ObjectList tabButtons;

    public AttractionPanel(int width, int height) {
        // Centres the node on the design screen. The subtraction binds before the shift, so a
        // width of 600 on a design width of 800 gives x = (800 - 600) >> 1 = 100.
        super(TextRenderer.designWidth - width >> 1, TextRenderer.designHeight - height >> 1, width, height);
        descriptionPanel.setScrollbarColor(13400832);
        // Placeholder entry; showItem replaces the text of item 0 from the string table before the
        // pane is shown.
        descriptionPanel.addText("temp", 4, false, false);
        addChild(descriptionPanel);
        requirementPanel = new TextPane(0, 0, TextRenderer.designWidth, TextRenderer.designHeight);
        requirementPanel.setScrollbarColor(13400832);
        TextBlock textArea = new TextBlock(0, 0, TextRenderer.designWidth, TextRenderer.designHeight, 0, 4);
        // The requirement panel's first child must be this TextBlock; showItem casts getItem(0) to
        // TextBlock.
        requirementPanel.addTextItem(textArea, false);
        addChild(requirementPanel);
        // Event code 4 from this button becomes the close action in updateAndGetEvent.
        closeButton = new Button(false, null, -1, -1, 288, -1, 0, 0);
        closeButton.setEvent(1, 4, -1);
        addChild(closeButton);
        // Buy raises code 3 and alternate raises code 5. arrangeComponents puts both at the same
        // spot, and setAlternateMode shows only one of them.
        buyButton = new Button(false, null, GameScreen.panelId(2), -1, 296, 297, 0, 0);
        buyButton.setEvent(1, 3, 131);
        addChild(buyButton);
        alternateButton = new Button(false, null, GameScreen.panelId(5), -1, 296, 297, 0, 0);
        alternateButton.setEvent(1, 5, 131);
        alternateButton.setVisible(false);
        addChild(alternateButton);
        titleBar = new TitleBar(0, 0, TextRenderer.designWidth, TextRenderer.designHeight);
        // Label 0 of the title bar; showItem rewrites it with the string for item.state.
        titleBar.addLabel("title", 7, null, true);
        addChild(titleBar);
        frameRect = new Rect();
        tabBarRect = new Rect();
        previewRect = new Rect();
        infoRect = new Rect();
        contentRect = new Rect();
        lists = new ObjectList();
        tabButtons = new ObjectList();
    }

    /**
     * True for available items. An unavailable item is buyable only when its slotId is non-zero
     * and it does not have a type-37 requirement while lacking vouchers. The ternary binds last,
     * so the test reads (requirement && !vouchers || slotId == 0) ? 0 : 1. For example, an
     * unavailable item with no terrainTiles and slotId 2 gives 1 and counts as buyable.
     */
    private boolean isBuyable(Entity item) {
        return item.isAvailable() || (item.terrainTiles != null && item.terrainTiles.questId == 37 && !item.hasVouchers()
                || item.slotId == 0 ? 0 : 1) != 0;
    }

    /**
     * Rebuilds the detail area for item. Available items get their description and, for type 4 or
     * type 7, an info row; unavailable items get their requirement lines. Layout runs after the
     * row is built because arrangeComponents sizes infoRect from infoRow.maxHeight().
     */
    private void showItem(Entity item) {
        // The old row is never added as a child, so it is disposed here before being replaced.
        if (this.infoRow != null) {
            this.infoRow.dispose();
            this.infoRow = null;
        }
        if (item.isAvailable()) {
            descriptionPanel.getItem(0).setTextFromTable(item.descriptionId);
            descriptionPanel.initialize();
            descriptionPanel.setVisible(true);
            requirementPanel.setVisible(false);
            if (item.isType(4)) {
                Stall boost = (Stall) item;
                this.infoRow = new DetailForm(false, 3, 0, 0, TextRenderer.designWidth, TextRenderer.designHeight);
                String duration = CommonUtils.formatDurationWords((long) (boost.index * 1000), 2);
                Column clockIcon = Column.fromId(292);
                // staffLimit values 1 and 2 pick their own strings; any other value, including 0,
                // falls through to the third.
                String level = boost.staffLimit == 1 ? StringTable.getString(2424836)
                        : boost.staffLimit == 2 ? StringTable.getString(2424837)
                        : StringTable.getString(2424838);
                String effect = CommonUtils.replaceFirstPlaceholder(StringTable.getString(1703937), level);
                PriceTag durationCell = new PriceTag(clockIcon, 0, duration, 0, 0, TextRenderer.designWidth);
                this.infoRow.addChildToColumn(0, durationCell, false);
                PriceTag equalsCell = new PriceTag(7, "=", 0, 0);
                this.infoRow.addChildToColumn(1, equalsCell, false);
                Label effectLabel = new Label(0, 0, TextRenderer.designWidth, FontTable.glyphHeight[0], 0, effect, 0);
                effectLabel.setTextAlign(0);
                effectLabel.setWidth(effectLabel.getTextWidth());
                this.infoRow.addChildToColumn(2, effectLabel, false);
            } else if (item.isType(7)) {
                Ride reward = (Ride) item;
                // Seven columns cover the widest case: duration, '=', cash, '+', bonus, '+' and
                // premium.
                this.infoRow = new DetailForm(false, 7, 0, 0, TextRenderer.designWidth, TextRenderer.designHeight);
                String duration = CommonUtils.formatDurationWords((long) (reward.index * 1000), 2);
                String cash = CommonUtils.formatAbbreviatedWithPrefix(1, reward.capacities[0], "$");
                String premium = CommonUtils.formatWithSeparators(reward.timers[0]);
                String bonus = CommonUtils.formatWithSeparators(reward.counts[0]);
                Column clockIcon = Column.fromId(292);
                Column cashIcon = Column.fromId(290);
                Column bonusIcon = Column.fromId(293);
                Column premiumIcon = Column.fromId(305);
                boolean hasCash = false;
                PriceTag durationCell = new PriceTag(clockIcon, 0, duration, 0, 0, TextRenderer.designWidth);
                this.infoRow.addChildToColumn(0, durationCell, false);
                PriceTag equalsCell = new PriceTag(7, "=", 0, 0);
                // cell is the next free column. With cash, bonus and premium all positive, cash
                // goes to 2, '+' to 3, bonus to 4, '+' to 5 and premium to 6. Without cash no '+'
                // cells are added, so bonus lands at 2 and premium at 3.
                int cell = 2;
                this.infoRow.addChildToColumn(1, equalsCell, false);
                if (reward.capacities[0] > 0) {
                    PriceTag cashCell = new PriceTag(cashIcon, 0, cash, 0, 0, TextRenderer.designWidth);
                    this.infoRow.addChildToColumn(2, cashCell, false);
                    hasCash = true;
                    cell = 3;
                }
                if (reward.counts[0] > 0) {
                    if (hasCash) {
                        PriceTag plusCell = new PriceTag(7, "+", 0, 0);
                        cell++;
                        this.infoRow.addChildToColumn(3, plusCell, false);
                    }
                    PriceTag bonusCell = new PriceTag(bonusIcon, 0, bonus, 0, 0, TextRenderer.designWidth);
                    this.infoRow.addChildToColumn(cell, bonusCell, false);
                    cell++;
                }
                if (reward.timers[0] > 0) {
                    if (hasCash) {
                        PriceTag plusCell = new PriceTag(7, "+", 0, 0);
                        this.infoRow.addChildToColumn(cell, plusCell, false);
                        cell++;
                    }
                    PriceTag premiumCell = new PriceTag(premiumIcon, 0, premium, 0, 0, TextRenderer.designWidth);
                    this.infoRow.addChildToColumn(cell, premiumCell, false);
                }
            }
        } else {
            TextBlock textArea = (TextBlock) requirementPanel.getItem(0);
            // Old lines are cleared and widths recomputed before refilling, so no rule from the
            // previous item remains.
            textArea.lines.clear();
            textArea.updateLineWidths();
            TextEntry[] textLines;
            // Without terrainTiles, a single disabled line holding a fixed string replaces the
            // rule lines.
            if (item.terrainTiles != null) {
                textLines = item.terrainTiles.buildRuleLines(false, false);
            } else {
                TextEntry line = new TextEntry();
                line.enabled = false;
                line.text = StringTable.getString(983120);
                textLines = new TextEntry[]{line};
            }
            for (int i = 0; i < textLines.length; i++) {
                // The second argument is true only for the last line.
                textArea.addLine(textLines[i].text, i == textLines.length - 1);
            }
            requirementPanel.initialize();
            descriptionPanel.setVisible(false);
            requirementPanel.setVisible(true);
        }
        arrangeComponents();
        Label title = (Label) titleBar.getItem(0);
        title.setText(StringTable.getString(item.state));
        title.setWidth(title.getTextWidth());
        // The title scrolls only when the laid-out label row is wider than the bar. layoutItems
        // runs again after resetScroll so positions reflect the reset offset.
        titleBar.setScrolling(titleBar.layoutItems() > titleBar.getWidth());
        titleBar.resetScroll();
        titleBar.layoutItems();
    }

    /**
     * Fixed vertical offsets within the tab bar: 14 for tab 0, 50 for tab 1 and 85 for every later
     * tab.
     */
    private int tabButtonY(int tab) {
        return tab == 0 ? tabBarRect.top + 14 : tab == 1 ? tabBarRect.top + 50 : tabBarRect.top + 85;
    }

    /**
     * Does nothing when tab is already current. Otherwise it makes tab current, disables its
     * button and enables the rest, so the disabled button marks the selected tab.
     */
    private void selectTab(int tab) {
        if (tab != this.currentTab) {
            buyButton.clearArrow();
            this.currentTab = tab;
            for (int i = 0; i < lists.size(); i++) {
                getTabButton(i).setEnabled(tab != i, false);
            }
        }
    }

    /**
     * Refreshes a list's layout. When the list has entries, it focuses entry 0 if nothing is
     * focused, scrolls to the focused entry and enables the tab button unless that tab is current.
     * An empty list leaves its button untouched, so a freshly added tab stays disabled.
     */
    private void resetList(int tab) {
        getList(tab).updateLayout();
        if (getList(tab).getItemCount() > 0) {
            if (getList(tab).getFocusedIndex() == -1) {
                getList(tab).focusItem(0, true);
            }
            getList(tab).scrollToItem(getList(tab).getFocusedIndex(), true, true);
            getTabButton(tab).setEnabled(currentTab != tab, true);
        }
    }

    private Button getTabButton(int tab) {
        return (Button) tabButtons.get(tab);
    }

    private boolean hasEntries(int tab) {
        return getList(tab).getItemCount() > 0;
    }

    /**
     * Recomputes every rectangle and child position from MenuLayout.contentRegion. Each rectangle
     * depends on ones computed before it (frame, then tab bar, preview, title, buttons, info and
     * content), so the order of steps matters.
     */
    private void arrangeComponents() {
        // When screenHeight is below 768, the buttons stay centred on the tab bar top instead of
        // being raised 24 higher.
        int smallScreen = GameConfig.screenHeight < 768 ? 1 : 0;
        Rect frame = this.frameRect;
        Rect area = MenuLayout.contentRegion;
        frame.left = area.left;
        frame.top = area.top;
        frame.width = area.width;
        frame.height = area.height;
        // The frame is the content region inset by 6 on every side.
        frame.left += 6;
        frame.width -= 12;
        frame.top += 6;
        frame.height -= 12;
        closeButton.setAbsolutePosition(this.frameRect.getRight() - 36, this.frameRect.top + 24);
        Rect tabBar = tabBarRect;
        int tabBarWidth = this.frameRect.width - 48;
        int tabBarHeight = MenuLayout.getTextOffsetY(MenuLayout.iconFramesA);
        tabBar.width = tabBarWidth;
        tabBar.height = tabBarHeight;
        // The tab bar is centred horizontally in the frame, with its bottom 24 above the frame
        // bottom.
        tabBarRect.setOrigin(this.frameRect.left + (this.frameRect.width - tabBarRect.width) / 2,
                this.frameRect.getBottom() - 24 - tabBarRect.height);
        previewRect.top = this.frameRect.top + 24;
        previewRect.left = this.frameRect.left + 24;
        // The preview runs from 24 inside the frame corner down to 12 above the tab bar.
        // clampDistance turns the base 216 by 168 size and this height into a scale, and
        // fixedPointLimit applies that scale to both sides.
        previewRect.height = tabBarRect.top - 12 - previewRect.top;
        int scale = CarouselView.clampDistance(216, 168, 216, previewRect.height);
        previewRect.width = CommonUtils.fixedPointLimit(216, scale);
        previewRect.height = CommonUtils.fixedPointLimit(168, scale);
        titleBar.setAbsolutePosition(previewRect.getRight() + 12, previewRect.top);
        titleBar.setWidth(closeButton.getLeft() - 12 - titleBar.getLeft());
        titleBar.setHeight(FontTable.glyphHeight[7]);
        // Buy and alternate share one position: 24 from the frame's right edge and centred
        // vertically on the tab bar top, raised 24 more on larger screens.
        int buttonY = tabBarRect.top - buyButton.getHeight() / 2;
        if (smallScreen == 0) {
            buttonY -= 24;
        }
        buyButton.setAbsolutePosition(this.frameRect.getRight() - 24 - buyButton.getWidth() / 2, buttonY);
        alternateButton.setAbsolutePosition(this.frameRect.getRight() - 24 - alternateButton.getWidth() / 2, buttonY);
        infoRect.width = this.frameRect.width - 12 - titleBar.getLeft();
        // Without an info row, one line of font 0 is reserved.
        if (infoRow == null) {
            infoRect.height = FontTable.glyphHeight[0];
        } else {
            infoRect.height = infoRow.maxHeight();
        }
        infoRect.left = titleBar.getLeft();
        contentRect.left = infoRect.left;
        // Both text panes take this region: from below the info row down to the tab bar, and from
        // the title's left edge to 48 short of the buy button.
        contentRect.width = buyButton.getLeft() - 48 - titleBar.getLeft();
        infoRect.top = titleBar.getBottom();
        contentRect.top = infoRect.getBottom();
        contentRect.height = tabBarRect.top - contentRect.top;
        descriptionPanel.setAbsolutePosition(contentRect.left, contentRect.top);
        descriptionPanel.setSize(contentRect.width, contentRect.height);
        requirementPanel.setAbsolutePosition(contentRect.left, contentRect.top);
        requirementPanel.setSize(contentRect.width, contentRect.height);
        if (infoRow != null) {
            // The row gets its natural width plus 24, capped at infoRect.width.
            int rowWidth = infoRow.totalWidth() + 24;
            infoRow.setAbsolutePosition(infoRect.left, infoRect.top);
            infoRow.setWidth(Math.min(rowWidth, infoRect.width));
            infoRow.setHeight(infoRect.height);
            infoRow.layout();
        }
        int tabButtonX = tabBarRect.left + 67;
        int listLeft = tabBarRect.left + 166;
        int listRight = tabBarRect.getRight() - 28;
        for (int tab = 0; tab < lists.size(); tab++) {
            CarouselView list = (CarouselView) lists.get(tab);
            list.setItemSpacing(3);
            list.disableScaling(false);
            // Every list shares one viewport 85 high, centred in the tab bar. The subtraction
            // binds before the shift, so a tab bar 125 high puts the viewport at top + 20.
            list.setViewport(listLeft, tabBarRect.top + (tabBarRect.height - 85 >> 1), listRight - listLeft, 85, true);
            list.setCenterOffset(78);
            getTabButton(tab).setAbsolutePosition(tabButtonX, tabButtonY(tab));
        }
    }

    /**
     * Null only when getFocusedIndex reports -1. Otherwise it returns the focused entry, or the
     * one under the scroll position.
     */
    private AttractionItemView getSelectedEntry() {
        return getFocusedIndex() != -1 ? getEntry(currentTab, getFocusedIndex()) : null;
    }

    /**
     * Appends a tab and returns its index. updateAndGetEvent maps only event codes 6 to 10 to tab
     * selections, so it handles button events for tabs 0 to 4.
     */
    public final int addTab(int labelId) {
        int tab = lists.size();
        CarouselView list = new CarouselView(3, 0, getX(), getY(), getWidth(), 85, 107, 85);
        Button tabButton = new Button(false, null, labelId, -1, 282, -1, 0, 0);
        // Tab buttons report actions starting at 6
        tabButton.setEvent(1, tab + 6, 131);
        tabButton.resetFade(0.0F);
        // The button starts disabled; resetList or selectTab enables it later.
        tabButton.setEnabled(false, true);
        tabButtons.push(tabButton);
        addChild(tabButton);
        lists.push(list);
        // The first tab added becomes current.
        if (currentTab == -1) {
            selectTab(tab);
        }
        resetList(tab);
        return tab;
    }

    /**
     * Returns the entry index in the tab, or -1 when the item is hidden. Items with a type-37
     * requirement of which the park already holds one are marked unlisted and not added.
     */
    public final int addItem(int tab, Entity item, boolean immediate) {
        int index = -1;
        int count = getList(tab).getItemCount();
        if (item.terrainTiles != null && item.terrainTiles.questId == 37 && StateInGame.hasGuestWithId(item.subObjects, 1)) {
            item.visible = false;
        } else {
            // The entry's index is the list's count before the add, which is also the value
            // returned.
            AttractionItemView entry = new AttractionItemView(count, item, 107, 85);
            // Active items get a glow of 20 pooled particles attached as a child of the entry.
            if (item.isActive()) {
                entry.glow = new ParticleSystem(0, 0, entry.getWidth(), entry.getHeight());
                entry.glow.allocatePool(20);
                entry.glow.startEmitting(4.0F, 1.0F, 4);
                entry.addChild(entry.glow);
            }
            getList(tab).addItem(entry, false);
            if (getList(tab).getFocusedIndex() == -1) {
                getList(tab).focusItem(0, true);
            }
            index = count;
        }
        return index;
    }

    public final AttractionItemView getEntry(int tab, int index) {
        return (AttractionItemView) getList(tab).getItem(index);
    }

    @Override
    public final void dispose() {
        // Drops references to every part. The info row is not a child, so it is disposed
        // explicitly before super.dispose runs.
        lists.clear();
        lists = null;
        tabButtons.clear();
        tabButtons = null;
        frameRect = null;
        titleBar = null;
        descriptionPanel = null;
        requirementPanel = null;
        if (infoRow != null) {
            infoRow.dispose();
            infoRow = null;
        }
        frameRect = null;
        tabBarRect = null;
        previewRect = null;
        infoRect = null;
        contentRect = null;
        closeButton = null;
        buyButton = null;
        alternateButton = null;
        shownItem = null;
        super.dispose();
    }

    /**
     * When alternate is true, shows the alternate button instead of buy, and gives each list a
     * default focus code of 5 or 3, the same codes the two buttons raise. Returns the mode that
     * was active before, which is also stored in previousAlternate.
     */
    public final boolean setAlternateMode(boolean alternate) {
        int tab = 0;
        previousAlternate = alternateMode;
        alternateMode = alternate;
        int inputMode = alternate ? 5 : 3;
        alternateButton.setVisible(alternate);
        buyButton.setVisible(!alternate);
        for (; tab < lists.size(); tab++) {
            getList(tab).setDefaultFocus(inputMode);
        }
        return previousAlternate;
    }

    @Override
    public final int updateAndGetEvent() {
        // Returned unchanged when nothing is chosen, and always while the panel is closed.
        int action = 16777214;
        if (state == 1) {
            boolean buyable;
            if (getFocusedIndex() != -1) {
                Entity item = getSelectedEntry().item;
                buyable = isBuyable(item);
                // showItem runs only when the focused item changes by reference.
                if (item != shownItem) {
                    showItem(item);
                    shownItem = item;
                }
                // A buyable item restores the mode held in previousAlternate, with the buy icon
                // for available items and a different icon for unavailable ones. An unbuyable item
                // forces alternate mode.
                if (isBuyable(item)) {
                    setAlternateMode(previousAlternate);
                    if (item.isAvailable()) {
                        setBuyIcon(GameScreen.panelId(2));
                    } else {
                        setBuyIcon(GameScreen.panelId(24));
                    }
                } else {
                    previousAlternate = setAlternateMode(true);
                }
            } else {
                buyable = false;
            }
            // Any index other than -1 from the current list plays one sound slot for available
            // items and another for unavailable ones.
            int clicked = getList(currentTab).getFocusResult();
            if (clicked != -1) {
                if (getEntry(currentTab, clicked).item.isAvailable()) {
                    SoundManager.loadSlot(130);
                } else {
                    SoundManager.loadSlot(120);
                }
            }
            // Every list is updated, but only the current one is told it is active. A list's code
            // is kept only when the item is buyable and the code is below 6; otherwise the action
            // so far carries forward, so a later list can overwrite an earlier one.
            int tab = 0;
            while (tab < lists.size()) {
                int listAction = getList(tab).updateState(tab == currentTab);
                if (!buyable || listAction >= 6) {
                    listAction = action;
                }
                tab++;
                action = listAction;
            }
            // Button events from the children: buy counts only when the item is buyable, close and
            // alternate pass through, and codes 6 to 10 switch tabs without returning an action.
            int result = super.updateAndGetEvent();
            switch (result) {
                case 3:
                    if (buyable) {
                        action = 3;
                    }
                    break;
                case 4:
                    action = 4;
                    break;
                case 5:
                    action = 5;
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    selectTab(result - 6);
                    break;
                default:
                    break;
            }
        }
        return action;
    }

    public final CarouselView getList(int tab) {
        return (CarouselView) lists.get(tab);
    }

    public final void setBuyIcon(int iconId) {
        buyButton.setBaseImage(iconId);
    }

    @Override
    public final void tickChildren() {
        int count = 1;
        int cleared = 0;
        if (state == 1) {
            MenuLayout.drawNineSlice(MenuLayout.buttonBgFrames, 255, frameRect.left, frameRect.top, frameRect.width, frameRect.height);
            Entity item;
            if (getSelectedEntry() != null) {
                item = getSelectedEntry().item;
            } else {
                item = null;
            }
            // Tab 0 and tab 1 have their own bar frames; every other tab uses the third set.
            MenuLayout.drawHorizontalFrames(currentTab == 0 ? MenuLayout.iconFramesA : currentTab == 1 ? MenuLayout.iconFramesB : MenuLayout.iconFramesC,
                    255, tabBarRect.left, tabBarRect.top, tabBarRect.width);
            TextureManager.draw(getTabButton(currentTab).getBaseImage(), getTabButton(currentTab).getX(), tabButtonY(currentTab));
            CarouselView list = getList(currentTab);
            list.updateVisibility();
            // Clipping limits entries to the list's horizontal span, so scrolled entries are cut
            // at its edges.
            MenuLayout.clipToRegion(list.getX(), frameRect.top, list.getWidth(), frameRect.height);
            for (int i = 0; i < list.getItemCount(); i++) {
                AttractionItemView entry = getEntry(currentTab, i);
                // The highlight compares each entry's item by reference with the selected one.
                entry.highlighted = item == entry.item;
                entry.tickChildren();
            }
            MenuLayout.restoreClip();
            // Arrows sit above the tab bar top by 150 minus element 4 of iconFramesA. For example,
            // if that element is 100, the arrows are drawn at top - 50.
            int arrowOffset = -(150 - MenuLayout.iconFramesA[4]);
            TextureManager.draw(281, list.getX() + list.getWidth() - 25, tabBarRect.top + arrowOffset, true, 0);
            TextureManager.draw(281, list.getX() + 25, tabBarRect.top + arrowOffset, false, 0, 255);
            if (list.getItemCount() > 0) {
                // Edge markers appear on the right when the last entry reaches past the list's
                // right edge, and on the left when the first entry starts before its left edge.
                if (list.getItemX(list.getItemCount() - 1) + list.getItemHeight(list.getItemCount() - 1)
                        > list.getX() + list.getWidth()) {
                    TextureManager.draw(283, list.getX() + list.getWidth(), list.getY() + (list.getHeight() >> 1), true, 0);
                }
                if (list.getItemX(0) < list.getX()) {
                    TextureManager.draw(283, list.getX(), list.getY() + (list.getHeight() >> 1), false, 0);
                }
            }
            if (item != null) {
                boolean enabled;
                // The buy button is disabled only for an unavailable item whose pendingState is 0
                // or whose slotId is not positive. setEnabled is called only when this differs
                // from the button's current state.
                if (!item.isAvailable() && (item.pendingState == 0 || item.slotId <= 0)) {
                    enabled = false;
                } else {
                    enabled = true;
                }
                if (buyButton.isActive() != enabled) {
                    buyButton.setEnabled(enabled, false);
                }
            }
            super.tickChildren();
            if (item != null) {
                // The scale fits the item's tileEffect texture into previewRect. Texture 287 is
                // drawn at an offset computed from that scale, then the sprite is drawn on top.
                int scale = CarouselView.clampDistance(TextureManager.getWidth(item.tileEffect), TextureManager.getHeight(item.tileEffect),
                        previewRect.width, previewRect.height);
                TextureManager.getWidth(item.tileEffect);
                TextureManager.draw(287, (FixedMath.multiply(scale, -524288) >> 16) + previewRect.left, previewRect.top, scale);
                SpriteDrawer.drawAnchoredSprite(item.tileEffect, previewRect.left, previewRect.top, scale, scale, 0, 0);
                // Unavailable items get a marker in the bottom-right of the preview, inset by an
                // eighth of its width.
                if (!item.isAvailable()) {
                    TextureManager.draw(295, previewRect.getRight() - (previewRect.width >> 3),
                            previewRect.getBottom() - (previewRect.width >> 3));
                }
                if (!item.isAvailable()) {
                    // Unavailable items show a fixed string in the info area instead of the info
                    // row.
                    TextRenderer.drawText(infoRect.left, infoRect.top, StringTable.getString(1507328), 0);
                } else {
                    if (item.isType(7)) {
                        int[] bonusRewards = ((Ride) item).counts;
                        int rewardCount = ((Ride) item).capacity;
                    }
                    if (infoRow != null) {
                        infoRow.tickChildren();
                    }
                }
                if (buyButton.isVisible()) {
                    if (!item.isAvailable()) {
                        // A positive slotId is drawn as a number on a badge placed a quarter of
                        // the button height above the buy button's bottom.
                        if (item.slotId > 0) {
                            int badgeY = buyButton.getBottom() - buyButton.getHeight() / 4;
                            TextureManager.draw(304, buyButton.getX(), badgeY);
                            MenuLayout.drawTextAligned("" + item.slotId, 8, buyButton.getX(), badgeY, true, true);
                        }
                    } else {
                        // Up to three cost rows: cash or status text, premium price, build time
                        String[] texts = new String[3];
                        int[] icons = new int[3];
                        // count starts at 1 for the first row. For unpurchased items without
                        // vouchers, a positive getQueued fills slot 0 with cash; otherwise count
                        // drops to 0 and the premium row from getBusy takes slot 0. Any other item
                        // gets a status string in slot 0.
                        if (!item.purchased && !item.hasVouchers()) {
                            if (item.getQueued() > 0) {
                                texts[0] = new String(CommonUtils.formatAbbreviatedWithPrefix(3, item.getQueued(), "$"));
                                icons[0] = 290;
                            } else {
                                count = 0;
                            }
                            if (item.getBusy() > 0) {
                                texts[count] = new String("" + CommonUtils.formatAbbreviated(3, item.getBusy()));
                                icons[count] = 305;
                                count++;
                            }
                        } else {
                            texts[0] = new String("" + StringTable.getString(1703944));
                            icons[0] = 290;
                        }
                        // A positive initialAngle adds a duration row. Example: queued 500, busy 0
                        // and initialAngle 60 take count from 1 to 2, giving a cash row and a
                        // duration row.
                        if (item.initialAngle > 0) {
                            texts[count] = CommonUtils.formatDurationWords((long) (item.initialAngle * 1000), 2);
                            icons[count] = 292;
                            count++;
                        }
                        // Each row is as tall as the larger of its icon height and font 12's glyph
                        // height plus kerning, plus 6.
                        int[] rowHeights = new int[texts.length];
                        int totalHeight = 0;
                        for (int i = 0; i < count; i++) {
                            rowHeights[i] = Math.max(TextureManager.getHeight(icons[i]),
                                    FontTable.glyphHeight[12] + FontTable.kerning[12]) + 6;
                            totalHeight += rowHeights[i];
                        }
                        int centerY = buyButton.getBottom() - buyButton.getHeight() / 4;
                        // count + 1 is never 0, so with no rows nothing is drawn. Example: two
                        // rows 30 high give totalHeight 60 and step 20, which places the rows at
                        // centerY - 20 and centerY.
                        int step = totalHeight / (count + 1);
                        int centerX = buyButton.getX();
                        for (int i = 0; i < count; i++) {
                            int rowY = centerY - (totalHeight >> 1) + (step >> 1) + step * i;
                            int rowWidth = TextureManager.getWidth(icons[i]) + 3 + FontTable.measureWidth(texts[i], 12);
                            TextureManager.draw(icons[i], centerX - (rowWidth >> 1), rowY);
                            // The text starts 3 past half the icon width from the row's left edge
                            // and is centred vertically within its row height.
                            TextRenderer.drawText(centerX - (rowWidth >> 1) + (TextureManager.getWidth(icons[i]) >> 1) + 3,
                                    rowY - (rowHeights[i] >> 1) + (rowHeights[i] - FontTable.glyphHeight[12] >> 1),
                                    texts[i], 11);
                        }
                        for (; cleared < count; cleared++) {
                            texts[cleared] = null;
                        }
                    }
                }
            }
        }
    }

    public final void open() {
        int tab = 0;
        // Pausing only on the closed-to-open transition keeps a second open call from pausing
        // again.
        if (state == 0) {
            GameMain.pause();
        }
        state = 1;
        fadeIn();
        // Clearing shownItem makes the next update rebuild the detail area.
        shownItem = null;
        for (int i = 0; i < lists.size(); i++) {
            // Tabs with no entries are hidden. If the current tab is empty, the first non-empty
            // tab becomes current; if no tab has entries, currentTab stays as it was.
            getTabButton(i).setVisible(hasEntries(i));
        }
        if (currentTab != -1 && !hasEntries(currentTab)) {
            for (int i = 0; i < lists.size(); i++) {
                if (hasEntries(i)) {
                    selectTab(i);
                    break;
                }
            }
        }
        // Layout runs before resetList, so each list is scrolled within its new viewport.
        arrangeComponents();
        for (; tab < lists.size(); tab++) {
            resetList(tab);
        }
    }

    /**
     * Resumes the game without checking state.
     */
    public final void close() {
        state = 0;
        GameMain.resume();
    }

    /**
     * Rebuilds the detail area for the focused item without changing shownItem, so changes to the
     * same item's data appear.
     */
    public final void refreshSelection() {
        if (getFocusedIndex() != -1) {
            showItem(getSelectedEntry().item);
        }
    }

    /**
     * Unloads the mapModel and tileEffect textures of every entry in every tab, then resets each
     * list's items.
     */
    public final void releaseImages() {
        for (int tab = 0; tab < lists.size(); tab++) {
            for (int i = 0; i < getList(tab).getItemCount(); i++) {
                Entity item = getEntry(tab, i).item;
                TextureManager.unloadTexture(item.mapModel);
                TextureManager.unloadTexture(item.tileEffect);
            }
            getList(tab).resetItems();
        }
    }

    /**
     * The list's own focus wins. Without one, the scroll position is read as 16.16 fixed point and
     * its integer part is clamped to the entry range, so a scroll of 2.5 entries (163840) picks
     * entry 2.
     */
    public final int getFocusedIndex() {
        return getList(currentTab).getFocusedIndex() != -1 ? getList(currentTab).getFocusedIndex()
                : CommonUtils.clampInt(getList(currentTab).getScrollPos() >> 16, 0, getList(currentTab).getItemCount() - 1);
    }

    public final int getCurrentTab() {
        return currentTab;
    }

    public final int getState() {
        return state;
    }
}
