/*
 * Stacks child nodes vertically with an 8-pixel gap, shifts them by a scroll offset, and clips
 * their drawing to the node's rectangle. Each frame, updateTree merges child results and lays the
 * items out again. It then does one of three things: springs an overscrolled offset back into
 * range, follows a touch drag that began inside the view, or coasts on the averaged drag velocity.
 * update lays out again, marks items visible by vertical overlap, renders them clipped and draws
 * capsule scrollbars. The static GameConfig.inputConsumed flag is shared so only one container
 * claims a touch.
 */
package normal.dk.progressivemedia.skeleton.button;

import normal.dk.progressivemedia.font.GraphicsCanvas;
import normal.dk.progressivemedia.font.TextureManager;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.skeleton.GameConfig;
import normal.dk.progressivemedia.skeleton.GameMain;
import normal.dk.progressivemedia.skeleton.GestureTracker;
import normal.dk.progressivemedia.skeleton.util.GameUtils;
import normal.dk.progressivemedia.skeleton.util.Point2;
import normal.dk.progressivemedia.skeleton.util.RollingAverage;

public class ScrollContainer extends Node
{
	/**
	 * When true the frame step comes from GameMain.lastFrameDuration, otherwise from
	 * GameMain.frameDelta; both are divided by 1000 to give seconds.
	 */
	public static boolean		useFixedTimer	= true;

	/**
	 * Touch point of the previous drag frame, reset after each move so deltas are per frame; null
	 * when no drag runs.
	 */
	private Point2					dragStart;

	/**
	 * Items are placed at -offsetX, so a larger value moves content left; the resting range is 0
	 * to maxScrollX and anything outside is overscroll.
	 */
	public float			offsetX;

	/**
	 * Pixels per second; each inertial step subtracts velocityX times dt from offsetX, so a
	 * negative velocity raises the offset.
	 */
	private float			velocityX;

	public float			offsetY;

	private float			velocityY;

	/**
	 * 0 while idle, 1 while this container owns a drag.
	 */
	private int				dragState		= 0;

	/**
	 * Padded view box in screen pixels, recomputed by updateBounds; content size and scroll limits
	 * are measured against it.
	 */
	private int				viewLeft;

	private int				viewTop;

	private int				viewRight;

	private int				viewBottom;

	/**
	 * Not assigned after initialisation in this class, so at 0 the clip and hit-test rectangle
	 * from getViewRect is the node's full area.
	 */
	private int				insetX			= 0;

	private int				insetY			= 0;

	protected int			paddingX		= 0;

	protected int			paddingY		= 0;

	protected boolean		centerHorizontally	= true;

	/**
	 * layoutItems reads this to decide whether content too short to scroll is centred vertically
	 * instead of placed at -offsetY.
	 */
	protected boolean		relayoutNeeded	= true;

	protected int			contentWidth	= 0;

	protected int			contentHeight	= 0;

	protected ObjectList	items			= new ObjectList();

	public int				scrollbarColor	= 0xA8A174;

	private int				cursorIndex		= -1;

	private RollingAverage	xVelocityTracker;

	private RollingAverage	yVelocityTracker;

	private void updateBounds()
	{
		this.viewLeft = getScreenX() + this.paddingX;

		this.viewTop = getScreenY() + this.paddingY;

		// Padding comes off both sides: width 200 with paddingX 10 gives a 180-pixel view.
		this.viewRight = this.viewLeft + getWidth() - (this.paddingX << 1);

		this.viewBottom = this.viewTop + getHeight() - (this.paddingY << 1);
	}

	private Rect getViewRect()
	{
		return new Rect( getScreenX() + this.insetX, getScreenY() + this.insetY, getWidth() - (this.insetX << 1), getHeight()
				- (this.insetY << 1) );
	}

	private int maxScrollX()
	{
		// Never negative: content 500 wide in a 300 view gives 200; narrower content gives 0.
		return Math.max( ( 0 + this.contentWidth ) - (this.viewRight - this.viewLeft), 0 );
	}

	private int maxScrollY()
	{
		return Math.max( 0 + this.contentHeight - (this.viewBottom - this.viewTop), 0 );
	}

	private static float boundaryForceLow(final float position, final float velocity, final float bound)
	{
		// Lower velocity limit for the inertial clamp. Only when the offset is below the bound and
		// velocity is negative does the limit scale with the overscroll, reaching full size 50
		// pixels out: 25 pixels below gives -1000 * 0.5 = -500. Otherwise it is -1000.
		return (position < bound) && (velocity < 0) ? -1000 * GameUtils.clampFloat( (bound - position) / 50, 0, 1 ) : -1000;
	}

