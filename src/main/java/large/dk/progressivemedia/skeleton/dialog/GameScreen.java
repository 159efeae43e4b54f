/*
 * Runs the menu layer. Its parts are twenty screen panels with an active and an optional secondary
 * panel, a top-centred menu widget, a spark overlay, and counters that feed XP, money and level
 * progress into Progression bit by bit. init must run first: it builds the panels in the order
 * that the index-based casts throughout this class rely on, and release tears everything down.
 * Each update polls the panels, emits sparks while shakeLevel counts down, drains the amounts
 * queued by scrollX/Y/Z in 50-unit ticks of frameDelta, and swaps in a pair queued by switchPanel
 * once the active panel stops transitioning. paintPanels ticks the panels and then the overlay.
 */
package large.dk.progressivemedia.skeleton.dialog;

import large.dk.progressivemedia.render.FontTable;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.button.AnimatedWidget;
import large.dk.progressivemedia.skeleton.button.PointerArrow;
import large.dk.progressivemedia.skeleton.button.Label;
import large.dk.progressivemedia.skeleton.button.MenuLayout;
import large.dk.progressivemedia.skeleton.game.LevelManager;
import large.dk.progressivemedia.skeleton.game.ParkSettings;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.leaderboard.BonusPanel;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.menu.AdvisorScreen;
import large.dk.progressivemedia.skeleton.menu.CreditsScreen;
import large.dk.progressivemedia.skeleton.menu.FriendInviteScreen;
import large.dk.progressivemedia.skeleton.menu.FriendsListScreen;
import large.dk.progressivemedia.skeleton.menu.FriendsScreen;
import large.dk.progressivemedia.skeleton.menu.InfoScreen;
import large.dk.progressivemedia.skeleton.menu.InviteScreen;
import large.dk.progressivemedia.skeleton.menu.ItemListScreen;
import large.dk.progressivemedia.skeleton.menu.LegalMenu;
import large.dk.progressivemedia.skeleton.menu.MainMenuScreen;
import large.dk.progressivemedia.skeleton.menu.OfficeFloorMenu;
import large.dk.progressivemedia.skeleton.menu.OptionsMenuScreen;
import large.dk.progressivemedia.skeleton.menu.PlayScreen;
import large.dk.progressivemedia.skeleton.menu.ResultScreen;
import large.dk.progressivemedia.skeleton.menu.ScreenState;
import large.dk.progressivemedia.skeleton.menu.ServiceMenu;
import large.dk.progressivemedia.skeleton.menu.SlideMenuScreen;
import large.dk.progressivemedia.skeleton.menu.StatusScreen;
import large.dk.progressivemedia.skeleton.menu.TelemetryScreen;
import large.dk.progressivemedia.skeleton.menu.VersionScreen;
import large.dk.progressivemedia.skeleton.menu.VolumeMenu;
import large.dk.progressivemedia.skeleton.particles.ParticleSystem;
import large.dk.progressivemedia.util.LanguageSelector;
import large.dk.progressivemedia.util.PseudoRandom;
import large.dk.progressivemedia.util.StringTable;

