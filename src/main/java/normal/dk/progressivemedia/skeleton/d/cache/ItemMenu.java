/*
 * Shows a centered item menu: rows of tabs, each with a horizontal snap scroller of purchase
 * buttons, plus a detail area for the focused item. Tabs come from addTab and items from
 * insertItem. openMenu sets state to 1; only then do updateTree and update work, and closeMenu
 * sets it back to 0. Each frame, updateTree finds the focused entity, rebuilds the info widgets
 * through updateInfo when it changes, switches between the action and cancel buttons, and maps
 * child action ids to menu results. update then draws the frame, the selected tab's scroller and
 * the entity preview. layoutPanels derives every rectangle from PanelRenderer.bodyRect and must
 * run before drawing.
 */
package normal.dk.progressivemedia.skeleton.d.cache;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.ColumnLayout;
import normal.dk.progressivemedia.skeleton.button.IconLabel;
import normal.dk.progressivemedia.skeleton.button.IconSprite;
import normal.dk.progressivemedia.skeleton.button.LabelInfo;
import normal.dk.progressivemedia.skeleton.button.ListWidget;
import normal.dk.progressivemedia.skeleton.button.Node;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.Rect;
import normal.dk.progressivemedia.skeleton.button.ScrollPanel;
import normal.dk.progressivemedia.skeleton.button.SnapScroller;
import normal.dk.progressivemedia.skeleton.button.TextScrollContainer;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.effects.ParticleEffect;
import normal.dk.progressivemedia.skeleton.entity.Entity;
import normal.dk.progressivemedia.skeleton.entity.Ride;
import normal.dk.progressivemedia.skeleton.entity.Scenery;
import normal.dk.progressivemedia.skeleton.flags.BitFlags;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.util.DrawUtils;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.util.FixedPoint;
import normal.dk.progressivemedia.util.StringTable;

public final class ItemMenu extends Node {

    /**
     * Icon-and-text row built by updateInfo for scenery and ride entities; null for other
     * entities, so layoutPanels falls back to one font line of height.
     */
    private ColumnLayout infoPanel;
    /**
     * Entity whose details were last built; updateTree compares against it so updateInfo runs only
     * when the focus moves to another entity, and openMenu clears it to force a rebuild.
     */
    Entity lastItem = null;
    private int pendingIndex = 0;
    /**
     * Mode held before the latest setExpanded call; setExpanded writes it before applying the new
     * value.
     */
    public boolean previousMode = false;
    private boolean currentMode = false;
    /**
     * Index into items and itemWidgets of the shown tab, or -1 until addTab creates the first tab.
     */
    int selectedTab = -1;
    /**
     * 1 while open, 0 while closed; updateTree and update do nothing unless it is 1.
     */
    int state = 0;

    /**
     * Text area shown for selectable entities, filled from the entity's rating; contentPanel shows
     * the rule list for all others, and the two share statusRect.
     */
    private TextScrollContainer bodyPanel = new TextScrollContainer(0, 0, GraphicsCanvas.designWidth,
                    GraphicsCanvas.designHeight);
    private TextScrollContainer contentPanel;

    private AnimatedButton backButton;
    public AnimatedButton actionButton;
    public AnimatedButton cancelButton;
    private ScrollPanel titleLabel;
    private Rect areaRect;
    private Rect headerRect;
    private Rect detailRect;
    private Rect infoRect;
    private Rect statusRect;
    /**
     * One SnapScroller per tab, kept parallel to itemWidgets, which holds that tab's
     * AnimatedButton at the same index.
     */
    private ObjectList items;
    public ObjectList itemWidgets;