	private static float boundaryForceHigh(final float position, final float velocity, final float bound)
	{
		// Mirror for the upper bound: 10 pixels past it with positive velocity gives 1000 * 0.2 =
		// 200.
		return (position > bound) && (velocity > 0) ? 1000 * GameUtils.clampFloat( (position - bound) / 50, 0, 1 ) : 1000;
	}

	private static float dampFactor(final float value, final float min, final float max)
	{
		// Callers square this, so an overscrolled drag moves the offset by a quarter of the finger
		// movement.
		return (value < min) || (value > max) ? 0.5f : 1.0f;
	}

	private void initState()
	{
		this.dragState = 0;

		resetOffset();

		// updateTree resets and samples both trackers without null checks, so they must exist from
		// construction.
		this.yVelocityTracker = new RollingAverage( 10 );

		this.xVelocityTracker = new RollingAverage( 10 );
	}

	private boolean canScrollX()
	{
		return this.contentWidth > (this.viewRight - this.viewLeft);
	}

	private boolean canScrollY()
	{
		return this.contentHeight > (this.viewBottom - this.viewTop);
	}

	private boolean isOverscrollX()
	{
		return (this.offsetX < 0) || (this.offsetX > maxScrollX());
	}

	private boolean isOverscrollY()
	{
		return (this.offsetY < 0) || (this.offsetY > maxScrollY());
	}

	public int addItem (final Node node, final boolean makeActive )
	{
		this.items.add( node );
		if (makeActive )
		{
			layoutItems();
		}

		// Returns the item count after adding, not an index. With makeActive false the item is
		// still placed by the layoutItems call that updateTree and update make each frame.
		return this.items.size();
	}

	@Override
	public void dispose()
	{
		// Nulls the trackers and items, so a later updateTree, update or dispose on this instance
		// throws NullPointerException.
		this.yVelocityTracker.samples = null;

		this.yVelocityTracker = null;

		this.xVelocityTracker.samples = null;

		this.xVelocityTracker = null;

		this.dragStart = null;

		clearItems();

		this.items = null;

		super.dispose();
	}

	public final void setScrollbarColor(final int scrollbarColor )
	{
		this.scrollbarColor = scrollbarColor;
	}

