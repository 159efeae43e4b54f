/*
 * Shows entities as icons in horizontally scrolling rows, one tab button per row, plus a detail
 * area for the focused entity. addRow and addItem fill entryList with one FlowScroller per row and
 * entryViews with that row's tab StateButton. open pauses GameMain, sets state 1, picks a
 * non-empty row and runs layout; close sets state 0 and resumes. While state is 1, computeFocus
 * reads the focused icon each pass, calls updateFor when it changes to rebuild the detail grid or
 * rule list, and turns child focus results into action codes or row switches. renderTree draws
 * from the rectangles layout computed, so layout must run before drawing and after any detail
 * rebuild.
 */
package xlarge.dk.progressivemedia.skeleton.actions;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.entity2.Entity;
import xlarge.dk.progressivemedia.skeleton.entity2.Queue;
import xlarge.dk.progressivemedia.skeleton.entity2.Ride;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.particles.ParticleEffect;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.util.DrawUtils;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.FlowScroller;
import xlarge.dk.progressivemedia.skeleton.widget.GridPanel;
import xlarge.dk.progressivemedia.skeleton.widget.IconLabel;
import xlarge.dk.progressivemedia.skeleton.widget.LayoutSpacer;
import xlarge.dk.progressivemedia.skeleton.widget.ListWidget;
import xlarge.dk.progressivemedia.skeleton.widget.Node;
import xlarge.dk.progressivemedia.skeleton.widget.Rect;
import xlarge.dk.progressivemedia.skeleton.widget.TitleBar;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.widget.TextLabel;
import xlarge.dk.progressivemedia.skeleton.widget.TextPanel;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;
import xlarge.dk.progressivemedia.util.FixedMath;
import xlarge.dk.progressivemedia.util.StringTable;

public final class ItemListScreen extends Node
{
	/**
	 * Entity last passed to updateFor from computeFocus, compared by identity so details are
	 * rebuilt only when focus moves to another entity; open resets it to null to force a rebuild.
	 */
	Entity selectedItem = null;
    private int unusedCount = 0;

	/**
	 * Mode in effect before the last toggleMode call; toggleMode returns it and computeFocus feeds
	 * it back in.
	 */
	public boolean wasActive = false;
	
    /**
     * Current mode: true shows secondaryButton and hides primaryButton, false the reverse.
     */
    private boolean isActive = false;

	/**
	 * Index of the selected row in both entryList and entryViews; -1 until addRow adds the first
	 * row, which selects itself.
	 */
	int selectedIndex = -1;

	/**
	 * 0 while closed, 1 after open; computeFocus and renderTree do their work only in state 1.
	 */
	int state = 0;

	/**
	 * Rectangles rewritten in place by layout and read by renderTree; mainBounds is the skin list
	 * area inset by 8 on each side.
	 */
	private Rect mainBounds;
	private Rect listBounds;
	private Rect infoBounds;
	private Rect costBounds;
	private Rect timeBounds;
	/**
	 * One FlowScroller per row, read through getEntryView; entryViews holds the tab StateButton
	 * for the same row index, read through getRow.
	 */
	private ObjectList entryList;
    ObjectList entryViews;

	/**
	 * Shows the visits text of an enterable entity; it shares its box with overlayPanel and
	 * updateFor keeps only one of the two visible.
	 */
	private TextPanel backgroundPanel = new TextPanel(0, 0, Graphics.designWidth,
			Graphics.designHeight);
	private TextPanel overlayPanel;
	private StateButton headerButton;
    public StateButton primaryButton;
    public StateButton secondaryButton;
	private TitleBar titleLabel;
	private GridPanel detailPanel;

