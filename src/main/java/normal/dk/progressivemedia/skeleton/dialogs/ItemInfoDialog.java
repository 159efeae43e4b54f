/*
 * Full-screen panel that shows an item's image with scrolling text beside it and a button on its
 * right edge. showItem stores the image index and text, then sizes every part from that image's
 * texture size. update draws the two backgrounds and the image only after showItem has been
 * called, then lets the children draw on top.
 */
package normal.dk.progressivemedia.skeleton.dialogs;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.TextScrollContainer;

public final class ItemInfoDialog extends AnimatedWidget
{
    /**
     * -1 means no item has been shown yet; otherwise it is a texture index used both for sizing
     * and for drawing.
     */
    protected int selectedIndex;
    protected AnimatedButton okButton;
    protected TextScrollContainer messagePanel;
    
    public ItemInfoDialog() {
        super(true, null, 255, 0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight);
        this.selectedIndex = -1;
        this.messagePanel = new TextScrollContainer(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight);
        // A single empty text item at index 0, which showItem later fills.
        this.messagePanel.addText("", 4, false, false);
        this.messagePanel.setPaddingX(8);
        this.messagePanel.setPaddingY(8);
        this.addChild(this.messagePanel);
        this.okButton = new AnimatedButton(false, 233, 0, 0);
        this.okButton.setColorAt(1, 0, 131);
        this.addChild(this.okButton);
        // Replaces the earlier padding with a quarter of the button's width; this needs the button
        // to exist first.
        this.messagePanel.setPaddingX(this.okButton.getWidth() >> 2);
        this.messagePanel.requestRelayout(true);
        this.messagePanel.setPaddingY(8);
    }
    
    @Override
    public final void dispose() {
        super.dispose();
    }
    
    public final void showItem(final int selectedIndex, final String s) {
        this.selectedIndex = selectedIndex;
        this.messagePanel.getItem(0).setText(s);
        this.messagePanel.relayoutItems();
        this.messagePanel.resetOffset();
        this.okButton.setActive(true);
        // Size the panel around the item image and leave room for the button on the right
        this.setHeight(TextureManager.getHeight(this.selectedIndex) - 8);
        this.setWidth(GraphicsCanvas.designWidth - PanelRenderer.headerRect.width - (this.okButton.getWidth() >> 1) - 8);
        // The text starts 8 pixels before the image's right edge.
        this.messagePanel.setX(TextureManager.getWidth(this.selectedIndex) - 8);
        this.messagePanel.setWidth(this.getWidth() - this.messagePanel.getX() - (this.okButton.getWidth() >> 1) - 8);
        this.messagePanel.setHeight(this.getHeight() - 32);
        // The shift binds after the subtraction, so this is (height − panelHeight) / 2; with panel
        // height = height − 32 that is always 16.
        this.messagePanel.setY(this.getHeight() - this.messagePanel.getHeight() >> 1);
        // The button sits on the panel's right edge, level with the middle of the text panel.
        this.okButton.setRawPosition(this.getWidth(), this.messagePanel.getY() + (this.messagePanel.getHeight() >> 1));
    }
    
    /**
     * Enables or disables the button as the argument says.
     */
    public final void setButtonEnabled(final boolean b) {
        this.okButton.setActive(b);
    }
    
    @Override
    public final int updateTree() {
        return super.updateTree();
    }
    
    @Override
    public final void update() {
        if (this.selectedIndex != -1) {
            // Backgrounds are drawn before super.update so that the children appear over them.
            PanelRenderer.drawFrame9Slice(PanelRenderer.panelFrameIds, 255, this.getScreenX(), this.getScreenY(), this.getWidth(), this.getHeight());
            PanelRenderer.drawFrame9Slice(PanelRenderer.tabFrameIds, 255, this.messagePanel.getScreenX(), this.messagePanel.getScreenY(), this.messagePanel.getWidth(), this.messagePanel.getHeight());
            TextureManager.drawFrame(this.selectedIndex, this.getOriginX(), this.getBottomEdge());
        }
        super.update();
    }
    
    /**
     * Disposes only the button; the rest of the panel is untouched.
     */
    public final void disposeButton() {
        this.okButton.dispose();
    }
}