public final class GameScreen
{
    /**
     * Particle system spanning the design area; update emits sparks into it, and paintPanels ticks
     * it after the panels.
     */
    private static ParticleSystem overlay;
    /**
     * Most methods dereference this without a null check, so init must have run.
     */
    private static ScreenState activePanel;
    private static ScreenState secondaryPanel;
    /**
     * Pair queued by switchPanel while the current pair is busy; update promotes them once
     * activePanel stops transitioning.
     */
    private static ScreenState nextPanel;
    private static ScreenState nextSecondaryPanel;
    private static AnimatedWidget menu;
    private static ScreenState[] panels;
    /**
     * Amounts still to be handed to Progression for XP (X), money (Y) and level progress (Z); each
     * tick in update lowers them by the matching step.
     */
    private static int scrollAccumX = 0;
    private static int scrollAccumY = 0;
    private static int scrollAccumZ = 0;
    /**
     * Distance scrollPosX still has to travel toward the ratio set by updateScrollSpeed.
     */
    private static float pendingScrollX = 0.0f;
    private static float scrollPosX = 0.0f;
    /**
     * Per-tick amounts fixed when scrollX/Y/Z is called; while anything is pending they are at
     * least 1 in magnitude.
     */
    private static int scrollStepX = 0;
    private static int scrollStepY = 0;
    private static int scrollStepZ = 0;
    private static float scrollVelocityX = 0.0f;
    private static float scrollVelocityY = 0.0f;
    /**
     * Leftover frameDelta not yet used up by 50-unit ticks in update.
     */
    private static int tickAccumulator = 0;
    /**
     * Spark rate multiplier read by update; set through setScrollValues.
     */
    private static float shakeSpeed = 4.0f;
    /**
     * Remaining spark time; update lowers it by rawDelta / 1000 and emits sparks while it is
     * positive.
     */
    private static float shakeLevel = 0.0f;
    /**
     * Time since the last spark batch; reset whenever sparks are emitted.
     */
    private static float shakeTimer = 0.0f;

    /**
     * Read by panelId; valid indexes are 0 to 35.
     */
    public static final int[] panelIds = {309, 310, 311, 312, 313, 314, 315, 316, 317, 318, 319, 320, 321, 322, 323, 324, 325, 326, 327, 328, 329, 330, 331, 332, 333, 334, 335, 336, 337, 338, 339, 340, 341, 342, 343, 344};

    /**
     * Each pointAt helper casts a fixed panels slot to its screen type, so slot numbers must match
     * the construction order in init; slot 6 is FriendsListScreen.
     */
    public static void pointAtFriendsListScroll()
    {
        ((FriendsListScreen)panels[6]).pointAtScrollBar();
    }

    public static void pointAtPrevButton()
    {
        ((SlideMenuScreen)panels[7]).prevButton.showArrow(PointerArrow.TYPE_TOP);
    }

    public static void pointAtAdvisorScroll()
    {
        ((AdvisorScreen)panels[9]).pointAtScrollBar();
    }

    public static void pointAtFirstAdvisorIcon()
    {
        ((AdvisorScreen)panels[9]).pointAtFirstIcon();
    }

    public static void pointAtFirstFriend()
    {
        ((FriendsScreen)panels[5]).pointAtFirstCard();
    }

    public static void pointAtNextButton()
    {
        ((SlideMenuScreen)panels[7]).nextButton.showArrow(PointerArrow.TYPE_TOP);
    }

    public static void pointAtOfficeSouthButton()
    {
        ((OfficeFloorMenu)panels[8]).pointAtSouthButton();
    }

    public static void pointAtHelpButton()
    {
        ((MainMenuScreen)panels[0]).helpButton.showArrow(PointerArrow.TYPE_TOP);
    }

    /**
     * Does nothing before init; otherwise marks every panel dirty, then restores MenuLayout's
     * saved state.
     */
    public static void unloadPanels()
    {
        if (panels == null)
            return;
        for (int i = 0; i < panels.length; i++)
            panels[i].markDirty();
        MenuLayout.restoreState();
    }

    public static boolean isActivePanelReady()
    {
        return activePanel != null && activePanel.isTransitioning();
    }

    public static int panelId(int localizedIndex)
    {
        LanguageSelector.getLanguage();
        return panelIds[localizedIndex] + 0;
    }

