/*
 * Runs the menu layer as static state shared by all callers: init builds a particle background, a
 * sliding title bar and twenty pages, then brings page 0 in. Each frame, update polls the shown
 * and queued pages, emits background particle bursts while a scroll timer runs, and feeds pending
 * cash, super tickets, xp and a score ratio into GameProgress in 50 ms ticks. draw then ticks the
 * same pages and the background. switchPage either swaps pages at once or sends the current ones
 * out and leaves the swap to update. The page methods, update and draw need init to have run
 * first.
 */
package normal.dk.progressivemedia.skeleton.d.cache;

import normal.dk.progressivemedia.font.FontMetrics;
import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.button.AnimatedWidget;
import normal.dk.progressivemedia.skeleton.button.PanelRenderer;
import normal.dk.progressivemedia.skeleton.button.Spinner;
import normal.dk.progressivemedia.skeleton.button.TextWidget;
import normal.dk.progressivemedia.skeleton.dialog.AdvisorHireScreen;
import normal.dk.progressivemedia.skeleton.dialog.AdvisorScreen;
import normal.dk.progressivemedia.skeleton.dialog.ButtonMenuScreen;
import normal.dk.progressivemedia.skeleton.dialog.CounterScreen;
import normal.dk.progressivemedia.skeleton.dialog.FriendListScreen;
import normal.dk.progressivemedia.skeleton.dialog.QuestListScreen;
import normal.dk.progressivemedia.skeleton.dialog.QuestLogScreen;
import normal.dk.progressivemedia.skeleton.dialog.GetMoreScreen;
import normal.dk.progressivemedia.skeleton.dialog.MainMenuScreen;
import normal.dk.progressivemedia.skeleton.dialog.OfficeMenuDialog;
import normal.dk.progressivemedia.skeleton.dialog.OptionsScreen;
import normal.dk.progressivemedia.skeleton.dialog.TimedScreen;
import normal.dk.progressivemedia.skeleton.dialog.CreditsScreen;
import normal.dk.progressivemedia.skeleton.dialog.LegalDialog;
import normal.dk.progressivemedia.skeleton.dialog.VersionScreen;
import normal.dk.progressivemedia.skeleton.dialog.TelemetryScreen;
import normal.dk.progressivemedia.skeleton.dialog.VolumeScreen;
import normal.dk.progressivemedia.skeleton.dialog.InfoDialog;
import normal.dk.progressivemedia.skeleton.dialog.ChoiceDialog;
import normal.dk.progressivemedia.skeleton.dialog.InviteFriendsScreen;
import normal.dk.progressivemedia.skeleton.dialog.ScoreSummaryScreen;
import normal.dk.progressivemedia.skeleton.effects.ParticleEffect;
import normal.dk.progressivemedia.skeleton.flow.GameConfig;
import normal.dk.progressivemedia.skeleton.friends.widgets.BonusBadge;
import normal.dk.progressivemedia.skeleton.gamemap.GameProgress;
import normal.dk.progressivemedia.skeleton.gamemap.Logger;
import normal.dk.progressivemedia.skeleton.gamemap.StoreDefaults;
import normal.dk.progressivemedia.skeleton.sprites.SpriteLoader;
import normal.dk.progressivemedia.skeleton.util.Point2;
import normal.dk.progressivemedia.util.Language;
import normal.dk.progressivemedia.util.LcgRandom;
import normal.dk.progressivemedia.util.StringTable;

public final class MenuScreen{

