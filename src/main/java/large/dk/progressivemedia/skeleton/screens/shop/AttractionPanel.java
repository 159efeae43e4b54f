package large.dk.progressivemedia.skeleton.screens.shop;

import large.dk.progressivemedia.engine.collections.ObjectList;
import large.dk.progressivemedia.engine.graphics.Fonts;
import large.dk.progressivemedia.engine.graphics.Images;
import large.dk.progressivemedia.engine.graphics.Screen;
import large.dk.progressivemedia.util.FixedMath;
import large.dk.progressivemedia.engine.support.Texts;
import large.dk.progressivemedia.skeleton.DeviceInfo;
import large.dk.progressivemedia.skeleton.GameState;
import large.dk.progressivemedia.skeleton.audio.Sounds;
import large.dk.progressivemedia.skeleton.data.items.BoostItem;
import large.dk.progressivemedia.skeleton.data.items.Item;
import large.dk.progressivemedia.skeleton.data.items.RewardItem;
import large.dk.progressivemedia.skeleton.gui.Button;
import large.dk.progressivemedia.skeleton.gui.CellRow;
import large.dk.progressivemedia.skeleton.gui.Icon;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.gui.Panel;
import large.dk.progressivemedia.skeleton.button.Rect;
import large.dk.progressivemedia.skeleton.gui.ScrollList;
import large.dk.progressivemedia.skeleton.gui.TextArea;
import large.dk.progressivemedia.skeleton.gui.TextCell;
import large.dk.progressivemedia.skeleton.button.TextLine;
import large.dk.progressivemedia.skeleton.gui.Theme;
import large.dk.progressivemedia.skeleton.button.TitleBar;
import large.dk.progressivemedia.skeleton.gui.Window;
import large.dk.progressivemedia.skeleton.screens.effects.GlowEffect;
import large.dk.progressivemedia.skeleton.tools.Bits;
import large.dk.progressivemedia.skeleton.util.Sprites;
import large.dk.progressivemedia.skeleton.util.Strings;

public final class AttractionPanel extends Window {
    private CellRow infoRow;
    Item shownItem = null;
    private int reserved = 0;
    public boolean previousAlternate = false;
    private boolean alternateMode = false;
    int currentTab = -1;
    int state = 0;
    private Panel descriptionPanel = new Panel(0, 0, Screen.width, Screen.height);
    private Panel requirementPanel;
    private Button closeButton;
    public Button buyButton;
    public Button alternateButton;
    private TitleBar titleBar;
    private Rect frameRect;
    private Rect tabBarRect;
    private Rect previewRect;
    private Rect infoRect;
    private Rect contentRect;
    private ObjectList lists;
    public ObjectList tabButtons;