    public ItemListScreen(int width, int height)
	{
		// Centres the node in the design area: subtraction binds before >>, so with a design width
		// of 800 and width 600, x is (800 - 600) >> 1 = 100.
		super(Graphics.designWidth - width >> 1, Graphics.designHeight - height >> 1,
				width, height);
		backgroundPanel.setBackColor(13400832);
		// Text item 0 is the one updateFor later sets to the entity's visits id.
		backgroundPanel.addText("temp", 4, false, false);
		addChild(backgroundPanel);

		overlayPanel = new TextPanel(0, 0, Graphics.designWidth, Graphics.designHeight);
		overlayPanel.setBackColor(13400832);
		// Item 0 of overlayPanel is this ListWidget; updateFor casts it back and refills it with
		// rule lines.
		overlayPanel.addItem(new ListWidget(0, 0, Graphics.designWidth, Graphics.designHeight, 0, 4),
				false);
		addChild(overlayPanel);

		headerButton = new StateButton(false, null, -1, -1, 288,
				-1, 0, 0);
		headerButton.setColorStop(1, 4, -1);
		addChild(headerButton);

		primaryButton = new StateButton(false, null, GameHud.getTextId(2), -1,
				296, 297, 0, 0);
		// The middle colour-stop value matches the codes computeFocus handles: 3 for this button,
		// 4 for headerButton and 5 for secondaryButton.
		primaryButton.setColorStop(1, 3, 131);
		addChild(primaryButton);

		secondaryButton = new StateButton(false, null, GameHud.getTextId(5), -1,
				296, 297, 0, 0);
		secondaryButton.setColorStop(1, 5, 131);
		// Hidden until toggleMode(true); layout places both action buttons at the same spot, so
		// only one shows at a time.
		secondaryButton.setVisible(false);
		addChild(secondaryButton);

		titleLabel = new TitleBar(0, 0, Graphics.designWidth, Graphics.designHeight);
		// Entry 0 is the TextWidget that updateFor fills with the entity's name text.
		titleLabel.addText("title", 7, null, true);
		addChild(titleLabel);

		// Allocated once; layout overwrites their fields rather than making new ones.
		mainBounds = new Rect();
		listBounds = new Rect();
		infoBounds = new Rect();
		costBounds = new Rect();
		timeBounds = new Rect();
		entryList = new ObjectList();
		entryViews = new ObjectList();
	}

	// Enterable items always have an action; others only when they cost coins and are not a voucher-less kind 37 item
	private boolean hasAction(Entity entity)
	{
		// Because && binds tighter than ||, the negated part is (slot-37 owner without vouchers)
		// or slotId 0, so a non-enterable entity with slotId 0 has no action even without an
		// owner.
		return entity.canEnter() || !(entity.owner != null
				&& entity.owner.slot == 37
				&& !entity.hasVouchers()
				|| entity.slotId == 0);
	}