    /**
     * Spans the whole design area and receives the particle bursts spawned in update while
     * scrollTarget is above zero.
     */
    private static ParticleEffect background;
    /**
     * Set to pages[0] by init and never null again until dispose; secondaryPage is null when only
     * one page is shown.
     */
    private static TimedScreen primaryPage;
    private static TimedScreen secondaryPage;
    /**
     * A non-null pendingPrimary means a page switch is waiting; update brings these pages in once
     * primaryPage stops transitioning.
     */
    private static TimedScreen pendingPrimary;
    private static TimedScreen pendingSecondary;
    private static AnimatedWidget menuBar;
    private static TimedScreen[] pages;
    /**
     * Amounts not yet handed to GameProgress; the getTotal methods add them back so callers see
     * the final value before the counters finish.
     */
    private static int pendingCash = 0;
    private static int pendingSuperTickets = 0;
    private static int pendingXp = 0;
    private static float pendingRatio = 0.0F;
    private static float shownRatio = 0.0F;
    /**
     * Per-tick amounts, a thirtieth of the pending total, forced to at least 1 in the pending
     * direction.
     */
    private static int cashStep = 0;
    private static int superTicketStep = 0;
    private static int xpStep = 0;
    private static float ratioStep = 0.0F;
    private static float velocityBlend = 0.0F;
    /**
     * Time carried between frames until a whole 50 ms tick is available.
     */
    private static int tickAccumulator = 0;
    /**
     * Scales how many bursts fire per second of scroll time.
     */
    private static float scrollRate = 4.0F;
    /**
     * Seconds of scroll time left; counted down by update.
     */
    private static float scrollTarget = 0.0F;
    /**
     * Seconds since the last burst; reset whenever a burst fires.
     */
    private static float scrollAccum = 0.0F;
    /**
     * Holds 36 entries, so getResourceId accepts indices 0 to 35.
     */
    public static final int[] resourceIds = {
        309, 310, 311, 312, 313, 314, 315, 316, 317, 318, 319, 320,
        321, 322, 323, 324, 325, 326, 327, 328, 329, 330, 331, 332,
        333, 334, 335, 336, 337, 338, 339, 340, 341, 342, 343, 344
    };

    /**
     * These helpers cast pages by fixed index, so they rely on the order of the array built in
     * init (0 ButtonMenuScreen, 5 AdvisorScreen, 6 QuestListScreen, 7 MainMenuScreen, 8
     * OfficeMenuDialog, 9 AdvisorHireScreen).
     */
    public static void playFriendsTapSound() {
        ((QuestListScreen) pages[6]).playTapSound();
    }

    public static void animateMainMenuFirstItem() {
        ((MainMenuScreen) pages[7]).firstItem.createTransitionOnce(Spinner.TYPE_ALT);
    }

    public static void showAdvisorHireTutorial() {
        ((AdvisorHireScreen) pages[9]).showTutorial();
    }

    public static void focusAdvisorHireFirst() {
        ((AdvisorHireScreen) pages[9]).focusFirst();
    }

    public static void highlightAdvisorFirst() {
        ((AdvisorScreen) pages[5]).highlightFirst();
    }

    public static void animateMainMenuSecondItem() {
        ((MainMenuScreen) pages[7]).secondItem.createTransitionOnce(Spinner.TYPE_ALT);
    }

    public static void refreshOfficeMenuLabels() {
        ((OfficeMenuDialog) pages[8]).refreshLabels();
    }

    public static void animateHelpButton() {
        ((ButtonMenuScreen) pages[0]).helpButton.createTransitionOnce(Spinner.TYPE_ALT);
    }

    /**
     * Does nothing before init or after dispose; otherwise marks every page finished and then
     * refreshes the panel layout.
     */
    public static void reloadPages() {
        if (pages != null) {
            for (int i = 0; i < pages.length; i++) {
                pages[i].markFinished();
            }
            PanelRenderer.refreshLayout();
        }
    }

    public static boolean isTransitioning() {
        return primaryPage != null && primaryPage.isTransitioning();
    }

    /**
     * The language lookup's result is not used; the value comes straight from resourceIds, and an
     * index outside 0 to 35 throws.
     */
    public static int getResourceId(int i) {
        Language.getLanguage();
        return resourceIds[i] + 0;
    }

