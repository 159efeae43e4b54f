/*
 * Static HUD controller. It owns twenty screen pages, a particle effect used for rocket bursts,
 * and a small title panel. createPages must run before most other methods, because they index
 * pages or dereference currentPage and progressBar directly. Page changes go through switchPage:
 * pages are shown at once when idle, otherwise the request is queued and update swaps it in after
 * the current page stops transitioning. Score, lives, bonus and rotation changes are buffered as
 * pending amounts. update then feeds them into Progression in steps of about a thirtieth per
 * 50-unit tick, so displayed values count up over roughly 30 ticks.
 */
package xlarge.dk.progressivemedia.skeleton.actions;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.util.LanguageSelector;
import xlarge.dk.progressivemedia.util.LcgRandom;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.particle.Clock;
import xlarge.dk.progressivemedia.skeleton.particle.Scores;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.invite.AboutScreen;
import xlarge.dk.progressivemedia.skeleton.invite.AdvisorListScreen;
import xlarge.dk.progressivemedia.skeleton.invite.CreditsScreen;
import xlarge.dk.progressivemedia.skeleton.invite.FacebookFriendsScreen;
import xlarge.dk.progressivemedia.skeleton.invite.FadeScreen;
import xlarge.dk.progressivemedia.skeleton.invite.FriendListScreen;
import xlarge.dk.progressivemedia.skeleton.invite.HireAdvisorScreen;
import xlarge.dk.progressivemedia.skeleton.invite.InviteFriendsScreen;
import xlarge.dk.progressivemedia.skeleton.invite.InviteScreenBase;
import xlarge.dk.progressivemedia.skeleton.invite.InviteSummaryScreen;
import xlarge.dk.progressivemedia.skeleton.invite.ItemMenuScreen;
import xlarge.dk.progressivemedia.skeleton.invite.LegalScreen;
import xlarge.dk.progressivemedia.skeleton.invite.MainMenuScreen;
import xlarge.dk.progressivemedia.skeleton.invite.OptionsMenuScreen;
import xlarge.dk.progressivemedia.skeleton.invite.MenuScreen;
import xlarge.dk.progressivemedia.skeleton.invite.OfficeFloorScreen;
import xlarge.dk.progressivemedia.skeleton.invite.ParkHubScreen;
import xlarge.dk.progressivemedia.skeleton.invite.ScreenTransition;
import xlarge.dk.progressivemedia.skeleton.invite.SocialScreen;
import xlarge.dk.progressivemedia.skeleton.invite.TelemetryScreen;
import xlarge.dk.progressivemedia.skeleton.invite.VolumeScreen;
import xlarge.dk.progressivemedia.skeleton.popup.BonusPopup;
import xlarge.dk.progressivemedia.skeleton.particles.ParticleEffect;
import xlarge.dk.progressivemedia.skeleton.tiles.TileManager;
import xlarge.dk.progressivemedia.skeleton.widget.PulseIndicator;
import xlarge.dk.progressivemedia.skeleton.widget.SkinRenderer;
import xlarge.dk.progressivemedia.skeleton.widget.SpriteWidget;
import xlarge.dk.progressivemedia.skeleton.widget.TextWidget;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;

public final class GameHud
{

  /**
   * Particle effect with a pool of 200, rendered by render and fed rockets by the shake logic in
   * update.
   */
  private static ParticleEffect progressBar;

  private static ScreenTransition currentPage;

  /**
   * Page queued by switchPage while currentPage hides. update promotes it once currentPage is no
   * longer transitioning.
   */
  private static ScreenTransition pendingPage;

  private static ScreenTransition pendingOverlay;

  private static SpriteWidget hudPanel;

  private static ScreenTransition pages[];

  /**
   * Score still to be handed to Progression. scoreStep is the amount moved per tick.
   */
  private static int pendingScore;

  private static int pendingLives;

  private static int pendingBonus;