    public AttractionPanel(int width, int height) {
        // Centers the window: with a screen width of 480 and a width of 400, x becomes (480 - 400)
        // >> 1 = 40. Subtraction binds tighter than the shift.
        super(Screen.width - width >> 1, Screen.height - height >> 1, width, height);
        descriptionPanel.setColor(13400832);
        // The description panel must hold one text child, since showItem later reads it through
        // getChild(0).
        descriptionPanel.addText("temp", 4, false, false);
        addChild(descriptionPanel);
        requirementPanel = new Panel(0, 0, Screen.width, Screen.height);
        requirementPanel.setColor(13400832);
        TextArea textArea = new TextArea(0, 0, Screen.width, Screen.height, 0, 4);
        // The requirement panel's first child must be this TextArea; showItem casts getChild(0) to
        // TextArea.
        requirementPanel.addContent(textArea, false);
        addChild(requirementPanel);
        closeButton = new Button(false, null, -1, -1, 288, -1, 0, 0);
        closeButton.setAction(1, 4, -1);
        addChild(closeButton);
        buyButton = new Button(false, null, ShopIcons.iconFor(2), -1, 296, 297, 0, 0);
        buyButton.setAction(1, 3, 131);
        addChild(buyButton);
        alternateButton = new Button(false, null, ShopIcons.iconFor(5), -1, 296, 297, 0, 0);
        alternateButton.setAction(1, 5, 131);
        alternateButton.setVisible(false);
        addChild(alternateButton);
        titleBar = new TitleBar(0, 0, Screen.width, Screen.height);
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

    private boolean isBuyable(Item item) {
        // Buyable when the item is available, or when the mixed expression evaluates to nonzero: a
        // quantity of zero yields 0, otherwise the value is 1 whenever type-37 requirement, not
        // owned, or a nonzero quantity holds, because || binds before the conditional operator.
        return item.isAvailable() || (item.requirement != null && item.requirement.type == 37 && !item.isOwned()
                || item.quantity == 0 ? 0 : 1) != 0;
    }

    /**
     * Rebuilds the detail area for one item. Available items get the description plus an optional
     * info row; unavailable ones get the requirement lines instead. Layout is redone afterwards
     * because the info row height feeds the content rectangle.
     */
    private void showItem(Item item) {
        // The old info row is disposed first so a row built for a previous item never stays drawn
        // or laid out.
        if (this.infoRow != null) {
            this.infoRow.dispose();
            this.infoRow = null;
        }
        if (item.isAvailable()) {
            descriptionPanel.getChild(0).setTextId(item.descriptionId);
            descriptionPanel.refresh();
            descriptionPanel.setVisible(true);
            requirementPanel.setVisible(false);
            if (item.isType(4)) {
                BoostItem boost = (BoostItem) item;
                this.infoRow = new CellRow(false, 3, 0, 0, Screen.width, Screen.height);
                // Duration is held in seconds and formatted from milliseconds, so 1.5 becomes
                // 1500.
                String duration = Strings.formatTime((long) (boost.duration * 1000), 2);
                Icon clockIcon = Icon.forId(292);
                // Intensity 1 and 2 pick their own text; any other value falls back to the third
                // text.
                String level = boost.intensity == 1 ? Texts.get(2424836)
                        : boost.intensity == 2 ? Texts.get(2424837)
                        : Texts.get(2424838);
                String effect = Strings.format(Texts.get(1703937), level);
                TextCell durationCell = new TextCell(clockIcon, 0, duration, 0, 0, Screen.width);
                this.infoRow.setCell(0, durationCell, false);
                TextCell equalsCell = new TextCell(7, "=", 0, 0);
                this.infoRow.setCell(1, equalsCell, false);
                Label effectLabel = new Label(0, 0, Screen.width, Fonts.heights[0], 0, effect, 0);
                effectLabel.setTextAlign(0);
                // Shrinking the label to its text width lets the row measure its real content
                // width in arrangeComponents.
                effectLabel.setWidth(effectLabel.getTextWidth());
                this.infoRow.setCell(2, effectLabel, false);
            } else if (item.isType(7)) {
                RewardItem reward = (RewardItem) item;
                this.infoRow = new CellRow(false, 7, 0, 0, Screen.width, Screen.height);
                String duration = Strings.formatTime((long) (reward.duration * 1000), 2);
                // Only the first entry of each reward array is shown.
                String cash = Strings.formatCurrency(1, reward.cashRewards[0], "$");
                String premium = Strings.formatNumber(reward.premiumRewards[0]);
                String bonus = Strings.formatNumber(reward.bonusRewards[0]);
                Icon clockIcon = Icon.forId(292);
                Icon cashIcon = Icon.forId(290);
                Icon bonusIcon = Icon.forId(293);
                Icon premiumIcon = Icon.forId(305);
                boolean hasCash = false;
                TextCell durationCell = new TextCell(clockIcon, 0, duration, 0, 0, Screen.width);
                this.infoRow.setCell(0, durationCell, false);
                TextCell equalsCell = new TextCell(7, "=", 0, 0);
                // Cell 0 is the duration and cell 1 the "=" sign, so rewards start at index 2;
                // cash, when present, moves the next free index to 3.
                int cell = 2;
                this.infoRow.setCell(1, equalsCell, false);
                if (reward.cashRewards[0] > 0) {
                    TextCell cashCell = new TextCell(cashIcon, 0, cash, 0, 0, Screen.width);
                    this.infoRow.setCell(2, cashCell, false);
                    hasCash = true;
                    cell = 3;
                }
                if (reward.bonusRewards[0] > 0) {
                    // A "+" separator is only placed after a cash cell; bonus and premium shown
                    // without cash get no separator between them.
                    if (hasCash) {
                        TextCell plusCell = new TextCell(7, "+", 0, 0);
                        cell++;
                        this.infoRow.setCell(3, plusCell, false);
                    }
                    TextCell bonusCell = new TextCell(bonusIcon, 0, bonus, 0, 0, Screen.width);
                    this.infoRow.setCell(cell, bonusCell, false);
                    cell++;
                }
                if (reward.premiumRewards[0] > 0) {
                    if (hasCash) {
                        TextCell plusCell = new TextCell(7, "+", 0, 0);
                        this.infoRow.setCell(cell, plusCell, false);
                        cell++;
                    }
                    TextCell premiumCell = new TextCell(premiumIcon, 0, premium, 0, 0, Screen.width);
                    this.infoRow.setCell(cell, premiumCell, false);
                }
            }
        } else {
            TextArea textArea = (TextArea) requirementPanel.getChild(0);
            textArea.lines.clear();
            textArea.resetScroll();
            TextLine[] textLines;
            // With no requirement, a single fallback line is shown so the panel is never empty.
            if (item.requirement != null) {
                textLines = item.requirement.getLines(false, false);
            } else {
                TextLine line = new TextLine();
                line.emphasized = false;
                line.text = Texts.get(983120);
                textLines = new TextLine[]{line};
            }
            for (int i = 0; i < textLines.length; i++) {
                // Only the last line is passed true as its second argument.
                textArea.addLine(textLines[i].text, i == textLines.length - 1);
            }
            requirementPanel.refresh();
            descriptionPanel.setVisible(false);
            requirementPanel.setVisible(true);
        }
        arrangeComponents();
        Label title = (Label) titleBar.getLabel(0);
        title.setText(Texts.get(item.nameId));
        title.setWidth(title.getTextWidth());
        // The title scrolls only when its text is wider than the bar.
        titleBar.setMarquee(titleBar.getContentWidth() > titleBar.getWidth());
        titleBar.resetMarquee();
        titleBar.getContentWidth();
    }

    private int tabButtonY(int tab) {
        // Tab 0, 1 and any higher tab sit at offsets 14, 50 and 85 below the tab bar top, so tabs
        // past the third share the third position.
        return tab == 0 ? tabBarRect.top + 14 : tab == 1 ? tabBarRect.top + 50 : tabBarRect.top + 85;
    }

    /**
     * Selecting the current tab again does nothing. Otherwise the buy button state is reset and
     * every tab button except the selected one is enabled.
     */
    private void selectTab(int tab) {
        if (tab != this.currentTab) {
            buyButton.resetState();
            this.currentTab = tab;
            for (int i = 0; i < lists.size(); i++) {
                getTabButton(i).setEnabled(tab != i, false);
            }
        }
    }

    /**
     * Stops scrolling and, for a non-empty list, selects entry 0 when nothing is selected and
     * scrolls it into view. Empty lists keep their tab button state unchanged.
     */
    private void resetList(int tab) {
        getList(tab).stopScrolling();
        if (getList(tab).getItemCount() > 0) {
            if (getList(tab).getSelectedIndex() == -1) {
                getList(tab).setSelectedIndex(0, true);
            }
            getList(tab).scrollTo(getList(tab).getSelectedIndex(), true, true);
            getTabButton(tab).setEnabled(currentTab != tab, true);
        }
    }

    private Button getTabButton(int tab) {
        return (Button) tabButtons.get(tab);
    }

    private boolean hasEntries(int tab) {
        return getList(tab).getItemCount() > 0;
    }

    private void arrangeComponents() {
        // Screens under 768 pixels high keep the buy buttons level with the tab bar; taller
        // screens lift them 24 pixels.
        int smallScreen = DeviceInfo.screenHeight < 768 ? 1 : 0;
        Rect frame = this.frameRect;
        Rect area = Theme.screenArea;
        frame.left = area.left;
        frame.top = area.top;
        frame.width = area.width;
        frame.height = area.height;
        // The frame is the theme screen area inset by 6 on every side, so width and height each
        // lose 12.
        frame.left += 6;
        frame.width -= 12;
        frame.top += 6;
        frame.height -= 12;
        closeButton.setPosition(this.frameRect.getRight() - 36, this.frameRect.top + 24);
        Rect tabBar = tabBarRect;
        int tabBarWidth = this.frameRect.width - 48;
        int tabBarHeight = Theme.getBarHeight(Theme.firstTabBar);
        tabBar.width = tabBarWidth;
        tabBar.height = tabBarHeight;
        tabBarRect.moveTo(this.frameRect.left + (this.frameRect.width - tabBarRect.width) / 2,
                this.frameRect.getBottom() - 24 - tabBarRect.height);
        previewRect.top = this.frameRect.top + 24;
        previewRect.left = this.frameRect.left + 24;
        // The preview first gets all height between the frame top (+24) and 12 above the tab bar;
        // that height then bounds the scale of the fixed 216x168 preview box.
        previewRect.height = tabBarRect.top - 12 - previewRect.top;
        int scale = ScrollList.fitScale(216, 168, 216, previewRect.height);
        previewRect.width = Strings.scale(216, scale);
        previewRect.height = Strings.scale(168, scale);
        titleBar.setPosition(previewRect.getRight() + 12, previewRect.top);
        titleBar.setWidth(closeButton.getLeft() - 12 - titleBar.getLeft());
        titleBar.setHeight(Fonts.heights[7]);
        int buttonY = tabBarRect.top - buyButton.getHeight() / 2;
        if (smallScreen == 0) {
            buttonY -= 24;
        }
        buyButton.setPosition(this.frameRect.getRight() - 24 - buyButton.getWidth() / 2, buttonY);
        alternateButton.setPosition(this.frameRect.getRight() - 24 - alternateButton.getWidth() / 2, buttonY);
        // Widths and positions here depend on the title bar's left edge, so the title bar must be
        // placed before this point.
        infoRect.width = this.frameRect.width - 12 - titleBar.getLeft();
        if (infoRow == null) {
            infoRect.height = Fonts.heights[0];
        } else {
            // Row height depends on the current info row, which is why showItem rebuilds the row
            // before calling this method.
            infoRect.height = infoRow.getContentHeight();
        }
        infoRect.left = titleBar.getLeft();
        contentRect.left = infoRect.left;
        contentRect.width = buyButton.getLeft() - 48 - titleBar.getLeft();
        infoRect.top = titleBar.getBottom();
        // Content sits directly under the info area and fills down to the tab bar; both side
        // panels share this rectangle.
        contentRect.top = infoRect.getBottom();
        contentRect.height = tabBarRect.top - contentRect.top;
        descriptionPanel.setPosition(contentRect.left, contentRect.top);
        descriptionPanel.setSize(contentRect.width, contentRect.height);
        requirementPanel.setPosition(contentRect.left, contentRect.top);
        requirementPanel.setSize(contentRect.width, contentRect.height);
        if (infoRow != null) {
            // The row gets 24 pixels of padding but never grows past the info area width.
            int rowWidth = infoRow.getContentWidth() + 24;
            infoRow.setPosition(infoRect.left, infoRect.top);
            infoRow.setWidth(Math.min(rowWidth, infoRect.width));
            infoRow.setHeight(infoRect.height);
            infoRow.layout();
        }
        int tabButtonX = tabBarRect.left + 67;
        int listLeft = tabBarRect.left + 166;
        int listRight = tabBarRect.getRight() - 28;
        for (int tab = 0; tab < lists.size(); tab++) {
            ScrollList list = (ScrollList) lists.get(tab);
            list.setScrollMode(3);
            list.setWrap(false);
            // Each list is 85 pixels high and centered vertically in the tab bar: (height - 85) >>
            // 1.
            list.setViewport(listLeft, tabBarRect.top + (tabBarRect.height - 85 >> 1), listRight - listLeft, 85, true);
            list.setItemSpacing(78);
            getTabButton(tab).setPosition(tabButtonX, tabButtonY(tab));
        }
    }

    private ShopEntry getSelectedEntry() {
        // getFocusedIndex falls back to a clamped scroll position, so an empty current tab gives
        // -1 only through that clamp.
        return getFocusedIndex() != -1 ? getEntry(currentTab, getFocusedIndex()) : null;
    }

    /**
     * Returns the new tab index, equal to the list count before adding. The first tab added
     * becomes the current tab.
     */
    public final int addTab(int labelId) {
        int tab = lists.size();
        ScrollList list = new ScrollList(3, 0, getX(), getY(), getWidth(), 85, 107, 85);
        Button tabButton = new Button(false, null, labelId, -1, 282, -1, 0, 0);
        // Tab buttons report actions starting at 6
        tabButton.setAction(1, tab + 6, 131);
        tabButton.setScale(0.0F);
        tabButton.setEnabled(false, true);
        tabButtons.add(tabButton);
        addChild(tabButton);
        lists.add(list);
        if (currentTab == -1) {
            selectTab(tab);
        }
        resetList(tab);
        return tab;
    }

    /**
     * Returns the entry index in the tab, or -1 when the item is hidden. Items with a type-37
     * requirement and bit 1 of their flags set are marked unlisted and not added.
     */
    public final int addItem(int tab, Item item, boolean immediate) {
        int index = -1;
        int count = getList(tab).getItemCount();
        if (item.requirement != null && item.requirement.type == 37 && Bits.isSet(item.flags, 1)) {
            item.listed = false;
        } else {
            ShopEntry entry = new ShopEntry(count, item, 107, 85);
            if (item.isNew()) {
                // New items get a glow child covering the whole entry.
                entry.glow = new GlowEffect(0, 0, entry.getWidth(), entry.getHeight());
                entry.glow.setMode(20);
                entry.glow.configure(4.0F, 1.0F, 4);
                entry.addChild(entry.glow);
            }
            getList(tab).append(entry, false);
            // The first entry added to an empty list becomes selected, so a non-empty list has a
            // selection.
            if (getList(tab).getSelectedIndex() == -1) {
                getList(tab).setSelectedIndex(0, true);
            }
            index = count;
        }
        return index;
    }

    public final ShopEntry getEntry(int tab, int index) {
        return (ShopEntry) getList(tab).itemAt(index);
    }

    @Override
    public final void dispose() {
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
     * Returns the mode that was active before this call and keeps it in previousAlternate.
     * Alternate mode shows the alternate button instead of the buy button and switches every
     * list's input mode between 5 and 3.
     */
    public final boolean setAlternateMode(boolean alternate) {
        int tab = 0;
        previousAlternate = alternateMode;
        alternateMode = alternate;
        int inputMode = alternate ? 5 : 3;
        alternateButton.setVisible(alternate);
        buyButton.setVisible(!alternate);
        for (; tab < lists.size(); tab++) {
            getList(tab).setInputMode(inputMode);
        }
        return previousAlternate;
    }

    @Override
    public final int update() {
        // This value is returned when no action applies.
        int action = 16777214;
        // Input is handled only while open (state 1).
        if (state == 1) {
            boolean buyable;
            if (getFocusedIndex() != -1) {
                Item item = getSelectedEntry().item;
                buyable = isBuyable(item);
                // Details are rebuilt only when the focused item changes, not on every frame.
                if (item != shownItem) {
                    showItem(item);
                    shownItem = item;
                }
                if (isBuyable(item)) {
                    setAlternateMode(previousAlternate);
                    if (item.isAvailable()) {
                        setBuyIcon(ShopIcons.iconFor(2));
                    } else {
                        setBuyIcon(ShopIcons.iconFor(24));
                    }
                } else {
                    // Non-buyable items force alternate mode while keeping the earlier mode to
                    // restore once a buyable item is focused.
                    previousAlternate = setAlternateMode(true);
                }
            } else {
                buyable = false;
            }
            int clicked = getList(currentTab).getClickedIndex();
            if (clicked != -1) {
                if (getEntry(currentTab, clicked).item.isAvailable()) {
                    Sounds.play(130);
                } else {
                    Sounds.play(120);
                }
            }
            int tab = 0;
            while (tab < lists.size()) {
                // Every list handles input, but only the current tab's list is passed true. A list
                // result is dropped when nothing is buyable or when the value is 6 or more, which
                // are tab actions.
                int listAction = getList(tab).handleInput(tab == currentTab);
                if (!buyable || listAction >= 6) {
                    listAction = action;
                }
                tab++;
                action = listAction;
            }
            int result = super.update();
            // Child results: 3 buy (only when buyable), 4 close, 5 alternate, 6 to 10 tab
            // selection with tab = result - 6.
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

    public final ScrollList getList(int tab) {
        return (ScrollList) lists.get(tab);
    }

    public final void setBuyIcon(int iconId) {
        buyButton.setIcon(iconId);
    }

    @Override
    public final void paint() {
        int count = 1;
        int cleared = 0;
        if (state == 1) {
            Theme.drawFrame(Theme.panelFrame, 255, frameRect.left, frameRect.top, frameRect.width, frameRect.height);
            Item item;
            if (getSelectedEntry() != null) {
                item = getSelectedEntry().item;
            } else {
                item = null;
            }
            Theme.drawBar(currentTab == 0 ? Theme.firstTabBar : currentTab == 1 ? Theme.secondTabBar : Theme.thirdTabBar,
                    255, tabBarRect.left, tabBarRect.top, tabBarRect.width);
            Images.draw(getTabButton(currentTab).getImageId(), getTabButton(currentTab).getX(), tabButtonY(currentTab));
            ScrollList list = getList(currentTab);
            list.updateLayout();
            // Clipping to the list width keeps entries scrolled past the edges from drawing
            // outside the list.
            Theme.setClip(list.getX(), frameRect.top, list.getWidth(), frameRect.height);
            for (int i = 0; i < list.getItemCount(); i++) {
                ShopEntry entry = getEntry(currentTab, i);
                entry.selected = item == entry.item;
                entry.paint();
            }
            Theme.resetClip();
            int arrowOffset = -(150 - Theme.firstTabBar[4]);
            Images.drawFlipped(281, list.getX() + list.getWidth() - 25, tabBarRect.top + arrowOffset, true, 0);
            Images.drawFlippedAlpha(281, list.getX() + 25, tabBarRect.top + arrowOffset, false, 0, 255);
            if (list.getItemCount() > 0) {
                // The right arrow appears when the last entry ends past the right edge; the left
                // arrow appears when the first entry starts before the left edge.
                if (list.getItemX(list.getItemCount() - 1) + list.getItemWidth(list.getItemCount() - 1)
                        > list.getX() + list.getWidth()) {
                    Images.drawFlipped(283, list.getX() + list.getWidth(), list.getY() + (list.getHeight() >> 1), true, 0);
                }
                if (list.getItemX(0) < list.getX()) {
                    Images.drawFlipped(283, list.getX(), list.getY() + (list.getHeight() >> 1), false, 0);
                }
            }
            if (item != null) {
                boolean enabled;
                // The buy button stays disabled for unavailable items whose unlock state is 0 or
                // whose quantity is 0 or less.
                if (!item.isAvailable() && (item.unlockState == 0 || item.quantity <= 0)) {
                    enabled = false;
                } else {
                    enabled = true;
                }
                if (buyButton.isEnabled() != enabled) {
                    buyButton.setEnabled(enabled, false);
                }
            }
            super.paint();
            if (item != null) {
                int scale = ScrollList.fitScale(Images.getWidth(item.imageId), Images.getHeight(item.imageId),
                        previewRect.width, previewRect.height);
                Images.getWidth(item.imageId);
                // The frame image is offset left by scale times 8 in 16.16 fixed point (-524288 is
                // -8 << 16), so at scale 1.0 it starts 8 pixels left of the preview.
                Images.drawWithScale(287, (FixedMath.mul(scale, -524288) >> 16) + previewRect.left, previewRect.top, scale);
                Sprites.drawScaled(item.imageId, previewRect.left, previewRect.top, scale, scale, 0, 0);
                if (!item.isAvailable()) {
                    Images.draw(295, previewRect.getRight() - (previewRect.width >> 3),
                            previewRect.getBottom() - (previewRect.width >> 3));
                }
                if (!item.isAvailable()) {
                    Screen.drawString(infoRect.left, infoRect.top, Texts.get(1507328), 0);
                } else {
                    if (item.isType(7)) {
                        int[] bonusRewards = ((RewardItem) item).bonusRewards;
                        int rewardCount = ((RewardItem) item).rewardCount;
                    }
                    if (infoRow != null) {
                        infoRow.paintCells();
                    }
                }
                if (buyButton.isVisible()) {
                    if (!item.isAvailable()) {
                        // Unavailable items with stock show their quantity on a badge at the
                        // bottom quarter of the buy button.
                        if (item.quantity > 0) {
                            int badgeY = buyButton.getBottom() - buyButton.getHeight() / 4;
                            Images.draw(304, buyButton.getX(), badgeY);
                            Theme.drawText("" + item.quantity, 8, buyButton.getX(), badgeY, true, true);
                        }
                    } else {
                        // Up to three cost rows: cash or status text, premium price, build time
                        String[] texts = new String[3];
                        int[] icons = new int[3];
                        if (!item.purchased && !item.isOwned()) {
                            if (item.getCashPrice() > 0) {
                                texts[0] = new String(Strings.formatCurrency(3, item.getCashPrice(), "$"));
                                icons[0] = 290;
                            } else {
                                // count starts at 1 so the cash row sits at index 0; without a
                                // cash price the next row takes slot 0 instead.
                                count = 0;
                            }
                            if (item.getPremiumPrice() > 0) {
                                texts[count] = new String("" + Strings.formatGrouped(3, item.getPremiumPrice()));
                                icons[count] = 305;
                                count++;
                            }
                        } else {
                            texts[0] = new String("" + Texts.get(1703944));
                            icons[0] = 290;
                        }
                        if (item.buildTime > 0) {
                            texts[count] = Strings.formatTime((long) (item.buildTime * 1000), 2);
                            icons[count] = 292;
                            count++;
                        }
                        int[] rowHeights = new int[texts.length];
                        int totalHeight = 0;
                        for (int i = 0; i < count; i++) {
                            rowHeights[i] = Math.max(Images.getHeight(icons[i]),
                                    Fonts.heights[12] + Fonts.descents[12]) + 6;
                            totalHeight += rowHeights[i];
                        }
                        int centerY = buyButton.getBottom() - buyButton.getHeight() / 4;
                        // Rows are spread evenly: with a total height of 60 and three rows, step
                        // is 60 / 4 = 15.
                        int step = totalHeight / (count + 1);
                        int centerX = buyButton.getX();
                        for (int i = 0; i < count; i++) {
                            int rowY = centerY - (totalHeight >> 1) + (step >> 1) + step * i;
                            int rowWidth = Images.getWidth(icons[i]) + 3 + Fonts.stringWidth(texts[i], 12);
                            Images.draw(icons[i], centerX - (rowWidth >> 1), rowY);
                            Screen.drawString(centerX - (rowWidth >> 1) + (Images.getWidth(icons[i]) >> 1) + 3,
                                    rowY - (rowHeights[i] >> 1) + (rowHeights[i] - Fonts.heights[12] >> 1),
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
        // The menu is entered only when coming from the closed state, so a repeated open does not
        // enter it twice.
        int tab = 0;
        if (state == 0) {
            GameState.enterMenu();
        }
        state = 1;
        resetInput();
        shownItem = null;
        for (int i = 0; i < lists.size(); i++) {
            getTabButton(i).setVisible(hasEntries(i));
        }
        // When the current tab has no entries, the first tab that has entries is selected; if no
        // tab has entries the current tab stays.
        if (currentTab != -1 && !hasEntries(currentTab)) {
            for (int i = 0; i < lists.size(); i++) {
                if (hasEntries(i)) {
                    selectTab(i);
                    break;
                }
            }
        }
        // Layout must run before resetList so that scrolling uses the final viewport.
        arrangeComponents();
        for (; tab < lists.size(); tab++) {
            resetList(tab);
        }
    }

    public final void close() {
        state = 0;
        GameState.leaveMenu();
    }

    public final void refreshSelection() {
        if (getFocusedIndex() != -1) {
            showItem(getSelectedEntry().item);
        }
    }

    /**
     * Releases every entry's icon and preview image and then empties all lists; tabs themselves
     * remain.
     */
    public final void releaseImages() {
        for (int tab = 0; tab < lists.size(); tab++) {
            for (int i = 0; i < getList(tab).getItemCount(); i++) {
                Item item = getEntry(tab, i).item;
                Images.release(item.iconId);
                Images.release(item.imageId);
            }
            getList(tab).clear();
        }
    }

    public final int getFocusedIndex() {
        // With no selection, the focus comes from the 16.16 scroll offset, clamped to the range of
        // valid entries.
        return getList(currentTab).getSelectedIndex() != -1 ? getList(currentTab).getSelectedIndex()
                : Strings.clamp(getList(currentTab).getScrollOffset() >> 16, 0, getList(currentTab).getItemCount() - 1);
    }

    public final int getCurrentTab() {
        return currentTab;
    }

    public final int getState() {
        return state;
    }
}