    /**
     * Sets pendingRatio to the gap between the score change ratio and the amount already applied in
     * shownRatio. A thirtieth of that gap is stepped in each 50 ms tick.
     */
    public static void updateScoreRatio() {
        // While frozen the ratio is left unchanged. Example: lastMayhemState 150 and pendingState
        // 100 give 50 / 150 = 0.333; with shownRatio 0.1, pendingRatio becomes 0.233 and ratioStep
        // about 0.0078.
        if (!GameConfig.frozen) {
            int current = StoreDefaults.lastMayhemState;
            float delta = (float) (current - StoreDefaults.pendingState);
            int latest = StoreDefaults.lastMayhemState;
            float ratio;
            // A zero larger value would divide by zero, so the ratio is taken as 0 instead.
            if (Math.max(latest, StoreDefaults.pendingState) == 0) {
                ratio = 0.0F;
            } else {
                int largest = StoreDefaults.lastMayhemState;
                ratio = delta / ((float) Math.max(largest, StoreDefaults.pendingState));
            }
            pendingRatio = ratio - shownRatio;
            ratioStep = pendingRatio / 30.0F;
            // The plus or minus 1 step is clamped to pendingRatio in update, so it never
            // overshoots.
            if (pendingRatio > 0.0F && ratioStep == 0.0F) {
                ratioStep = 1.0F;
            } else if (pendingRatio < 0.0F && ratioStep == 0.0F) {
                ratioStep = -1.0F;
            }
        }
    }

    /**
     * Adds time to whatever is already left instead of replacing it as setScroll does.
     */
    public static void extendScroll(float amount, float rate) {
        setScroll(scrollTarget + amount, rate);
    }

    public static void switchPage(int primaryIndex, int secondaryIndex) {
        // Switches at once only when every shown page reports state 0; otherwise the new pages
        // wait. A secondaryIndex of -1 means no second page.
        if (primaryPage.getState() == 0 && (secondaryPage == null || secondaryPage.getState() == 0)) {
            primaryPage = pages[primaryIndex];
            primaryPage.beginTransitionIn();
            if (secondaryIndex != -1) {
                secondaryPage = pages[secondaryIndex];
                secondaryPage.beginTransitionIn();
            } else {
                secondaryPage = null;
            }
        } else {
            // switch once the current pages have finished leaving
            pendingPrimary = pages[primaryIndex];
            // A second call before update performs the swap overwrites the pages queued by the
            // first.
            if (secondaryIndex != -1) {
                pendingSecondary = pages[secondaryIndex];
            } else {
                pendingSecondary = null;
            }
            primaryPage.beginTransitionOut();
            if (secondaryPage != null) {
                secondaryPage.beginTransitionOut();
            }
        }
    }

    public static void onShow() {
    }

    public static void setScroll(float target, float rate) {
        MenuScreen.scrollTarget = target;
        MenuScreen.scrollRate = rate;
    }

    /**
     * Ignored while frozen. The step is recomputed from the new total: 75 pending gives 2 per
     * tick, finished in 38 ticks (about 1.9 s); 10 pending gives 1 per tick.
     */
    public static void addPendingCash(int amount) {
        if (!GameConfig.frozen) {
            MenuScreen.pendingCash += amount;
            cashStep = MenuScreen.pendingCash / 30;
            if (MenuScreen.pendingCash > 0) {
                if (cashStep == 0) {
                    cashStep = 1;
                }
            } else if (MenuScreen.pendingCash < 0 && cashStep == 0) {
                cashStep = -1;
            }
        }
    }

    public static int getMenuBarBottom() {
        // Returns 0 when there is no menu bar; otherwise the y of the active animation frame plus
        // the bar height.
        return menuBar != null ? menuBar.getAnimation(menuBar.activeAnim).y + menuBar.getHeight() : 0;
    }

    /**
     * Same stepping as cash: integer division by 30, with plus or minus 1 when the total is under
     * 30 in size.
     */
    public static void addPendingSuperTickets(int amount) {
        if (!GameConfig.frozen) {
            MenuScreen.pendingSuperTickets += amount;
            superTicketStep = MenuScreen.pendingSuperTickets / 30;
            if (MenuScreen.pendingSuperTickets > 0) {
                if (superTicketStep == 0) {
                    superTicketStep = 1;
                }
            } else if (MenuScreen.pendingSuperTickets < 0 && superTicketStep == 0) {
                superTicketStep = -1;
            }
        }
    }

    public static void deactivateMenuBar() {
        if (menuBar != null) {
            menuBar.setActiveAnim(false);
        }
    }