    public ItemMenu(int w, int h) {
        // Centers the node on the design canvas; subtraction binds tighter than the shift, so x is
        // (designWidth - w) / 2.
        super(GraphicsCanvas.designWidth - w >> 1, GraphicsCanvas.designHeight - h >> 1, w, h);
        bodyPanel.setScrollbarColor(13400832);
        // Single placeholder item that updateInfo later reaches as getItem(0) and overwrites.
        bodyPanel.addText("temp", 4, false, false);
        addChild(bodyPanel);
        contentPanel = new TextScrollContainer(0, 0, GraphicsCanvas.designWidth,
                        GraphicsCanvas.designHeight);
        contentPanel.setScrollbarColor(13400832);
        ListWidget lw = new ListWidget(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight,
                        0, 4);
        contentPanel.addTextItem(lw, false);
        addChild(contentPanel);

        // Each button's setColorAt value matches the ids handled in updateTree: 4 for back, 3 for
        // action, 5 for cancel, and 6 upward for tabs.
        backButton = new AnimatedButton(false, null, -1, -1, 288, -1, 0, 0);
        backButton.setColorAt(1, 4, -1);
        addChild(backButton);
        actionButton = new AnimatedButton(false, null, MenuScreen.getResourceId(2), -1, 296, 297, 0, 0);
        actionButton.setColorAt(1, 3, 131);
        addChild(actionButton);
        cancelButton = new AnimatedButton(false, null, MenuScreen.getResourceId(5), -1, 296, 297, 0, 0);
        cancelButton.setColorAt(1, 5, 131);
        // The cancel button starts hidden; setExpanded makes exactly one of cancel and action
        // visible.
        cancelButton.setVisible(false);
        addChild(cancelButton);
        titleLabel = new ScrollPanel(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight);
        titleLabel.addTextItem("title", 7, null, true);
        addChild(titleLabel);
        areaRect = new Rect();
        headerRect = new Rect();
        detailRect = new Rect();
        infoRect = new Rect();
        statusRect = new Rect();
        items = new ObjectList();
        itemWidgets = new ObjectList();
    }

    /**
     * True when the entity is selectable; otherwise true only when y1 is nonzero and the owner is
     * not a kind-37 owner lacking vouchers. The inner ternary gives 0 when that combined test
     * fails, so comparing with != 0 reads it as a boolean.
     */
    private boolean isItemBusy(Entity e) {
        return e.isSelectable() || (e.owner != null && e.owner.serverId == 37 && !e.hasVouchers()
                        || e.y1 == 0 ? 0 : 1) != 0;
    }

