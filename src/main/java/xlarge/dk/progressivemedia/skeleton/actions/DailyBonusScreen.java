/*
 * Lays out a framed panel of daily reward cells from the GameConfig tables: a title, a centered
 * message, week rows of day cells, then one or two buttons depending on GameConfig.streakBroken.
 * Each row is a LayoutSpacer, and its children sit at offsets inside it. The panel is then resized
 * to end below the last button and centered vertically. restoreCost is kept for the event that
 * restores a broken streak.
 */
package xlarge.dk.progressivemedia.skeleton.actions;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.entity2.Ride;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.widget.LayoutSpacer;
import xlarge.dk.progressivemedia.skeleton.widget.IconLabel;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.widget.TextPanel;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;
import xlarge.dk.progressivemedia.util.StringTable;

/**
 * Builds the daily bonus calendar panel; the constructor reads GameConfig and may advance
 * GameConfig.userDaysInARow.
 */
public final class DailyBonusScreen {

    public SpriteWidget panel;
    /**
     * Price to restore a broken streak, taken from dailyBonusBuyBackTable; it stays 0 when the
     * streak is intact.
     */
    public int restoreCost;

    public DailyBonusScreen() {
        restoreCost = 0;

        // When the streak is broken the day count is bumped first, so every later use of GameConfig.userDaysInARow sees the
        // raised value.
        if (GameConfig.streakBroken) {
            GameConfig.userDaysInARow++;
        }

        panel = new SpriteWidget(true, SkinRenderer.frameTiles, 255, 10, 10, Graphics.designWidth - 20, Graphics.designHeight - 20);

        // Panel width minus a 10-pixel margin on each side; x and y track where the next day cell
        // goes.
        int inner_width = panel.getWidth() - 20, x, y;

        int text_id, text_id_2;

        if (GameConfig.streakBroken) {
            text_id = 720968;
            text_id_2 = 720967;
        } else {
            text_id = 720966;
            text_id_2 = 720965;

        }

        TextWidget t = new TextWidget(10, 10, inner_width, Font.ascent[8], 0, StringTable.getString(text_id_2), 8);
        t.setTextColor(1);
        panel.addChild(t);

        // The box starts a quarter of the way in and spans half the width, so the message is
        // centered horizontally.
        TextPanel textPanel = new TextPanel((inner_width >> 2), t.getAbsoluteBottom(), (inner_width >> 1), 99);

        TextWidget item = new TextWidget(0, 0, textPanel.getWidth(), Graphics.designHeight, 0, StringTable.getString(text_id), 12);
        textPanel.addItem(item, true);
        item.setTextColor(1);

        panel.addChild(textPanel);

        // Seven cells of 122 pixels make 854, so this left offset centers a full week row; it
        // turns negative when the panel is narrower.
        x = (inner_width - 854) / 2;
        y = textPanel.getInnerY() + 10;

        y += 99;

        // Rounds the count down to a week boundary: counts 1 to 7 give day 2, 8 to 14 give 9, and
        // 15 gives 16. A count of 0 also gives 2, because Java division truncates toward zero.
        int start_day = 2 + (7 * ((GameConfig.userDaysInARow - 1) / 7));

        int row_day = 0;

        LayoutSpacer lo = null;

        for (int i = start_day; i < GameConfig.dailyBonusCashTable.length; i++) {
            // A new row container is created at the current x and y for every seventh cell, so lo
            // is set before the first child is added to it.
            if ((row_day % 7) == 0) {
                lo = new LayoutSpacer(1378, x, y);
                panel.addChild(lo);
            }

            // Child positions are relative to the row, so subtracting the row's starting x gives
            // offsets 0, 122, 244 and so on.
            t = new TextWidget(x - (inner_width - 854) / 2, 0, 122, Font.ascent[10], 0, StringTable.getString(196608) + " " + i, 12);
            t.setTextColor(1);
            lo.addChild(t);

            IconLabel l = null;

            // Priority order: cash reward, then a typed amount, then a ride icon; if all three are
            // empty no label is added.
            if (GameConfig.dailyBonusCashTable[i] != 0) {
                l = new IconLabel(219, 10, "$" + GameConfig.dailyBonusCashTable[i], x - (inner_width - 854) / 2, 49, 122);
            } else if (GameConfig.dailyBonusSuperTicketsTable[i] != 0) {
                l = new IconLabel(220, 10, "" + GameConfig.dailyBonusSuperTicketsTable[i], x - (inner_width - 854) / 2, 49, 122);
            } else if (GameConfig.dailyBonusVoucherTable[i] != -1) {
                Ride r = (Ride) ParkManager.findById(GameConfig.dailyBonusVoucherTable[i]);
                l = new IconLabel(r.iconId, 10, "", x - (inner_width - 854) / 2, 0, 122);
            }

            if (l != null) {
                l.centerContent(true);
                l.setOffset(-15);
                lo.addChild(l);
            }

            // Marks the day after state as the current one, with a different overlay when the streak is broken.
            if (GameConfig.userDaysInARow + 1 == i) {
                LayoutSpacer ls;
                if (GameConfig.streakBroken) {
                    ls = new LayoutSpacer(1380, x - (inner_width - 854) / 2, 0);
                } else {
                    ls = new LayoutSpacer(1379, x - (inner_width - 854) / 2, 0);
                }
                lo.addChild(ls);
            }

            row_day++;
            // After the seventh cell of a row, y moves down and x returns to the row start. At day
            // 29 this is skipped, so x keeps advancing instead.
            if ((row_day % 7) == 0 && i != 29) {

                y += 99;
                x = (inner_width - 854) / 2;

                boolean draw_dots = false;

                // skip the middle weeks of the calendar and mark the gap with dots
                if (start_day == 2) {
                    // Trace: the first row covers days 2 to 8 and ends with i at 8; the jump makes
                    // it 22, and the loop increment resumes at 23. Starting from 9, the row ends
                    // at 15 and also resumes at 23.
                    i += 14;
                    draw_dots = true;
                } else if (start_day == 9) {
                    i += 7;
                    draw_dots = true;
                }

                if (draw_dots) {
                    t = new TextWidget(10, y, inner_width, Font.ascent[9], 0, ". . .", 9);
                    t.setTextColor(1);
                    panel.addChild(t);

                    y += Font.ascent[9];
                }
            } else {
                x += 122;
            }
        }

        int bottom_height = 0;

        if (GameConfig.streakBroken == true) {
            // restoreCost is indexed by the already bumped state, so dailyBonusBuyBackTable must be longer
            // than the highest state.
            restoreCost = GameConfig.dailyBonusBuyBackTable[GameConfig.userDaysInARow];

            StateButton b = null;

            // The two buttons sit at one quarter and three quarters of the last row's width, 75
            // pixels below it.
            int b_x = lo.getWidth() >> 2;

            b = new StateButton(false, MathUtils.replacePlaceholder(StringTable.getString(2293762), "" + restoreCost), -1, -1, 202, 202, b_x, lo.getHeight() + 75);
            b.setColorStop(1, 124, 131);
            b.setFontId(12);
            lo.addChild(b);

            b = new StateButton(false, StringTable.getString(2293761), -1, -1, 202, 202, b_x * 3, lo.getHeight() + 75);
            b.setColorStop(1, 123, 131);
            b.setFontId(12);
            lo.addChild(b);

            bottom_height = b.getAbsoluteBottom();

        } else {
            StateButton b = null;

            // A single button is centered on the last row.
            int b_x = lo.getWidth() >> 1;

            b = new StateButton(false, StringTable.getString(2293763), -1, -1, 201, 201, b_x, lo.getHeight() + 75);
            b.setColorStop(1, 123, 131);
            b.setFontId(12);
            lo.addChild(b);

            bottom_height = b.getAbsoluteBottom();
        }

        // The panel height ends 8 pixels below the last button's absolute bottom.
        bottom_height += 8;

        panel.setHeight(bottom_height);

        panel.setY((Graphics.designHeight >> 1) - (panel.getHeight() >> 1));
    }
}