    /**
     * Same stepping as cash; update feeds it through addLevelProgress.
     */
    public static void addPendingXp(int amount) {
        if (!GameConfig.frozen) {
            MenuScreen.pendingXp += amount;
            xpStep = MenuScreen.pendingXp / 30;
            if (MenuScreen.pendingXp > 0) {
                if (xpStep == 0) {
                    xpStep = 1;
                }
            } else if (MenuScreen.pendingXp < 0 && xpStep == 0) {
                xpStep = -1;
            }
        }
    }

    public static TimedScreen getPage(int i) {
        // Returns null before init; a non-empty array is indexed without a bounds check.
        return (pages == null || pages.length == 0) ? null : pages[i];
    }

    public static void releaseMenuBar() {
        if (menuBar != null) {
            menuBar.setPressed(false);
        }
    }

    public static void init() {
        // Sized to the design area, with 200 particles.
        background = new ParticleEffect(0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight);
        background.initParticles(200);
        menuBar = new AnimatedWidget(false, PanelRenderer.panelFrameIds, PanelRenderer.buttonFrameIds, 255, 0, 0, GraphicsCanvas.designWidth, GraphicsCanvas.designHeight);
        menuBar.setColorAt(1, 0, 131);
        String titleText = StringTable.getString(1835054);
        TextWidget titleLabel = new TextWidget(0, 0, GraphicsCanvas.designWidth, FontMetrics.lineHeight[6], 0, titleText, 6);
        // The label width is set from its text width; the bar is then sized 16 wider and 4 taller
        // than the label.
        titleLabel.setWidth(titleLabel.getTextWidth());
        menuBar.setWidth(titleLabel.getWidth() + 16);
        menuBar.setHeight(titleLabel.getHeight() + 4);
        menuBar.addChild(titleLabel);
        titleLabel.setX(menuBar.getWidth() - titleLabel.getWidth() >> 1);
        titleLabel.setY(0);
        // Centres the bar horizontally at the top of the screen.
        menuBar.setX(GraphicsCanvas.designWidth - menuBar.getWidth() >> 1);
        menuBar.setY(0);
        menuBar.setOffset(0, -PanelRenderer.getFrameBottom(PanelRenderer.panelFrameIds), 0, PanelRenderer.getFrameBottom(PanelRenderer.panelFrameIds));
        menuBar.initAnimator();
        // The idle position is one bar height above the screen and the active frame is at y 0, so
        // the bar slides down into view.
        menuBar.setIdlePosition(menuBar.getScreenX(), -menuBar.getHeight());
        menuBar.setActiveFrame(menuBar.getScreenX(), 0);
        menuBar.setPressed(true);
        // The accessor methods cast pages by index, so reordering this list breaks them.
        pages = new TimedScreen[]{new ButtonMenuScreen(), new GetMoreScreen(), new CounterScreen(), new OptionsScreen(), new ScoreSummaryScreen(), new AdvisorScreen(), new QuestListScreen(), new MainMenuScreen(), new OfficeMenuDialog(), new AdvisorHireScreen(), new QuestLogScreen(), new CreditsScreen(), new LegalDialog(), new VersionScreen(), new TelemetryScreen(), new VolumeScreen(), new InfoDialog(), new ChoiceDialog(), new FriendListScreen(), new InviteFriendsScreen()};
        // Every page is reset before page 0 transitions in.
        for (int i = 0; i < pages.length; i++) {
            pages[i].reset();
        }
        primaryPage = pages[0];
        secondaryPage = null;
        pendingPrimary = null;
        pendingSecondary = null;
        startPage();
    }

    /**
     * Needs a prior init: background and pages are dereferenced without null checks.
     */
    public static void dispose() {
        scrollTarget = 0.0F;
        background.dispose();
        background = null;
        if (menuBar != null) {
            menuBar.dispose();
            menuBar = null;
        }
        for (int i = 0; i < pages.length; i++) {
            pages[i].dispose();
            pages[i] = null;
        }
        pages = null;
        primaryPage = null;
        secondaryPage = null;
        pendingPrimary = null;
        pendingSecondary = null;
    }

    public static boolean isInitialized() {
        return pages != null;
    }