    private void updateInfo(Entity e) {
        // The previous row is disposed first, so each call leaves at most one live infoPanel.
        if (infoPanel != null) {
            infoPanel.dispose();
            infoPanel = null;
        }
        // Selectable entities get the rating text plus an optional icon row; the rest get a list
        // of rule lines from their owner.
        if (e.isSelectable()) {
            bodyPanel.getItem(0).setTextFromTable(e.rating);
            bodyPanel.relayoutItems();
            bodyPanel.setVisible(true);
            contentPanel.setVisible(false);
            if (e.isType(4)) {
                Scenery scenery = (Scenery) e;
                infoPanel = new ColumnLayout(false, 3, 0, 0,
                                GraphicsCanvas.designWidth, GraphicsCanvas.designHeight);
                // Board count is in seconds; multiplying by 1000 gives the millisecond value the
                // duration formatter takes.
                String string = GameUtils.formatDurationUnits((long) (scenery.boardCount * 1000), 2);
                IconSprite sprite = IconSprite.create(292);
                String string2;
                // Picks one of three phrases by bounce count, 1, 2 or anything else, and inserts
                // it into a template string.
                if (scenery.bounces == 1) {
                    string2 = StringTable.getString(2424836);
                } else if (scenery.bounces == 2) {
                    string2 = StringTable.getString(2424837);
                } else {
                    string2 = StringTable.getString(2424838);
                }
                String string3 = GameUtils
                                .replacePlaceholder(StringTable.getString(1703937), string2);
                IconLabel label = new IconLabel(sprite, 0, string, 0, 0,
                                GraphicsCanvas.designWidth);
                infoPanel.addItem(0, label, false);
                label = new IconLabel(7, "=", 0, 0);
                infoPanel.addItem(1, label, false);
                TextWidget widget = new TextWidget(0, 0, GraphicsCanvas.designWidth,
                                FontMetrics.lineHeight[0], 0, string3, 0);
                widget.setStyle(0);
                // The wrapped text height is used as the widget width, so the column gives the
                // text as much room as it reports needing.
                widget.setWidth(widget.getTextHeight());
                infoPanel.addItem(2, widget, false);
            } else if (e.isType(7)) {
                Ride ride = (Ride) e;
                infoPanel = new ColumnLayout(false, 7, 0, 0,
                                GraphicsCanvas.designWidth, GraphicsCanvas.designHeight);
                String queue = GameUtils.formatDurationUnits((long) (ride.boardCount * 1000), 2);
                String pay = GameUtils.formatScaledWithLabel(1, ride.queueIds[0], "$");
                String guest = GameUtils.formatThousands(ride.guestCounts[0]);
                String time = GameUtils.formatThousands(ride.waitTimes[0]);
                IconSprite icon1 = IconSprite.create(292);
                IconSprite icon2 = IconSprite.create(290);
                IconSprite icon3 = IconSprite.create(293);
                IconSprite icon4 = IconSprite.create(305);
                // Becomes 1 only after the pay entry is added; the "+" separators before the wait
                // and guest entries depend on it.
                int count = 0;
                IconLabel label = new IconLabel(icon1, 0, queue, 0, 0, GraphicsCanvas.designWidth);
                infoPanel.addItem(0, label, false);
                label = new IconLabel(7, "=", 0, 0);
                infoPanel.addItem(1, label, false);
                // Next free slot in the seven-slot column; slots 0 and 1 hold the duration and
                // "=", and each added term or separator advances it.
                int index = 2;
                if (ride.queueIds[0] > 0) {
                    label = new IconLabel(icon2, 0, pay, 0, 0, GraphicsCanvas.designWidth);
                    infoPanel.addItem(index++, label, false);
                    count = 1;
                }
                if (ride.waitTimes[0] > 0) {
                    if (count != 0) {
                        label = new IconLabel(7, "+", 0, 0);
                        infoPanel.addItem(index++, label, false);
                    }
                    label = new IconLabel(icon3, 0, time, 0, 0, GraphicsCanvas.designWidth);
                    infoPanel.addItem(index++, label, false);
                }
                if (ride.guestCounts[0] > 0) {
                    if (count != 0) {
                        label = new IconLabel(7, "+", 0, 0);
                        infoPanel.addItem(index++, label, false);
                    }
                    label = new IconLabel(icon4, 0, guest, 0, 0, GraphicsCanvas.designWidth);
                    infoPanel.addItem(index++, label, false);
                }
            }
        } else {
            // The old lines are cleared and the layout redone before new lines go in, so lines
            // from the previous entity never remain.
            ListWidget lw = (ListWidget) contentPanel.getItem(0);
            lw.items.clear();
            lw.relayoutItems();
            LabelInfo[] desc;
            // Without an owner, a single line from the string table stands in for the rules.
            if (e.owner != null) {
                desc = e.owner.buildRuleLines(false, false);
            } else {
                desc = new LabelInfo[1];
                desc[0] = new LabelInfo();
                desc[0].highlighted = false;
                desc[0].text = StringTable.getString(983120);
            }
            for (int i = 0; i < desc.length; i++) {
                // The second argument is true only for the final line.
                lw.addItem(desc[i].text, i == desc.length - 1);
            }
            contentPanel.relayoutItems();
            bodyPanel.setVisible(false);
            contentPanel.setVisible(true);
        }
        // Runs after the info row is rebuilt, because infoRect's height depends on the new row's
        // maximum height.
        layoutPanels();
        TextWidget widget = (TextWidget) titleLabel.getEntry(0);
        widget.setText(StringTable.getString(e.itemId));
        widget.setWidth(widget.getTextHeight());
        // Auto-scroll is turned on only when the laid-out title is wider than the label; the
        // scroll reset and second layout then start it from its origin.
        titleLabel.setAutoScroll(titleLabel.layoutEntries() > titleLabel.getWidth());
        titleLabel.resetScroll();
        titleLabel.layoutEntries();
    }

    /**
     * Vertical position of a tab button in the header: row 0 at y+9, row 1 at y+32, and every
     * later index shares y+55, 23 px apart.
     */
    private int getRowY(int index) {
        return index == 0 ? headerRect.y + 9
                        : index == 1 ? headerRect.y + 32 : headerRect.y + 55;
    }

    /**
     * Does nothing when the tab is already selected, so repeated clicks don't restart the action
     * button transition.
     */
    private void selectTab(int index) {
        if (index != selectedTab) {
            actionButton.clearTransition();
            selectedTab = index;
            for (int i = 0; i < items.size(); i++) {
                // Every tab button gets mode true except the selected one, which gets false.
                getTabButton(i).setMode(selectedTab != i, false);
            }
        }
    }

    private void refreshTab(int index) {
        getItemWidget(index).refreshLayout();
        // Empty tabs keep their current focus and scroll; a non-empty tab with no focus gets item
        // 0 and is then scrolled to its focused item.
        if (getItemWidget(index).getCount() > 0) {
            if (getItemWidget(index).getFocusedIndex() == -1) {
                getItemWidget(index).focusItem(0, true);
            }
            getItemWidget(index).scrollToItem(getItemWidget(index).getFocusedIndex(), true, true);
            getTabButton(index).setMode(selectedTab != index, true);
        }
    }

