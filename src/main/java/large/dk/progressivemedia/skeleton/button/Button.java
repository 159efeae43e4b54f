/*
 * Implements a button that accepts touch and a controller key, as a state machine on top of Box.
 * updateAndGetEvent runs once per frame: it reads input through isNewPress, isHeld and
 * isTriggered, moves between the idle, held, triggered and fade states, and turns the outcome into
 * a soundIds entry and an eventCodes entry. setState sets target scale and alpha in 16.16 fixed
 * point, interpolate eases the current values toward those targets, and tickChildren draws with
 * the current values. The static GameConfig.inputClaimed flag is shared by every button, so the
 * order in which buttons are updated decides which one gets a touch.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.input.KeyState;
import large.dk.progressivemedia.util.FixedMath;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

/**
 * The position of a Button is the centre of its box; the culling in tickChildren and the edge
 * getters at the end depend on that.
 */
public class Button extends Box {

    /**
     * Indexed by the STATE_ constants below, so their order must match these values 0 to 7.
     */
    public static String stateNames[] = {
        "STATE_RESUME_DISABLED",
        "STATE_DISABLED",
        "STATE_RESUME_IDLE",
        "STATE_IDLE",
        "STATE_HELD",
        "STATE_TRIGGERED",
        "STATE_FADEOUT",
        "STATE_FADEOUT_DONE"
    };
    /**
     * Each RESUME_ state is the animated form of the state after it: it eases toward the same
     * targets and then switches to the plain state.
     */
    public static final int STATE_RESUME_DISABLED = 0;
    public static final int STATE_DISABLED = 1;
    public static final int STATE_RESUME_IDLE = 2;
    public static final int STATE_IDLE = 3;
    public static final int STATE_HELD = 4;
    public static final int STATE_TRIGGERED = 5;
    public static final int STATE_FADEOUT = 6;
    public static final int STATE_FADEOUT_DONE = 7;
    /**
     * Passed unchanged to MenuLayout.drawTextAligned; init sets it to 2.
     */
    protected int textAlign;
    protected String label;
    /**
     * Added to the centre Y when the label is drawn.
     */
    protected int textOffset;
    /**
     * Drawn last at baseScale and full opacity; -1 means no overlay.
     */
    protected int overlayImage;
    /**
     * Image ids; -1 turns off that layer, and idleImage or triggeredImage set to -1 falls back to
     * heldImage in tickChildren.
     */
    protected int baseImage;
    protected int idleImage;
    protected int heldImage;
    protected int triggeredImage;
    /**
     * When true, the button fades out after a trigger instead of returning to idle.
     */
    protected boolean sticky;
    /**
     * Current 16.16 scale of the state image; isNewPress and isTriggered also hit test with it, so
     * the touch area grows with the image.
     */
    protected int imageScale;
    protected int targetImageScale;
    /**
     * Current 16.16 scale of the base image and the overlay.
     */
    protected int baseScale;
    protected int targetBaseScale;
    public static final int maxScale = 655360;
    /**
     * Current 16.16 alpha, where 65536 is opaque; tickChildren converts it to 0 to 255.
     */
    protected int alpha;
    protected int targetAlpha;
    public static final int maxAlpha = 655360;
    /**
     * Alpha target for both disabled states.
     */
    protected int disabledAlpha;
    /**
     * Always one of the STATE_ values; change it through setState so the targets stay in step with
     * it.
     */
    protected int state;
    /**
     * Key id checked through KeyState, or -1 for touch only.
     */
    protected int actionKey;

    /**
     * Fixed 81 by 82 box, with the default images and a text label.
     */
    public Button(boolean sticky, String label, int x, int y) {
        super(x, y, 81, 82);

        // These buttons use fixed image ids 221, 221 and 222.
        init(sticky, label, -1, 221, 221, 222);
    }

    /**
     * Same fixed images and size, but it shows baseImage instead of a label.
     */
    public Button(boolean sticky, int baseImage, int x, int y) {
        super(x, y, 81, 82);

        init(sticky, null, baseImage, 221, 221, 222);
    }