    public static void update() {
        // All four page slots are polled, so a page still leaving and one waiting to enter both
        // get updates.
        primaryPage.pollResult();
        if (pendingPrimary != null) {
            pendingPrimary.pollResult();
        }
        if (secondaryPage != null) {
            secondaryPage.pollResult();
        }
        if (pendingSecondary != null) {
            pendingSecondary.pollResult();
        }
        // Bursts fire only while scroll time remains; between 0 and 1 second left, time still
        // accumulates but nothing fires until the timer runs out.
        if (scrollTarget > 0.0F) {
            scrollAccum += (float) GameMain.rawDelta / 1000.0F;
            MenuScreen.scrollTarget -= (float) GameMain.rawDelta / 1000.0F;
            int burst = 0;
            if (scrollTarget < 0.0F) {
                scrollTarget = 0.0F;
                // When the timer runs out, one final group of 2 * scrollRate bursts fires.
                burst = (int) (2.0F * scrollRate);
            } else if (scrollTarget >= 1.0F) {
                // Example: rate 4 and 0.25 s accumulated give one burst; under that the product
                // truncates to 0 and the time keeps accumulating.
                burst = (int) (scrollAccum * scrollRate);
            }
            if (burst > 0) {
                scrollAccum = 0.0F;
                while (burst > 0) {
                    // The low bit of a random byte picks the corner: (designWidth, designHeight)
                    // or (0, designHeight).
                    if ((LcgRandom.nextByte() & 1) != 0) {
                        background.spawnBurst((float) GraphicsCanvas.designWidth, (float) GraphicsCanvas.designHeight, 165.0F, 15.0F, 700.0F, 100.0F);
                    } else {
                        background.spawnBurst(0.0F, (float) GraphicsCanvas.designHeight, 195.0F, 15.0F, 700.0F, 100.0F);
                    }
                    burst--;
                }
            }
        }
        background.updateTree();
        // Example: 120 ms accumulated runs two ticks and carries 20; the test is strict, so
        // exactly 50 waits for the next frame.
        tickAccumulator = (int) (tickAccumulator + GameMain.frameDelta);
        // counters advance in fixed 50 ms steps
        while (tickAccumulator > 50) {
            // The button badge is refreshed from GameProgress on every tick; getPage(0) is cast to
            // ButtonMenuScreen.
            BonusBadge badge = ((ButtonMenuScreen) getPage(0)).menuButton;
            badge.setSpriteIndex(GameProgress.ratingIndex);
            badge.setBonusPercent(GameProgress.bonusMultiplier);
            // Each step is clamped to what is left, so the total never passes zero: step 2 with 1
            // pending applies 1, and later ticks apply 0.
            int deltaX = cashStep;
            if (deltaX > 0) {
                deltaX = Math.min(deltaX, MenuScreen.pendingCash);
            } else if (deltaX < 0) {
                deltaX = Math.max(deltaX, MenuScreen.pendingCash);
            }
            if (deltaX != 0) {
                GameProgress.awardCashWithBonus(deltaX, true, false);
                MenuScreen.pendingCash -= deltaX;
            }
            int deltaY;
            // Once the total reaches zero, a non-zero step still calls addSuperTickets with 0 on
            // each tick.
            if (superTicketStep != 0) {
                deltaY = superTicketStep;
                if (deltaY > 0) {
                    deltaY = Math.min(deltaY, MenuScreen.pendingSuperTickets);
                } else if (deltaY < 0) {
                    deltaY = Math.max(deltaY, MenuScreen.pendingSuperTickets);
                }
                GameProgress.addSuperTickets(deltaY, true);
                MenuScreen.pendingSuperTickets -= deltaY;
            }
            deltaY = xpStep;
            if (deltaY > 0) {
                deltaY = Math.min(deltaY, MenuScreen.pendingXp);
            } else if (deltaY < 0) {
                deltaY = Math.max(deltaY, MenuScreen.pendingXp);
            }
            // Unlike cash and super tickets, xp is added every step, even when the delta is zero.
            GameProgress.addLevelProgress(deltaY, true);
            MenuScreen.pendingXp -= deltaY;
            // The ratio uses the same clamping, moving the gap from pendingRatio into shownRatio.
            float stepY = ratioStep;
            if (stepY > 0.0F) {
                stepY = Math.min(stepY, pendingRatio);
            } else if (stepY < 0.0F) {
                stepY = Math.max(stepY, pendingRatio);
            }
            shownRatio += stepY;
            pendingRatio -= stepY;
            tickAccumulator -= 50;
        }
        // Only the outgoing primary page is awaited; the queued pair then becomes current and both
        // begin entering.
        if (pendingPrimary != null && !primaryPage.isTransitioning()) {
            primaryPage = pendingPrimary;
            primaryPage.beginTransitionIn();
            secondaryPage = pendingSecondary;
            if (secondaryPage != null) {
                secondaryPage.beginTransitionIn();
            }
            pendingPrimary = null;
            pendingSecondary = null;
        }
    }