    private AnimatedButton getTabButton(int index) {
        return ((AnimatedButton) itemWidgets.get(index));
    }

    private boolean hasItems(int index) {
        return getItemWidget(index).getCount() > 0;
    }

    /**
     * Rebuilds all rectangles in dependency order: area, back button, header, detail, title,
     * buttons, info, status, then the per-tab scrollers. Later steps read positions set by earlier
     * ones, so the order matters.
     */
    private void layoutPanels() {
        boolean isSmallScreen = GameConfig.screenHeight < 768;
        areaRect.x = PanelRenderer.bodyRect.x;
        areaRect.y = PanelRenderer.bodyRect.y;
        areaRect.width = PanelRenderer.bodyRect.width;
        areaRect.height = PanelRenderer.bodyRect.height;
        // Insets the area by 4 px on every side; width and height each lose 8 px in total.
        areaRect.x += 4;
        areaRect.width -= 8;
        areaRect.y += 4;
        areaRect.height -= 8;
        backButton.setAbsolutePosition(areaRect.getRight() - 24, areaRect.y + 16);
        headerRect.width = areaRect.width - 32;
        // The header is centered horizontally and its bottom sits 16 px above the area's bottom
        // edge.
        headerRect.height = PanelRenderer.getFrameRightEdge(PanelRenderer.iconIdsA);
        headerRect.setPosition(areaRect.x + (areaRect.width - headerRect.width) / 2,
                        areaRect.getBottom() - 16 - headerRect.height);
        detailRect.y = areaRect.y + 16;
        detailRect.x = areaRect.x + 16;
        // The detail area runs from 16 px below the area top to 8 px above the header.
        detailRect.height = headerRect.y - 8 - detailRect.y;
        // fit the 144x112 preview into the space above the header
        int fitted = SnapScroller.fitScale(144, 112, 144, detailRect.height);
        // Both sides use the scale factor from fitScale, so the 144:112 proportion holds within
        // the height above the header.
        detailRect.width = GameUtils.stepFixed(144, fitted);
        detailRect.height = GameUtils.stepFixed(112, fitted);
        titleLabel.setAbsolutePosition(detailRect.getRight() + 8, detailRect.y);
        titleLabel.setWidth(backButton.getOriginX() - 8 - titleLabel.getOriginX());
        titleLabel.setHeight(FontMetrics.lineHeight[7]);
        // Action and cancel share one spot, centered on the header's top edge, and 16 px higher
        // when the screen is at least 768 px tall.
        int formTopY = headerRect.y - actionButton.getHeight() / 2;
        if (!isSmallScreen) {
            formTopY -= 16;
        }
        actionButton.setAbsolutePosition(areaRect.getRight() - 16 - actionButton.getWidth() / 2, formTopY);
        cancelButton.setAbsolutePosition(areaRect.getRight() - 16 - cancelButton.getWidth() / 2, formTopY);
        infoRect.width = areaRect.width - 8 - titleLabel.getOriginX();
        if (infoPanel == null) {
            infoRect.height = FontMetrics.lineHeight[0];
        } else {
            infoRect.height = infoPanel.getMaxHeight();
        }
        infoRect.x = titleLabel.getOriginX();
        statusRect.x = infoRect.x;
        // The status area ends 32 px left of the action button's origin, which keeps text clear of
        // it.
        statusRect.width = actionButton.getOriginX() - 32 - titleLabel.getOriginX();
        infoRect.y = titleLabel.getBottomEdge();
        statusRect.y = infoRect.getBottom();
        statusRect.height = headerRect.y - statusRect.y;
        bodyPanel.setAbsolutePosition(statusRect.x, statusRect.y);
        bodyPanel.setSize(statusRect.width, statusRect.height);
        contentPanel.setAbsolutePosition(statusRect.x, statusRect.y);
        contentPanel.setSize(statusRect.width, statusRect.height);
        if (infoPanel != null) {
            // The row is given its total width plus 16 px, capped by infoRect's width.
            int infoH = infoPanel.getTotalWidth() + 16;
            infoPanel.setAbsolutePosition(infoRect.x, infoRect.y);
            infoPanel.setWidth(Math.min(infoH, infoRect.width));
            infoPanel.setHeight(infoRect.height);
            infoPanel.layout();
        }
        // Horizontal anchors inside the header: tab buttons at x+43, scrollers from x+107 to 18 px
        // short of the right edge.
        int bodyTop = headerRect.x + 43;
        int bodyBottom = headerRect.x + 107;
        int bodyRight = headerRect.getRight() - 18;
        for (int i = 0; i < items.size(); i++) {
            SnapScroller panel = (SnapScroller) items.get(i);
            panel.setGap(2);
            panel.disableScaling(false);
            // Each scroller is 54 px tall, vertically centered in the header: for a 74 px header,
            // y is header.y + 10.
            panel.updateLayout(bodyBottom, headerRect.y
                            + (headerRect.height - 54 >> 1),
                            bodyRight - bodyBottom, 54, true);
            panel.setLeadPadding(50);
            getTabButton(i).setAbsolutePosition(bodyTop, getRowY(i));
        }
    }

