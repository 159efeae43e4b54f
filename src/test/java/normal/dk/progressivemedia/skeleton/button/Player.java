/*
 * Drives the game from tests as a player would. It finds widgets by walking Node trees reached
 * through reflection and works out the centre of what to tap in design coordinates. It then
 * converts that point to screen pixels with TouchInput.scale and its offsets before calling
 * Start.tap or Start.touch. Most helpers first wait frames through Start.framesUntil for a dialog,
 * a page, the camera or the flying coins, so that each touch lands on a settled state. field is
 * the shared reflective getter, and reflective or interrupt failures become AssertionError.
 */
package normal.dk.progressivemedia.skeleton.button;

import dk.torlatro.android.Start;

import java.lang.reflect.Field;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.math.Vector3;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.d.cache.MenuScreen;
import normal.dk.progressivemedia.skeleton.dialog.TimedScreen;
import normal.dk.progressivemedia.skeleton.map.MapRenderer;
import normal.dk.progressivemedia.skeleton.map.SceneState;
import normal.dk.progressivemedia.input.TouchInput;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;

/**
 * A player's taps on the normal copy: each at the centre of what is tapped, worked out from the
 * copy's own layout at the time of the tap and turned into screen pixels the way TouchInput turns
 * them back (design = screen * scale - offset).
 */
public final class Player
{
	/** Taps a button at the centre of its touch box: its normal frame's bounds at its current scale. */
	public static void tap(AnimatedButton button)
	{
		if (button instanceof SpriteButton)
		{
			// A strip button takes the touches over its own box (SpriteButton.isInside).
			tapDesign(button.getScreenX() + button.getWidth() / 2f, button.getScreenY() + button.getHeight() / 2f);
			return;
		}
		// The touch box is the normal frame's origin and size, each scaled by stepFixed at
		// curScaleX; if stepFixed gives an origin of 20 and a width of 60 at screenX 100, then
		// left is 80 and the tap's x is 80 + 30 = 110.
		int frame = button.normalFrame;
		int scale = button.curScaleX;
		int left = button.getScreenX() - GameUtils.stepFixed(TextureManager.getOriginX(frame), scale);
		int top = button.getScreenY() - GameUtils.stepFixed(TextureManager.getOriginY(frame), scale);
		tapDesign(left + GameUtils.stepFixed(TextureManager.getWidth(frame), scale) / 2f,
				top + GameUtils.stepFixed(TextureManager.getHeight(frame), scale) / 2f);
	}

	/** Taps the visible button of a screen's widgets that reports the action (see button). */
	public static void tap(Object screen, int action)
	{
		AnimatedButton button = button(screen, action);
		if (button == null)
		{
			// Fails the test with the action and the screen's class name instead of tapping
			// nothing.
			throw new AssertionError("no visible button " + action + " in " + screen.getClass().getSimpleName());
		}
		tap(button);
	}

	/**
	 * The visible button that reports the action when tapped (Node.setColorAt(1, action, ...)),
	 * searched in the widget trees that the screen's fields hold (a class: its static fields), or
	 * null.
	 */
	public static AnimatedButton button(Object screen, int action)
	{
		// A screen that is itself a Node is searched first.
		AnimatedButton own = screen instanceof Node ? button((Node) screen, action) : null;
		if (own != null)
		{
			return own;
		}
		// A class stands for the screen that the copy keeps in static fields (GameOverlay).
		boolean statics = screen instanceof Class;
		// Walks the class and its superclasses up to Object: for a Class argument its static
		// fields, otherwise the instance fields, in each case only fields declared as Node or a
		// subtype.
		for (Class<?> c = statics ? (Class<?>) screen : screen.getClass(); c != Object.class; c = c.getSuperclass())
		{
			for (Field f : c.getDeclaredFields())
			{
				if (Node.class.isAssignableFrom(f.getType()) && java.lang.reflect.Modifier.isStatic(f.getModifiers()) == statics)
				{
					// A static field is read with a null object.
					Node root = field(c, statics ? null : screen, f.getName());
					AnimatedButton found = root == null ? null : button(root, action);
					if (found != null)
					{
						return found;
					}
				}
			}
		}
		return null;
	}