  /**
   * Distance still to travel toward the target set by updateRotation. currentRotation is the
   * amount already applied.
   */
  private static float pendingRotation;

  private static float currentRotation;

  private static int scoreStep;

  private static int livesStep;

  private static int bonusStep;

  private static float rotationStep;

  private static float spinSpeed;

  /**
   * Accumulates GameMain.frameTime and is drained in chunks of 50, one chunk per counter tick.
   */
  private static int tickAccumulator;

  /**
   * Scales how many rockets the shake logic spawns. It is set together with shakeTimer by
   * setShake.
   */
  private static float bounceFactor;

  /**
   * Seconds of shake left, decreased in update using GameMain.rawDelta / 1000.
   */
  private static float shakeTimer;

  private static float shakeElapsed;

  private static ScreenTransition overlayPage;

  /**
   * Thirty-six consecutive ids, 309 to 344, read through getTextId with an index from 0 to 35.
   */
  public static final int textIds[] = {
          309, 310, 311, 312, 313, 314, 315, 316, 317, 318, 319, 320, 321, 322, 323, 324,
          325, 326, 327, 328, 329, 330, 331, 332, 333, 334, 335, 336, 337, 338, 339, 340,
          341, 342, 343, 344
  };

  static
  {
    pendingScore = 0;
    pendingLives = 0;
    pendingBonus = 0;
    pendingRotation = 0.0F;
    currentRotation = 0.0F;
    scoreStep = 0;
    livesStep = 0;
    bonusStep = 0;
    rotationStep = 0.0F;
    spinSpeed = 0.0F;
    tickAccumulator = 0;
    bounceFactor = 4F;
    shakeTimer = 0.0F;
    shakeElapsed = 0.0F;
  }

  /**
   * Indexes into pages follow the order built in createPages. pages[6] is the FriendListScreen
   * there, and the cast fails if that order changes.
   */
  public static void refreshRewardPage()
  {
    ((FriendListScreen) pages[6]).scrollToTop();
  }

  public static void sendShopCommand()
  {
    ((ItemMenuScreen) pages[7]).firstButton.createSimpleAnimator(PulseIndicator.MODE_ACCENT);
  }

  public static void resumeSpecialPage()
  {
    ((HireAdvisorScreen) pages[9]).showInfoPanel();
  }

  public static void pauseSpecialPage()
  {
    ((HireAdvisorScreen) pages[9]).showHint();
  }

  public static void tickIntroPage()
  {
    ((FacebookFriendsScreen) pages[5]).markSelectionPending();
  }

  public static void sendShopSecondCommand()
  {
    ((ItemMenuScreen) pages[7]).secondButton.createSimpleAnimator(PulseIndicator.MODE_ACCENT);
  }

  public static void updateLevelSelect()
  {
    ((OfficeFloorScreen) pages[8]).refresh();
  }

  public static void sendGoalCommand()
  {
    ((MainMenuScreen) pages[0]).secondaryButton.createSimpleAnimator(PulseIndicator.MODE_ACCENT);
  }

  /**
   * Does nothing before createPages. Otherwise every page is marked finished before the store
   * ticker refresh is requested.
   */
  public static void releasePages()
  {
    if (pages != null)
    {
      for (int i = 0; i < pages.length; i++)
      {
        pages[i].markFinished();
      }

      StoreScreen.requestTickerRefresh();
    }
  }

  public static boolean isCurrentPageBusy()
  {
    return (currentPage != null) && currentPage.isTransitioning();
  }

  /**
   * The language lookup's result is not used, so the value is always textIds[i]. An index outside
   * 0 to 35 throws.
   */
  public static int getTextId(int i)
  {
    LanguageSelector.getLanguage();
    return textIds[i] + 0;
  }