	/**
	 * The old grid is destroyed first so only one detailPanel exists; enterable entities get the
	 * visits text and a grid for categories 4 and 7, others get rule lines in the overlay list.
	 * layout runs afterwards because it sizes the cost row from the new grid.
	 */
	private void updateFor(Entity entity)
	{
		if (this.detailPanel != null)
		{
			this.detailPanel.destroy();
			this.detailPanel = null;
		}

		if (entity.canEnter())
		{
			backgroundPanel.getItem(0).setTextId(entity.visits);
			backgroundPanel.initialize();
			backgroundPanel.setVisible(true);
			overlayPanel.setVisible(false);

			String timeText;
			LayoutSpacer iconTime;
			String label;

			// Category 4 entities are cast to Queue and category 7 to Ride; an enterable entity in
			// neither category shows no grid, since detailPanel stays null.
			if (entity.isCategory(4))
			{
				Queue queue = (Queue)entity;
				this.detailPanel = new GridPanel(false, 3, 0, 0, Graphics.designWidth,
						Graphics.designHeight);

				timeText = MathUtils.formatDurationWords((long)(queue.nodeCount * 1000), 2);
				iconTime = LayoutSpacer.byId(292);
				// maxQueue 1 and 2 each pick their own string, any other value a third; the choice
				// is then inserted into a template string.
				label = queue.maxQueue == 1 ? StringTable.getString(2424836)
						: (queue.maxQueue == 2 ? StringTable.getString(2424837)
								: StringTable.getString(2424838));
				label = MathUtils.replacePlaceholder(StringTable.getString(1703937), label);

				IconLabel timeRow = new IconLabel(iconTime, 0, timeText, 0, 0,
						Graphics.designWidth);
				this.detailPanel.addChild(0, timeRow, false);

				// Cell 0 holds the time, cell 1 an "=" sign; the cells after it depend on the
				// entity kind.
				IconLabel equalsRow = new IconLabel(7, "=", 0, 0);
				this.detailPanel.addChild(1, equalsRow, false);

				TextWidget queueText = new TextWidget(0, 0, Graphics.designWidth, Font.ascent[0],
						0, label, 0);
				queueText.setTextColor(0);
				// Shrinks the widget to its measured text so the grid cell is no wider than the
				// label.
				queueText.setWidth(queueText.getTextWidth());
				this.detailPanel.addChild(2, queueText, false);
			}
			else if (entity.isCategory(7))
			{
				Ride ride = (Ride)entity;
				this.detailPanel = new GridPanel(false, 7, 0, 0, Graphics.designWidth,
						Graphics.designHeight);

				timeText = MathUtils.formatDurationWords((long)(ride.nodeCount * 1000), 2);
				label = MathUtils.formatShortWithLabel(1, ride.seatIndexes[0], "$");
				String count = MathUtils.formatThousands(ride.loadCounts[0]);
				String time = MathUtils.formatThousands(ride.queueTimes[0]);
				iconTime = LayoutSpacer.byId(292);
				LayoutSpacer iconSeat = LayoutSpacer.byId(290);
				LayoutSpacer iconQueue = LayoutSpacer.byId(293);
				LayoutSpacer iconPrice = LayoutSpacer.byId(305);
				// hasSeats decides whether "+" separators appear before the queue and price cells.
				int hasSeats = 0;

				IconLabel timeRow = new IconLabel(iconTime, 0, timeText, 0, 0,
						Graphics.designWidth);
				this.detailPanel.addChild(0, timeRow, false);

				IconLabel equalsRow = new IconLabel(7, "=", 0, 0);
				this.detailPanel.addChild(1, equalsRow, false);

				// nextSlot is the next free grid cell. With seats, queue time and load count all
				// positive: seat at 2, "+" at 3, queue at 4, "+" at 5, price at 6, filling the
				// seven cells the grid was made with. Without seats the later cells follow at 2
				// and 3 with no "+".
				int nextSlot = 2;

				if (ride.seatIndexes[0] > 0)
				{
					IconLabel seatRow = new IconLabel(iconSeat, 0, label, 0, 0,
							Graphics.designWidth);
					this.detailPanel.addChild(2, seatRow, false);
					hasSeats = 1;
					nextSlot = 3;
				}

				if (ride.queueTimes[0] > 0)
				{
					if (hasSeats != 0)
					{
						IconLabel plusRow = new IconLabel(7, "+", 0, 0);
						// The fixed index 3 equals nextSlot here, since hasSeats is only set
						// together with nextSlot = 3.
						this.detailPanel.addChild(3, plusRow, false);
						++nextSlot;
					}

					// This cell shows the queueTimes value; the cell with icon 305 below shows the
					// loadCounts value.
					IconLabel queueRow = new IconLabel(iconQueue, 0, time, 0, 0,
							Graphics.designWidth);
					this.detailPanel.addChild(nextSlot, queueRow, false);
					++nextSlot;
				}

				if (ride.loadCounts[0] > 0)
				{
					if (hasSeats != 0)
					{
						IconLabel plusRow = new IconLabel(7, "+", 0, 0);
						this.detailPanel.addChild(nextSlot, plusRow, false);
						++nextSlot;
					}

					IconLabel priceRow = new IconLabel(iconPrice, 0, count, 0, 0,
							Graphics.designWidth);
					this.detailPanel.addChild(nextSlot, priceRow, false);
				}
			}
		}
		else
		{
			ListWidget list = (ListWidget)overlayPanel.getItem(0);
			// The list is emptied and its heights recomputed before the new lines go in.
			list.items.clear();
			list.updateHeights();

			TextLabel[] labels;

			if (entity.owner != null)
			{
				labels = entity.owner.buildRuleLines(false, false);
			}
			else
			{
				// Without an owner a single inactive line holding a fixed string is shown.
				TextLabel label = new TextLabel();
				label.active = false;
				label.text = StringTable.getString(983120);
				labels = new TextLabel[] { label };
			}

			for (int index = 0; index < labels.length; ++index)
			{
				// Only the last line is added with the second argument true.
				list.addItem(labels[index].text, index == labels.length - 1);
			}

			// Initialises the overlay after filling, then swaps visibility so it replaces
			// backgroundPanel in the shared box.
			overlayPanel.initialize();
			backgroundPanel.setVisible(false);
			overlayPanel.setVisible(true);
		}

		// Runs before the title update, because the title's position and width come from layout.
		layout();

		TextWidget titleText = (TextWidget)titleLabel.getEntry(0);
		titleText.setText(StringTable.getString(entity.typeKey));
		titleText.setWidth(titleText.getTextWidth());
		// Scrolling is turned on only when the laid-out entries are wider than the label; the
		// second layoutEntries lays them out again after the scroll reset.
		titleLabel.setScrolling(titleLabel.layoutEntries() > titleLabel.getWidth());
		titleLabel.resetScroll();
		titleLabel.layoutEntries();
	}

	/**
	 * Fixed tab offsets below listBounds.y: row 0 at +18, row 1 at +65, every later row at +110.
	 */
	private int rowY(int index)
	{
		return index == 0 ? listBounds.y + 18
				: (index == 1 ? listBounds.y + 65 : listBounds.y + 110);
	}

	private void selectRow(int index)
	{
		// Reselecting the current row does nothing; otherwise the action button's animation is
		// cleared and each tab's input is set true for unselected rows and false for the selected
		// one.
		if (index != this.selectedIndex)
		{
			primaryButton.clearAnimator();
			this.selectedIndex = index;

			for (int i = 0; i < entryList.size(); ++i)
			{
				getRow(i).setInput(selectedIndex != i, false);
			}
		}
	}

