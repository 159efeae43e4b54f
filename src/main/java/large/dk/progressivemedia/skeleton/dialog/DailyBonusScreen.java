/*
 * Builds the daily bonus panel in its constructor. Title and body strings, the current-day marker,
 * the buttons and the price depend on GameConfig.paused. Days are laid out in rows of up to seven
 * columns, 95 wide, with a cash, super ticket or voucher tag for each day. Rows that fall before
 * the current week are skipped. When paused, cost is taken from dailyBonusBuyBack, and
 * ActionDispatcher event 30 later charges that amount.
 */
package large.dk.progressivemedia.skeleton.dialog;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.attraction.BuildingData;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.Column;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.PriceTag;
import large.dk.progressivemedia.skeleton.button.TextPane;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public final class DailyBonusScreen {
	/**
	 * Stays 0 unless the panel is built while paused.
	 */
	public int cost = 0;
	public AnimatedWidget panel;

	public DailyBonusScreen() {
		// Runs before any layout, so firstDay, the day marker and cost all see the incremented
		// gameMode.
		if (GameConfig.paused) {
			GameConfig.gameMode++;
		}
		panel = new AnimatedWidget(true, MenuLayout.buttonBgFrames,
				255, 7, 7,
				TextRenderer.designWidth - 14,
				TextRenderer.designHeight - 14);
		int innerWidth = panel.getWidth() - 14;
		Label titleLabel;
		Label dayLabel;
		Column day;
		int page = 0;
		int first = 0;
		if (GameConfig.paused) {
			first = 720968;
			page = 720967;
		} else {
			first = 720966;
			page = 720965;
		}

		titleLabel = new Label(7, 7, innerWidth, FontTable.glyphHeight[8], 0, StringTable.getString(page), 8);
		titleLabel.setTextAlign(1);
		panel.addChild(titleLabel);
		TextPane textPane = new TextPane(innerWidth >> 2, titleLabel.getAbsoluteBottom(), innerWidth >> 1, 77);
		Label dayLabel2 = new Label(0, 0, textPane.getWidth(), TextRenderer.designHeight, 0, StringTable.getString(first), 12);
		textPane.addTextItem(dayLabel2, true);
		dayLabel2.setTextAlign(1);
		panel.addChild(textPane);
		// 665 is seven columns of 95, so this centres a full row inside the panel.
		int padding = (innerWidth - 665) / 2;
		int textBottom = textPane.getAbsoluteTop() + 7;
		day = null;
		int rowY = textBottom + 77;
		// rows start at the week that holds the current day
		int firstDay = (GameConfig.gameMode - 1) / 7 * 7 + 2;
		int count = 0;
		int columnX = padding;
		for (int dayIndex = firstDay; dayIndex < GameConfig.dailyBonusCash.length; dayIndex++) {
			// A new Column starts every seven days. Labels and tags are placed at columnX -
			// padding, relative to the row start.
			if (count % 7 == 0) {
				day = new Column(1378, columnX, rowY);
				panel.addChild(day);
			}
			dayLabel = new Label(columnX - padding, 0, 95, FontTable.glyphHeight[10], 0, "" + StringTable.getString(196608) + " " + dayIndex, 12);
			dayLabel.setTextAlign(1);
			day.addChild(dayLabel);
			PriceTag priceTag = null;
			// Cash wins over super tickets, which win over a voucher, where -1 means none. A day
			// with none of these gets no tag.
			if (GameConfig.dailyBonusCash[dayIndex] != 0) {
				priceTag = new PriceTag(219, 10, "$" + GameConfig.dailyBonusCash[dayIndex], columnX - padding, 38, 95);
			} else if (GameConfig.dailyBonusSuperTickets[dayIndex] != 0) {
				priceTag = new PriceTag(220, 10, GameConfig.dailyBonusSuperTickets[dayIndex] + "", columnX - padding, 38, 95);
			} else if (GameConfig.dailyBonusVoucher[dayIndex] != -1) {
				BuildingData entity = (BuildingData) ParkManager.findByTag(GameConfig.dailyBonusVoucher[dayIndex]);
				priceTag = new PriceTag(entity.stopAnimId, 10, "", columnX - padding, 0, 95);
			}
			if (priceTag != null) {
				priceTag.centerContent(true);
				priceTag.overlapTextOnIcon(-11);
				day.addChild(priceTag);
			}
			// Marks the day after gameMode, with a different overlay when paused.
			if (GameConfig.gameMode + 1 == dayIndex) {
				if (GameConfig.paused) {
					day.addChild(new Column(1380, columnX - padding, 0));
				} else {
					day.addChild(new Column(1379, columnX - padding, 0));
				}
			}
			count++;
			// No row break follows day 29. From firstDay 2 or 9 the index jumps so that, after the
			// loop's increment, the next row starts at day 23, with an ellipsis line above it.
			if (count % 7 == 0 && dayIndex != 29) {
				rowY += 77;
				boolean skipped = false;
				if (firstDay == 2) {
					dayIndex += 14;
					skipped = true;
				} else if (firstDay == 9) {
					dayIndex += 7;
					skipped = true;
				}
				if (skipped) {
					dayLabel = new Label(7, rowY, innerWidth, FontTable.glyphHeight[9], 0, ". . .", 9);
					dayLabel.setTextAlign(1);
					panel.addChild(dayLabel);
					rowY += FontTable.glyphHeight[9];
				}
				columnX = padding;
			} else {
				columnX += 95;
			}
		}
		int bottom;
		if (GameConfig.paused) {
			// While paused the restore cost comes from dailyBonusBuyBack at the already incremented
			// gameMode.
			cost = GameConfig.dailyBonusBuyBack[GameConfig.gameMode];
			// While paused, two buttons go at one quarter and three quarters of the last row's
			// width; otherwise one button is centred.
			int buttonX = day.getWidth() >> 2;
			Button line0 = new Button(false,
					CommonUtils.replaceFirstPlaceholder(StringTable.getString(2293762), "" + cost),
					-1, -1, 202, 202,
					buttonX, day.getHeight() + 57);
			line0.setEvent(1, 124, 131);
			line0.setTextAlign(12);
			day.addChild(line0);
			Button line1 = new Button(false,
					StringTable.getString(2293761),
					-1, -1, 202, 202,
					buttonX * 3, day.getHeight() + 57);
			line1.setEvent(1, 123, 131);
			line1.setTextAlign(12);
			day.addChild(line1);
			bottom = line1.getAbsoluteBottom();
		} else {
			int buttonX = day.getWidth() >> 1;
			Button line0 = new Button(false,
					StringTable.getString(2293763),
					-1, -1, 201, 201,
					buttonX, day.getHeight() + 57);
			line0.setEvent(1, 123, 131);
			line0.setTextAlign(12);
			day.addChild(line0);
			bottom = line0.getAbsoluteBottom();
		}
		// The panel height fits the lowest button plus 6, then the panel is centred vertically.
		panel.setHeight(bottom + 6);
		panel.setY((TextRenderer.designHeight >> 1) - (panel.getHeight() >> 1));
	}
}