  public static void updateRotation()
  {
    if (TutorialScript.tutorialActive)
    {
      return;
    }

    int rideCapacity = Scores.rideCapacity;
    int shopCapacity = Scores.shopCapacity;
    int max = Math.max(Scores.rideCapacity, Scores.shopCapacity);
    // Ride capacity less shop capacity, over the larger one; e.g. 10 and 4 give 6/10 = 0.6. A
    // zero max yields 0 so the division never runs.
    float target = (max == 0) ? 0.0F : (rideCapacity - shopCapacity) / (float) Math.max(Scores.rideCapacity, Scores.shopCapacity);

    // The step is a thirtieth of the remaining distance, so update reaches the target in about 30
    // ticks.
    pendingRotation = target - currentRotation;
    rotationStep = pendingRotation / 30F;

    if (pendingRotation > 0.0F && rotationStep == 0.0F)
    {
      rotationStep = 1.0F;
    }
    else if (pendingRotation < 0.0F && rotationStep == 0.0F)
    {
      rotationStep = -1.0F;
    }
  }

  /**
   * Extends the remaining shake time by timerSpeed and replaces bounceFactor.
   */
  public static void scrollBy(float timerSpeed, float bonusSpeed)
  {
    setShake(shakeTimer + timerSpeed, bonusSpeed);
  }

  /**
   * When currentPage and any overlay report state 0, the new page and optional overlay are shown
   * at once, and an id of -1 means no overlay. Otherwise both are queued and the visible pages are
   * hidden, and update shows the queued pair later. A second call before that happens overwrites
   * the queue.
   */
  public static void switchPage(int page, int id)
  {
    if (currentPage.getState() == 0 && (overlayPage == null || overlayPage.getState() == 0))
    {
      currentPage = pages[page];
      currentPage.show();

      if (id != -1)
      {
        overlayPage = pages[id];
        overlayPage.show();
      }
      else
      {
        overlayPage = null;
      }
    }
    else
    {
      pendingPage = pages[page];

      if (id != -1)
      {
        pendingOverlay = pages[id];
      }
      else
      {
        pendingOverlay = null;
      }

      currentPage.hide();

      if (overlayPage != null)
      {
        overlayPage.hide();
      }
    }
  }

  public static void noOp()
  {
  }

  public static void setShake(float timerSpeed, float bonusSpeed)
  {
    shakeTimer = timerSpeed;
    bounceFactor = bonusSpeed;
  }

  /**
   * Integer division truncates toward zero, so a small pending amount would give a zero step. The
   * guards below force the step to ±1 instead. For example, pendingScore 45 gives a step of 1, 10
   * gives 0 and then 1, and -10 gives -1. The step is recomputed on every call from the total
   * still pending.
   */
  public static void addScore(int points)
  {
    if (TutorialScript.tutorialActive)
    {
      return;
    }

    pendingScore += points;
    scoreStep = pendingScore / 30;

    if (pendingScore > 0 && scoreStep == 0)
    {
      scoreStep = 1;
    }
    else if (pendingScore < 0 && scoreStep == 0)
    {
      scoreStep = -1;
    }
  }

  /**
   * Bottom edge of the panel, measured from the y of its secondary slot. Returns 0 before
   * createPages or after release.
   */
  public static int getHudSize()
  {
    return hudPanel != null ? hudPanel.getSlot(hudPanel.secondarySlot).y + hudPanel.getHeight() : 0;
  }

  /**
   * Same buffering as addScore, drained into Progression.addBonus by update.
   */
  public static void addLives(int points)
  {
    if (TutorialScript.tutorialActive)
    {
      return;
    }

    pendingLives += points;
    livesStep = pendingLives / 30;

    if (pendingLives > 0 && livesStep == 0)
    {
      livesStep = 1;
    }
    else if (pendingLives < 0 && livesStep == 0)
    {
      livesStep = -1;
    }
  }

  public static void hideHud()
  {
    if (hudPanel != null)
    {
      hudPanel.setSecondaryState(false);
    }
  }

