/*
 * Helpers that drive the large copy through its own input. Every tap or drag becomes MotionEvents
 * at screen pixels scaled from design pixels, followed by frames drawn through Start. tap aims at
 * a button's hit rectangle. closeDialogsUntil and collectRewards clear whatever would take the
 * touch, and enterPark, bringIntoView and page bring the game to a state or place first. Waits are
 * counted in frames up to fixed caps, and failures are thrown as AssertionError. Fields the game
 * keeps private are read by reflection through field.
 */
package large.dk.progressivemedia.skeleton.button;

import android.view.MotionEvent;

import dk.torlatro.android.Start;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.scene.ObjectList;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.game.Particle;
import large.dk.progressivemedia.skeleton.game.ParticleSystem;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.menu.ScreenState;
import large.dk.progressivemedia.skeleton.menu.TextDialog;
import large.dk.progressivemedia.skeleton.scene.MapLayer;
import large.dk.progressivemedia.skeleton.scene.SceneState;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;

import server.Park;

/** The large copy's buttons tapped as a player taps them, at the centre of their own hit rectangles. */
public final class Taps
{
	/**
	 * Taps a button at the centre of the rectangle that Button.isNewPress tests: its held image
	 * at its pivot; returns once the button has played its press and reported its action.
	 */
	public static void tap(Button button)
	{
		// Left edge: the absolute X minus the held image's X offset, with the offset scaled by
		// imageScale through fixedPointLimit. The top edge follows the same rule.
		int left = button.getAbsoluteX() - CommonUtils.fixedPointLimit(TextureManager.getOffsetX(button.heldImage), button.imageScale);
		int top = button.getAbsoluteY() - CommonUtils.fixedPointLimit(TextureManager.getOffsetY(button.heldImage), button.imageScale);
		// Centre: the edge plus half the scaled size, with integer division, so an odd width of 41
		// gives 20.
		tapDesign(left + CommonUtils.fixedPointLimit(TextureManager.getWidth(button.heldImage), button.imageScale) / 2,
				top + CommonUtils.fixedPointLimit(TextureManager.getHeight(button.heldImage), button.imageScale) / 2);
		// Draws up to 300 more frames while the button is pressing. A press that never ends stops
		// waiting there without failing.
		for (int i = 0; i < 300 && button.isPressing(); i++)
		{
			Start.frames(1);
		}
	}

	/** Taps a dialog's first button. */
	public static void tapPrimary(DialogView dialog)
	{
		tap(dialog.primaryButton);
	}

