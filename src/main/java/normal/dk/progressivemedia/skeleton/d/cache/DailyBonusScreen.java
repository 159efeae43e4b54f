/*
 * Builds the daily bonus panel. It holds a title and description chosen by GameConfig.isLocked, a
 * grid of day cells seven per row showing each day's reward from the config tables, a marker on
 * the next day, and buttons at the bottom. Construction changes shared state: in the locked state
 * it first raises GameConfig.daysInARow and later sets cost from the buy-back table, which the
 * dispatcher's action 30 reads to charge super tickets. The panel's height is fitted to its last
 * button, and the panel is then centred vertically.
 */
package normal.dk.progressivemedia.skeleton.d.cache;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.IconLabel;
import normal.dk.progressivemedia.skeleton.button.IconSprite;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.TextScrollContainer;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.entity.Ride;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public final class DailyBonusScreen
{
	/**
	 * The super tickets needed to restore the streak. It stays 0 unless the screen is built in the
	 * locked state.
	 */
	public int				cost;
	public AnimatedWidget	screen;

	public DailyBonusScreen()
	{
		this.cost = 0;

		if (GameConfig.isLocked)
		{
			// Raised before any layout, so the week start, the marker position and the buy-back
			// index below all use the increased value.
			GameConfig.daysInARow++;
		}

		screen = new AnimatedWidget(true, PanelRenderer.panelFrameIds, 0xFF, 5, 5, GraphicsCanvas.designWidth - 10, GraphicsCanvas.designHeight - 10);

		// Holds the panel width minus 10 and serves as the content width. It is reassigned further
		// down to hold the x positions of the buttons.
		int centerX = screen.getWidth() - 10;

		int stringKey;
		int titleKey;

		if (GameConfig.isLocked)
		{
			stringKey = 720968;
			titleKey = 720967;
		}
		else
		{
			stringKey = 720966;
			titleKey = 720965;
		}

		TextWidget headerText = new TextWidget(5, 5, centerX, FontMetrics.lineHeight[8], 0, StringTable.getString(titleKey), 8);
		headerText.setStyle(1);
		screen.addChild(headerText);

		// The description area starts a quarter of the content width in, is half of it wide, and
		// sits just under the header.
		TextScrollContainer scrollArea = new TextScrollContainer(centerX >> 2, headerText.getBottomEdge(), centerX >> 1, 50);
		TextWidget descText = new TextWidget(0, 0, scrollArea.getWidth(), GraphicsCanvas.designHeight, 0, StringTable.getString(stringKey), 12);
		scrollArea.addTextItem(descText, true);
		descText.setStyle(1);
		screen.addChild(scrollArea);

		// Centres a grid 427 wide, which is seven cells of 61, within the content width.
		int gridX = (centerX - 427) / 2;
		int gridY = scrollArea.getOriginY() + 5;
		IconSprite currentRow = null;
		int currentX = gridX;
		int cellX = currentX;
		gridY += 50;

		// First day shown: start of the current week of the streak, offset by two
		int currentDay = (GameConfig.daysInARow - 1) / 7 * 7 + 2;
		// Worked example of currentDay: with daysInARow 10, (9 / 7) * 7 + 2 gives 9. With 0 or 1,
		// integer division gives 0, so the grid starts at day 2.
		int skipPlaceholders = 0;
		int cellIndex = 0;

		for (int dayIndex = currentDay; dayIndex < GameConfig.dailyBonusCashTable.length; dayIndex++)
		{
			// A new row sprite starts every seven cells. Each cell until the next row is added as
			// its child, which is why cell x values are taken relative to gridX.
			if (cellIndex % 7 == 0)
			{
				currentRow = new IconSprite(1378, cellX, gridY);
				screen.addChild(currentRow);
			}

			TextWidget dayLabel = new TextWidget(cellX - gridX, 0, 61, FontMetrics.lineHeight[10], 0, StringTable.getString(196608) + " " + dayIndex, 12);
			dayLabel.setStyle(1);
			currentRow.addChild(dayLabel);

			IconLabel rewardLabel = null;
			// Cash takes priority over points, then item. If all three are empty rewardLabel stays
			// null and the cell shows no reward.
			if (GameConfig.dailyBonusCashTable[dayIndex] != 0)
			{
				rewardLabel = new IconLabel(219, 10, "$" + GameConfig.dailyBonusCashTable[dayIndex], cellX - gridX, 25, 61);
			}
			else if (GameConfig.dailyBonusSuperTicketTable[dayIndex] != 0)
			{
				rewardLabel = new IconLabel(220, 10, "" + GameConfig.dailyBonusSuperTicketTable[dayIndex], cellX - gridX, 25, 61);
			}
			else if (GameConfig.dailyBonusVoucherTable[dayIndex] != -1)
			{
				// The voucher table holds an id that is looked up and cast to Ride. The cell shows
				// that ride's groupId icon with no text.
				Ride ride = (Ride) ParkManager.findById(GameConfig.dailyBonusVoucherTable[dayIndex]);
				rewardLabel = new IconLabel(ride.groupId, 10, "", cellX - gridX, 0, 61);
			}

			if (rewardLabel != null)
			{
				rewardLabel.centerContent(true);
				rewardLabel.useTightTextOffset(-7);
				currentRow.addChild(rewardLabel);
			}

			// The cell for day daysInARow + 1 gets the marker sprite; for example, with daysInARow
			// 4 it lands on day 5.
			if (GameConfig.daysInARow + 1 == dayIndex)
			{
				if (GameConfig.isLocked)
				{
					currentRow.addChild(new IconSprite(1380, cellX - gridX, 0));
				}
				else
				{
					currentRow.addChild(new IconSprite(1379, cellX - gridX, 0));
				}
			}

			cellIndex++;
			// After each seventh cell the grid moves down 50 and x returns to gridX, except at day
			// 29, where x keeps advancing along the same row.
			if (cellIndex % 7 == 0 && dayIndex != 29)
			{
				gridY += 50;

				skipPlaceholders = 0;

				// Skips the middle weeks. Starting at day 2, the first row ends at day 8, dayIndex
				// becomes 22 and the loop resumes at 23. Starting at day 9, the row ends at 15,
				// plus 7 is again 22. Later week starts show no gap.
				if (currentDay == 2)
				{
					dayIndex += 7 + 7;
					skipPlaceholders = 1;
				}
				else if (currentDay == 9)
				{
					dayIndex += 7;
					skipPlaceholders = 1;
				}

				if (skipPlaceholders != 0)
				{
					TextWidget ellipsis = new TextWidget(5, gridY, centerX, FontMetrics.lineHeight[9], 0, ". . .", 9);
					ellipsis.setStyle(1);
					screen.addChild(ellipsis);
					gridY += FontMetrics.lineHeight[9];
				}

				currentX = gridX;
				cellX = currentX;
			}
			else
			{
				currentX += 61;
				cellX = currentX;
			}
		}

		int nextY;
		// Unlocked shows one acknowledge button at half the last row's width. Locked shows a
		// purchase button at a quarter and an acknowledge button at three quarters.
		if (!GameConfig.isLocked)
		{
			centerX = currentRow.getWidth() >> 1;
			AnimatedButton ackButton = new AnimatedButton(false, StringTable.getString(2293763), -1, -1, 201, 201, centerX, currentRow.getHeight() + 32);
			ackButton.setColorAt(1, 123, 131);
			ackButton.setFontId(12);
			currentRow.addChild(ackButton);
			nextY = ackButton.getBottomEdge();
		}
		else
		{
			// Indexed by the daysInARow that was raised in this constructor, and the value is
			// inserted into the purchase label's placeholder.
			cost = GameConfig.dailyBonusBuyBackTable[GameConfig.daysInARow];
			centerX = currentRow.getWidth() >> 2;
			AnimatedButton purchaseButton = new AnimatedButton(false, GameUtils.replacePlaceholder(StringTable.getString(2293762), "" + cost), -1, -1, 202, 202, centerX, currentRow.getHeight() + 38);
			purchaseButton.setColorAt(1, 124, 131);
			purchaseButton.setFontId(12);
			currentRow.addChild(purchaseButton);

			AnimatedButton ackButtonPrem = new AnimatedButton(false, StringTable.getString(2293761), -1, -1, 202, 202, centerX * 3, currentRow.getHeight() + 38);
			ackButtonPrem.setColorAt(1, 123, 131);
			ackButtonPrem.setFontId(12);
			currentRow.addChild(ackButtonPrem);
			nextY = ackButtonPrem.getBottomEdge();
		}

		// The panel ends 4 below the last button's bottom edge and is then centred within the
		// design height.
		screen.setHeight(nextY + 4);
		screen.setY((GraphicsCanvas.designHeight >> 1) - (screen.getHeight() >> 1));
	}
}