	@Override
	public final int updateTree()
	{
		int ret = super.updateTree();

		// Children are visited last to first. A child result replaces ret only while ret is
		// 0xFFFFFF or 0xFFFFFE: 0xFFFFFF yields to any result, 0xFFFFFE only to one that is not
		// 0xFFFFFE.
		for (int i = this.items.size() - 1; i >= 0; --i)
		{
			final int result = ((Node) this.items.get( i )).updateTree();
			if ( (ret != 0xFFFFFF) && (ret != 0xFFFFFE))
			{
				/* nothing happens here since ret stays the same */
			}
			else if ( ( (ret == 0xFFFFFF) || (result != 0xFFFFFE)))
			{
				ret = result;
			}
			/* else ret goes unaltered */
		}

		layoutItems();

		final float dt = useFixedTimer ? (GameMain.lastFrameDuration / 1000.0f)
				: (GameMain.frameDelta / 1000.0f);

		// While idle and overscrolled this branch replaces the touch code, so no new drag can
		// start until the offset is back in range.
		if ( (this.dragState == 0) && ( (canScrollX()) || (canScrollY())) && ( (isOverscrollX()) || (isOverscrollY())))
		{
			if (isOverscrollX())
			{
				this.velocityX = 0;
				final float target = this.offsetX < 0 ? 0 : maxScrollX();
				// At a 16 ms frame the rate is 0.25, a quarter of the remaining distance: offset
				// -40 becomes -30, then -22.5, and snaps to the bound within 1 pixel.
				final float rate = dt / 0.016f * 0.25f;
				this.offsetX = GameUtils.moveTowardFloat( this.offsetX,
						rate * Math.abs( target - this.offsetX ), target );

				if (Math.abs( this.offsetX - target ) < 1.0f)
				{
					this.offsetX = target;
				}
			}

			if (isOverscrollY())
			{
				this.velocityY = 0;
				final float target = this.offsetY < 0 ? 0 : maxScrollY();
				final float rate = dt / 0.016f * 0.25f;
				this.offsetY = GameUtils.moveTowardFloat( this.offsetY,
						rate * Math.abs( target - this.offsetY ), target );
				if (Math.abs( this.offsetY - target ) < 1.0f)
				{
					this.offsetY = target;
				}
			}
		}
		else
		{
			if ( ( (canScrollX()) || (canScrollY())) && GestureTracker.isTouchActive())
			{
				boolean insideView = false;
				// Only a touch that starts inside the view box can begin a drag;
				// GameConfig.inputConsumed is set once claimed, so while it is set no other container
				// begins a new drag.
				if (!GameConfig.inputConsumed)
				{
					final int touchX = (int) GestureTracker.getPreviousPoint().x;
					final int touchY = (int) GestureTracker.getPreviousPoint().y;
					final Rect viewRect = getViewRect();
					insideView = (viewRect.x <= touchX) && (touchX <= viewRect.x + viewRect.width)
							&& (viewRect.y <= touchY) && (touchY <= viewRect.y + viewRect.height);
				}

				// An ongoing drag continues through dragState alone, even outside the view or once
				// inputConsumed is set.
				if ( (insideView) || (this.dragState == 1))
				{
					GameConfig.inputConsumed = true;

					if (this.dragState == 0)
					{
						this.dragState = 1;

						this.dragStart = new Point2( GestureTracker.getPrimaryPoint() );

						this.xVelocityTracker.reset();

						this.yVelocityTracker.reset();
					}

					// Both factors use the offset from before this frame's move, so damping
					// changes one frame after a bound is crossed.
					final float dampX = dampFactor( this.offsetX, 0, maxScrollX() )
							* dampFactor( this.offsetX, 0, maxScrollX() );
					final float dampY = dampFactor( this.offsetY, 0, maxScrollY() )
							* dampFactor( this.offsetY, 0, maxScrollY() );
					final Point2 point2 = GestureTracker.getPrimaryPoint();
					if ( (canScrollX()))
					{
						final float delta = point2.x - this.dragStart.x;
						// The offset moves against the finger: dragging 12 pixels right lowers
						// offsetX by 12 at full damping. The velocity sample uses the undamped
						// delta: 12 / 0.016 = 750 px/s.
						this.offsetX = this.offsetX - dampX * delta;
						this.xVelocityTracker.add( delta / dt );
						this.velocityX = this.xVelocityTracker.average();
					}
					if ( (canScrollY()))
					{
						final float delta = point2.y - this.dragStart.y;
						this.offsetY -= dampY * delta;
						this.yVelocityTracker.add( delta / dt );
						this.velocityY = this.yVelocityTracker.average();
					}

					this.dragStart.set( GestureTracker.getPrimaryPoint() );

					// The early return skips inertia for the whole drag.
					return ret;
				}
			}

			// Reached once the touch ends or was never claimed; the averaged velocity is left to
			// coast.
			if (this.dragState == 1)
			{
				if (GestureTracker.isPinchActive())
				{
					GameConfig.inputConsumed = true;
				}

				this.dragState = 0;
				this.dragStart = null;
			}

			if (this.velocityX != 0)
			{
				final boolean isNegative = this.velocityX < 0;
				// At dt 0.016 the velocity keeps 84 percent per frame. Above dt 0.1 the factor
				// turns negative and flips the sign, which the tests below zero.
				this.velocityX -= 10.0f * this.velocityX * dt;

				if (isNegative)
				{
					if (this.velocityX > -0.00001f)
					{
						this.velocityX = 0;
					}
				}
				else if (this.velocityX < 0.00001f)
				{
					this.velocityX = 0;
				}

				final float offset = this.offsetX;
				final float maxOffset = maxScrollX();

				// Spring force pulling the offset back into the valid range
				float springForce = 0;
				// The spring adds overscroll/50 * 9.8 * dt * 2000: offset -60 at dt 0.016 adds
				// about -376 px/s, carrying the offset back toward 0. This runs only while
				// velocityX is non-zero; a resting overscroll goes to the spring-back branch.
				if (offset < 0)
				{
					springForce = (offset - 0) / 50;
				}
				else if (offset > maxOffset)
				{
					springForce = (offset - maxOffset) / 50;
				}

				this.velocityX += springForce * 9.8f * dt * 2000.0f;
				this.velocityX = GameUtils.clampFloat( this.velocityX, boundaryForceLow( this.offsetX,
						this.velocityX, 0 ), boundaryForceHigh( this.offsetX, this.velocityX, maxScrollX() ) );
				this.offsetX -= dt * this.velocityX;

			}

			if (this.velocityY != 0)
			{
				final boolean isNegative = this.velocityY < 0;
				this.velocityY -= 10.0f * this.velocityY * dt;

				if (isNegative)
				{
					if (this.velocityY > -0.00001f)
					{
						this.velocityY = 0;
					}
				}
				else
				{
					if (this.velocityY < 0.00001f)
					{
						this.velocityY = 0;
					}
				}

				// Vertically there is no spring term, only this clamp; spring-back takes over once
				// velocityY reaches 0.
				this.velocityY = GameUtils.clampFloat( this.velocityY, boundaryForceLow( this.offsetY,
						this.velocityY, 0 ), boundaryForceHigh( this.offsetY, this.velocityY, maxScrollY() ) );
				this.offsetY -= dt * this.velocityY;
			}

		}

		return ret;
	}