    /**
     * Null when getSelectedIndex reports -1; otherwise the button at that index in the selected
     * tab.
     */
    private PurchaseButton getSelectedItem() {
        return getSelectedIndex() != -1 ? getItemPanel(selectedTab, getSelectedIndex()) : null;
    }

    /**
     * Creates a tab's scroller and button and returns its index. updateTree maps only action ids 6
     * to 10 to tabs, so at most five tabs are reachable by clicking.
     */
    public final int addTab(int tabId) {
        final int selfH = 69;
        int count = items.size();
        // Slot width 69 and height 54 match the PurchaseButton size used by insertItem.
        SnapScroller panel = new SnapScroller(3, 0, getScreenX(), getScreenY(),
                        getWidth(), 54, selfH, 54);
        AnimatedButton btnRun = new AnimatedButton(false, null, tabId, -1, 282, -1, 0, 0);
        // tab buttons report action ids starting at 6
        btnRun.setColorAt(1, count + 6, 131);
        btnRun.setScaleX(0);
        btnRun.setMode(false, true);
        itemWidgets.add(btnRun);
        addChild(btnRun);
        items.add(panel);
        // The first tab added becomes selected; later tabs leave the selection as it is.
        if (selectedTab == -1) {
            selectTab(count);
        }
        refreshTab(count);
        return count;
    }

    /**
     * Appends an entity to the given tab and returns its slot, or -1 when it is skipped.
     */
    public final int insertItem(int index, Entity e, boolean add) {
        int ret = -1;
        int count = getItemWidget(index).getCount();
        // Items whose owner has kind 37 and whose type code has flag 1 set are not added, and their
        // isLocked is cleared.
        if (e.owner == null || e.owner.serverId != 37 || !BitFlags.isSet(e.typeCode, 1)) {
            PurchaseButton btnBuy = new PurchaseButton(count, e, 69, 54);
            // Usable entities get a 20-particle effect added as a child of their button.
            if (e.isUsable()) {
                btnBuy.details = new ParticleEffect(0, 0, btnBuy.getWidth(), btnBuy.getHeight());
                btnBuy.details.initParticles(20);
                btnBuy.details.setEmission(4.0F, 1.0F, 4);
                btnBuy.addChild(btnBuy.details);
            }
            getItemWidget(index).addItem(btnBuy, false);
            // The first item added to an unfocused tab takes the focus.
            if (getItemWidget(index).getFocusedIndex() == -1) {
                getItemWidget(index).focusItem(0, true);
            }
            ret = count;
        } else {
            e.isLocked = false;
        }
        return ret;
    }

    /**
     * Cast of the scroller's item, so it relies on insertItem having added only PurchaseButtons.
     */
    public final PurchaseButton getItemPanel(int itemIndex, int index) {
        return ((PurchaseButton) getItemWidget(itemIndex).getItemAt(index));
    }

    /**
     * Drops all references held by the menu, disposing the info row first, and then lets Node
     * release its own state.
     */
    @Override
    public final void dispose() {
        items.clear();
        items = null;
        itemWidgets.clear();
        itemWidgets = null;
        areaRect = null;
        titleLabel = null;
        bodyPanel = null;
        contentPanel = null;
        if (infoPanel != null) {
            infoPanel.dispose();
            infoPanel = null;
        }
        areaRect = null;
        headerRect = null;
        detailRect = null;
        infoRect = null;
        statusRect = null;
        backButton = null;
        actionButton = null;
        cancelButton = null;
        lastItem = null;
        super.dispose();
    }

    /**
     * Applies a mode and returns the one it replaced. In expanded mode the cancel button shows and
     * scrollers get home index 5; otherwise the action button shows and they get 3.
     */
    public final boolean setExpanded(boolean value) {
        previousMode = currentMode;
        currentMode = value;
        int homeIndex = value ? 5 : 3;
        cancelButton.setVisible(value);
        actionButton.setVisible(!value);
        // Every tab's scroller is updated, not only the selected one, so switching tabs keeps the
        // same home index.
        for (int i = 0; i < items.size();) {
            getItemWidget(i).setHomeIndex(homeIndex);
            ++i;
        }
        return previousMode;
    }