    public static void updateScrollSpeed()
    {
        if (TutorialScript.tutorialOn)
            return;
        // The target is (rideDraw - shopDraw) / max(rideDraw, shopDraw), or 0 when the larger draw
        // is 0. Example: rideDraw 30, shopDraw 10 and scrollPosX 0 give a ratio of 0.667 and a
        // velocity of about 0.022, so update covers the gap in 30 ticks.
        float diff = ParkSettings.rideDraw - ParkSettings.shopDraw;
        float ratio = 0.0f;
        if (Math.max(ParkSettings.rideDraw, ParkSettings.shopDraw) != 0)
            ratio = diff / Math.max(ParkSettings.rideDraw, ParkSettings.shopDraw);
        float delta = ratio - scrollPosX;
        pendingScrollX = delta;
        scrollVelocityX = delta / 30f;
        // A zero velocity with a non-zero gap falls back to a step of ±1, which update clamps to
        // pendingScrollX, so scrollPosX still lands on the target.
        if (pendingScrollX > 0.0f && scrollVelocityX == 0.0f)
            scrollVelocityX = 1;
        else if (pendingScrollX < 0.0f && scrollVelocityX == 0.0f)
            scrollVelocityX = -1;
    }

    public static void setScrollTarget(float offset, float speed)
    {
        // Adds offset to the remaining spark time rather than replacing it, so repeated calls
        // lengthen a running burst.
        setScrollValues(shakeLevel + offset, speed);
    }

    public static void switchPanel(int primary, int secondary)
    {
        // State 0 on both panels means no transition is in progress, so the new pair gets
        // beginExit at once.
        if (activePanel.getState() == 0 && (secondaryPanel == null || secondaryPanel.getState() == 0))
        {
            activePanel = panels[primary];
            activePanel.beginExit();
            if (secondary != -1)
            {
                secondaryPanel = panels[secondary];
                secondaryPanel.beginExit();
            }
            else
                secondaryPanel = null;
        }
        else
        {
            // Otherwise the pair is parked, and the current panels get beginEnter; update makes
            // the swap when activePanel stops transitioning.
            nextPanel = panels[primary];
            if (secondary != -1)
                nextSecondaryPanel = panels[secondary];
            else
                nextSecondaryPanel = null;
            activePanel.beginEnter();
            if (secondaryPanel != null)
                secondaryPanel.beginEnter();
        }
    }

    public static void noop()
    {
    }

    public static void setScrollValues(float levels, float coasterId)
    {
        shakeLevel = levels;
        shakeSpeed = coasterId;
    }

    public static void scrollX(int amount)
    {
        if (TutorialScript.tutorialOn)
            return;
        // Spread the pending amount over 30 ticks, moving at least one unit per tick.
        scrollAccumX += amount;
        // Integer division truncates toward zero: 100 gives a step of 3, 10 gives 0 (raised to 1),
        // and -45 gives -1. The step is not recomputed as the amount drains, so any total above 30
        // drains in about 30 ticks.
        scrollStepX = scrollAccumX / 30;
        if (scrollAccumX > 0 && scrollStepX == 0)
            scrollStepX = 1;
        else if (scrollAccumX < 0 && scrollStepX == 0)
            scrollStepX = -1;
    }

    public static int getScrollTotal()
    {
        // Bottom edge of the default animation frame (posY plus height); 0 before init.
        if (menu != null)
            return menu.getAnimation(menu.defaultIndex).posY + menu.getHeight();
        else
            return 0;
    }

    public static void scrollY(int amount)
    {
        if (TutorialScript.tutorialOn)
            return;
        scrollAccumY += amount;
        // Same pattern as scrollX, for money: 100 drains as 33 ticks of 3 and a last tick clamped
        // to 1 in update.
        scrollStepY = scrollAccumY / 30;
        if (scrollAccumY > 0 && scrollStepY == 0)
            scrollStepY = 1;
        else if (scrollAccumY < 0 && scrollStepY == 0)
            scrollStepY = -1;
    }

    public static void scrollZ(int amount)
    {
        if (TutorialScript.tutorialOn)
            return;
        scrollAccumZ += amount;
        scrollStepZ = scrollAccumZ / 30;
        if (scrollAccumZ > 0 && scrollStepZ == 0)
            scrollStepZ = 1;
        else if (scrollAccumZ < 0 && scrollStepZ == 0)
            scrollStepZ = -1;
    }

    public static void resetActiveMenu()
    {
        if (menu != null)
            menu.resetActive(false);
    }

