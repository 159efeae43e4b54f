package xlarge.dk.progressivemedia.skeleton.invite;

import xlarge.dk.progressivemedia.burstly.BurstlyAd;
import xlarge.dk.progressivemedia.burstly.BurstlyManager;
import xlarge.dk.progressivemedia.burstly.ZoneIds;
import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.widget.IconButton;
import xlarge.dk.progressivemedia.skeleton.widget.ScrollPanel;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;

public final class LegalScreen extends SlidingScreen {
    private static BurstlyAd legalView = null;
    private StateButton acceptButton = null;

    @Override
    public final void onAction() {
        // Reached through select when the sliding screen's action button (id 1) is pressed.
        GameHud.switchPage(3, 2);
    }

    @Override
    public final void init() {
        // setTitle builds the whole sliding layout and resets the transition state, so it must
        // come before anything touches listArea or contentPanel.
        super.setTitle(StringTable.getString(1835042));
        // Background and scroll panel are each inset 8 px on every side of their parent.
        SpriteWidget bg = new SpriteWidget(false, SkinRenderer.sliderTiles, 255, 8, 8, listArea.getWidth() - 16, listArea.getHeight() - 16);
        listArea.addChild(bg);
        ScrollPanel sl = new ScrollPanel(8, 8, bg.getWidth() - 16, bg.getHeight() - 16);
        sl.setPaddingY(16);
        
        int gw = contentPanel.getWidth();
        int gh = gw >> 1;
        
        // pairs of (string id, button id)
        int[] items = new int[]{1835043, 2, 1835044, 3, 1835045, 4, 1835046, 5, 1835048, 6, 1835041, 7};
        // rtl starts at 526 and only grows, so short labels still get a 526 px minimum.
        int tx, rtl = 526;
        
        for (int i = 0; i < items.length; i += 2) {
            // Width of the uppercase label in font 12 plus 8 px on each side; e.g. a label
            // measuring 540 gives 556, which replaces 526.
            tx = Font.measureText(StringTable.getString(items[i]).toUpperCase(), 12);
            tx += 2 * 8;
            
            if (tx > rtl) {
                rtl = tx;
            }
        }
        
        int gx, gf;
        IconButton b;
        
        for (int i = 0; i < items.length; i += 2) {
            gx = 37;
            gf = rtl;
            
            // Every button receives the same rtl from the first loop, so the widths do not depend
            // on each label's own length.
            b = new IconButton(SkinRenderer.scrollbarTiles, false, StringTable.getString(items[i]), gh, gx, gf);
            b.setColorStop(1, items[i + 1], 0x83);
            b.setFontId(12);
            sl.addChild(b, false);
            
            // Kept so update can relabel this button each frame.
            if (items[i + 1] == 6) {
                acceptButton = b;
            }
        }
        
        bg.addChild(sl);
    }

    @Override
    public final void release() {
        if (legalView != null) {
            legalView.hide();
        }
        super.release();
    }
    
    @Override
    public final int update() {
        int k = super.update();
    
        // Read every frame so the links below follow a language change.
        String lang = GameConfig.currentLanguage();
    
        switch (k) {
            case 0x02:
                GameHud.switchPage(13, 2);
                break;
            case 0x03:
                PMiPSP.openURL("http://terms.example/legalapp/mobileeula/US/" + lang + "/GM/");
                break;
            case 0x04:
                PMiPSP.openURL("http://terms.example/legalapp/WEBPRIVACY/US/" + lang + "/PC/");
                break;
            case 0x05:
                PMiPSP.openURL("http://terms.example/legalapp/WEBTERMS/US/" + lang + "/PC/");
                break;
            case 0x06:
                GameHud.switchPage(14, 2);
                break;
            case 0x07:
                GameHud.switchPage(11, 2);
                break;
        }

        // Relabeled every frame, so the label set here overrides the one given in init.
        if (PMiPSP.telemetryEnabled()) {
            acceptButton.setLabel(StringTable.getString(1835048));
        } else {
            acceptButton.setLabel(StringTable.getString(1835047));
        }

        return k;
    }
    @Override
    public final void onEnter() {
        // Hides every other ad before this page's view appears.
        BurstlyManager.hideAll();
        
        // The first entry creates and configures the view; later entries reuse it and only show it
        // again.
        if (legalView == null) {
            legalView = new BurstlyAd(8);
            legalView.configure(0, ZoneIds.zoneId(ZoneIds.SLOT_7));
        } else {
            legalView.show();
        }
    }
    
    @Override
    public final void hide() {
        super.hide();
        if (legalView != null) {
            legalView.hide();
        }
    }
}
