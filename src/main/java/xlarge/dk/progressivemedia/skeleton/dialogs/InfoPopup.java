/*
 * Fixed popup whose title and body both come from the string table; only closeability varies per
 * instance.
 */
package xlarge.dk.progressivemedia.skeleton.dialogs;

import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.widget.Widget;

public final class InfoPopup extends Widget
{
    public InfoPopup( boolean closeable )
    {
        super.configure( StringTable.getString( 720962 ), StringTable.getString( 720963 ), null, 0, -1, closeable, 81, false );
    }
}