	private static AnimatedButton button(Node node, int action)
	{
		// A scroll container's rows take taps wherever they stand, drawn or not (ScrollContainer.update).
		if (node instanceof AnimatedButton && (node.visible || node instanceof SpriteButton) && node.colors[1] == action)
		{
			return (AnimatedButton) node;
		}
		// A scroll container keeps its rows apart from its children.
		normal.dk.progressivemedia.scene.ObjectList children = node instanceof ScrollContainer ? ((ScrollContainer) node).items : node.children;
		for (int i = 0; i < children.size(); i++)
		{
			Node child = (Node) children.get(i);
			AnimatedButton found = child == null ? null : button(child, action);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** The dialog that the park or the menus show now (PopupManager's current one), or null. */
	public static MessageDialog popup()
	{
		// Reads PopupManager's static field current.
		return field(normal.dk.progressivemedia.skeleton.d.cache.PopupManager.class, null, "current");
	}

	/** The text of a dialog. */
	public static String text(MessageDialog dialog)
	{
		return field(MessageDialog.class, dialog, "message");
	}

	/** The title of a dialog (for the tutorial's dialogs: their text, see TutorialScript op 4). */
	public static String title(MessageDialog dialog)
	{
		return field(MessageDialog.class, dialog, "title");
	}

	/** Closes the dialogs that show (quest popups, the tutorial's steps, rewards) until none comes. */
	public static void closeDialogs() throws InterruptedException
	{
		// Each round waits up to 60 frames for a dialog; the loop ends once that wait finds none.
		while (Start.framesUntil(() -> popup() != null, 60))
		{
			closePopup();
		}
	}

	/** Waits for a menu page to show and taps its button that reports the action. */
	public static void tapPage(int page, int action) throws InterruptedException
	{
		TimedScreen screen = MenuScreen.getPage(page);
		// Waits up to 200 frames for the page's state to be 2 with no menu transition running.
		if (!Start.framesUntil(() -> screen.getState() == 2 && !MenuScreen.isTransitioning(), 200)) throw new AssertionError("page " + page + " not shown");
		tap(screen, action);
		// Gives the tap 5 frames to take effect before the caller goes on.
		Start.frames(5);
	}

	/** Waits for a dialog to show and closes it with its first button; returns its text. */
	public static String closePopup() throws InterruptedException
	{
		return closePopup(true);
	}

	/** Waits for a dialog to show and closes it with its second button (no, cancel); returns its text. */
	public static String cancelPopup() throws InterruptedException
	{
		return closePopup(false);
	}

	private static String closePopup(boolean first) throws InterruptedException
	{
		// The result of the wait is ignored; a missing dialog is caught by the null check below.
		Start.framesUntil(() -> popup() != null, 300);
		MessageDialog dialog = popup();
		if (dialog == null)
		{
			throw new AssertionError("no dialog shows");
		}
		Start.frames(10);
		// Parsed as (first && primary != null) || secondary == null: with no secondary button the
		// primary is always tapped, and a request for the first falls back to the secondary when
		// the primary is null.
		tap(first && dialog.primaryButton != null || dialog.secondaryButton == null ? dialog.primaryButton : dialog.secondaryButton);
		// Waits up to 100 frames for the dialog to change; the text is then read from the dialog
		// object just closed.
		Start.framesUntil(() -> popup() != dialog, 100);
		return text(dialog);
	}

	/** Taps a row of a scrolling list at the centre of the box its list tests (SnapScroller.hitTest2). */
	public static void tap(ScrollItem item)
	{
		// Uses the row's scaled size, as its list's hit test does.
		tapDesign(item.getScreenX() + item.scaledWidth / 2f, item.getScreenY() + item.scaledHeight / 2f);
	}

	/** Taps a node at the centre of its box. */
	public static void tap(Node node)
	{
		tapDesign(node.getOriginX() + node.getWidth() / 2f, node.getOriginY() + node.getHeight() / 2f);
	}

	/**
	 * Taps the park where the camera shows a point of the ground (z 0): the screen point that the
	 * copy's own touch projection (GestureTracker.screenToWorld) takes to it. A point out of view is
	 * first brought in as a player does, dragging the park from the edge towards the centre.
	 */
	public static void tapWorld(float x, float y)
	{
		Point2 at = show(x, y);
		tapDesign(at.x, at.y);
	}

	/**
	 * Brings a point of the ground into the middle of the view as a player does, dragging the park
	 * towards the centre; returns the screen point (design coordinates) where the park shows it.
	 */
	public static Point2 show(float x, float y)
	{
		Point2 at = screenPoint(x, y);
		int w = GraphicsCanvas.designWidth, h = GraphicsCanvas.designHeight;
		// At most 8 drags, repeated while the point found lies more than 8 ground units from the
		// target or outside the central half of the screen; for a width of 800 that is |x - 400| >
		// 200.
		for (int i = 0; i < 8 && (distance(at, x, y) > 8 || Math.abs(at.x - w / 2) > w / 4 || Math.abs(at.y - h / 2) > h / 4); i++)
		{
			// Drags from where the point shows now to the screen's centre, which moves the park
			// with the finger.
			drag(at.x, at.y, w / 2, h / 2);
			settle();
			at = screenPoint(x, y);
		}
		return at;
	}

	/** Lets the park's camera glide to a stop. */
	private static void settle()
	{
		try
		{
			Start.framesUntil(() -> !normal.dk.progressivemedia.skeleton.flow.GameConfig.cameraRig.isMoving, 300);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	private static float distance(Point2 screen, float x, float y)
	{
		// The ground distance between where the screen point lands and the target (x, y).
		Vector3 w = GestureTracker.screenToWorld(screen);
		return (float) Math.hypot(w.x - x, w.y - y);
	}

	/** The screen point (design coordinates) whose ground point is nearest to (x, y). */
	private static Point2 screenPoint(float x, float y)
	{
		Point2 best = null;
		float bestDistance = Float.MAX_VALUE;
		// A coarse-to-fine search. The first pass uses step 8 over a radius of designWidth, the
		// whole screen; each later pass recentres on the best point, halves the step and sets r =
		// step × 8, giving step 4 with r 32, step 2 with r 16 and step 1 with r 8. The inner loops
		// clamp to the screen.
		for (int step = 8, cx = GraphicsCanvas.designWidth / 2, cy = GraphicsCanvas.designHeight / 2, r = GraphicsCanvas.designWidth; step >= 1; step /= 2, r = step * 8)
		{
			for (int sx = Math.max(cx - r, 0); sx <= cx + r && sx < GraphicsCanvas.designWidth; sx += step)
			{
				for (int sy = Math.max(cy - r, 0); sy <= cy + r && sy < GraphicsCanvas.designHeight; sy += step)
				{
					float d = distance(new Point2(sx, sy), x, y);
					if (d < bestDistance)
					{
						bestDistance = d;
						best = new Point2(sx, sy);
					}
				}
			}
			// The next, finer pass centres on the best point so far.
			cx = (int) best.x;
			cy = (int) best.y;
		}
		return best;
	}

	/** Drags a finger from one point to another (design coordinates), as a player scrolls a list. */
	public static void drag(float x0, float y0, float x1, float y1)
	{
		landCoins();
		// Design to screen is (design + offset) / scale, the inverse of TouchInput's design =
		// screen × scale - offset.
		float sx = TouchInput.scale;
		Start.touch(android.view.MotionEvent.ACTION_DOWN, (x0 + TouchInput.offsetX) / sx, (y0 + TouchInput.offsetY) / sx);
		Start.frames(2);
		// Ten moves, each a tenth of the way and one frame apart, so the game sees a continuous
		// drag instead of a jump.
		for (int i = 1; i <= 10; i++)
		{
			Start.touch(android.view.MotionEvent.ACTION_MOVE, (x0 + (x1 - x0) * i / 10 + TouchInput.offsetX) / sx, (y0 + (y1 - y0) * i / 10 + TouchInput.offsetY) / sx);
			Start.frames(1);
		}
		Start.frames(2);
		Start.touch(android.view.MotionEvent.ACTION_UP, (x1 + TouchInput.offsetX) / sx, (y1 + TouchInput.offsetY) / sx);
		Start.frames(10);
	}

	/** Taps a point given in the copy's design coordinates, once the coins in flight have landed. */
	public static void tapDesign(float x, float y)
	{
		landCoins();
		// The same design-to-screen conversion as in drag.
		Start.tap((x + TouchInput.offsetX) / TouchInput.scale, (y + TouchInput.offsetY) / TouchInput.scale);
	}

	/**
	 * A double tap at a point of the design area (the park's map takes one): two short touches. The
	 * copy takes them as one only when less than 250 ms of its clock, the wall clock, pass between
	 * the releases (GestureTracker.update): the touches are three frames apart.
	 */
	public static void doubleTapDesign(float x, float y)
	{
		// Waits first so that the opening touch is not paired with an earlier tap.
		afterLastTap();
		float sx = (x + TouchInput.offsetX) / TouchInput.scale, sy = (y + TouchInput.offsetY) / TouchInput.scale;
		for (int i = 0; i < 2; i++)
		{
			Start.touch(android.view.MotionEvent.ACTION_DOWN, sx, sy);
			Start.frames(1);
			Start.touch(android.view.MotionEvent.ACTION_UP, sx, sy);
			Start.frames(2);
		}
		// Four frames after the second release let the game handle the double tap before the
		// caller goes on.
		Start.frames(4);
	}

	/** Where the park's map shows a tile now (design coordinates), by the map's own projection (MapRenderer.tileScreenX/Y). */
	public static Point2 mapPoint(int tileX, int tileY)
	{
		try
		{
			// The projection methods are private, so they are looked up by reflection and invoked
			// on SceneState.currentScene.
			java.lang.reflect.Method x = MapRenderer.class.getDeclaredMethod("tileScreenX", int.class, int.class);
			java.lang.reflect.Method y = MapRenderer.class.getDeclaredMethod("tileScreenY", int.class, int.class);
			x.setAccessible(true);
			y.setAccessible(true);
			return new Point2((Integer) x.invoke(SceneState.currentScene, tileX, tileY), (Integer) y.invoke(SceneState.currentScene, tileX, tileY));
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Waits until the last tap is more than 250 ms behind on the copy's clock, so that the next tap is a single one. */
	public static void afterLastTap()
	{
		// The time of the last tap is read once, and the wait runs up to 300 frames until the
		// active time is more than 250 past it.
		long last = GestureTracker.lastTapTime;
		try
		{
			Start.framesUntil(() -> normal.dk.progressivemedia.device.FrameClock.getActiveTime() - last > 250, 300);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits for the park's coins in flight to land (their speed follows the wall clock): a coin
	 * near a touch takes it, and one that lands takes that frame's input.
	 */
	public static void landCoins()
	{
		try
		{
			Start.framesUntil(() -> {
				// The coins are ProjectileSpawner's static projectiles list; null or empty ends
				// the wait, which lasts at most 900 frames.
				normal.dk.progressivemedia.scene.ObjectList coins = field(normal.dk.progressivemedia.skeleton.gamemap.ProjectileSpawner.class, null, "projectiles");
				return coins == null || coins.size() == 0;
			}, 900);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	/** A field that the copy keeps to itself: a screen's widgets, a building's state. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Class<?> owner, Object object, String name)
	{
		try
		{
			// getDeclaredField finds only fields declared on owner itself, not inherited ones, so
			// the caller must pass the declaring class.
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			// The cast is unchecked: a wrong T shows up as a ClassCastException where the caller
			// uses the value.
			return (T) field.get(object);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
}
