/*
 * Builds a summary overlay on a CounterScreen: a button in the bottom-right corner on slideB, and
 * a top-right panel on slideA with a heading, a scrolling text body and a progress counter out of
 * 5. progress is static, so code elsewhere can set it and the next pollResult shows it. When the
 * corner button yields result 0 while the screen is shown, pollResult sets flow mode 5 and starts
 * the slide-out.
 */
package normal.dk.progressivemedia.skeleton.dialog;

import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.util.StringTable;
import normal.dk.progressivemedia.skeleton.button.AnimatedButton;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.TextScrollContainer;
import normal.dk.progressivemedia.skeleton.button.TextWidget;

public final class ScoreSummaryScreen extends CounterScreen
{
    /**
     * These widget fields are static, so each reset replaces those of any earlier instance.
     */
    private static AnimatedButton frame;
    private static TextWidget counterText;
    private static AnimatedWidget counterPanel;
    public static int progress = 0;

    public final void reset()
    {
        super.reset();
        frame = new AnimatedButton(false, null, 288, 221, 221, 221, 0, 0);
        frame.setColorAt(1, 0, 131);
        // Kept 4 in from the right and bottom design edges, measured from the button's own size.
        frame.setAbsolutePosition(GraphicsCanvas.designWidth - frame.getWidth() - 4, GraphicsCanvas.designHeight - frame.getHeight() - 4);
        slideB.addChild(frame);
        // Wide enough for the heading plus a sample "5/5" counter and 16 of padding, and never
        // under 200.
        int width = Math.max(200, FontMetrics.measureWidth(StringTable.getString(0x1c0009), 7) + FontMetrics.measureWidth("5/5", 8) + 16);
        counterPanel = new AnimatedWidget(false, PanelRenderer.panelFrameIds, 255, (GraphicsCanvas.designWidth - 4) - width, 4, width, 100);
        slideA.addChild(counterPanel);
        // Sits below the heading line, inset 8 on each side inside the 100-tall panel.
        AnimatedWidget tabpanel = new AnimatedWidget(false, PanelRenderer.tabFrameIds, 255, 8, 8 + FontMetrics.lineHeight[7], width - 16, (100 - FontMetrics.lineHeight[7]) - 16);
        counterPanel.addChild(tabpanel);
        TextScrollContainer scroller = new TextScrollContainer(0, 0, tabpanel.getWidth(), tabpanel.getHeight());
        tabpanel.addChild(scroller);
        TextWidget summarytext = new TextWidget(4, 4, tabpanel.getWidth() - 8, tabpanel.getHeight(), 4, StringTable.getString(0x1c000a), 12);
        summarytext.setStyle(0);
        summarytext.setWrap(true);
        scroller.addTextItem(summarytext, true);
        TextWidget counterlabel = new TextWidget(8, 4, counterPanel.getWidth(), FontMetrics.lineHeight[7], 0, StringTable.getString(0x1c0009), 7);
        counterlabel.setStyle(0);
        counterPanel.addChild(counterlabel);
        // Shares the heading's row, inset 4 on each side of the panel.
        counterText = new TextWidget(4, 4, counterPanel.getWidth() - 8, FontMetrics.lineHeight[8], 0, progress + "/5", 8);
        counterText.setStyle(2);
        counterPanel.addChild(counterText);
    }

    public final void dispose()
    {
        super.dispose();
    }

    public final int pollResult()
    {
        int result = super.pollResult();
        counterText.setText(progress + "/5");
        switch(state)
        {
        default:
            break;

        case 2:
            switch(result)
            {
            case 0:
                GameConfig.setMode(5);
                beginTransitionOut();
                break;
            }
            break;
        }
        return result;
    }

}