	public final void requestRelayout (final boolean relayoutNeeded )
	{
		this.relayoutNeeded = relayoutNeeded;
	}

	@Override
	public void update()
	{
		final int centerX = getScreenX();
		final int centerY = getScreenY();
		layoutItems();

		if (active)
		{
			GraphicsCanvas.drawRect( this.viewLeft, this.viewTop, this.viewRight - this.viewLeft,
					this.viewBottom - this.viewTop );
		}

		// Visibility uses screen coordinates, matching where items are placed by
		// layoutItems.
		final int viewTop = getScreenY()
				+ this.insetY;
		final int viewBottom = viewTop + getHeight() - (this.insetY << 1);
		// Visibility checks only the vertical span from originY to originY plus height against the
		// view.
		for (int i = 0; i < this.items.size(); ++i)
		{
			final Node node = (Node)this.items.get( i );
			final int screenY = node.getOriginY();
			node.setVisible( (viewTop <= node.getHeight() + screenY) &&
					(screenY <= viewBottom) );
		}

		// Items draw inside the drawClipped region until restoreClip; the cursor frame is drawn
		// after, unclipped.
		final Rect viewRect = getViewRect();
		PanelRenderer.drawClipped( viewRect.x, viewRect.y, viewRect.width, viewRect.height );

		for (int i = 0; i < this.items.size(); ++i)
		{
			((Node) this.items.get( i )).render();
		}
		PanelRenderer.restoreClip();

		if (this.cursorIndex != -1)
		{
			TextureManager.drawFrame( this.cursorIndex, centerX, centerY );
		}

		if (removeFrontTask())
		{
			float contentRatio;
			float barLength;
			float trackLength;
			// A ratio above 1 means maxScrollX is above 0, so the divisor below is non-zero.
			// Content 600 in a 300 view on a 300-wide node gives a 150 bar over a 150 track;
			// offset 150 of 300 puts it at 75.
			contentRatio = Math.max( this.contentWidth / ((float) this.viewRight - this.viewLeft), 1.0f );
			if (contentRatio > 1)
			{
				barLength = getWidth() / contentRatio;
				trackLength = getWidth() - barLength;
				float barPos = (this.offsetX - 0) / (0 + maxScrollX()) * trackLength;

				float shownLength = getScrollbarSize();
				// Overscroll shortens the bar and pins it to the track end, but never below the
				// bar thickness.
				if (barPos < 0)
				{
					final float shrunk =
						barPos + barLength;
					shownLength = shrunk < shownLength ? shownLength : shrunk;

					barPos = 0;
				}
				else if (barPos + barLength > getWidth())
				{
					final float shrunk =
						barLength - (barPos + barLength - getWidth());
					shownLength = shrunk < shownLength ? shownLength : shrunk;
					barPos = getWidth() - shownLength;
				}
				else
				{
					shownLength = barLength;
				}
				GraphicsCanvas.setColor( this.scrollbarColor );
				final int barX = (int) barPos + getScreenX();
				final int barY = getScreenY() + getHeight() - getScrollbarSize();
				final int length = (int) shownLength;
				final int thickness = getScrollbarSize();
				final int diameter = thickness / 2;
				// A circle at each end joined by a rectangle between their centres gives rounded
				// ends.
				GraphicsCanvas.fillCircle( barX + diameter, barY + diameter, diameter * 2 );
				GraphicsCanvas.fillCircle( barX + length - diameter, barY + diameter, diameter * 2 );
				GraphicsCanvas.fillRect( barX + diameter, barY, length - (diameter * 2), thickness );
			}
		}

		// Same rules as the horizontal bar, drawn along the right edge.
		if ( (canScrollY()) && ( (Math.abs( this.velocityY ) > 0.1f) || (GestureTracker.isTouchActive() && (this.dragState == 1)) || (isOverscrollY())))
		{
			float contentRatio;
			float barLength;
			float trackLength;
			contentRatio = Math.max( this.contentHeight / ((float) this.viewBottom - this.viewTop), 1.0f );
			if (contentRatio > 1)
			{
				barLength = getHeight() / contentRatio;
				trackLength = getHeight() - barLength;
				float barPos = (this.offsetY - 0) / (0 + maxScrollY()) * trackLength;

				float shownLength = getScrollbarSize();
				if (barPos < 0)
				{
					final float shrunk =
						barPos + barLength;
					shownLength = shrunk < shownLength ? shownLength : shrunk;

					barPos = 0;
				}
				else if (barPos + barLength > getHeight())
				{
					final float shrunk =
						barLength - (barPos + barLength - getHeight());
					shownLength = shrunk < shownLength ? shownLength : shrunk;
					barPos = getHeight() - shownLength;
				}
				else
				{
					shownLength = barLength;
				}
				GraphicsCanvas.setColor( this.scrollbarColor );

				final int barX = getScreenX() + getWidth() - getScrollbarSize();
				final int barY = getScreenY() + (int) barPos;
				final int thickness = getScrollbarSize();
				final int length = (int) shownLength;

				final int diameter = thickness / 2;
				GraphicsCanvas.fillCircle( barX + diameter, barY + diameter, diameter * 2 );
				GraphicsCanvas.fillCircle( barX + diameter, barY + length - diameter, diameter * 2 );
				GraphicsCanvas.fillRect( barX, barY + diameter, thickness, length - (diameter * 2) );
			}
		}

		super.update();
	}

