/*
 * Shows the client version as major.minor.patch, built from the first three entries of
 * Logger.getClientVersion, inside a scrolling text page, and returns to menu page 12 when
 * dismissed. dispose and pollResult only defer to the base dialog.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.TextScrollContainer;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.util.StringTable;

public final class VersionScreen extends BaseDialog {

    @Override
    public final void reset() {
        super.buildWithTitle(StringTable.getString(0x1c0023));

        AnimatedWidget page = new AnimatedWidget(false, PanelRenderer.tabFrameIds, 0xff, 4, 4, body.getWidth() - 8, body.getHeight() - 8);
        body.addChild(page);

        int[] version = Logger.getClientVersion();
        // For example, {1, 4, 2} gives "1.4.2"; the array must hold at least three entries.
        String versionString = version[0] + "." + version[1] + "." + version[2];

        // The version string is substituted into a string table template rather than shown on its
        // own.
        TextWidget versionText = new TextWidget(0, 0, page.getWidth(), 0, 0, GameUtils.replacePlaceholder(StringTable.getString(0x1c0029), versionString), 12);

        TextScrollContainer textHolder = new TextScrollContainer(4, 4, page.getWidth() - 8, page.getHeight() - 8);
        textHolder.setPaddingY(40);
        textHolder.addTextItem(versionText, true);

        page.addChild(textHolder);
    }

    @Override
    public final void dispose() {
        super.dispose();
    }

    @Override
    public final int pollResult() {
        return super.pollResult();
    }

    @Override
    public final void onDismissed() {
        MenuScreen.switchPage(12, 2);
    }
}