	/**
	 * After refreshLayout, a non-empty row gets focus 0 if nothing is focused and scrolls to the
	 * focused item; its tab input becomes true unless it is the selected row, where focused keeps
	 * it false. Empty rows are only re-laid out.
	 */
	private void refreshRow(int index)
	{
		boolean focused = false;
		getEntryView(index).refreshLayout();

		if (getEntryView(index).getItemCount() > 0)
		{
			if (getEntryView(index).getFocusIndex() == -1)
			{
				getEntryView(index).setFocus(0, true);
			}

			getEntryView(index).animateTo(getEntryView(index).getFocusIndex(), true, true);
			getRow(index).setInput(selectedIndex != index ? true : focused, true);
		}

	}

	private StateButton getRow(int index)
	{
		return (StateButton)entryViews.get(index);
	}

	private boolean hasItems(int index)
	{
		return getEntryView(index).getItemCount() > 0;
	}

	/**
	 * Computes every rectangle from SkinRenderer.listArea, then positions buttons, panels, grid
	 * and rows; it reads detailPanel, so updateFor calls it after rebuilding the grid and open
	 * calls it before refreshRow.
	 */
	private void layout()
	{
		// small is 1 below a cached height of 768; it only stops the extra 32-pixel lift of the
		// action buttons.
		int small = GameConfig.cachedHeight < 768 ? 1 : 0;
		Rect main = this.mainBounds;
		Rect area = SkinRenderer.listArea;
		main.x = area.x;
		main.y = area.y;
		main.width = area.width;
		main.height = area.height;

		Rect mainB = this.mainBounds;
		// An area at x 0 with width 800 becomes x 8, width 784.
		mainB.x += 8;
		mainB.width -= 16;
		mainB.y += 8;
		mainB.height -= 16;
		headerButton.setAbsolutePosition(this.mainBounds.getRight() - 48,
				this.mainBounds.y + 32);

		Rect list = listBounds;
		list.width = this.mainBounds.width - 64;
		list.height = SkinRenderer.getRightEdge(SkinRenderer.tabTilesIdle);
		// Centres the tab strip horizontally with its bottom 32 above the bottom of mainBounds.
		listBounds.setPosition(
				this.mainBounds.x + (this.mainBounds.width - listBounds.width) / 2,
				this.mainBounds.getBottom() - 32 - listBounds.height);

		infoBounds.y = this.mainBounds.y + 32;
		infoBounds.x = this.mainBounds.x + 32;
		// The info area starts 32 inside the top-left corner and may reach down to 16 above the
		// tab strip.
		infoBounds.height = listBounds.y - 16 - infoBounds.y;
        // minScaledValue gets a 421 by 328 reference and a box 421 wide by the available height,
        // so only the height limits it; both sides come from the same value, keeping the 421:328
        // proportion.
        int scaled = FlowScroller.minScaledValue(421, 328, 421, infoBounds.height);
		infoBounds.width = MathUtils.fixedPointDivide(421, scaled);
		infoBounds.height = MathUtils.fixedPointDivide(328, scaled);

		titleLabel.setAbsolutePosition(infoBounds.getRight() + 16, infoBounds.y);
		titleLabel.setWidth(headerButton.getInnerX() - 16 - titleLabel.getInnerX());
		titleLabel.setHeight(Font.ascent[7]);

		// Buttons are centred vertically on the tab strip's top edge, and lifted a further 32
		// unless small is set.
		int buttonY = listBounds.y - primaryButton.getHeight() / 2;
		if (small == 0) {
			buttonY -= 32;
		}
		primaryButton.setAbsolutePosition(
				this.mainBounds.getRight() - 32 - primaryButton.getWidth() / 2,
				buttonY);
		secondaryButton.setAbsolutePosition(
				this.mainBounds.getRight() - 32 - secondaryButton.getWidth() / 2,
				buttonY);

		// The cost row sits under the title; its height follows the grid's tallest row, or one
		// line of font 0 while no grid exists.
		costBounds.width = this.mainBounds.width - 16 - titleLabel.getInnerX();
		if (detailPanel == null) {
			costBounds.height = Font.ascent[0];
		} else {
			costBounds.height = detailPanel.getMaxRowHeight();
		}

		costBounds.x = titleLabel.getInnerX();
		timeBounds.x = costBounds.x;
		// The text box runs from under the cost row down to the tab strip and ends 64 left of the
		// primary button; both text panels take this same box.
		timeBounds.width = primaryButton.getInnerX() - 64 - titleLabel.getInnerX();
		costBounds.y = titleLabel.getAbsoluteBottom();
		timeBounds.y = costBounds.getBottom();
		timeBounds.height = listBounds.y - timeBounds.y;
		backgroundPanel.setAbsolutePosition(timeBounds.x, timeBounds.y);
		backgroundPanel.setSize(timeBounds.width, timeBounds.height);
		overlayPanel.setAbsolutePosition(timeBounds.x, timeBounds.y);
		overlayPanel.setSize(timeBounds.width, timeBounds.height);

		if (detailPanel != null)
		{
			// The grid gets at most its total row width plus 32, capped by the cost row width,
			// then lays out its cells.
			int detailLimit = detailPanel.getTotalRowWidth() + 32;
			detailPanel.setAbsolutePosition(costBounds.x, costBounds.y);
			detailPanel.setWidth(Math.min(detailLimit, costBounds.width));
			detailPanel.setHeight(costBounds.height);
			detailPanel.layoutCells();
		}

		// Every row gets the same box, 109 high and centred in the tab strip, from x + 213 to 37
		// short of its right edge; only the tab buttons differ by row through rowY.
		int buttonX = listBounds.x + 86;
		int rowX = listBounds.x + 213;
		int rowRight = listBounds.getRight() - 37;

		for (int index = 0; index < entryList.size(); ++index)
		{
			FlowScroller row = (FlowScroller)entryList.get(index);
			row.setSpacing(4);
			row.setScaleEnabled(false);
			row.setBounds(rowX, listBounds.y + (listBounds.height - 109 >> 1), rowRight - rowX, 109, true);
			row.setCenterOffset(101);
			getRow(index).setAbsolutePosition(buttonX, rowY(index));
		}

	}