    public Button(boolean sticky, String label, int baseImage, int idleImage, int heldImage, int triggeredImage, int x, int y) {
        // The box size comes from heldImage, so that id must be a valid texture when this
        // constructor runs.
        super(x, y, TextureManager.getWidth(heldImage), TextureManager.getHeight(heldImage));

        init(sticky, label, baseImage, idleImage, heldImage, triggeredImage);
    }

    /**
     * Shared by all constructors; it runs after super, so the Box size is already fixed.
     */
    private void init(boolean sticky, String label, int baseImage, int idleImage, int heldImage, int triggeredImage) {
        // A new button starts idle: interactive, with no animation.
        state = STATE_IDLE;
        textAlign = 2;
        setLabel(label);
        this.overlayImage = -1;
        this.baseImage = baseImage;
        this.idleImage = idleImage;
        this.heldImage = heldImage;
        this.triggeredImage = triggeredImage;
        this.sticky = sticky;

        /* No animations are in progress by default. */
        this.imageScale = 65536;
        this.targetImageScale = 65536;
        this.baseScale = 65536;
        this.targetBaseScale = 65536;
        this.alpha = 65536;
        this.targetAlpha = 65536;

        /* Alpha used while disabled. */
        this.disabledAlpha = (int) (0.5f * 65536.0f);

        /* Bind the new button to its controller event. */
        actionKey = -1;
        // Buttons built from image 235 or 288 also answer controller key 4; every other button is
        // touch only until bindActionKey is called.
        if (usesImage(235) || usesImage(288)) {
            actionKey = 4;
        }
    }

    /**
     * Called only from updateAndGetEvent, in the states that animate; IDLE, DISABLED and
     * FADEOUT_DONE never call it, so values set directly stay put there.
     */
    private void interpolate() {
        /* Linear. */
        final int interpScale = FixedMath.divide((int) GameMain.frameDelta * 65536, 65536 * 1000);

        // maxScale and maxAlpha are 10.0 in 16.16, so a value moves 10 units per second; for
        // example at 16 ms about 0.16 per frame, so going from 1.0 to 1.5 takes about 50 ms.
        final int scaleStep = FixedMath.multiply(maxScale, interpScale);
        final int alphaStep = FixedMath.multiply(maxAlpha, interpScale);

        /* Adjust the instantaneous value towards the target. */
        imageScale = CommonUtils.stepTowardsInt(imageScale, scaleStep, targetImageScale);
        baseScale = CommonUtils.stepTowardsInt(baseScale, scaleStep, targetBaseScale);
        alpha = CommonUtils.stepTowardsInt(alpha, alphaStep, targetAlpha);
    }

    /**
     * Tests for exact equality, so the states that wait on it move on only once all three values
     * have reached their targets.
     */
    private boolean isAtTarget() {
        return ((imageScale == targetImageScale) && (baseScale == targetBaseScale) && (alpha == targetAlpha));
    }

    /**
     * Used by setState for DISABLED and IDLE, so those switches skip the animation.
     */
    private void snapToTarget() {
        imageScale = targetImageScale;
        baseScale = targetBaseScale;
        alpha = targetAlpha;
    }

    /**
     * Targets are in 16.16 fixed point, where 65536 is 1.0. Only DISABLED and IDLE snap at once;
     * every other state eases toward its target through interpolate(), called from
     * updateAndGetEvent.
     */
    private void setState(final int newState) {
        switch (newState) {
            // Fades to transparent while the base image grows to 1.5x; FADEOUT_DONE sets no
            // targets and keeps these.
            case STATE_FADEOUT:
                targetAlpha = 0;
                targetImageScale = (int) (1.0f * 65536.0f);
                targetBaseScale = (int) (1.5f * 65536.0f);
                break;

            case STATE_DISABLED:
            case STATE_RESUME_DISABLED:
                targetAlpha = disabledAlpha;
                targetImageScale = (int) (1.0f * 65536.0f);
                targetBaseScale = (int) (1.0f * 65536.0f);

                // RESUME_DISABLED keeps the current values, so alpha eases from 1.0 to 0.5 over
                // about 50 ms before STATE_DISABLED is entered.
                if (newState == STATE_DISABLED) {
                    snapToTarget();
                }
                break;

            case STATE_HELD:
                targetAlpha = 65536;
                // Growing the state image to 1.5x also enlarges the hit area that isNewPress and
                // isTriggered test.
                targetImageScale = (int) (1.5f * 65536.0f);
                targetBaseScale = (int) (1.0f * 65536.0f);
                break;

            case STATE_IDLE:
            case STATE_RESUME_IDLE:
                targetAlpha = 65536;
                targetImageScale = (int) (1.0f * 65536.0f);
                targetBaseScale = (int) (1.0f * 65536.0f);

                if (newState == STATE_IDLE) {
                    snapToTarget();
                }
                break;

            case STATE_TRIGGERED:
                targetAlpha = 65536;
                targetImageScale = (int) (1.0f * 65536.0f);
                // The base image grows to 1.5x while the state image eases back from the held 1.5x
                // to 1.0.
                targetBaseScale = (int) (1.5f * 65536.0f);
                break;
        }
        // The state is stored after the targets, and setting the same state again applies them
        // again; resetFade relies on this.
        state = newState;
    }