	/** The visible button in a widget tree (a list's entries too) that reports the action when it is triggered, or null. */
	public static Button button(SceneNode root, int action)
	{
		// A ScrollPane's items are walked after its children. With 3 children and 2 items, indices
		// 3 and 4 map to items 0 and 1.
		int entries = root instanceof ScrollPane ? ((ScrollPane) root).items.size() : 0;
		for (int i = 0; i < root.children.size() + entries; i++)
		{
			SceneNode child = (SceneNode) (i < root.children.size() ? root.children.get(i) : ((ScrollPane) root).items.get(i - root.children.size()));
			// Depth-first, and the first match wins. A button that does not match, a hidden one
			// included, is still searched below.
			if (child instanceof Button && child.isVisible() && child.eventCodes[1] == action)
			{
				return (Button) child;
			}
			// A null entry is skipped rather than searched.
			Button found = child == null ? null : button(child, action);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/**
	 * Draws frames until done holds with no dialog shown, closing each dialog that the game shows
	 * meanwhile at its first button; returns each one's title and body as "title|body".
	 */
	public static List<String> closeDialogsUntil(BooleanSupplier done, int max) throws InterruptedException
	{
		List<String> seen = new ArrayList<String>();
		// The loop keeps running while a dialog is queued, so done being true is not enough to
		// stop it.
		for (int i = 0; !done.getAsBoolean() || DialogQueue.hasCurrent(); i++)
		{
			// Gives up after max rounds and reports the dialogs closed so far.
			if (i == max) throw new AssertionError("not reached; dialogs closed: " + seen);
			// DialogQueue.current is static, so the reflective read takes no object.
			DialogView dialog = field(DialogQueue.class, null, "current");
			if (dialog != null)
			{
				seen.add(field(DialogView.class, dialog, "titleText") + "|" + field(DialogView.class, dialog, "bodyText"));
				tapPrimary(dialog);
				// Only identity is compared, so a second queued dialog that replaces this one
				// counts as closed.
				if (!Start.framesUntil(() -> field(DialogQueue.class, null, "current") != dialog, 100)) throw new AssertionError("dialog not closed: " + seen);
			}
			// The condition never holds, so this call draws at most one frame between checks. Its
			// result is ignored.
			Start.framesUntil(() -> false, 1);
		}
		return seen;
	}

	/**
	 * Readies the park for a tap as a player does: closes the dialogs shown and picks up the rewards
	 * that lie in the park, a tap each (a reward that is picked up, or that lands by itself, takes
	 * that frame's touch).
	 */
	public static void collectRewards() throws InterruptedException
	{
		// Up to 100 rounds, each closing any queued dialogs (done is always true) and tapping one
		// reward.
		for (int i = 0; i < 100; i++)
		{
			closeDialogsUntil(() -> true, 100);
			Particle reward = null;
			// Takes the last particle whose type is neither 4 nor 5. A null particle list counts
			// as no reward.
			for (int j = 0; ParticleSystem.particles != null && j < ParticleSystem.particles.size(); j++)
			{
				Particle p = (Particle) ParticleSystem.particles.get(j);
				if (p.getType() != 4 && p.getType() != 5) reward = p;
			}
			if (reward == null) return;
			// once it lies still where it landed
			Particle lying = reward;
			Vector3 was = new Vector3();
			// was holds the position from the previous check, so a squared distance of 0 means the
			// reward did not move over one frame. The result is ignored, so after 300 frames the
			// tap happens anyway.
			Start.framesUntil(() -> new Vector3(was).subtract(was.copy(lying.getPosition())).lengthSquared() == 0, 300);
			Vector2 at = CommonUtils.toScreenPosition(lying.getPosition());
			tapDesign((int) at.x, (int) at.y);
		}
		// Reached only if 100 rounds each still found a reward.
		throw new AssertionError("rewards left in the park");
	}

	/** True while no script of the quests (the tutorial's steps) runs. */
	public static boolean scriptsDone()
	{
		// jobs is private and static in ActionScheduler, so it is read through field with a null
		// object.
		return Taps.<ObjectList>field(ActionScheduler.class, null, "jobs").size() == 0;
	}

	/**
	 * Starts the launcher on an 800x480 device and plays into the new park: the HUD shown, the
	 * tutorial's dialogs closed until it has run its last step, the staff quest started; the
	 * server's park.
	 */
	public static Park enterPark() throws Exception
	{
		Start.start("large", 0);
		// Both conditions must hold together within 600 frames.
		if (!Start.framesUntil(() -> StateInGame.getCurrentState() == 1 && GameScreen.panelAt(0).getState() == 2, 600)) throw new AssertionError("not in the park");
		// The server-side park for the current player's id, so assertions can read what the server
		// recorded.
		Park park = Start.server.parks().get(PMiPSP.GetMayhemID());
		// Waits until the scheduler's jobs are empty and the server marks quest "2" as "1".
		closeDialogsUntil(() -> scriptsDone() && "1".equals(park.quests.get("2")), 600);
		return park;
	}

	/**
	 * Draws frames until the node that the supplier gives is the same one at the same place in two
	 * frames running (a list that fills, scrolls or slides has settled); that node.
	 */
	public static <T extends SceneNode> T waitStill(Supplier<T> node) throws InterruptedException
	{
		// A lambda can only capture effectively final locals, so the previous node and its
		// position live in this array: the node at index 0, its position as "x,y" at index 1.
		Object[] was = { null, null };
		if (!Start.framesUntil(() -> {
			T now = node.get();
			String at = now == null ? null : now.getAbsoluteX() + "," + now.getAbsoluteY();
			// The first check never succeeds because was starts empty, so settling takes at least
			// two frames. A null node never counts as still.
			boolean still = now != null && now == was[0] && at.equals(was[1]);
			was[0] = now;
			was[1] = at;
			return still;
		}, 300)) throw new AssertionError("not settled");
		// The supplier is called again, so the node returned is whatever it gives after settling.
		return node.get();
	}

	/** Taps a dialog's second button. */
	public static void tapSecondary(DialogView dialog)
	{
		tap(dialog.secondaryButton);
	}

	/** Taps a node at the centre of its bounds (a list entry: SceneNode.isInView tests them). */
	public static void tapNode(SceneNode node)
	{
		// Centre of the scaled bounds from the node's absolute top-left corner.
		tapDesign(node.getAbsoluteLeft() + node.getScaledWidth() / 2, node.getAbsoluteTop() + node.getScaledHeight() / 2);
	}

	/** Taps a point given in the copy's design pixels, converted to screen pixels. */
	public static void tapDesign(int x, int y)
	{
		press(x, y);
		// Three frames after the lift let the game handle the release before the caller goes on.
		Start.frames(3);
	}

	/** Taps a point twice in quick succession (design pixels), as a player double-taps. */
	public static void doubleTapDesign(int x, int y)
	{
		press(x, y);
		// Two frames between the two presses keep the gap short enough to count as a double tap.
		Start.frames(2);
		press(x, y);
		Start.frames(3);
	}

	/**
	 * Puts a finger down and lifts it a frame later: the copy times a tap on the wall clock, so the
	 * tap is as short as the machine's frames allow.
	 */
	private static void press(int x, int y)
	{
		// Design to screen: each axis is multiplied by surface size over design size. On a surface
		// twice the design width, x = 100 becomes 200.
		float sx = x * (float) Start.surface.getWidth() / TextRenderer.designWidth, sy = y * (float) Start.surface.getHeight() / TextRenderer.designHeight;
		Start.touch(MotionEvent.ACTION_DOWN, sx, sy);
		// One frame between down and up.
		Start.frames(1);
		Start.touch(MotionEvent.ACTION_UP, sx, sy);
	}

	/** Drags a finger across the screen from one point to another (design pixels), as a player pans the park. */
	public static void drag(int fromX, int fromY, int toX, int toY)
	{
		// The same scale factors as press, computed once for every event of the drag.
		float sx = Start.surface.getWidth() / (float) TextRenderer.designWidth;
		float sy = Start.surface.getHeight() / (float) TextRenderer.designHeight;
		Start.touch(MotionEvent.ACTION_DOWN, fromX * sx, fromY * sy);
		Start.frames(2);
		// Ten equal steps in design pixels, using integer arithmetic before scaling. From x 100 to
		// 200, step 3 lands on 130.
		for (int i = 1; i <= 10; i++)
		{
			Start.touch(MotionEvent.ACTION_MOVE, (fromX + (toX - fromX) * i / 10) * sx, (fromY + (toY - fromY) * i / 10) * sy);
			Start.frames(1);
		}
		// The finger rests two frames at the end before the lift, so the drag ends still.
		Start.frames(2);
		Start.touch(MotionEvent.ACTION_UP, toX * sx, toY * sy);
		Start.frames(3);
	}

	/**
	 * Pans the park with drags across the middle of the screen, as a player does, until the world
	 * point is near the middle; its screen point.
	 */
	public static Vector2 bringIntoView(Vector3 world)
	{
		int cx = TextRenderer.designWidth / 2, cy = TextRenderer.designHeight / 2;
		for (int i = 0; i < 12; i++)
		{
			// Projected again each round because every drag moves the camera.
			Vector2 p = CommonUtils.projectToScreen(world.x, world.y, world.z);
			float dx = cx - p.x, dy = cy - p.y;
			float length = (float) Math.sqrt(dx * dx + dy * dy);
			// Within 40 design pixels of the centre counts as in view.
			if (length < 40)
			{
				return p;
			}
			// The drag runs along the vector from the point to the centre and spans min(length,
			// 120), centred on the screen's middle. For a length of 300, step is 120 / 300 / 2 =
			// 0.2, so the finger moves 120 pixels.
			float step = Math.min(length, 120) / length / 2;
			drag((int) (cx - dx * step), (int) (cy - dy * step), (int) (cx + dx * step), (int) (cy + dy * step));
			Start.frames(10);
		}
		// After 12 drags it returns wherever the point now projects, without failing.
		return CommonUtils.projectToScreen(world.x, world.y, world.z);
	}

	/** Where the park's map (the copy's MapLayer) draws a tile, in design pixels, by its own projection. */
	public static Vector2 onMap(int tileX, int tileY)
	{
		try
		{
			// screenX and screenY are private to MapLayer and are called on SceneState.activeView.
			Method x = MapLayer.class.getDeclaredMethod("screenX", int.class, int.class), y = MapLayer.class.getDeclaredMethod("screenY", int.class, int.class);
			x.setAccessible(true);
			y.setAccessible(true);
			return new Vector2((Integer) x.invoke(SceneState.activeView, tileX, tileY), (Integer) y.invoke(SceneState.activeView, tileX, tileY));
		}
		catch (ReflectiveOperationException e)
		{
			// Reflection failures become AssertionError, so the calling test fails.
			throw new AssertionError(e);
		}
	}

	/** The widget tree of a menu page of the HUD, once the page has slid in. */
	public static SceneNode page(int index)
	{
		try
		{
			// InterruptedException is wrapped because this method declares none.
			if (!Start.framesUntil(() -> GameScreen.panelAt(index).getState() == 2, 100)) throw new AssertionError("page " + index + " not shown");
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
		ScreenState page = GameScreen.panelAt(index);
		// A TextDialog keeps its tree in TextDialog's own "panel" field. Other pages keep it in
		// "rootPanel", declared on their exact class.
		return field(page instanceof TextDialog ? TextDialog.class : page.getClass(), page, page instanceof TextDialog ? "panel" : "rootPanel");
	}

	/** A field of the copy that it keeps to itself: a screen's widgets, a queue's current entry. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Class<?> owner, Object object, String name)
	{
		try
		{
			// getDeclaredField looks only at owner itself, not its superclasses, so owner must be
			// the declaring class. For a static field, object is null.
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			// The cast is unchecked, so a wrong T fails as ClassCastException where the caller
			// uses the value.
			return (T) field.get(object);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
}