    public static void idleMenu()
    {
        if (menu != null)
            menu.setIdle(false);
    }

    public static ScreenState panelAt(int index)
    {
        // Returns null before init; index is not checked against the twenty panels.
        if (panels == null || panels.length == 0)
            return null;
        return panels[index];
    }

    public static void init()
    {
        // Overlay covers the full design area with a pool of 200 particles.
        overlay = new ParticleSystem(0, 0, TextRenderer.designWidth, TextRenderer.designHeight);
        overlay.allocatePool(200);
        menu = new AnimatedWidget(false, MenuLayout.buttonBgFrames, MenuLayout.buttonFocusFrames, 255, 0, 0, TextRenderer.designWidth, TextRenderer.designHeight);
        menu.setEvent(1, 0, 131);
        // The menu widget is sized around one label of string-table text in font 6, padded by 24
        // horizontally and 6 vertically.
        String test = StringTable.getString(1835054);
        int lineHeight = FontTable.glyphHeight[6];
        Label textLabel = new Label(0, 0, TextRenderer.designWidth, lineHeight, 0, test, 6);
        textLabel.setWidth(textLabel.getTextWidth());
        menu.setWidth(textLabel.getWidth() + 24);
        menu.setHeight(textLabel.getHeight() + 6);
        menu.addChild(textLabel);
        // Subtraction binds tighter than >>, so this halves the width difference to centre the
        // label; a menu 124 wide with a 100-wide label puts it at x 12.
        textLabel.setX(menu.getWidth() - textLabel.getWidth() >> 1);
        textLabel.setY(0);
        menu.setX(TextRenderer.designWidth - menu.getWidth() >> 1);
        menu.setY(0);
        menu.setOffsets(0, MenuLayout.getFrameEndX(MenuLayout.buttonBgFrames) * -1, 0, MenuLayout.getFrameEndX(MenuLayout.buttonBgFrames));
        menu.createTween();
        // The widget rests at y = -height, just above the top edge, and its active offset is y 0.
        menu.setFrameOffset(menu.getAbsoluteX(), -menu.getHeight());
        menu.setActiveOffset(menu.getAbsoluteX(), 0);
        menu.setIdle(true);
        // Array order defines the indexes used by every cast here: 0 MainMenuScreen, 5
        // FriendsScreen, 6 FriendsListScreen, 7 SlideMenuScreen, 8 OfficeFloorMenu, 9
        // AdvisorScreen.
        panels = new ScreenState[]
        {
            new MainMenuScreen(), new StatusScreen(), new PlayScreen(), new OptionsMenuScreen(), new ResultScreen(),
            new FriendsScreen(), new FriendsListScreen(), new SlideMenuScreen(), new OfficeFloorMenu(),
            new AdvisorScreen(), new ItemListScreen(), new CreditsScreen(), new LegalMenu(), new VersionScreen(),
            new TelemetryScreen(), new VolumeMenu(), new InfoScreen(), new ServiceMenu(), new InviteScreen(),
            new FriendInviteScreen()
        };
        for (int i = 0; i < panels.length; i++)
            panels[i].reset();
        // Starts on panel 0 with no secondary or queued panels, and brings it in through
        // showPanels.
        activePanel = panels[0];
        nextPanel = null;
        secondaryPanel = null;
        nextSecondaryPanel = null;
        showPanels();
    }

    public static void release()
    {
        // Assumes init ran, since overlay and panels are dereferenced without checks; clearing
        // every reference makes isLoaded false.
        shakeLevel = 0.0f;
        overlay.dispose();
        overlay = null;
        if (menu != null)
        {
            menu.dispose();
            menu = null;
        }
        for (int i = 0; i < panels.length; i++)
        {
            panels[i].release();
            panels[i] = null;
        }
        panels = null;
        activePanel = null;
        secondaryPanel = null;
        nextPanel = null;
        nextSecondaryPanel = null;
    }

    public static boolean isLoaded()
    {
        return panels != null;
    }