	/**
	 * Returns null when selectedItemIndex gives -1.
	 */
	private StoreItemIcon getSelectedEntry()
	{
		return selectedItemIndex() != -1 ? getEntryAt(selectedIndex, selectedItemIndex()) : null;
	}

	/**
	 * The tab's colour-stop value index + 6 is what computeFocus maps back to a row with focus -
	 * 6; it handles 6 to 10, so the tabs of the first five rows. The first row added becomes the
	 * selected one.
	 */
	public final int addRow(int labelId)
	{
		int index = entryList.size();
		FlowScroller row = new FlowScroller(3, 0, getAbsoluteX(), getAbsoluteY(),
				getWidth(), 109, 138, 109);

		StateButton button = new StateButton(false, null, labelId, -1,
				282, -1, 0, 0);
		button.setColorStop(1, index + 6, 131);
		button.resetFade(0.0F);
		button.setInput(false, true);

		entryViews.push(button);
		addChild(button);
		entryList.push(row);

		if (selectedIndex == -1)
		{
			selectRow(index);
		}

		refreshRow(index);
		return index;
	}

	/**
	 * Returns the icon's position, or -1 when the entity has a slot-37 owner and ParkSession finds
	 * guest id 1 among its subObjects; such an entity is disabled and gets no icon.
	 */
	public final int addItem(int row, Entity entity, boolean flag)
	{
		int result = -1;
		int itemCount = getEntryView(row).getItemCount();

		if (entity.owner != null && entity.owner.slot == 37
				&& ParkSession.hasGuestWithId(entity.subObjects, 1))
		{
			entity.enabled = false;
		}
		else
		{
			StoreItemIcon icon = new StoreItemIcon(itemCount, entity, 138, 109);

			// Waiting entities get a particle effect sized to the icon, with a pool of 20, added
			// as the icon's child.
			if (entity.isWaiting())
			{
				icon.particleEffect = new ParticleEffect(0, 0, icon.getWidth(), icon.getHeight());
				icon.particleEffect.createPool(20);
				icon.particleEffect.startEmitting(4.0F, 1.0F, 4);
				icon.addChild(icon.particleEffect);
			}

			getEntryView(row).addItem(icon, false);

			// The first icon added to an unfocused row becomes focused, so selectedItemIndex has a
			// focus to report.
			if (getEntryView(row).getFocusIndex() == -1)
			{
				getEntryView(row).setFocus(0, true);
			}

			result = itemCount;
		}

		return result;
	}

	public final StoreItemIcon getEntryAt(int row, int index)
	{
		return (StoreItemIcon)getEntryView(row).getItem(index);
	}

	/**
	 * Clears both row lists and drops every reference before super.destroy; other methods called
	 * afterwards meet null fields, so this must be the last call. The grid is destroyed here
	 * because updateFor creates it without addChild.
	 */
	@Override
	public final void destroy()
	{
		entryList.clear();
		entryList = null;
		entryViews.clear();
		entryViews = null;
		mainBounds = null;
		titleLabel = null;
		backgroundPanel = null;
		overlayPanel = null;

		if (detailPanel != null)
		{
			detailPanel.destroy();
			detailPanel = null;
		}

		mainBounds = null;
		listBounds = null;
		infoBounds = null;
		costBounds = null;
		timeBounds = null;
		headerButton = null;
        primaryButton = null;
        secondaryButton = null;

        selectedItem = null;
		super.destroy();
	}

