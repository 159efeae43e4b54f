/*
 * Test helpers that play the app through its own input path. Every tap or drag becomes touch
 * events handed to Start in device pixels, followed by a few frames so the game reacts before the
 * caller checks anything. Buttons are located by walking widget trees, either from a root or from
 * every instance Node field of a screen or dialog found by reflection. A button's tap point is
 * rebuilt from the geometry its own press test uses. World positions go through
 * MathUtils.worldToScreen, all waits are bounded in frames, and a missing target throws
 * AssertionError.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import android.view.MotionEvent;

import dk.torlatro.android.Start;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import xlarge.dk.progressivemedia.device.Stage;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.gfx.TextureManager;
import xlarge.dk.progressivemedia.input.TouchDispatcher;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;

/**
 * The xlarge copy played as a player does: buttons found by the id they report, in the widget
 * trees the copy's own screens and dialogs hold, and tapped at the centre of the box their own
 * press test uses, in screen pixels; the park dragged and tapped where the copy's camera shows it.
 */
public final class Taps
{
	/** Runs frames until the park is entered and in free play. */
	public static void enterPark() throws InterruptedException
	{
		// This waits up to 900 frames for Stage 0 with ParkSession in state 1. Failing throws
		// rather than returning false, so callers need no check.
		if (!Start.framesUntil(() -> Stage.currentStage == 0 && ParkSession.getState() == 1, 900)) throw new AssertionError("not in the park");
	}

	/** The visible button under root (depth first) that reports id when triggered, or null. */
	public static StateButton find(Node root, int id)
	{
		// A match is a StateButton whose colors[1] equals id. The root is tested even when
		// invisible, but null or invisible children are not searched, and the first match in
		// depth-first order wins.
		if (root instanceof StateButton && root.colors[1] == id) return (StateButton) root;
		for (int i = 0; root.children != null && i < root.children.size(); i++)
		{
			Node child = (Node) root.children.get(i);
			StateButton found = child != null && child.visible ? find(child, id) : null;
			if (found != null) return found;
		}
		// a scroll panel keeps its items in a list of its own
		for (int i = 0; root instanceof ScrollPanel && i < ((ScrollPanel) root).entries.size(); i++)
		{
			// ScrollPanel entries are searched after the ordinary children and without the
			// visibility check.
			StateButton found = find((Node) ((ScrollPanel) root).entries.get(i), id);
			if (found != null) return found;
		}
		return null;
	}