    /**
     * Returns the menu's result for this frame, or 0xfffffe when there is none; only runs while
     * open.
     */
    @Override
    public final int updateTree() {
        int ret = 0xfffffe;
        if (state == 1) {
            // Later lets scroller results below 6 and the action id 3 pass out as results.
            boolean allReadOnly = false;
            if (getSelectedIndex() != -1) {
                Entity e = getSelectedItem().item;
                allReadOnly = isItemBusy(e);
                // Rebuilds text and layout only when the focused entity differs from the last one.
                if (e != lastItem) {
                    updateInfo(e);
                    lastItem = e;
                }
                if (isItemBusy(e)) {
                    // Because setExpanded stores the current mode before applying, passing
                    // previousMode reapplies the mode recorded before the last change.
                    setExpanded(previousMode);
                    if (e.isSelectable()) {
                        setActionLabel(MenuScreen.getResourceId(2));
                    } else {
                        setActionLabel(MenuScreen.getResourceId(24));
                    }
                } else {
                    // Non-busy items switch to expanded mode; the returned earlier mode is kept in
                    // previousMode.
                    previousMode = setExpanded(true);
                }
            }
            // A selection made in the scroller this frame plays sound 130 for selectable items and
            // 120 otherwise.
            int selectedIndex = getItemWidget(selectedTab).getSelected();
            if (selectedIndex != -1) {
                if (getItemPanel(selectedTab, selectedIndex).item.isSelectable()) {
                    SpriteLoader.playSound(130);
                } else {
                    SpriteLoader.playSound(120);
                }
            }
            for (int i = 0; i < items.size();) {
                int result = getItemWidget(i).update(i == selectedTab);
                // Scroller results replace the return value only when the item is busy and the
                // result is below 6; otherwise the earlier value stays.
                ret = allReadOnly ? result < 6 ? result : ret : ret;
                ++i;
            }
            // The id a child reported: 3 action, 4 back, 5 cancel, 6 to 10 tab buttons.
            int tabId = super.updateTree();
            switch (tabId) {
            case 3:
                // Action id 3 is passed out only for busy items.
                if (allReadOnly) {
                    ret = 3;
                }
                break;
            case 4:
                ret = 4;
                break;
            case 5:
                ret = 5;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                // Tab ids start at 6, so id 8 selects tab 2.
                selectTab(tabId - 6);
                break;
            default:
                break;
            }
        }
        return ret;
    }

    public final SnapScroller getItemWidget(int index) {
        return ((SnapScroller) items.get(index));
    }