	public final void resetOffset()
	{
		this.offsetX = 0;

		this.offsetY = 0;
	}

	public void setPaddingX (final int paddingX )
	{
		this.paddingX = paddingX;

		updateBounds();
	}

	public final int getPaddedContentHeight()
	{
		return this.contentHeight + (this.paddingY << 1);
	}

	public void setPaddingY (final int paddingY )
	{
		this.paddingY = paddingY;

		updateBounds();
	}

	public final void layoutItems()
	{
		updateBounds();

		this.contentHeight = 0;

		this.contentWidth = 0;

		// Heights add an 8-pixel gap between neighbours only: three items 20 high give 76.
		for (int i = 0; i < this.items.size(); ++i)
		{
			final Node e = (Node)this.items.get( i );
			if (e.getWidth() > this.contentWidth)
			{
				this.contentWidth = e.getWidth();
			}

			this.contentHeight = e.getHeight() + this.contentHeight;
			if (i < this.items.size() - 1)
			{
				this.contentHeight += 8;
			}
		}

		// Fitting content is centred: view 300 and content 76 give y = 112; otherwise content
		// starts at -offsetY.
		int y = this.relayoutNeeded && !canScrollY() ?
			((this.viewBottom - this.viewTop) - this.contentHeight) >> 1 : (int) -this.offsetY;
		int x = this.centerHorizontally && !canScrollX() ?
			((this.viewRight - this.viewLeft) - this.contentWidth) >> 1 : (int) -this.offsetX;

		for (int i = 0; i < this.items.size(); ++i)
		{
			final Node e = (Node)this.items.get( i );
			e.setAbsolutePositionAnchored( this.viewLeft + x, this.viewTop + y );
			y = e.getHeight() + 8 + y;
		}
	}

	protected boolean removeFrontTask()
	{
		// True while the horizontal bar should be drawn: scrollable and moving above 0.1 px/s,
		// dragged or overscrolled.
		return (canScrollX()) && ( ( (Math.abs( this.velocityX ) > 0.1f)
				|| (GestureTracker.isTouchActive() && (this.dragState == 1)) || (isOverscrollX())));
	}

	public int getScrollbarSize()
	{
		return 4;
	}

	public final void clearItems()
	{
		// Each item is disposed before the list is emptied, so cleared items must not be reused.
		for (int i = 0; i < this.items.size(); ++i)
		{
			((Node)this.items.get( i )).dispose();
		}
		this.items.clear();
	}

	public ScrollContainer(final int width, final int height, final int borderSize, final int borderColor )
	{
		super( width, height, borderSize, borderColor );

		initState();
	}

	/**
	 * The first argument is the cursor frame drawn over the container, or -1 for none.
	 */
	public ScrollContainer(final int reserved, final int width, final int height, final int borderSize, final int borderColor )
	{
		super( width, height, borderSize, borderColor );
		this.cursorIndex = reserved;

		initState();
	}

}