  /**
   * Same buffering as addScore, drained into Progression.addLevelProgress by update.
   */
  public static void addBonus(int points)
  {
    if (TutorialScript.tutorialActive)
    {
      return;
    }

    pendingBonus += points;
    bonusStep = pendingBonus / 30;

    if (pendingBonus > 0 && bonusStep == 0)
    {
      bonusStep = 1;
    }
    else if (pendingBonus < 0 && bonusStep == 0)
    {
      bonusStep = -1;
    }
  }

  public static void showHud()
  {
    if (hudPanel != null)
    {
      hudPanel.setSelected(false);
    }
  }

  /**
   * Returns null before createPages. The index itself is not range-checked.
   */
  public static ScreenTransition getPage(int i)
  {
    return pages != null && pages.length != 0 ? pages[i] : null;
  }

  /**
   * Builds the particle pool, the title panel and every page, initialises each page, then shows
   * page 0 with no overlay.
   */
  public static void createPages()
  {
    progressBar = new ParticleEffect(0, 0, Graphics.designWidth, Graphics.designHeight);
    progressBar.createPool(200);
    hudPanel = new SpriteWidget(false, SkinRenderer.frameTiles, SkinRenderer.buttonTiles, 255, 0, 0, Graphics.designWidth, Graphics.designHeight);
    hudPanel.setColorStop(1, 0, 131);
    String text = StringTable.getString(0x1c002e);
    TextWidget textWidget = new TextWidget(0, 0, Graphics.designWidth, Font.ascent[6], 0, text, 6);
    textWidget.setWidth(textWidget.getTextWidth());
    // The panel is the label's width plus 32 wide and its height plus 8 high.
    hudPanel.setWidth(textWidget.getWidth() + 32);
    hudPanel.setHeight(textWidget.getHeight() + 8);
    hudPanel.addChild(textWidget);
    // Shift binds looser than minus, so this centres as (outer - inner) >> 1. For example, a
    // 480-wide design and a 132-wide panel give x = 174.
    textWidget.setX(hudPanel.getWidth() - textWidget.getWidth() >> 1);
    textWidget.setY(0);
    hudPanel.setX(Graphics.designWidth - hudPanel.getWidth() >> 1);
    hudPanel.setY(0);
    hudPanel.setOffsets(0, -SkinRenderer.footerHeight(SkinRenderer.frameTiles), 0, SkinRenderer.footerHeight(SkinRenderer.frameTiles));
    hudPanel.createAnimator();
    // The slot position is one panel height above the top edge, and the secondary position is at
    // the top edge.
    hudPanel.setSlotPosition(hudPanel.getAbsoluteX(), -hudPanel.getHeight());
    hudPanel.setSecondaryPosition(hudPanel.getAbsoluteX(), 0);
    hudPanel.setSelected(true);
    // The position in this array is the page index used by switchPage, getPage and the helpers
    // above.
    pages = (new ScreenTransition[]{
            new MainMenuScreen(), new MenuScreen(), new InviteScreenBase(), new OptionsMenuScreen(), new InviteSummaryScreen(), new FacebookFriendsScreen(), new FriendListScreen(), new ItemMenuScreen(), new OfficeFloorScreen(), new HireAdvisorScreen(),
            new AdvisorListScreen(), new CreditsScreen(), new LegalScreen(), new AboutScreen(), new TelemetryScreen(), new VolumeScreen(), new FadeScreen(), new ParkHubScreen(), new SocialScreen(), new InviteFriendsScreen()
    });

    for (int i = 0; i < pages.length; i++)
    {
      pages[i].init();
    }

    currentPage = pages[0];
    overlayPage = null;
    pendingPage = null;
    pendingOverlay = null;
    startPages();
  }

  /**
   * Assumes createPages has run: progressBar and pages are dereferenced without null checks.
   */
  public static void release()
  {
    shakeTimer = 0.0F;
    progressBar.destroy();
    progressBar = null;

    if (hudPanel != null)
    {
      hudPanel.destroy();
      hudPanel = null;
    }

    for (int i = 0; i < pages.length; i++)
    {
      pages[i].release();
      pages[i] = null;
    }

    pages = null;
    currentPage = null;
    overlayPage = null;
    pendingPage = null;
    pendingOverlay = null;
  }