	/**
	 * Returns the previous mode and records it in wasActive. The local state, 5 or 3, matches the
	 * code of the button that becomes visible and goes to each row's setStartIndex; the state
	 * field is untouched.
	 */
	public final boolean toggleMode(boolean mode)
	{
		int index = 0;
		wasActive = isActive;
		isActive = mode;
		int state = mode ? 5 : 3;
		secondaryButton.setVisible(mode);
		primaryButton.setVisible(!mode);

		for (; index < entryList.size(); ++index)
		{
			getEntryView(index).setStartIndex(state);
		}

		return wasActive;
	}

	/**
	 * Returns 16777214 unless state is 1. Otherwise it refreshes details for the focused entity,
	 * sets the action mode and label, loads a tile for the row's selected icon, and merges the
	 * rows' selection results with this node's own focus result.
	 */
	@Override
	public final int computeFocus()
	{
		int result = 16777214;

		if (state == 1)
		{
			boolean actionable;
			if (selectedItemIndex() != -1)
			{
				Entity entity = getSelectedEntry().item;
                actionable = hasAction(entity);

				if (entity != selectedItem)
				{
					updateFor(entity);
					selectedItem = entity;
				}

				if (hasAction(entity))
				{
					// After a non-actionable item forced mode true with wasActive false, an
					// actionable item here sets mode false and wasActive true.
					toggleMode(wasActive);
					if (entity.canEnter())
					{
                        // Enterable items label the primary button with text id 2, others with
                        // text id 24.
                        setActionLabel(GameHud.getTextId(2));
					}
					else
					{
                        setActionLabel(GameHud.getTextId(24));
					}
				}
				else
				{
					wasActive = toggleMode(true);
				}
			}
			else
			{
                actionable = false;
			}

			int selectedOne = getEntryView(selectedIndex).getSelected();
			if (selectedOne != -1)
			{
				if (getEntryAt(selectedIndex, selectedOne).item.canEnter())
				{
					TileManager.loadTile(130);
				}
				else
				{
					TileManager.loadTile(120);
				}
			}

			int index = 0;
			// result ends as the last row's value, except that a value of 6 or more, or any value
			// while no action is possible, keeps the previous result. With an action and rows
			// returning 2 and 7, result is 2; without one it stays 16777214.
			while (index < entryList.size())
			{
				int itemResult = getEntryView(index).updateSelection(index == selectedIndex);

				if (!actionable || itemResult >= 6)
				{
					itemResult = result;
				}

				index++;
				result = itemResult;
			}

			int focus = super.computeFocus();
			// 3 counts only when actionable, 4 and 5 always; 6 to 10 switch rows without changing
			// result; other values leave result as it is.
			switch(focus) {
			case 3:
				if (actionable) {
					result = 3;
				}
				break;
			case 4:
				result = 4;
				break;
			case 5:
				result = 5;
				break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				selectRow(focus - 6);
				break;
			}
		}

		return result;
	}

	public final FlowScroller getEntryView(int index)
	{
		return (FlowScroller)entryList.get(index);
	}