    public static void update()
    {
        // All four panel slots are polled, including a queued pair before it becomes active.
        activePanel.pollAction();
        if (nextPanel != null)
            nextPanel.pollAction();
        if (secondaryPanel != null)
            secondaryPanel.pollAction();
        if (nextSecondaryPanel != null)
            nextSecondaryPanel.pollAction();
        int emit = 0;
        // While shakeLevel is at least 1, the spark count is shakeTimer * shakeSpeed. During its
        // last unit no sparks are emitted, and when it drops below 0 a final burst of shakeSpeed *
        // 2 fires. Example: with shakeSpeed 4, shakeTimer must reach 0.25 before one spark is
        // emitted and the timer resets.
        if (shakeLevel > 0.0f)
        {
            shakeTimer += GameMain.rawDelta / 1000.00f;
            shakeLevel -= GameMain.rawDelta / 1000.00f;
            if (shakeLevel < 0.0f)
            {
                shakeLevel = 0.0f;
                emit = (int)(shakeSpeed * 2);
            }
            else if (shakeLevel < 1.0f)
                emit = 0;
            else
                emit = (int)(shakeTimer * shakeSpeed);
            if (emit > 0)
            {
                shakeTimer = 0.0f;
                while (emit-- > 0)
                {
                    // One random bit picks between corner (designWidth, designHeight) with 165 and
                    // corner (0, designHeight) with 195; the other parameters are the same.
                    if ((PseudoRandom.nextBits16() & 0x1) != 0)
                        overlay.emitSpark(TextRenderer.designWidth, TextRenderer.designHeight, 165.00f, 15.00f, 700.00f, 100.00f);
                    else
                        overlay.emitSpark(0.00f, TextRenderer.designHeight, 195.00f, 15.00f, 700.00f, 100.00f);
                }
            }
        }
        overlay.updateAndGetEvent();
        tickAccumulator += GameMain.frameDelta;
        // Apply pending scroll amounts in fixed 50 ms steps.
        while (tickAccumulator > 50)
        {
            // Each tick also refreshes the main menu's back button with the current grade and
            // multiplier.
            BonusPanel mainMenuBackButton = ((MainMenuScreen)panelAt(0)).backButton;
            mainMenuBackButton.setGradeIndex(Progression.currentGrade);
            mainMenuBackButton.setBonusRatio(Progression.multiplier);
            // Clamping to what remains keeps the last tick from overshooting; 100 pending at step
            // 3 ends with a tick of 1.
            int pts = scrollStepX;
            if (pts > 0)
                pts = Math.min(pts, scrollAccumX);
            else if (pts < 0)
                pts = Math.max(pts, scrollAccumX);
            if (pts != 0)
            {
                Progression.addXpScaled(pts, true, false);
                scrollAccumX -= pts;
            }
            // Money is applied only when its step is non-zero, while level progress is passed to
            // Progression even when its step is 0.
            pts = scrollStepY;
            if (pts != 0)
            {
                if (pts > 0)
                    pts = Math.min(pts, scrollAccumY);
                else if (pts < 0)
                    pts = Math.max(pts, scrollAccumY);
                Progression.addMoneyChecked(pts, true);
                scrollAccumY -= pts;
            }
            pts = scrollStepZ;
            if (pts > 0)
                pts = Math.min(pts, scrollAccumZ);
            else if (pts < 0)
                pts = Math.max(pts, scrollAccumZ);
            Progression.addLevelProgress(pts, true);
            scrollAccumZ -= pts;
            // scrollPosX eases with the same clamping, so it stops exactly on the ratio from
            // updateScrollSpeed.
            float fpts = scrollVelocityX;
            if (fpts > 0.0f)
                fpts = Math.min(fpts, pendingScrollX);
            else if (fpts < 0.0f)
                fpts = Math.max(fpts, pendingScrollX);
            scrollPosX += fpts;
            pendingScrollX -= fpts;
            // The loop runs only while more than 50 is accumulated, so exactly 50 waits for the
            // next update; a long frame runs several ticks at once.
            tickAccumulator -= 50;
        }
        // Completes a switchPanel that was deferred while the panels were busy.
        if (nextPanel != null && !activePanel.isTransitioning())
        {
            activePanel = nextPanel;
            activePanel.beginExit();
            secondaryPanel = nextSecondaryPanel;
            if (secondaryPanel != null)
                secondaryPanel.beginExit();
            nextPanel = null;
            nextSecondaryPanel = null;
        }
    }