  public static boolean isLoaded()
  {
    return pages != null;
  }

  public static void update()
  {
    currentPage.update();

    if (pendingPage != null)
    {
      pendingPage.update();
    }

    if (overlayPage != null)
    {
      overlayPage.update();
    }

    if (pendingOverlay != null)
    {
      pendingOverlay.update();
    }

    // Timing is in seconds. When the shake runs out, a final burst of bounceFactor * 2 rockets
    // fires (8 with the default 4). Under one second left, none fire. Otherwise shakeElapsed *
    // bounceFactor fire, for example 0.3 * 4 = 1.2 gives one rocket. shakeElapsed resets only
    // after a spawn, so fractions carry over between frames.
    if (shakeTimer > 0.0F)
    {
      shakeElapsed += GameMain.rawDelta / 1000F;

      int frameCount = 0;
      shakeTimer -= GameMain.rawDelta / 1000F;

      if (shakeTimer < 0.0F)
      {
        shakeTimer = 0.0F;
        frameCount = (int) (bounceFactor * 2.0F);
      }
      else if (shakeTimer < 1.0F)
      {
        frameCount = 0;
      }
      else
      {
        frameCount = (int) (shakeElapsed * bounceFactor);
      }

      if (frameCount > 0)
      {
        shakeElapsed = 0.0F;

        for (; frameCount > 0; frameCount--)
        {
          // A random low bit picks the side: the right corner with 165, or the left corner with
          // 195.
          if ((LcgRandom.nextByte() & 1) != 0)
          {
            progressBar.spawnRocket(Graphics.designWidth, Graphics.designHeight, 165F, 15F, 700F, 100F);
          }
          else
          {
            progressBar.spawnRocket(0.0F, Graphics.designHeight, 195F, 15F, 700F, 100F);
          }
        }
      }
    }

    progressBar.computeFocus();
    tickAccumulator += GameMain.frameTime;

    // Each pass is one tick of 50. The condition is strictly greater than 50, so for example 120
    // gives two ticks and leaves 20.
    for (; tickAccumulator > 50; tickAccumulator -= 50)
    {
      BonusPopup footer = ((MainMenuScreen) getPage(0)).footer;
      footer.setPercent(Progression.gradeIndex);
      footer.setPercent(Progression.rewardMultiplier);

      // A step is clamped so it never passes the amount still pending. For example, pendingScore
      // 61 gives a step of 2, and once only 1 remains the last tick moves just 1.
      int tickStep = scoreStep;

      if (tickStep > 0)
      {
        tickStep = Math.min(tickStep, pendingScore);
      }
      else if (tickStep < 0)
      {
        tickStep = Math.max(tickStep, pendingScore);
      }

      if (tickStep != 0)
      {
        Progression.addScaledPoints(tickStep, true, false);
        pendingScore -= tickStep;
      }

      if (livesStep != 0)
      {
        tickStep = livesStep;

        if (tickStep > 0)
        {
          tickStep = Math.min(tickStep, pendingLives);
        }
        else if (tickStep < 0)
        {
          tickStep = Math.max(tickStep, pendingLives);
        }

        Progression.addBonus(tickStep, true);
        pendingLives -= tickStep;
      }

      tickStep = bonusStep;

      if (tickStep > 0)
      {
        tickStep = Math.min(tickStep, pendingBonus);
      }
      else if (tickStep < 0)
      {
        tickStep = Math.max(tickStep, pendingBonus);
      }

      Progression.addLevelProgress(tickStep, true);
      pendingBonus -= tickStep;

      float rotSpeed = rotationStep;

      if (rotSpeed > 0.0F)
      {
        rotSpeed = Math.min(rotSpeed, pendingRotation);
      }
      else if (rotSpeed < 0.0F)
      {
        rotSpeed = Math.max(rotSpeed, pendingRotation);
      }

      currentRotation += rotSpeed;
      pendingRotation -= rotSpeed;
    }

    // Promotes the queued pair only after the outgoing page has finished transitioning.
    if (pendingPage != null && !currentPage.isTransitioning())
    {
      currentPage = pendingPage;
      currentPage.show();

      if ((overlayPage = pendingOverlay) != null)
      {
        overlayPage.show();
      }

      pendingPage = null;
      pendingOverlay = null;
    }
  }

