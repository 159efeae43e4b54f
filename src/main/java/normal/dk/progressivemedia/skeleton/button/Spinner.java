/*
 * Animated marker drawn beside a target node: animate advances an angle and turns its sine into a
 * pulsing scale. draw renders one of two texture frames at that scale near the target, mirrored
 * vertically and placed lower when the page view would cover the spot. register stores the spinner
 * in one of two static GameConfig fields chosen by its type.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.d.cache.PageLoader;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.script.ScriptQueue;
import normal.dk.progressivemedia.skeleton.util.GameUtils;

public final class Spinner {

   public static int TYPE_NORMAL = 0;
   public static int TYPE_ALT = 1;
   Node target;
   /**
    * Scale where 65536 corresponds to a factor of 1.0; animate keeps it between 0.75 and 1.2 of
    * that.
    */
   int scale;
   float angle;
   boolean large;
   boolean flipped;
   boolean alternate;

   public Spinner(Node target, int type, boolean large) {
      this.target = target;
      this.scale = 65536;
      this.angle = 0.0F;
      this.large = large;
      this.flipped = false;
      this.alternate = type == TYPE_ALT;
   }

   public final void dispose() {
      this.target = null;
      ScriptQueue.releaseAll();
   }

   public final void animate() {
      // The angle grows by 0.4 degrees per unit of frameDelta and drops by 360 on reaching it; at
      // 90 degrees the sine is 1 and the scale peaks, and at 270 it bottoms out.
      this.angle += GameMain.frameDelta * 0.4f;
      if(this.angle >= 360.0F)
         this.angle -= 360.0F;

      this.scale = (int)GameUtils.lerp((int)(0.75F * 65536.0F), (int)(1.2F * 65536.0F), ((float)Math.sin(Math.toRadians(this.angle)) + 1.0F) * 0.5F);
   }


   public final void draw() {
      int originX = this.target.getOriginX();
      int originY = this.target.getOriginY();
      int width = this.target.getWidth();
      int height = this.target.getHeight();
      // flip the marker below the target once the page view would overlap it
      if(!this.flipped) {
         boolean overlaps = false;
         // Overlap is only tested while PageLoader.canStart() is false: it holds when the view's
         // bottom plus 4 lies below the target's top minus 27. Once flipped the test is skipped,
         // so the marker stays flipped.
         if(!PageLoader.canStart())
         {
             int viewBottom = PageLoader.view!=null?PageLoader.view.getHeight() + 4:0;
             if(viewBottom > originY - 27)
             {
                 overlaps = true;
             }
         }
         this.flipped = overlaps;
      }

      int scaleY;
      if(this.flipped)
         scaleY = -this.scale;
      else
         scaleY = this.scale;

      // Flipped markers sit at 80% of the target's height instead of 20%, and their negative y
      // scale mirrors the frame.
      int offsetY = (int)((this.flipped?0.8F:0.2F) * (float)height);
      int frame;
      if(this.large)
         frame = 209;
      else
         frame = 208;

      // Large markers are placed at 40% of the target's width, small ones at 65%.
      if(this.large)
         TextureManager.drawFrameScaledXY(frame, originX + (int)((float)width * 0.4F), originY + offsetY, this.scale, scaleY);
      else
         TextureManager.drawFrameScaledXY(frame, originX + (int)((float)width * 0.65F), originY + offsetY, this.scale, scaleY);
   }

   public final void register() {
      if(this.alternate)
         GameConfig.state = this;
      else
         GameConfig.updateCount = this;
   }
}