    public static int getXpPointsWithPending()
    {
        // Adds the amount still queued by scrollX, so callers see the total the counter is heading
        // toward; the money and level versions below do the same.
        return Progression.getXpPoints(false) + scrollAccumX;
    }

    public static int getMoneyPointsWithPending()
    {
        return Progression.getMoneyPoints(false) + scrollAccumY;
    }

    public static int getLevelProgressWithPending()
    {
        return Progression.getLevelProgress(false) + scrollAccumZ;
    }

    public static void paintPanels()
    {
        // Ticks run for the active, secondary, queued and queued-secondary panels, then the
        // overlay.
        activePanel.tick();
        if (secondaryPanel != null)
            secondaryPanel.tick();
        if (nextPanel != null)
            nextPanel.tick();
        if (nextSecondaryPanel != null)
            nextSecondaryPanel.tick();
        overlay.tickChildren();
    }

    public static void handleMenuBack()
    {
        // Only event 0 together with an active animation plays sound slot 130 and shows the help
        // text.
        if (menu != null && menu.updateAndGetEvent() == 0)
        {
            boolean needSlideOut = menu != null && menu.isActiveAnimation();
            if (needSlideOut)
            {
                SoundManager.loadSlot(130);
                StateInGame.showHelpText("IAP Menu");
            }
        }
    }

    public static void handleMenuSelect()
    {
        if (menu == null)
            return;
        if (menu.isActiveAnimation())
            menu.renderTree();
        else if (!menu.isAnimating())
            menu.renderTree();
    }

    public static void noopPanel()
    {
    }

    public static boolean isAnimating()
    {
        // Pending XP (X) and level progress (Z) count as animating; pending money (Y) and
        // scrollPosX easing do not.
        return activePanel.isTransitioning() || nextPanel != null && nextPanel.isTransitioning() || scrollAccumZ != 0 || scrollAccumX != 0;
    }

    public static float getScale()
    {
        return LevelManager.getDifficulty() == 0 ? 5.0f : 2.0f;
    }

    public static void showPanels()
    {
        // showPanels calls beginExit and hidePanels calls beginEnter, the same pairing switchPanel
        // uses for its immediate and deferred branches.
        activePanel.beginExit();
        if (secondaryPanel != null)
            secondaryPanel.beginExit();
    }

    public static void hidePanels()
    {
        activePanel.beginEnter();
        if (secondaryPanel != null)
            secondaryPanel.beginEnter();
    }

    public static Vector2 getTextA()
    {
        StatusScreen statusPanel = (StatusScreen)panels[0];
        return statusPanel.countText.getAbsolutePosition();
    }

    public static Vector2 getTextB()
    {
        PlayScreen playPanel = (PlayScreen)panels[0];
        return playPanel.tensDigit.getAbsolutePosition();
    }

    public static Vector2 getTextC()
    {
        StatusScreen statusPanel = (StatusScreen)panels[0];
        return statusPanel.scoreText.getAbsolutePosition();
    }

    public static void pointAtActionButton()
    {
        ((MainMenuScreen)panels[0]).actionButton.showArrow(PointerArrow.TYPE_TOP);
    }

    public static void pointAtPlayButton()
    {
        ((MainMenuScreen)panels[0]).playButton.showArrow(PointerArrow.TYPE_TOP);
    }

    public static void pointAtBackButton()
    {
        ((MainMenuScreen)panels[0]).backButton.showArrow(PointerArrow.TYPE_TOP);
    }
}