    /**
     * fadeTime is not read. Setting disabledAlpha to 0 makes the disabled alpha fully transparent, and
     * re-entering the current state applies that at once.
     */
    public final void resetFade(final float fadeTime) {
        disabledAlpha = (int) (0.0f * 65536.0f);
        setState(state);
    }

    public final void setLabel(String label) {
        this.label = label;
        if (this.label != null) {
            // Labels are kept in upper case; null means no label is drawn.
            this.label = label.toUpperCase();
        }
    }

    /**
     * true switches to idle at once; false eases back to idle.
     */
    public final void setActive(boolean immediate) {
        if (immediate) {
            setState(STATE_IDLE);
        } else {
            setState(STATE_RESUME_IDLE);
        }
    }

    /**
     * In each branch, immediate true applies the state at once and false animates into it.
     */
    public final void setEnabled(boolean enabled, boolean immediate) {
        if (enabled) {
            setActive(immediate);
        } else {
            if (immediate) {
                setState(STATE_DISABLED);
            } else {
                setState(STATE_RESUME_DISABLED);
            }
        }
    }

    /**
     * Matches the id against every image field; init uses this to decide whether key 4 is bound.
     */
    public boolean usesImage(int id) {
        if (baseImage == id || idleImage == id || heldImage == id || heldImage == id || triggeredImage == id) {
            return true;
        }
        return false;
    }

