/*
 * Shows the telemetry opt-in state and a button that flips it. reset sets the title from the
 * current setting, and setupPanel builds an inset panel holding a text pane and the toggle button.
 * The button raises action 2, which pollAction turns into the toggle and a switch to panel 12.
 * onClose disposes the panel so the next setupPanel does not stack a second one.
 */
package large.dk.progressivemedia.skeleton.menu;

import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.button.TextPane;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;

public final class TelemetryScreen extends TextDialog {

    private AnimatedWidget telemetryPanel;

    @Override
    public final void reset() {
        super.show(PMiPSP.telemetryEnabled() ? StringTable.getString(1835048) : StringTable.getString(1835047));
    }

    @Override
    public final void release() {
        this.telemetryPanel = null;
        super.release();
    }

    @Override
    public final int pollAction() {
        int action = super.pollAction();
        // Action 2 comes from the toggle button (see setTriggerEvent below); the screen then
        // leaves through onAction.
        if (action == 2) {
            PMiPSP.enableTelemetry(!PMiPSP.telemetryEnabled());
            onAction();
        }
        return action;
    }

    @Override
    public final void setupPanel() {
        boolean ti = PMiPSP.telemetryEnabled();
        this.messageText.setText(ti ? StringTable.getString(1835048) : StringTable.getString(1835047));
        // The panel is inset 6 on each side of the scroll area; all three texts come from the
        // current setting, read once into ti.
        this.telemetryPanel = new AnimatedWidget(false, MenuLayout.buttonPressFrames, 255, 6, 6, this.scrollArea.getWidth() - 12, this.scrollArea.getHeight() - 12);
        this.scrollArea.addChild(this.telemetryPanel);
        Label label = new Label(0, 0, this.telemetryPanel.getWidth(), 0, 0, ti ? StringTable.getString(1835050) : StringTable.getString(1835051), 12);
        label.setWrap(false);
        // Leaves room for the button: a 300-high panel gives a pane height of 300 - 57 - 24 = 219,
        // and the button's last argument is 300 - 28 - 12 = 260.
        TextPane tutPane = new TextPane(6, 6, this.telemetryPanel.getWidth() - 12, (this.telemetryPanel.getHeight() - 57) - 24);
        tutPane.setPaddingY(6);
        tutPane.addTextItem(label, true);
        this.telemetryPanel.addChild(tutPane);
        Button button = new Button(false, ti ? StringTable.getString(1835053) : StringTable.getString(1835052), -1, -1, 201, 201, this.telemetryPanel.getWidth() >> 1, (this.telemetryPanel.getHeight() - 28) - 12);
        button.setTriggerEvent(1, 2);
        this.telemetryPanel.addChild(button);
    }

    @Override
    public final void onAction() {
        super.onAction();
        GameScreen.switchPanel(12, 2);
    }

    @Override
    public final void onClose() {
        // Assumes setupPanel ran first, because telemetryPanel is dereferenced here without a null
        // check.
        this.telemetryPanel.dispose();
        this.telemetryPanel = null;
    }
}