	/**
	 * Draws only in state 1: the frame, the selected row's tab strip and icons clipped to the row,
	 * edge markers, then the children, then the preview image and price rows on top of them.
	 */
	@Override
	public final void renderTree()
	{
		int count = 1;
		int clearFrom = 0;

		if (state == 1)
		{
			SkinRenderer.drawFrame9(SkinRenderer.frameTiles, 255, this.mainBounds.x,
					this.mainBounds.y, this.mainBounds.width, this.mainBounds.height);
			Entity entity;
			if (getSelectedEntry() != null)
			{
				entity = getSelectedEntry().item;
			}
			else
			{
				entity = null;
			}

			// Strip tiles by selected row: 0 idle, 1 selected, any other the disabled set.
			SkinRenderer.drawFrame3(
					selectedIndex == 0 ? SkinRenderer.tabTilesIdle
							: (selectedIndex == 1 ? SkinRenderer.tabTilesSelected
									: SkinRenderer.tabTilesDisabled),
					255, this.listBounds.x, this.listBounds.y, this.listBounds.width);
			TextureManager.draw(getRow(selectedIndex).getNormalImage(),
					getRow(selectedIndex).getAbsoluteX(), rowY(selectedIndex));
			FlowScroller row = getEntryView(selectedIndex);
			row.updateItemVisibility();
			SkinRenderer.drawClipped(row.getAbsoluteX(), this.mainBounds.y, row.getWidth(),
					this.mainBounds.height);

			int i;
			StoreItemIcon icon;
			for (i = 0; i < row.getItemCount(); ++i)
			{
				icon = getEntryAt(selectedIndex, i);
				// Marking goes by identity, so only icons holding the same entity object as the
				// selection are drawn as selected.
				icon.selected = entity == icon.item;
				icon.renderTree();
			}

			SkinRenderer.restoreClip();
			i = -(192 - SkinRenderer.tabTilesIdle[4]);
			TextureManager.draw(281, row.getAbsoluteX() + row.getWidth() - 32,
					this.listBounds.y + i, true, 0);
			TextureManager.draw(281, row.getAbsoluteX() + 32, this.listBounds.y + i, false, 0,
					255);

			// Marker 283 is drawn at the right edge when the last icon runs past it, and at the
			// left edge when the first icon starts before it.
			if (row.getItemCount() > 0)
			{
				if (row.getItemX(row.getItemCount() - 1)
						+ row.getItemWidth(row.getItemCount() - 1) > row.getAbsoluteX()
								+ row.getWidth())
				{
					TextureManager.draw(283, row.getAbsoluteX() + row.getWidth(),
							row.getAbsoluteY() + (row.getHeight() >> 1), true, 0);
				}

				if (row.getItemX(0) < row.getAbsoluteX())
				{
					TextureManager.draw(283, row.getAbsoluteX(),
							row.getAbsoluteY() + (row.getHeight() >> 1), false, 0);
				}
			}

			if (entity != null)
			{
				boolean enabled;
				// The primary button takes input unless the entity cannot be entered and has
				// entryState 0 or a slotId of 0 or less; setInput is called only on change.
				if (!entity.canEnter() && (entity.entryState == 0 || entity.slotId <= 0))
				{
					enabled = false;
				}
				else
				{
					enabled = true;
				}

                if (primaryButton.isActivated() != enabled) {
                    primaryButton.setInput(enabled, false);
                }
			}

			super.renderTree();

			if (entity != null)
			{
				// i is the scale fitting the entity's tileEffect image into infoBounds; backdrop
				// 287 is shifted left in proportion to i and the image is drawn at i on both axes.
				i = FlowScroller.minScaledValue(TextureManager.getWidth(entity.tileEffect),
						TextureManager.getHeight(entity.tileEffect), this.infoBounds.width,
						this.infoBounds.height);
				TextureManager.getWidth(entity.tileEffect);
				TextureManager.draw(287,
						(FixedMath.multiply(i, -1048576) >> 16) + this.infoBounds.x,
						this.infoBounds.y, i);
				DrawUtils.drawImageWithOffset(entity.tileEffect, this.infoBounds.x,
						this.infoBounds.y, i, i, 0, 0);

				if (!entity.canEnter())
				{
					// Non-enterable entities get badge 295, inset from the bottom-right corner by
					// an eighth of the info width.
					TextureManager.draw(295,
							this.infoBounds.getRight() - (this.infoBounds.width >> 3),
							this.infoBounds.getBottom() - (this.infoBounds.width >> 3));
				}

				if (!entity.canEnter())
				{
					Graphics.drawText(this.costBounds.x, this.costBounds.y,
							StringTable.getString(1507328), 0);
				}
				else
				{
					if (entity.isCategory(7))
					{
						int[] queueTimes = ((Ride)entity).queueTimes;
						int capacity = ((Ride)entity).capacity;
					}

					if (detailPanel != null)
					{
						detailPanel.renderTree();
					}
				}

				int j;
				if (primaryButton.isVisible())
				{
					if (!entity.canEnter())
					{
						// A positive slotId shows icon 304 with the number centred on it, a
						// quarter of the button height above its bottom.
						if (entity.slotId > 0)
						{
							i = primaryButton.getAbsoluteBottom() - primaryButton.getHeight() / 4;
							TextureManager.draw(304, primaryButton.getAbsoluteX(), i);
							SkinRenderer.drawTextAligned("" + entity.slotId, 8,
									primaryButton.getAbsoluteX(), i, true, true);
						}
					}
					else
					{
						// Builds up to three icon-and-label rows for an enterable entity; count
						// starts at 1 from the method's first line.
						String[] labels = new String[3];
						int[] ids = new int[3];

						if (!entity.visible && !entity.hasVouchers())
						{
							if (entity.getState() > 0)
							{
								labels[0] = new String(
										MathUtils.formatShortWithLabel(3, entity.getState(), "$"));
								ids[0] = 290;
							}
							else
							{
								// With no price row, count drops to 0 so later rows start at slot
								// 0; for state 5, timer 0 and initialAngle 3, the rows are price
								// at 0 and duration at 1.
								count = 0;
							}

							if (entity.getTimer() > 0)
							{
								labels[count] = new String("" + MathUtils.formatShort(3, entity.getTimer()));
								ids[count] = 305;
								++count;
							}
						}
						else
						{
							labels[0] = new String("" + StringTable.getString(1703944));
							ids[0] = 290;
						}

						if (entity.initialAngle > 0)
						{
							labels[count] = MathUtils.formatDurationWords(
									(long)(entity.initialAngle * 1000), 2);
							ids[count] = 292;
							++count;
						}

						int[] heights = new int[labels.length];
						int total = 0;

						// Each row is as tall as its icon or one line of font 12, whichever is
						// larger, plus 8.
						for (j = 0; j < count; ++j)
						{
							heights[j] = Math.max(TextureManager.getHeight(ids[j]),
									Font.ascent[12] + Font.descent[12]) + 8;
							total += heights[j];
						}

						int startY = primaryButton.getAbsoluteBottom() - primaryButton.getHeight() / 4;
						// Rows are spaced total / (count + 1) apart around startY; two rows of 30
						// give total 60, step 20, and land at startY - 20 and startY. count + 1 is
						// never 0, and with count 0 nothing is drawn.
						int step = total / (count + 1);
						int centerX = primaryButton.getAbsoluteX();

						for (j = 0; j < count; ++j)
						{
							int y = startY - (total >> 1) + (step >> 1) + step * j;
							// Each row is centred on the button's x, its width being the icon
							// width plus 4 plus the label width.
							int rowWidth = TextureManager.getWidth(ids[j]) + 4
									+ Font.measureText(labels[j], 12);
							TextureManager.draw(ids[j], centerX - (rowWidth >> 1), y);
							Graphics.drawText(
									centerX - (rowWidth >> 1) + (TextureManager.getWidth(ids[j]) >> 1) + 4,
									y - (heights[j] >> 1) + (heights[j] - Font.ascent[12] >> 1),
									labels[j], 11);
						}

						for (; clearFrom < count; ++clearFrom)
						{
							labels[clearFrom] = null;
						}
					}
				}
			}
		}

	}