    /**
     * The return value is either Box's own result or an entry from eventCodes. Local result
     * indices are 0 on a new press, 2 on every frame the button stays held and 1 once the trigger
     * or fade animation settles. Sound indices are 0 on a press and 1 on a trigger.
     */
    @Override
    public final int updateAndGetEvent() {
        /* 16777215 marks "no sound" and "no result". */
        int soundIndex = 2;
        int resultIndex = 1;
        // Box is updated first, even on frames when the button's own logic is skipped.
        int event = super.updateAndGetEvent();
        // Only acts on the two sentinel results from Box, and never while GameConfig.inputClaimed
        // is set; any other result from the base class is returned as-is and the state machine
        // does not advance this frame.
        if (!GameConfig.inputClaimed && (event == 16777214 || event == 16777215)) {
            switch (state) {
                // While the button eases into the disabled look, it ignores input and reports
                // nothing.
                case STATE_RESUME_DISABLED:
                    interpolate();
                    if (isAtTarget()) {
                        setState(STATE_DISABLED);
                    }
                    soundIndex = 16777215;
                    resultIndex = 16777215;
                    break;

                // Input is ignored completely; the button stays disabled until setEnabled or
                // setActive is called.
                case STATE_DISABLED:
                    soundIndex = 16777215;
                    resultIndex = 16777215;
                    break;

                // Falling through lets a button that is still easing back to idle accept a new
                // press on the same frame.
                case STATE_RESUME_IDLE:
                    interpolate();
                    if (isAtTarget()) {
                        setState(STATE_IDLE);
                    }
                    // falls through
                case STATE_IDLE:
                    if (isNewPress()) {
                        soundIndex = 0;
                        setState(STATE_HELD);
                        // Loads slot 130 directly, in addition to soundIds[0], which is handled
                        // after the switch.
                        SoundManager.loadSlot(130);
                        // Setting inputClaimed blocks isNewPress, isHeld and
                        // isTriggered, and every other Button that checks the flag, for the rest
                        // of this pass, so one touch presses one button only.
                        GameConfig.inputClaimed = true;
                        resultIndex = 0;
                        break;
                    }
                    soundIndex = 16777215;
                    resultIndex = 16777215;
                    break;

                case STATE_HELD:
                    interpolate();
                    // inputClaimed is still false here because of the check above, so isHeld
                    // depends only on the state and the input.
                    if (isHeld()) {
                        resultIndex = 2;
                    } else if (isTriggered()) {
                        setState(STATE_TRIGGERED);
                        soundIndex = 1;
                        resultIndex = 16777215;
                    } else {
                        // The hold ended without a release over the image: slot 120 is loaded and
                        // the button eases back to idle without reporting.
                        SoundManager.loadSlot(120);
                        setState(STATE_RESUME_IDLE);
                        soundIndex = 16777215;
                        resultIndex = 16777215;
                    }
                    // Set on every held-frame outcome, so the held button claims input exclusively
                    // for this pass, whether it stays held, fires or is released outside.
                    GameConfig.inputClaimed = true;
                    break;

                // The state image shrinks to 1.0 and the base grows to 1.5x; nothing is reported
                // until both have settled.
                case STATE_TRIGGERED:
                    interpolate();
                    if (isAtTarget()) {
                        if (sticky) {
                            // A sticky button moves straight into the fade-out, which scales the
                            // base again and fades alpha to 0.
                            setState(STATE_FADEOUT);
                            soundIndex = 16777215;
                            resultIndex = 16777215;
                            break;
                        }
                        // resultIndex stays 1 here, so a non-sticky button reports eventCodes[1]
                        // once, on the frame its trigger animation settles; a sticky one never
                        // reports it and fades out.
                        setState(STATE_RESUME_IDLE);
                        soundIndex = 16777215;
                        break;
                    }
                    soundIndex = 16777215;
                    resultIndex = 16777215;
                    break;

                // Started either by a sticky trigger or by startFadeOut from any state.
                case STATE_FADEOUT:
                    interpolate();
                    if (isAtTarget()) {
                        setState(STATE_FADEOUT_DONE);
                        soundIndex = 16777215;
                        // resultIndex stays 1, so eventCodes[1] is also reported once when the
                        // fade-out settles.
                        break;
                    }
                    soundIndex = 16777215;
                    resultIndex = 16777215;
                    break;

                // STATE_FADEOUT_DONE lands here, so a finished button reports nothing until
                // setActive or setEnabled moves it on.
                default:
                    soundIndex = 16777215;
                    resultIndex = 16777215;
                    break;
            }

            // soundIds entries of -1 mean no sound for that slot, so the index can be valid and
            // still play nothing.
            if (soundIndex != 16777215 && soundIds[soundIndex] != -1) {
                SoundManager.loadSlot(soundIds[soundIndex]);
            }

            // An eventCodes entry may itself be 16777215; event then becomes that value and the
            // arrow is kept.
            if (resultIndex != 16777215) {
                event = eventCodes[resultIndex];
                // A real event code disposes and drops the pointer arrow on the base class.
                if (event != 16777215 && arrow != null) {
                    arrow.dispose();
                    arrow = null;
                }
            }
        }

        return event;
    }

    /**
     * The argument is ignored; key 4 is always bound.
     */
    public final void bindActionKey(int actionKey) {
        this.actionKey = 4;
    }