  /**
   * Adds the buffered amount, so callers see the final value before the count-up ends. The two
   * totals below work the same way.
   */
  public static int getScoreTotal()
  {
    return Progression.getPoints(false) + pendingScore;
  }

  public static int getLivesTotal()
  {
    return Progression.getBonusPoints(false) + pendingLives;
  }

  public static int getBonusTotal()
  {
    return Progression.getLevelProgress(false) + pendingBonus;
  }

  /**
   * Calls pause on each live page, then draws the particle tree last so it sits on top.
   */
  public static void render()
  {
    currentPage.pause();

    if (overlayPage != null)
    {
      overlayPage.pause();
    }

    if (pendingPage != null)
    {
      pendingPage.pause();
    }

    if (pendingOverlay != null)
    {
      pendingOverlay.pause();
    }

    progressBar.renderTree();
  }

  /**
   * Acts only when the panel exists, its computeFocus returns 0 and its secondary state is active.
   */
  public static void openIapMenu()
  {
    if (hudPanel == null || hudPanel.computeFocus() != 0 || !(hudPanel != null && hudPanel.isSecondaryActive()))
    {
      return;
    }
    else
    {
      TileManager.loadTile(130);
      ParkSession.showToast("IAP Menu");
      return;
    }
  }

  public static void updateHud()
  {
    if (hudPanel != null && (hudPanel.isSecondaryActive() || !hudPanel.isAnimating()))
    {
      hudPanel.update();
    }
  }

  public static void onResume()
  {
  }

  /**
   * Pending lives and rotation are not part of this check.
   */
  public static boolean hasPendingWork()
  {
    return currentPage.isTransitioning() || pendingPage != null && pendingPage.isTransitioning() || pendingBonus != 0 || pendingScore != 0;
  }

  /**
   * Returns 2 for any nonzero speed tier and 5 for tier 0.
   */
  public static float getSpeedMultiplier()
  {
    return Clock.getSpeedTier() != 0 ? 2.0F : 5F;
  }

  public static void startPages()
  {
    currentPage.show();

    if (overlayPage != null)
    {
      overlayPage.show();
    }
  }

  public static void stopPages()
  {
    currentPage.hide();

    if (overlayPage != null)
    {
      overlayPage.hide();
    }
  }

  /**
   * EffectQueue uses this position and the two below as flight targets.
   */
  public static xlarge.dk.progressivemedia.skeleton.util.Vector2 getCoinPosition()
  {
    return ((MenuScreen) pages[0]).primaryLabel.getPosition();
  }

  public static xlarge.dk.progressivemedia.skeleton.util.Vector2 getTimerPosition()
  {
    return ((InviteScreenBase) pages[0]).tensDigit.getPosition();
  }

  public static xlarge.dk.progressivemedia.skeleton.util.Vector2 getBonusPosition()
  {
    return ((MenuScreen) pages[0]).secondaryLabel.getPosition();
  }

  public static void sendHomeCommand()
  {
    ((MainMenuScreen) pages[0]).primaryButton.createSimpleAnimator(PulseIndicator.MODE_ACCENT);
  }

  public static void sendBackCommand()
  {
    ((MainMenuScreen) pages[0]).primaryButton.createSimpleAnimator(PulseIndicator.MODE_ACCENT);
  }

  public static void sendPauseCommand()
  {
    ((MainMenuScreen) pages[0]).footer.createSimpleAnimator(PulseIndicator.MODE_ACCENT);
  }
}
