/*
 * Shows a quest's title and text from the string table, with its targetValue as the framed icon
 * and a row of up to two bonus amounts beneath. The constructor adds a header and a two-column
 * form holding the maxValue and minValue tags. layout stacks them under the body and sets the
 * height from the form, and showDialog logs the title with code 8.
 */
package large.dk.progressivemedia.skeleton.dialogs;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.button.Column;
import large.dk.progressivemedia.skeleton.button.DetailForm;
import large.dk.progressivemedia.skeleton.button.PriceTag;
import large.dk.progressivemedia.skeleton.game.Quest;

public final class SummaryDialog
extends BaseDialog {
    PriceTag header;
    DetailForm itemList;

    public SummaryDialog(Quest quest, Object object, boolean isCancellable) {
        // groupId and iconId are string-table ids for the title and body; the button label is
        // string 983040 and the object is passed on as the listener.
        super.initDialog(quest.targetValue, StringTable.getString(quest.groupId), StringTable.getString(quest.iconId), StringTable.getString(983040), object, 0, -1, isCancellable, 68);
        this.header = new PriceTag(0, StringTable.getString(589831), 6, 0);
        this.itemList = new DetailForm(false, 2, 0, 0, this.getWidth(), 24);
        PriceTag priceTag = new PriceTag(Column.fromId(290), 0, "+" + quest.maxValue, 0, 0, TextRenderer.designWidth);
        // A zero amount is hidden instead of showing "+0"; e.g. maxValue 20 and minValue 0 leaves
        // only "+20", in the first column.
        if (quest.maxValue == 0) {
            priceTag.setVisible(false);
        }
        PriceTag priceTag2 = new PriceTag(Column.fromId(293), 0, "+" + quest.minValue, 0, 0, TextRenderer.designWidth);
        if (quest.minValue == 0) {
            priceTag2.setVisible(false);
        }
        this.itemList.addChildToColumn(0, priceTag, false);
        this.itemList.addChildToColumn(1, priceTag2, false);
        this.addChild(this.header);
        this.addChild(this.itemList);
        // The header is hidden only when both amounts are zero; the form still keeps its place in
        // layout.
        if (quest.maxValue == 0 && quest.minValue == 0) {
            this.header.setVisible(false);
            this.header.setVisible(false);
        }
    }

    @Override
    public final void layout() {
        super.layout();
        this.header.setX(this.bodyPane.getLeft());
        this.header.setY(this.bodyPane.getBottom() + 6);
        this.itemList.setX(this.header.getRight() + 6);
        this.itemList.setY(this.bodyPane.getBottom() + 6);
        // E.g. body right 480 and header right 150 give a form width of 324.
        this.itemList.setWidth((this.bodyPane.getAbsoluteRight() - this.header.getAbsoluteRight()) - 6);
        this.itemList.layout();
        // The height ends 12 below the form, replacing what super.layout computed.
        this.setHeight(this.itemList.getBottom() + 12);
    }

    @Override
    public final void showDialog() {
        // Code 8 tells this log entry apart from DetailDialog's code 4.
        GameLog.log(new LogEntry(8L, this.titleLabel.getText()));
        super.showDialog();
    }
}