    /**
     * Draws in order state image, base image, label, overlay, so each later layer covers the ones
     * before it.
     */
    @Override
    public void tickChildren() {
        /* Render. */
        final int left = getAbsoluteX();
        final int top = getAbsoluteY();
        // The position is the box centre; drawing is skipped when the half-size box lies entirely
        // off the design area.
        if ((left + (getWidth() >> 1) >= 0) && (left - (getWidth() >> 1) < TextRenderer.designWidth)) {
            if ((top + (getHeight() >> 1) >= 0) && (top - (getHeight() >> 1) < TextRenderer.designHeight)) {
                // Turns 16.16 alpha into a 0 to 255 byte; for example 0.5 (32768) gives 127.
                final int alpha8 = FixedMath.multiply(this.alpha, 65536 * 255) >> 16;
                // For example a disabled button draws idleImage, a sticky button after its trigger
                // keeps triggeredImage through the fade, and a held button draws heldImage.
                int gfx;
                // The image is chosen by state, and any image set to -1 falls back to heldImage.
                if (idleImage != -1 && (state == STATE_DISABLED || state == STATE_RESUME_DISABLED)) {
                    gfx = idleImage;
                } else if (triggeredImage != -1
                        && (state == STATE_TRIGGERED || state == STATE_FADEOUT || state == STATE_FADEOUT_DONE)) {
                    gfx = triggeredImage;
                } else {
                    gfx = heldImage;
                }

                if (gfx != -1) {
                    TextureManager.draw(gfx, left, top, false,
                            0, alpha8, FixedMath.multiply(getCombinedScaleX(), imageScale), FixedMath.multiply(getCombinedScaleY(), imageScale));
                }

                // The base is scaled by baseScale, the value that grows during TRIGGERED and
                // FADEOUT.
                if (baseImage != -1) {
                    TextureManager.draw(baseImage, left, top, false,
                            0, alpha8, FixedMath.multiply(getCombinedScaleX(), baseScale), FixedMath.multiply(getCombinedScaleY(), baseScale));
                }

                if (this.label != null) {
                    // Drawn after both images so the text stays on top, centred on the box plus
                    // textOffset.
                    MenuLayout.drawTextAligned(this.label, textAlign, getCenterX(), getCenterY() + textOffset, true, true);
                }

                // The overlay is always drawn fully opaque and ignores the fade alpha.
                if (this.overlayImage != -1) {
                    TextureManager.draw(overlayImage, left, top, false, 0, 255, FixedMath.multiply(getCombinedScaleX(), baseScale), FixedMath.multiply(getCombinedScaleY(), baseScale));
                }
            }
        }
        // Box draws after the button, so its children appear over the button's images.
        super.tickChildren();
    }

    /**
     * Returns true on a new press: a touch starting inside the held image's current scaled bounds,
     * or a newly pressed action key. The offsets put the image origin at its pivot, matching how
     * it is drawn.
     */
    public boolean isNewPress() {
        // The hit test always uses heldImage, whichever image tickChildren is drawing.
        if (!GameConfig.inputClaimed) {
            if (TouchTracker.isTouchStarted()) {
                /* Hit test the touch against the scaled bounds of the held image. */
                final int image = this.heldImage;
                final int scaleX = this.imageScale;
                final int scaleY = this.imageScale;
                // The offsets and the size go through fixedPointLimit with imageScale, so a button
                // already scaled to 1.5x tests a larger rectangle around the same pivot.
                final int left = getAbsoluteX() - CommonUtils.fixedPointLimit(TextureManager.getOffsetX(image), scaleX);
                final int top = getAbsoluteY() - CommonUtils.fixedPointLimit(TextureManager.getOffsetY(image), scaleY);
                if (TouchTracker.isTouchInRect(left + 0, top + 0,
                        CommonUtils.fixedPointLimit(TextureManager.getWidth(image) + 0, scaleX) + left,
                        CommonUtils.fixedPointLimit(TextureManager.getHeight(image), scaleY) + top + 0)) {
                    return true;
                }
            }
            // Reached when no touch started or the touch missed; if no key is bound, hasActionKey
            // stops the check before KeyState is asked about -1.
            return hasActionKey() && KeyState.isPressed(actionKey);
        }

        return false;
    }

    /**
     * In updateAndGetEvent it is only called after inputClaimed has been checked, so there it
     * depends on the state and the input alone.
     */
    public final boolean isHeld() {
        // Holds only while inputClaimed is clear and the state is HELD, with a touch still active
        // or the action key still down.
        return (!GameConfig.inputClaimed && state == STATE_HELD && (TouchTracker.isTouchActive() || (hasActionKey() && KeyState.isDown(actionKey))));
    }

    /**
     * Like isNewPress, it hit tests with heldImage at the current imageScale, so a release over
     * the enlarged held image still counts.
     */
    public boolean isTriggered() {
        // Fires once the hold has ended, as a touch release over the held image (argument 24) or a
        // release of the action key.
        return (!GameConfig.inputClaimed && !isHeld() && (hitTestRect(heldImage, 24, imageScale, imageScale) || hasActionKey() && KeyState.isReleased(actionKey)));
    }

