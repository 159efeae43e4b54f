/*
 * Pairs an action's display text with a column into a one-row lookup table; getText and
 * getLookupValue read them back.
 */
package xlarge.dk.progressivemedia.skeleton.actions;

import xlarge.dk.progressivemedia.util.StringTable;

public final class ActionData {

    private static int TABLE[][] = {
        { 217, 217, 217, 217, 217, 217, },
    };
    
    private String text;
    
    public int row = 0;
    public int column;
    
    private int textId;

    public ActionData(int row, int column, String text) {
        this.column = column - 1;
        this.text = text;

        textId = -1;
    }

    public final String getText() {
        if (textId != -1) {
            text = StringTable.getString(this.textId);
            textId = -1;
        }
        return text;
    }

    public final int getLookupValue() {
        // TABLE has only row 0, so any other row throws; constructor columns 1 to 6 become indexes
        // 0 to 5, and any other column throws ArrayIndexOutOfBoundsException.
        return TABLE[this.row][ this.column];
    }
}
