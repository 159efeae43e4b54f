/*
 * Draws a label as a Button whose three images are chosen every frame. While no base image is set
 * they show a bar frame picked from ratio divided by scale; once setState sets a base image they
 * show one fixed image. After the button draws, it may add a duration text at its top edge, with a
 * pulsing image scale, and wrapped text below the node. setRatio, setScale, setTicks and setValue
 * feed these per-frame choices.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

//=============================================================================
//	PUBLIC CLASSES
//=============================================================================

public final class TextLabel extends Button
{

	private static int textScale = 5;
	private static int barWidth = 297;
        private int value;
        private int pendingValue = 0;
        private int[] glyphs = null;
        private float[] glyphWidths = null;
        private float scale;

        private float ratio;

        private int ticks;
        private String text;

        private float phase;

                
	public TextLabel(String s, int armystate, int state)
	{
            super(false, -1, 0, 0);
				
            setWidth(0x63);
            setHeight(0x6f);				
            scale = 1.0F;				
            ratio = 0.5F;                     
            text = s;
	}

        public final float interpolate()
        {
            return scale;					
        }
	
	@Override
	public final void dispose()
	{
		glyphs = null;
		glyphWidths = null;
		super.dispose();
	}

	public final void setScale(float scale)
	{
		this.scale = scale;
	}
	
	public final void setText(String string)
	{
		text = null;
	}	

        @Override
        public final void tickChildren()
        {

            // ratio divided by scale maps to frames 0 to 33; e.g. the constructor's 0.5 and 1.0
            // give 16.5, which truncates to 16, so image 638 is used.
            int barFrame = CommonUtils.clampInt((int)(ratio / scale * 33F), 0, 33);
 
            phase += GameMain.effectiveDelta * 0.005F;
 
            float amt = (float)Math.sin(phase);
            amt = 0.1F * amt;
            // amt lies between -0.1 and 0.1, so jellyScale stays between 58983 and 72089 around
            // 65536.
            int jellyScale = (int)(amt * 65536F);
            jellyScale += 65536;
            if(getBaseImage() == -1)
            {
                int barAnimID = 622;
                barFrame += barAnimID;
                setTriggeredImage(barFrame);
                setIdleImage(barFrame);
                setHeldImage(barFrame);

            } else
            {
                int barAnimID = 210;
                setTriggeredImage(barAnimID);
                setIdleImage(barAnimID);
                setHeldImage(barAnimID);
            }
            // The images are set before this call, so the call uses this frame's choice.
            super.tickChildren();
            // The duration text appears only once ticks reaches 10, and the horizontal jelly scale
            // applies only in STATE_IDLE.
            if(ticks >= 10 && !Progression.autoRestart)
            {
                if(state == STATE_IDLE)
                {
                    setImageScale(jellyScale);
                }
                String durationString = CommonUtils.formatDurationWords(ticks, 2);
                int textID = 12;
                int textX = getCenterX();
                int textY = getAbsoluteTop();
                boolean bounce = true;
                MenuLayout.drawTextAligned(durationString, textID, textX, textY, bounce, true);
            }
            if(text != null)
            {
                int textID = 12;
                // Centres the text block on the node: its left edge is 148 (half of barWidth) left
                // of centre, it wraps at 297, and it starts at the node's bottom edge.
                int textX = getCenterX() - (barWidth >> 1);
                int textY = getAbsoluteBottom();
                int wrapWidth = barWidth;
                int height = textScale * FontTable.glyphHeight[textID];
                int scale = 0;
                int rows = 1;
                boolean bounce = false;
                MenuLayout.drawWrappedText(text, textID, textX, textY, wrapWidth, height, scale, rows, bounce);
            }
        }
	
	public final void setRatio(float ratio)
	{
		this.ratio = ratio;
	}
	
	/**
	 * Setting base image 216 switches tickChildren to image 210. Resetting ticks hides the
	 * duration text until setTicks gives a value of 10 or more.
	 */
	public final void setState(int state)
	{
		setBaseImage(216);
                ticks = 0;
		setLabel("");
	}

	public final void setTicks(int ticks)
	{
		this.ticks = ticks;
	}

        /**
         * Shows the number as the button's label.
         */
        public final void setValue(int value) {

            this.value = value;
            setLabel("" + this.value);
            setTextAlign(9);
            setTextOffset(13);

	}
}
