package xlarge.dk.progressivemedia.skeleton.dialogs;

import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameLog;
import xlarge.dk.progressivemedia.skeleton.LogEntry;
import xlarge.dk.progressivemedia.skeleton.dialogs.IconDialog;

public final class CounterPopup extends IconDialog
{
    
    int slot;
    
    public CounterPopup( int slot, boolean enabled, String message, String title, int amount, boolean cbSet )
    {
        // The slot is stored before setup so it stays available to later callbacks; setup also
        // receives it, which sizes the icon area, and IconDialog's iconId, which drawIcon draws
        // over the frame, is set to it after.
        this.slot = slot;
        super.setup( slot, enabled, title, message, StringTable.getString( 720959 ), null, 0, -1, true, 71, false );
        iconId = slot;
    }
    
    @Override
    public final void onShow()
    {
        // Reads the counter before the base confirm, which may close or reset the dialog.
        GameLog.log( new LogEntry( 16L, counterText.getText() ) );
        super.onShow();
    }
}
