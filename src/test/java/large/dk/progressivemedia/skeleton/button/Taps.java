package large.dk.progressivemedia.skeleton.button;

import android.view.MotionEvent;

import dk.torlatro.android.Start;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.render.TextRenderer;
import large.dk.progressivemedia.render.TextureManager;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.menu.ScreenState;
import large.dk.progressivemedia.skeleton.menu.TextDialog;

/** The large copy's buttons tapped as a player taps them, at the centre of their own hit rectangles. */
public final class Taps
{
	/** Taps a button at the centre of the rectangle that Button2.drawPreChildren tests: its held image at its pivot. */
	public static void tap(Button2 button)
	{
		int left = button.getAbsoluteX() - CommonUtils.fixedPointLimit(TextureManager.getOffsetX(button.heldImage), button.scaleX2);
		int top = button.getAbsoluteY() - CommonUtils.fixedPointLimit(TextureManager.getOffsetY(button.heldImage), button.scaleX2);
		tapDesign(left + CommonUtils.fixedPointLimit(TextureManager.getWidth(button.heldImage), button.scaleX2) / 2,
				top + CommonUtils.fixedPointLimit(TextureManager.getHeight(button.heldImage), button.scaleX2) / 2);
	}

	/** Taps a dialog's first button. */
	public static void tapPrimary(DialogView dialog)
	{
		tap(dialog.primaryButton);
	}

	/** The visible button in a widget tree that reports the action when it is triggered, or null. */
	public static Button2 button(SceneNode root, int action)
	{
		for (int i = 0; i < root.children.size(); i++)
		{
			SceneNode child = (SceneNode) root.children.get(i);
			if (child instanceof Button2 && child.isVisible() && child.tintColors[1] == action)
			{
				return (Button2) child;
			}
			Button2 found = child == null ? null : button(child, action);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/**
	 * Closes the dialogs that the game shows, one after another, at their first button; returns each
	 * one's title and body as "title|body".
	 */
	public static List<String> closeDialogs()
	{
		List<String> seen = new ArrayList<String>();
		Start.frames(1);
		while (DialogQueue.hasCurrent())
		{
			DialogView dialog = field(DialogQueue.class, null, "current");
			seen.add(field(DialogView.class, dialog, "titleText") + "|" + field(DialogView.class, dialog, "bodyText"));
			tapPrimary(dialog);
			Start.frames(10);
		}
		return seen;
	}

	/** Taps a dialog's second button. */
	public static void tapSecondary(DialogView dialog)
	{
		tap(dialog.secondaryButton);
	}

	/** Taps a node at the centre of its bounds (a list entry: SceneNode.isInView tests them). */
	public static void tapNode(SceneNode node)
	{
		tapDesign(node.getAbsoluteLeft() + node.getScaledWidth() / 2, node.getAbsoluteTop() + node.getScaledHeight() / 2);
	}

	/** Taps a point given in the copy's design pixels, converted to screen pixels. */
	public static void tapDesign(int x, int y)
	{
		Start.tap(x * (float) Start.surface.getWidth() / TextRenderer.designWidth, y * (float) Start.surface.getHeight() / TextRenderer.designHeight);
	}

	/** Drags a finger across the screen from one point to another (design pixels), as a player pans the park. */
	public static void drag(int fromX, int fromY, int toX, int toY)
	{
		float sx = Start.surface.getWidth() / (float) TextRenderer.designWidth;
		float sy = Start.surface.getHeight() / (float) TextRenderer.designHeight;
		Start.touch(MotionEvent.ACTION_DOWN, fromX * sx, fromY * sy);
		Start.frames(2);
		for (int i = 1; i <= 10; i++)
		{
			Start.touch(MotionEvent.ACTION_MOVE, (fromX + (toX - fromX) * i / 10) * sx, (fromY + (toY - fromY) * i / 10) * sy);
			Start.frames(1);
		}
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
			Vector2 p = CommonUtils.projectToScreen(world.x, world.y, world.z);
			float dx = cx - p.x, dy = cy - p.y;
			float length = (float) Math.sqrt(dx * dx + dy * dy);
			if (length < 40)
			{
				return p;
			}
			float step = Math.min(length, 120) / length / 2;
			drag((int) (cx - dx * step), (int) (cy - dy * step), (int) (cx + dx * step), (int) (cy + dy * step));
			Start.frames(10);
		}
		return CommonUtils.projectToScreen(world.x, world.y, world.z);
	}

	/** The widget tree of a menu page of the HUD, once the page has slid in. */
	public static SceneNode page(int index)
	{
		try
		{
			if (!Start.framesUntil(() -> GameScreen.panelAt(index).getState() == 2, 100)) throw new AssertionError("page " + index + " not shown");
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
		ScreenState page = GameScreen.panelAt(index);
		return field(page instanceof TextDialog ? TextDialog.class : page.getClass(), page, page instanceof TextDialog ? "panel" : "rootPanel");
	}

	/** A field of the copy that it keeps to itself: a screen's widgets, a queue's current entry. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Class<?> owner, Object object, String name)
	{
		try
		{
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(object);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
}