	public final void open()
	{
		int index = 0;

		// The game is paused only when the screen opens from state 0. close sets state back to
		// 0 and resumes.
		if (state == 0)
		{
			GameMain.pause();
		}

		// Clearing selectedItem makes the next computeFocus rebuild details even if the same
		// entity is focused.
		state = 1;
		startFadeIn();
		this.selectedItem = null;

		for (int i = 0; i < entryList.size(); ++i)
		{
			// Tabs show only for rows with icons; an empty selected row hands selection to the
			// first non-empty row, and it stays put when every row is empty.
			getRow(i).setVisible(hasItems(i));
		}

		if (selectedIndex != -1 && !hasItems(selectedIndex))
		{
			for (int i = 0; i < entryList.size(); ++i)
			{
				if (hasItems(i))
				{
					selectRow(i);
					break;
				}
			}

		}

		// layout runs before refreshRow so each row scrolls to its focus within the new bounds.
		layout();

		for (; index < entryList.size(); ++index)
		{
			refreshRow(index);
		}

	}

	/**
	 * Back to state 0 with GameMain resumed, so the next open pauses it again.
	 */
	public final void close()
	{
		state = 0;
		GameMain.resume();
	}

	/**
	 * Rebuilds details for the focused icon without updating selectedItem.
	 */
	public final void refreshSelection()
	{
		if (selectedItemIndex() != -1)
		{
			updateFor(getSelectedEntry().item);
		}

	}

	/**
	 * Unloads the mapModel and tileEffect textures of every icon's entity, then resets each row's
	 * items.
	 */
	public final void releaseImages()
	{
		for (int index = 0; index < entryList.size(); ++index)
		{
			for (int i = 0; i < getEntryView(index).getItemCount(); ++i)
			{
				Entity entity = getEntryAt(index, i).item;
				TextureManager.unload(entity.mapModel);
				TextureManager.unload(entity.tileEffect);
			}

			getEntryView(index).resetItems();
		}

	}

	/**
	 * Uses the selected row's focused index; with no focus, the integer part of getPosition3
	 * (shifted right by 16) clamped to the row's index range. A position of 0x28000 gives 2,
	 * clamped to 1 when the row has two icons.
	 */
	public final int selectedItemIndex()
	{
		return getEntryView(selectedIndex).getFocusIndex() != -1 ? getEntryView(selectedIndex).getFocusIndex()
				: MathUtils.clampInt(getEntryView(selectedIndex).getPosition3() >> 16, 0,
						getEntryView(selectedIndex).getItemCount() - 1);
	}

	public final int selectedRow()
	{
		return selectedIndex;
	}

	public final int getState()
	{
		return state;
	}

    /**
     * computeFocus passes GameHud text ids 2 or 24 here.
     */
    public final void setActionLabel(int labelId) {
        primaryButton.setNormalImage(labelId);
    }
}