    /**
     * Draws the open menu: frame, header, selected scroller with clipping and scroll arrows, then
     * children, preview and item details.
     */
    @Override
    public final void update() {
        Entity e;
        if (state == 1) {
            PanelRenderer.drawFrame9Slice(PanelRenderer.panelFrameIds, 255, areaRect.x, areaRect.y, areaRect.width,
                            areaRect.height);
            e = getSelectedItem() != null ? getSelectedItem().item : null;
            // The header art follows the tab: set A for tab 0, B for tab 1, C for every other
            // index.
            PanelRenderer.drawFrame3Slice(
                            selectedTab == 0 ? PanelRenderer.iconIdsA
                                            : selectedTab == 1 ? PanelRenderer.iconIdsB
                                                            : PanelRenderer.iconIdsC, 255,
                            headerRect.x, headerRect.y, headerRect.width);
            // The selected tab's base frame is drawn at its row so it stands out from the other
            // tab buttons.
            TextureManager.drawFrame(getTabButton(selectedTab).getBaseFrame(), getTabButton(selectedTab).getScreenX(),
                            getRowY(selectedTab));
            SnapScroller panel = getItemWidget(selectedTab);
            panel.updateVisibility();
            // Clips to the scroller's horizontal span over the full area height, so buttons
            // scrolled past the ends are cut off.
            PanelRenderer.drawClipped(panel.getScreenX(), areaRect.y, panel.getWidth(), areaRect.height);
            for (int i = 0; i < panel.getCount();) {
                PurchaseButton button = getItemPanel(selectedTab, i);
                // Marks only the button whose entity is the focused one.
                button.selected = e == button.item;
                button.update();
                ++i;
            }
            PanelRenderer.restoreClip();
            int offsetY = -(96 - PanelRenderer.iconIdsA[4]);
            TextureManager.drawFrameFlipped(281, panel.getScreenX() + panel.getWidth()
                            - 16, headerRect.y + offsetY, true, 0);
            TextureManager.drawFrameFlippedClip(281, panel.getScreenX() + 16,
                            headerRect.y + offsetY, false, 0, 255);
            if (panel.getCount() > 0) {
                // Right arrow when the last item's right edge passes the scroller's right edge;
                // left arrow when the first item starts before its left edge.
                if (panel.getItemX(panel.getCount() - 1) + panel.getItemWidth(panel.getCount() - 1) > panel.getScreenX()
                                + panel.getWidth()) {
                    TextureManager.drawFrameFlipped(283, panel.getScreenX() + panel.getWidth(),
                                    panel.getScreenY() + (panel.getHeight() >> 1), true, 0);
                }
                if (panel.getItemX(0) < panel.getScreenX()) {
                    TextureManager.drawFrameFlipped(283, panel.getScreenX(),
                                    panel.getScreenY() + (panel.getHeight() >> 1), false, 0);
                }
            }
            if (e != null) {
                boolean enable;
                // The action button is enabled for selectable entities, or for others with a
                // nonzero linkId and a positive y1.
                if (!e.isSelectable() && (e.linkId == 0 || e.y1 <= 0)) {
                    enable = false;
                } else {
                    enable = true;
                }
                if (actionButton.isActive() != enable) {
                    actionButton.setMode(enable, false);
                }
            }
            super.update();
            if (e == null) {
                return;
            }
            // Scales the entity's parent image to fit the detail rect; the frame drawn behind it
            // uses the same scale.
            int scale = SnapScroller.fitScale(TextureManager.getWidth(e.parentId),
                            TextureManager.getHeight(e.parentId), detailRect.width, detailRect.height);
            TextureManager.getWidth(e.parentId);
            TextureManager.drawFrameScaled(287, (FixedPoint.multiply(scale, -327680) >> 16) + detailRect.x,
                            detailRect.y, scale);
            DrawUtils.drawRotatedImage(e.parentId, detailRect.x, detailRect.y, scale, scale, 0, 0);
            // Non-selectable entities get a badge inset by one eighth of the detail width from the
            // bottom-right corner.
            if (!e.isSelectable()) {
                TextureManager.drawFrame(295, detailRect.getRight()
                                - (detailRect.width >> 3), detailRect.getBottom()
                                - (detailRect.width >> 3));
            }
            if (!e.isSelectable()) {
                GraphicsCanvas.drawString(infoRect.x, infoRect.y, StringTable.getString(1507328),
                                0);
            } else {
                if (e.isType(7)) {
                    Ride ride = (Ride) e;
                }
                if (infoPanel != null) {
                    infoPanel.render();
                }
            }
            // Beneath the visible action button: a count badge for non-selectable items, or up to
            // three icon lines for selectable ones.
            if (actionButton.isVisible()) {
                if (!e.isSelectable()) {
                    // Shows y1 as a number on frame 304, a quarter of the button's height above
                    // its bottom edge.
                    if (e.y1 > 0) {
                        int y = actionButton.getBottomEdge() - actionButton.getHeight() / 4;
                        TextureManager.drawFrame(304, actionButton.getScreenX(), y);
                        PanelRenderer.drawText(e.y1 + "", 8, actionButton.getScreenX(), y,
                                        true, true);
                    }
                } else {
                    String [ ] description = new String [ 3 ];
                    int [ ] descIcon = new int [ 3 ];
                    int count = 0;
                    // A locked entity or one with vouchers shows a single fixed line in place of
                    // the blocked and available amounts; cost can still follow, so count stays at
                    // most 3.
                    if (e.isLocked || e.hasVouchers()) {
                        description[0] = new String(
                                "" + StringTable.getString(1703944));
                        descIcon[count++] = 290;
                    } else {
                        if (e.getBlocked() > 0) {
                            description[count] = new String(
                                    GameUtils.formatScaledWithLabel(3,
                                            e.getBlocked(), "$"));
                            descIcon[count++] = 290;
                        }
                        if (e.getAvailable() > 0) {
                            description[count] = new String(
                                    GameUtils.formatScaled(3, e.getAvailable())
                                            + "");
                            descIcon[count++] = 305;
                        }
                    }
                    if (e.cost > 0) {
                        description[count] = GameUtils
                                .formatDurationUnits((long) (e.cost * 1000), 2);
                        descIcon[count++] = 292;
                    }
                    // Each line's height is the larger of its icon height and the font's line
                    // height plus flags, plus 4 px.
                    int [ ] descSize = new int [ description.length ];
                    int size = 0;
                    for (int i = 0; i < count; ++i) {
                        descSize[i] = Math.max(
                                TextureManager.getHeight(descIcon[i]),
                                FontMetrics.lineHeight[12]
                                        + FontMetrics.flags[12])
                                + 4;
                        size += descSize[i];
                    }
                    int start = actionButton.getBottomEdge()
                            - actionButton.getHeight() / 4;
                    // Spreads the lines around the anchor: with two 20 px lines, size is 40 and
                    // gap 13, so the rows sit 14 px and 1 px above start. With no lines the loop
                    // is skipped.
                    int gap = size / (count + 1);
                    int centerX = actionButton.getScreenX();
                    for (int i = 0; i < count; ++i) {
                        int y = start - (size >> 1) + (gap >> 1) + gap * i;
                        int textWidth = 2
                                + FontMetrics.measureWidth(description[i],
                                        12)
                                + TextureManager.getWidth(descIcon[i]);
                        TextureManager.drawFrame(descIcon[i], centerX
                                - (textWidth >> 1), y);
                        // Text starts 2 px past the icon's horizontal midpoint and is centered
                        // vertically within its line height.
                        GraphicsCanvas.drawString(centerX
                                - (textWidth >> 1)
                                + (TextureManager.getWidth(descIcon[i]) >> 1)
                                + 2,
                                y - (descSize[i] >> 1)
                                        + (descSize[i]
                                                - FontMetrics.lineHeight[12] >> 1),
                                description[i], 11);
                    }
                    for (int i = 0; i < count; ++i) {
                        description[i] = null;
                    }
                }
            }
        }
    }