	/** The button reporting id in any widget tree that the object (a screen, a dialog) holds in its fields. */
	public static StateButton find(Object owner, int id) throws IllegalAccessException
	{
		// Declared fields of each class up to Object are read, subclass first, so inherited widget
		// fields are searched too; static fields are skipped.
		for (Class<?> c = owner.getClass(); c != Object.class; c = c.getSuperclass())
		{
			for (Field field : c.getDeclaredFields())
			{
				if (!Node.class.isAssignableFrom(field.getType()) || Modifier.isStatic(field.getModifiers())) continue;
				field.setAccessible(true);
				Node node = (Node) field.get(owner);
				// The search starts from the field's root rather than the field itself, so a field
				// pointing into the middle of a tree still finds buttons anywhere in that tree.
				StateButton found = node != null ? find(node.getRoot(), id) : null;
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Taps the button at the centre of the box its press test uses (StateButton.isTriggered: the idle
	 * image's size around its anchor, at its scale; IconButton: its own position and size),
	 * converted from design to screen pixels, and runs frames until its trigger has played out.
	 */
	public static void tap(StateButton button)
	{
		// A failed find gives an AssertionError with a message rather than a NullPointerException.
		if (button == null) throw new AssertionError("no such button");
		int image = button.idleImage;
		// The idle image's aux offsets place the box's corner relative to the button's anchor.
		// Width and height, like the offsets, are divided in fixed point by currentScaleX.
		int left = button.getAbsoluteX() - MathUtils.fixedPointDivide(TextureManager.getAux(image), button.currentScaleX);
		int top = button.getAbsoluteY() - MathUtils.fixedPointDivide(TextureManager.getAuxB(image), button.currentScaleX);
		int width = MathUtils.fixedPointDivide(TextureManager.getWidth(image), button.currentScaleX);
		int height = MathUtils.fixedPointDivide(TextureManager.getHeight(image), button.currentScaleX);
		if (button instanceof IconButton)
		{
			left = button.getAbsoluteX();
			top = button.getAbsoluteY();
			width = button.getWidth();
			height = button.getHeight();
		}
		// The centre is found by halving with a shift: a box at left 100 with width 41 is tapped
		// at x 120.
		tapScreen(left + (width >> 1), top + (height >> 1));
	}

	/** Taps the button that reports id on a HUD page, once no page is sliding. */
	public static void tapPage(int page, int id) throws Exception
	{
		Start.framesUntil(() -> {
			// All of pages 0 to 19 must be still. The wait's result is ignored, so after 60 frames
			// the tap goes ahead even if a page is still sliding.
			for (int i = 0; i < 20; i++) if (GameHud.getPage(i).isTransitioning()) return false;
			return true;
		}, 60);
		tap(find(GameHud.getPage(page), id));
		Start.frames(10);
	}

	/** A tap on the park at a world position, projected to the screen by the copy's camera. */
	public static void tapWorld(float x, float y, float z)
	{
		Vector2 screen = MathUtils.worldToScreen(x, y, z);
		tapScreen(screen.x, screen.y);
	}

	/**
	 * A tap on a round target of the park (a ride slot takes taps within its hit radius of its
	 * centre): at its centre, or where the screen shows a part of it when the centre lies off it.
	 */
	public static void tapWorld(float x, float y, float z, float radius)
	{
		// When i is 0 the centre is tried; i from 1 to 8 tries points on the circle at 45-degree
		// steps, ending at 360 degrees, which covers the 0-degree direction. The first point more
		// than 16 pixels inside every edge of the design area is tapped.
		for (int i = 0; i <= 8; i++)
		{
			double angle = Math.PI * i / 4;
			float r = i == 0 ? 0 : radius;
			Vector2 screen = MathUtils.worldToScreen(x + r * (float) Math.cos(angle), y + r * (float) Math.sin(angle), z);
			if (screen.x > 16 && screen.x < Graphics.designWidth - 16 && screen.y > 16 && screen.y < Graphics.designHeight - 16)
			{
				tapScreen(screen.x, screen.y);
				return;
			}
		}
		throw new AssertionError("not on the screen");
	}

	/**
	 * Taps the park at a world position (a round target, as tapWorld) until done holds. The copy
	 * takes a tap on the park only when it lasts less than 500 ms of its clock, the wall clock, so
	 * on a slow machine a tap can come to nothing; it is given again.
	 */
	public static boolean tapWorldUntil(float x, float y, float z, float radius, BooleanSupplier done) throws InterruptedException
	{
		// This makes at most five taps, each followed by up to 30 frames of waiting. The result is
		// done's value after the last attempt, so a caller can assert on it.
		for (int i = 0; i < 5 && !done.getAsBoolean(); i++)
		{
			tapWorld(x, y, z, radius);
			Start.framesUntil(done, 30);
		}
		return done.getAsBoolean();
	}

	/** A tap at a point of the design area (a carousel item's centre, say). */
	public static void tapAt(int x, int y)
	{
		tapScreen(x, y);
	}

	/**
	 * A double tap at a point of the design area (the map takes one): two short touches a frame
	 * apart. The copy takes it only when its clock, the wall clock, counts less than 250 ms
	 * between the releases, so a caller on a slow machine taps again while nothing came of it.
	 */
	public static void doubleTapAt(int x, int y)
	{
		// The point is converted once, as in tapScreen, from design to device pixels, so both
		// touches land on the same spot.
		float sx = (x + TouchDispatcher.offsetX) / TouchDispatcher.scale, sy = (y + TouchDispatcher.offsetY) / TouchDispatcher.scale;
		for (int i = 0; i < 2; i++)
		{
			Start.touch(MotionEvent.ACTION_DOWN, sx, sy);
			Start.frames(1);
			Start.touch(MotionEvent.ACTION_UP, sx, sy);
			Start.frames(2);
		}
		Start.frames(4);
	}

	private static void tapScreen(float x, float y)
	{
		// This converts design pixels to device pixels: with offsetX 40 and scale 0.5, design x
		// 100 becomes (100 + 40) / 0.5 = 280. Four frames let the game take the tap before the
		// caller checks.
		Start.tap((x + TouchDispatcher.offsetX) / TouchDispatcher.scale, (y + TouchDispatcher.offsetY) / TouchDispatcher.scale);
		Start.frames(4);
	}

	/**
	 * Drags the park (a player's pan) toward a world position until it is well inside the screen
	 * or the camera moves no further (its look point is held back over a territory); each drag
	 * once the camera is still (the first drag after the park is entered ends its opening flight;
	 * a reloaded park opens at its gate, far from the slots).
	 */
	public static void dragIntoView(float x, float y, float z) throws InterruptedException
	{
		Vector2 last = null;
		for (int i = 0; i < 30; i++)
		{
			// The position is measured only once the camera has settled, waiting up to 300 frames,
			// so a drag is never judged by a flight still in progress.
			Start.framesUntil(() -> !ParkSession.engine.isMoving, 300);
			Vector2 screen = MathUtils.worldToScreen(x, y, z);
			int w = Graphics.designWidth, h = Graphics.designHeight;
			// The loop is done when the target lies in the middle three fifths of the design area
			// on both axes, for example x between 256 and 1024 for a width of 1280.
			if (screen.x > w / 5 && screen.x < w * 4 / 5 && screen.y > h / 5 && screen.y < h * 4 / 5) return;
			// A change under 4 pixels, summed over x and y, since the last drag means the camera
			// has stopped following, so no further drag is tried.
			if (last != null && Math.abs(last.x - screen.x) + Math.abs(last.y - screen.y) < 4) return;
			last = screen;
			float cx = w / 2f, cy = h / 2f;
			// Each drag moves the park toward the centre by at most 300 pixels per axis: a target
			// at x 1400 with the centre at 640 gives dx -300, not -760.
			float dx = Math.max(-300, Math.min(300, cx - screen.x)), dy = Math.max(-300, Math.min(300, cy - screen.y));
			Start.touch(MotionEvent.ACTION_DOWN, cx, cy);
			Start.frames(2);
			// Six move steps, one frame apart, spread the drag so the game sees a gradual movement
			// from the press point to the release point.
			for (int s = 1; s <= 6; s++)
			{
				Start.touch(MotionEvent.ACTION_MOVE, cx + dx * s / 6, cy + dy * s / 6);
				Start.frames(1);
			}
			Start.touch(MotionEvent.ACTION_UP, cx + dx, cy + dy);
			// Thirty frames after release let the camera begin its move before the next round
			// waits for it to stop.
			Start.frames(30);
		}
	}

	/** A static field of the copy, for screens the copy keeps in static fields (the store). */
	public static Object staticField(Class<?> owner, String name)
	{
		return field(owner, null, name);
	}

	/** A field of one of the copy's objects (a building's site, a site's label). */
	public static Object field(Class<?> owner, Object object, String name)
	{
		try
		{
			// Only fields declared by owner itself are found, not inherited ones, and any
			// reflection failure becomes an AssertionError.
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Whether the HUD page is shown, once it has slid in. */
	public static boolean pageShown(int page) throws InterruptedException
	{
		// This gives false if the page has not reached state 2 within 30 frames.
		return Start.framesUntil(() -> GameHud.getPage(page).getState() == 2, 30);
	}

	/** The dialog GameState shows now, or null. */
	public static Widget dialog()
	{
		return (Widget) staticField(GameState.class, "activeWidget");
	}

	/** A field of the dialog: its text, tag (the title line), positiveCode or negativeCode. */
	public static Object dialogField(Widget dialog, String name) throws Exception
	{
		// The field is read through Widget's own declarations, so a dialog of a subclass still
		// gives the base class's field.
		Field field = Widget.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(dialog);
	}

	/** Closes the dialog shown now with its positive button (or its only one). */
	public static void closeDialog() throws Exception
	{
		Widget dialog = dialog();
		// A positiveCode of -1 means the dialog has no positive button, so its negative one is
		// tapped instead.
		int positive = (Integer) dialogField(dialog, "positiveCode");
		tap(find(dialog, positive != -1 ? positive : (Integer) dialogField(dialog, "negativeCode")));
		// Twenty frames let the closing take effect before the caller looks for the next dialog.
		Start.frames(20);
	}

	/** Closes the dialogs that show (quest popups, the tutorial's steps, rewards) until none comes. */
	public static void closeDialogs() throws Exception
	{
		// Each round waits up to 30 frames for a dialog, so the method returns only after 30
		// frames with none shown.
		while (Start.framesUntil(() -> dialog() != null, 30))
		{
			closeDialog();
		}
	}

	/** Closes the dialog shown now with its negative button (a refusal's "no thanks"). */
	public static void cancelDialog() throws Exception
	{
		tap(find(dialog(), (Integer) dialogField(dialog(), "negativeCode")));
		Start.frames(20);
	}

}
