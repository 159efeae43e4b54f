/*
 * Shows a quest's rule lines, with the quest's targetValue as the framed icon and a row of up to
 * two bonus amounts beneath. The constructor replaces the body pane's contents with a text block
 * of rule lines and adds a header plus a two-column form holding the maxValue and minValue tags.
 * layout stacks header and form under the body and sets the height from the form, and showDialog
 * logs the title with code 4.
 */
package large.dk.progressivemedia.skeleton.dialogs;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.button.Column;
import large.dk.progressivemedia.skeleton.button.DetailForm;
import large.dk.progressivemedia.skeleton.button.PriceTag;
import large.dk.progressivemedia.skeleton.button.TextBlock;
import large.dk.progressivemedia.skeleton.button.TextEntry;
import large.dk.progressivemedia.skeleton.game.Quest;

public final class DetailDialog
extends BaseDialog {
    PriceTag header;
    DetailForm itemList;

    public DetailDialog(Quest quest, boolean isCancellable) {
        super.initDialog(quest.targetValue, "tmp", null, quest.getIconName(), null, 0, -1, isCancellable, 69);
        TextBlock textBlock = new TextBlock(0, 0, TextRenderer.designWidth, TextRenderer.designHeight, 12, this.getFont());
        TextEntry[] textEntryArray = quest.buildRuleLines(true, false);
        for (int i = 0; i < textEntryArray.length; ++i) {
            // Only the final rule line is added with the true flag.
            textBlock.addLine(textEntryArray[i].text, i == textEntryArray.length - 1);
        }
        this.header = new PriceTag(0, StringTable.getString(589831), 6, 0);
        this.itemList = new DetailForm(false, 2, 0, 0, this.getWidth(), 24);
        PriceTag priceTag = new PriceTag(Column.fromId(290), 0, "+" + quest.maxValue, 0, 0, TextRenderer.designWidth);
        // A zero amount is hidden instead of showing "+0"; e.g. maxValue 0 and minValue 15 leaves
        // only "+15", in the second column.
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
        // With both amounts zero the header is hidden too, yet header and form still take part in
        // layout and in the final height.
        if (quest.maxValue == 0 && quest.minValue == 0) {
            this.header.setVisible(false);
            this.header.setVisible(false);
        }
        // The body items created by configure are disposed first, so the rule text block becomes
        // the only body item.
        this.bodyPane.disposeItems();
        this.bodyPane.addItem(textBlock, true);
    }

    @Override
    public final void layout() {
        super.layout();
        this.header.setX(this.bodyPane.getLeft());
        this.header.setY(this.bodyPane.getBottom() + 6);
        this.itemList.setX(this.header.getRight() + 6);
        this.itemList.setY(this.bodyPane.getBottom() + 6);
        // The form spans from 6 right of the header to 6 short of the body's right edge, e.g. body
        // right 500 and header right 200 give 294.
        this.itemList.setWidth((this.bodyPane.getAbsoluteRight() - this.header.getAbsoluteRight()) - 6);
        this.itemList.layout();
        // The height is set 12 below the form's bottom, replacing rather than extending what
        // super.layout computed.
        this.setHeight(this.itemList.getBottom() + 12);
    }

    @Override
    public final void showDialog() {
        GameLog.log(new LogEntry(4L, this.titleLabel.getText()));
        super.showDialog();
    }
}
