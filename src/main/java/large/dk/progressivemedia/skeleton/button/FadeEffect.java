/*
 * Animates an alpha value from a start to a target over a duration and draws a tiled translucent
 * overlay with it. SceneNode starts a fade by setting the fields directly, then calls advance each
 * update and drawOverlay while drawing. A targetAlpha of -1 marks an idle fade.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

//=============================================================================
//	CLASSES
//=============================================================================

public final class FadeEffect
{

    // Fade effect fields
    int alpha;
    int targetAlpha;
    int startAlpha;
    int elapsed;
    int duration;

    public FadeEffect()
    {
        alpha = 0;
        targetAlpha = -1;
        startAlpha = 0;
        elapsed = 0;
        duration = 0;
    }
    
    public final void advance()
    {
        if(targetAlpha != -1)
        {
            // Eases with smoothStep over t = elapsed / duration, with elapsed capped so t never
            // passes 1; e.g. duration 500 and a frameDelta of 16 give t = 0.032 after one frame.
            elapsed += GameMain.frameDelta;
            elapsed = Math.min(elapsed, duration);
            float t = (float)elapsed / (float)duration;
            alpha = (int)CommonUtils.smoothStep(startAlpha, targetAlpha, t);
            alpha = CommonUtils.clampInt(alpha, 0, 255);
            // Going back to -1 at the end stops further updates, so alpha keeps its final value.
            if(elapsed == duration)
            {
                targetAlpha = -1;
            }
        }
    }

    public final void drawOverlay()
    {
        if(alpha != 0)
        {
            for(int y = 0; y < TextRenderer.designWidth; y += 64)
               for(int x = 0; x < TextRenderer.designHeight; x += 64)
               {
                       TextureManager.draw(1241, y, x, false, 0, alpha);
               }
        }        
    }

    
    
}