    public static int getTotalCash() {
        // Includes cash still being counted up, so it already equals the final value.
        return GameProgress.getCash(false) + pendingCash;
    }

    public static int getTotalSuperTickets() {
        return GameProgress.getSuperTickets(false) + pendingSuperTickets;
    }

    public static int getTotalXp() {
        return GameProgress.getLevelProgress(false) + pendingXp;
    }

    public static void draw() {
        // Ticks the same four slots that update polls, then advances the background.
        primaryPage.tick();
        if (secondaryPage != null) {
            secondaryPage.tick();
        }
        if (pendingPrimary != null) {
            pendingPrimary.tick();
        }
        if (pendingSecondary != null) {
            pendingSecondary.tick();
        }
        background.update();
    }

    public static void handleMenuBarInput() {
        if (menuBar != null) {
            // Opens the in-app purchase menu with a sound only when the bar's tree update returns
            // 0 while its active animation is selected.
            boolean selected = menuBar.updateTree() == 0 && (menuBar != null && menuBar.isActiveSelected());
            if (selected) {
                SpriteLoader.playSound(130);
                GameConfig.openMenu("IAP Menu");
            }
        }
    }

    public static void drawMenuBar() {
        // The bar is drawn only while selected or animating, so it disappears once it has slid
        // back to idle.
        if (menuBar != null && (menuBar.isActiveSelected() || menuBar.isAnimating())) {
            menuBar.render();
        }
    }

    public static void onHide() {
    }

    public static boolean isBusy() {
        // Pending super tickets and the score ratio do not count toward busy; cash and xp do.
        return primaryPage.isTransitioning() || pendingPrimary != null && pendingPrimary.isTransitioning() || pendingXp != 0 || pendingCash != 0;
    }

    public static float getSpeedFactor() {
        // 5 when Logger.getLevel() is 0, otherwise 2.
        return (Logger.getLevel() == 0) ? 5.0F : 2.0F;
    }

    public static void startPage() {
        primaryPage.beginTransitionIn();
        if (secondaryPage != null) {
            secondaryPage.beginTransitionIn();
        }
    }

    /**
     * Starts the exit of the shown pages without queuing any replacement.
     */
    public static void closePages() {
        primaryPage.beginTransitionOut();
        if (secondaryPage != null) {
            secondaryPage.beginTransitionOut();
        }
    }

    public static Point2 getCountTextPosition() {
        return ((GetMoreScreen) pages[0]).countText.getPosition();
    }

    public static Point2 getTensDigitPosition() {
        return ((CounterScreen) pages[0]).tensDigit.getPosition();
    }

    public static Point2 getScoreTextPosition() {
        return ((GetMoreScreen) pages[0]).scoreText.getPosition();
    }

    public static void animateFourthButton() {
        ((ButtonMenuScreen) pages[0]).optionButton.createTransitionOnce(Spinner.TYPE_ALT);
    }

    public static void animateShopButton() {
        ((ButtonMenuScreen) pages[0]).shopButton.createTransitionOnce(Spinner.TYPE_ALT);
    }

    public static void animateMenuButton() {
        ((ButtonMenuScreen) pages[0]).menuButton.createTransitionOnce(Spinner.TYPE_ALT);
    }
}
