/*
 * Builds a scrollable credits page inside the dialog body and returns to a menu page when the
 * dialog is dismissed. reset fills a static list of tagged lines, where each group opens with an
 * entry tagged 6 and its names follow tagged 11. It then copies every entry, in order, into a
 * TextScrollContainer nested in an inset AnimatedWidget page. dispose clears that list. pollResult
 * returns the base result unchanged and only adjusts the menu scroll while the dialog state is 2.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.TextScrollContainer;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.friends.widgets.TaggedText;
import normal.dk.progressivemedia.util.StringTable;

public final class CreditsScreen extends BaseDialog {

    /**
     * Static, so it is shared by every instance. reset replaces it and dispose clears and nulls
     * it, so nothing may read it after dispose without another reset.
     */
    private static ObjectList stringElements;

    @Override
    public final void reset() {
        super.buildWithTitle(StringTable.getString(0x1c0021));

        // A fresh list on each reset, so opening the screen again does not append a second copy of
        // every line.
        stringElements = new ObjectList();

        stringElements.add(new TaggedText(6, StringTable.getString(0x260000)));
        stringElements.add(new TaggedText(11, "Alex Morrow"));
        // Entries with empty text act as blank spacer lines between groups; the last group is not
        // followed by one.
        stringElements.add(new TaggedText(11, ""));

        stringElements.add(new TaggedText(6, StringTable.getString(0x260001)));
        stringElements.add(new TaggedText(11, "Sam Whitfield"));
        stringElements.add(new TaggedText(11, "Chris Dalton"));
        stringElements.add(new TaggedText(11, "Pat Ingram"));
        stringElements.add(new TaggedText(11, ""));

        stringElements.add(new TaggedText(6, StringTable.getString(0x260002)));
        stringElements.add(new TaggedText(11, "Robin Ashford"));
        stringElements.add(new TaggedText(11, ""));

        stringElements.add(new TaggedText(6, StringTable.getString(0x260003)));
        stringElements.add(new TaggedText(11, "Lars Venner"));
        stringElements.add(new TaggedText(11, ""));

        stringElements.add(new TaggedText(6, StringTable.getString(0x260004)));
        stringElements.add(new TaggedText(11, "Erik M Holm"));
        stringElements.add(new TaggedText(11, "Mads Lindqvist"));
        stringElements.add(new TaggedText(11, "Tor Eng Vik"));
        stringElements.add(new TaggedText(11, ""));

        stringElements.add(new TaggedText(6, StringTable.getString(0x260005)));
        stringElements.add(new TaggedText(11, "Karl Brandt"));
        stringElements.add(new TaggedText(11, ""));
        
        stringElements.add(new TaggedText(6, "Northwind Studio"));
        stringElements.add(new TaggedText(11, "Nils Ekberg"));
        stringElements.add(new TaggedText(11, "Oskar Dahl"));
        stringElements.add(new TaggedText(11, "Per Lund"));

        // The page is inset 4 pixels on every side of the body, hence the body width and height
        // minus 8.
        AnimatedWidget page = new AnimatedWidget(false, PanelRenderer.tabFrameIds, 0xff, 4, 4, body.getWidth() - 8, body.getHeight() - 8);
        body.addChild(page);

        TextScrollContainer textHolder = new TextScrollContainer(4, 4, page.getWidth() - 8, page.getHeight() - 8);
        textHolder.setPaddingY(40);

        for (int i = 0; i < stringElements.size(); i++) {
            TaggedText element = (TaggedText) stringElements.get(i);
            // The last flag is true only for the final entry. With the 26 entries added above,
            // only i = 25 passes true, so the container can tell where the list ends.
            textHolder.addText(element.text, element.value, true, i == stringElements.size() - 1);
        }
        page.addChild(textHolder);
    }

    @Override
    public final void dispose() {
        // The null check lets dispose run before any reset, or run twice, without failing.
        if (stringElements != null) {
            stringElements.clear();
            stringElements = null;
        }
        super.dispose();
    }

    @Override
    public final int pollResult() {
        int firstByte = super.pollResult();

        switch (state) {
            case 2:
                MenuScreen.setScroll(5, 2);
                break;
        }

        return firstByte;
    }

    @Override
    public final void onDismissed() {
        // Dismissal always lands on menu page 12 and puts the menu scroll back at the origin.
        MenuScreen.switchPage(12, 2);
        MenuScreen.setScroll(0.0f, 0.0f);
    }
}