    /**
     * True from the press until the trigger animation settles; false during the fade-out.
     */
    public final boolean isPressing() {
        return (state == STATE_TRIGGERED || state == STATE_HELD);
    }

    /**
     * The argument is used as a StringTable id for the new label, not as an alpha.
     */
    public final void setLabelId(int stringId) {
        setLabel(StringTable.getString(stringId));
    }

    public final void setTextAlign(int align) {
        this.textAlign = align;
    }

    /**
     * True by default only for buttons built with image 235 or 288, and after bindActionKey.
     */
    public final boolean hasActionKey() {
        return actionKey != -1;
    }

    /**
     * Can be called from any state; updateAndGetEvent then reports eventCodes[1] once, when the
     * fade has settled.
     */
    public final void startFadeOut() {
        setState(STATE_FADEOUT);
    }

    /**
     * -1 removes the overlay.
     */
    public final void setOverlay(int index) {
        overlayImage = index;
    }

    /**
     * Sets only the current value; the next interpolate in an animated state eases it back to
     * targetImageScale, while in IDLE it stays until setState runs.
     */
    public final void setImageScale(int scale) {
        this.imageScale = scale;
    }

    public final void setBaseImage(int baseImage) {
        this.baseImage = baseImage;
    }

    /**
     * Also changes the hit area and the pivot getters, but not the Box size chosen at
     * construction.
     */
    public final void setHeldImage(int heldImage) {
        this.heldImage = heldImage;
    }

    public final void setTriggeredImage(int triggeredImage) {
        this.triggeredImage = triggeredImage;
    }

    public final void setTextOffset(int textOffset) {
        this.textOffset = textOffset;
    }

    /**
     * idleImage is drawn only while the button is disabled or easing into disabled.
     */
    public final void setIdleImage(int idleImage) {
        this.idleImage = idleImage;
    }

    /**
     * The RESUME_IDLE, HELD, TRIGGERED and fade states all count as active.
     */
    public final boolean isActive() {
        return state != STATE_DISABLED && state != STATE_RESUME_DISABLED;
    }

    /**
     * True only once the fade-out has finished, not while it is still running.
     */
    public final boolean isFadedOut() {
        return state == STATE_FADEOUT_DONE;
    }

    public final int getTextAlign() {
        return textAlign;
    }

    public final int getBaseImage() {
        return baseImage;
    }

    /**
     * Runs only Box's drawing and skips the button's images, label and overlay.
     */
    public final void renderBase() {
        super.tickChildren();
    }

    /**
     * Pivot comes from heldImage, or from baseImage when heldImage is -1.
     */
    @Override
    public final int getAbsoluteLeftPivoted() {
        int originX = 0;
        if (heldImage != -1) {
            originX = TextureManager.getOffsetX(heldImage);
        } else {
            originX = TextureManager.getOffsetX(baseImage);
        }
        // Returns only the texture's X offset; the button position is not added.
        return originX;
    }

    @Override
    public final int getAbsoluteTopPivoted() {
        int originY = 0;
        if (heldImage != -1) {
            originY = TextureManager.getOffsetY(heldImage);
        } else {
            originY = TextureManager.getOffsetY(baseImage);
        }
        // Same rule as the X pivot: heldImage's Y offset, or baseImage's when heldImage is -1.
        return originY;
    }

    /**
     * The box position is its centre, so the edges are half the size away on each side.
     */
    @Override
    public int getAbsoluteLeft() {
        return getAbsoluteX() - (getWidth() >> 1);
    }

    @Override
    public int getAbsoluteTop() {
        return getAbsoluteY() - (getHeight() >> 1);
    }

    @Override
    public final int getAbsoluteRight() {
        // Uses the same half-width rule as getAbsoluteLeft, so with width 81 the edges are 40
        // pixels either side of the centre.
        return getAbsoluteX() + (getWidth() >> 1);
    }

    @Override
    public final int getAbsoluteBottom() {
        return getAbsoluteY() + (getHeight() >> 1);
    }
}