    /**
     * Opens the menu. The pause is pushed only on the change from state 0, so repeated calls do
     * not stack pauses; closeMenu pops it.
     */
    public final void openMenu() {
        if (state == 0) {
            GameMain.pushPause();
        }
        state = 1;
        fadeIn();
        lastItem = null;
        // Only tabs with items show their buttons.
        for (int i = 0; i < items.size();) {
            getTabButton(i).setVisible(hasItems(i));
            ++i;
        }
        // If the selected tab is empty, the first non-empty tab is selected; if every tab is empty
        // the selection stays unchanged.
        if (selectedTab != -1 && !hasItems(selectedTab)) {
            for (int i = 0; i < items.size();) {
                if (hasItems(i)) {
                    selectTab(i);
                    break;
                }
                ++i;
            }
        }
        // Layout runs before the tab refresh so the scrollers have their final positions when they
        // scroll to the focused item.
        layoutPanels();
        for (int i = 0; i < items.size();) {
            refreshTab(i);
            ++i;
        }
    }

    /**
     * Pops the pause unconditionally; openMenu pushes it only when leaving state 0.
     */
    public final void closeMenu() {
        state = 0;
        GameMain.popPause();
    }

    public final void refreshSelection() {
        if (getSelectedIndex() != -1) {
            updateInfo(getSelectedItem().item);
        }
    }

    public final void setActionLabel(int string) {
        actionButton.setLabelFromTable(string);
    }

    /**
     * Unloads the group and parent frames of every button in every tab, then resets each scroller.
     */
    public final void releaseImages() {
        for (int i = 0; i < items.size();) {
            for (int j = 0; j < getItemWidget(i).getCount();) {
                PurchaseButton button = getItemPanel(i, j);
                TextureManager.unloadFrame(button.item.groupId);
                TextureManager.unloadFrame(button.item.parentId);
                ++j;
            }
            getItemWidget(i).resetItems();
            ++i;
        }
    }

    /**
     * Uses the focused index if there is one. Otherwise the scroll position, whose upper 16 bits
     * hold the item index, is clamped to the range 0 to count - 1: a position of 2.5 gives item 2.
     */
    public final int getSelectedIndex() {
        return getItemWidget(selectedTab).getFocusedIndex() != -1
                        ? getItemWidget(selectedTab).getFocusedIndex()
                        : GameUtils.clampInt(getItemWidget(selectedTab).getScrollPosition()
                                        >> 16, 0,
                                        getItemWidget(selectedTab).getCount()
                                                        - 1);
    }

    public final int getSelectedTab() {
        return selectedTab;
    }

    public final int getState() {
        return state;
    }

}
