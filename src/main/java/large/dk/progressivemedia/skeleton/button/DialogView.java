/*
 * Builds a message dialog from a title label, a counter label, a text pane and up to two buttons.
 * configure rebuilds every child from the given strings and action ids. showDialog runs layout,
 * which sizes and centres the dialog, and may pause the game; resumeGame undoes that pause when
 * pauseGame is set. updateAndGetEvent passes a matching button event and the payload to
 * ActionDispatcher, then reduces the event to 1 for the primary action and 2 for any other match.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.dialog.ActionDispatcher;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public class DialogView extends SceneNode {

   private String bodyText;
   private String titleText;
   /**
    * An opaque value handed to ActionDispatcher along with the event; dispose clears it.
    */
   private Object payload;
   /**
    * A value of -1 means configure creates no primary button.
    */
   protected int primaryId;
   public boolean pauseGame;
   private int secondaryId;
   private boolean handled;
   public boolean dismissable;
   public boolean open;
   protected Label titleLabel;
   protected Label counterLabel;
   protected TextPane bodyPane;
   protected Button primaryButton;
   protected Button secondaryButton;
   public int extra = -1;

   public DialogView() {
      super(0, 0, TextRenderer.designWidth, TextRenderer.designHeight);
   }

   public DialogView (String body, String title, Object payload,
                          int primaryId, int secondaryId, boolean pauseGame,
                          int extra, boolean dismissable) {
      super(0, 0, TextRenderer.designWidth, TextRenderer.designHeight);
      configure(body, title, payload, primaryId, secondaryId, pauseGame, extra, dismissable);
   }

   @Override
   public void dispose() {
      titleLabel = null;
      bodyPane = null;
      primaryButton = null;
      secondaryButton = null;
      payload = null;

      super.dispose();
   }

   /**
    * The counter is shown only when maxIndex is at least 5, and the index is capped; e.g. index 7
    * with maxIndex 6 shows "6 / 6". Below 5 the label is blanked and no buttons move.
    */
   public final void updateCounter(int index, int maxIndex) {
      if (maxIndex < 5){
         counterLabel.setText("");
      }else{
         counterLabel.setText(Math.min(index, maxIndex)+ " / "+ maxIndex);
         // Right-aligns the counter 46 pixels inside the right edge, which leaves room for the
         // buttons placed on that edge.
         counterLabel.setX(getWidth()-counterLabel.getTextWidth()-6-40);
         
         if (primaryButton != null){
            primaryButton.setLocalPosition(getWidth(), (int) (getHeight() * 0.75f));
         }
         // On the last page no next button is added, and an existing one stays where it was.
         if (index != maxIndex){
            if (secondaryButton == null){
               secondaryButton = new Button(false, GameScreen.panelId(29), 0, 0);
               // Event 10 is one of the ids that updateAndGetEvent forwards to the dispatcher.
               secondaryButton.setEvent(1, 10, -1);
            
               addChild(secondaryButton);
            }else{
               // Reuses the existing button by resetting its images, rather than adding a second
               // child.
               secondaryButton.setHeldImage(221);
               secondaryButton.setTriggeredImage(221);
               secondaryButton.setIdleImage(221);
               secondaryButton.setBaseImage(GameScreen.panelId(29));
            }
            secondaryButton.setLocalPosition(getWidth(), (int) (getHeight() * 0.3f));
         }
         
      }
   }

   public void configure(final String body, final String title,
                               final Object payload, final int primaryId,
                               int secondaryId, final boolean pauseGame,
                               final int extra, final boolean dismissable) {
      String safeBody = body;
      // Any body containing this text is replaced by a string-table message before it is stored or
      // logged.
      if (body.indexOf("isInternetReachable()") >= 0){
         safeBody = StringTable.getString(720978);
      }

      // Clears the earlier children so that configuring again does not stack duplicate labels and
      // buttons.
      destroyChildren(true);

      LevelManager.log("Creating dialog: " + title + " : " + safeBody);

      bodyText = safeBody;
      titleText = title;
      this.payload = payload;
      this.primaryId = primaryId;
      this.secondaryId = secondaryId;
      this.pauseGame = pauseGame;
      this.dismissable = dismissable;

      this.extra = extra;

      open = true;

      bodyPane = new TextPane(0, 0, TextRenderer.designWidth,
                                 TextRenderer.designHeight);

      bodyPane.addText(bodyText, 4, false, false);
      bodyPane.setPaddingX(12);
      bodyPane.setPaddingY(6);
      addChild(bodyPane);

      titleLabel = new Label(0, 0,
                                TextRenderer.designWidth,
                                TextRenderer.designHeight, 0, titleText, 7);
      titleLabel.setWrap(true);
      titleLabel.setTextAlign(0);
      addChild(titleLabel);

      counterLabel = new Label(0, 6,
                                TextRenderer.designWidth,
                                FontTable.glyphHeight[12], 0, "",12);
      counterLabel.setWrap(false);
      counterLabel.setTextAlign(0);
      addChild(counterLabel);

      secondaryButton = null;
      // When both ids are set, the secondary button uses image 288 and the primary button uses a
      // panel graphic. A single button of either kind uses image 233.
      if (secondaryId != -1){
         if (primaryId != -1){
            secondaryButton = new Button(false, null, -1, -1, 288, 288, 0, 0);
         }else{
            secondaryButton = new Button(false, 233, 0, 0);
         }
         secondaryButton.setEvent(1, secondaryId, -1);
         addChild(secondaryButton);                             
      }

      primaryButton = null;
      if (primaryId != -1){
         if (secondaryId != -1){
            primaryButton = new Button(false, null, GameScreen.panelId(13), -1, 221, 222, 0, 0);
         }else{
            primaryButton = new Button(false, null, 233, -1, 221, 222, 0, 0);
         }
         primaryButton.setEvent(1, primaryId, 131);
         addChild(primaryButton);
      }

      handled = false;
   }

   @Override
   public int updateAndGetEvent() {
      int wFlag = super.updateAndGetEvent();
      // Event 10 comes from the counter's next button. Each match is dispatched with the payload
      // before the value is collapsed to 1 or 2.
      if (wFlag == primaryId || wFlag == secondaryId || wFlag == 10) {
         ActionDispatcher.dispatch(wFlag, payload);
         if (wFlag == primaryId) {
            wFlag = 1;
         } else {
            wFlag = 2;
         }
      }
      return wFlag;
   }

   @Override
   public void tickChildren() {
      // Draws the background, then the body frame, then the children, so text and buttons end up
      // on top.
      MenuLayout.drawNineSlice(MenuLayout.buttonBgFrames, 255,
                               getAbsoluteX(), getAbsoluteY(), getWidth(), getHeight());
      MenuLayout.drawNineSlice(MenuLayout.buttonPressFrames, 255, 
                               bodyPane.getAbsoluteX(), bodyPane.getAbsoluteY(), bodyPane.getWidth(), bodyPane.getHeight());
      super.tickChildren();
   }

   /**
    * The steps must run in this order. The width is fixed first; the title width depends on the
    * secondary button, the body sits under the title, the dialog height follows the body, and
    * centring needs the final size.
    */
   public void layout() {
      setWidth(preferredWidth());

      if (hasTwoButtons()){
         secondaryButton.setLocalPosition(getWidth()-secondaryButton.getWidth(), secondaryButton.getHeight());    
         titleLabel.setWidth(secondaryButton.getLeft()-24);
      } else {
         titleLabel.setWidth(preferredWidth()-48);
      }
      // Leaves half the main button's width plus 12 pixels free, because the button is centred on
      // the dialog's right edge.
      int buttonSpacing = mainButton() == null ? 24 : (mainButton().getWidth()>>1) + 12;
      bodyPane.setWidth(preferredWidth()-24-buttonSpacing);
      titleLabel.setHeight(titleLabel.getWrappedHeight());
      int textHeight = MenuLayout.charSpan(bodyPane.getItem(0).getFont(), 4);      
      int maxBodyHeight = TextRenderer.designHeight * 2 / 4;
      // Keeps the body height between the span charSpan gives for 4 lines of its font and half the
      // design height; e.g. a design height of 480 allows at most 240.
      bodyPane.setHeight(CommonUtils.clampInt(bodyPane.getPaddedContentHeight(), textHeight, maxBodyHeight));
      titleLabel.setLocalPosition(24, 24);
      bodyPane.setLocalPosition(24, titleLabel.getTop() + titleLabel.getHeight());
      setHeight(bodyPane.getTop() + bodyPane.getHeight() + 24);

      Button mainButton = mainButton();
      if(mainButton != null) {
         // x is the dialog's right edge, so the button straddles the border, centred vertically on
         // the body.
         mainButton.setLocalPosition(getWidth(), bodyPane.getTop()+(bodyPane.getHeight()>>1));
      }

      centerInParent();
   }

   public final void resumeGame(){
      if (pauseGame){         
         GameMain.resume();
      }
   
   }

   public final int getFont() {
      return bodyPane.getItem(0).getFont();
   }

   public int preferredWidth() {
      return (int) (0.6f * TextRenderer.designWidth);
   }

   public final boolean hasTwoButtons() {
      return primaryButton != null && secondaryButton != null;
   }

   public final Button mainButton() {
      // Picks the primary button when one exists, else the secondary; the result is null when
      // neither id was set.
      return hasTwoButtons() ? primaryButton
            : (primaryButton != null ? primaryButton : secondaryButton);
   }

   public void showDialog(){

      layout();
      if (pauseGame){
         GameMain.pause();
      }
   }

   protected final void centerInParent() {
      int pw, ph;
      // Uses the screen size when there is no parent. The shift halves the spare space; e.g. a
      // screen 480 wide and a dialog 288 wide give x = 96.
      if (parent != null) {
         pw = parent.getWidth();
         ph = parent.getHeight();
      } else {
         pw = GameConfig.screenWidth;
         ph = GameConfig.screenHeight;
      }
      setLocalPosition((pw - getWidth()) >> 1, (ph - getHeight()) >> 1);
   }

   public final boolean isDismissable() {
      return dismissable;
   }
   
}
