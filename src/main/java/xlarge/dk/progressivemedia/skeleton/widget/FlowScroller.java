/*
 * A horizontal carousel node that keeps a fixed-point scroll position measured in items, where
 * position >> 16 is an item index. Each frame it lays CarouselItems side by side, scaling each by
 * its distance from that position, and turns touch input into drags, flings and eased snaps.
 * updateSelection is the per-frame driver: it reads GestureTracker, moves position through
 * setPosition, animateTo or velocity integration, and ends with layoutItems. layoutItems places
 * the items and derives scrollOffset and focus from position. refreshLayout (or addItem with
 * relayout) must run after items change so the position limits and per-item scale bounds exist.
 * Clearing, resetting or destroying the scroller destroys its items.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.scene.ObjectList;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.util.FixedMath;

public final class FlowScroller extends Node
{
	/**
	 * Static, so configure on any instance overwrites it for all scrollers. Its only use is as the
	 * tap distance limit on release; for example, 14400 / designWidth 480 gives 30 pixels.
	 */
	private static int				frameRate;
	/**
	 * A fling whose velocity falls to this value stops and snaps.
	 */
	private static final int		stopThreshold;
	/**
	 * Bound on each per-frame speed sample stored in velocityHistory.
	 */
	private static final int		maxAccel;
	private boolean					scrollEnabled;
	private boolean					snapEnabled;
	private boolean					dragEnabled;
	private boolean					scaleEnabled;
	private boolean					centerEnabled;
	/**
	 * Focused item index, or -1. Touch start and setFocus set it; isFocusLocked and getFocusIndex
	 * read it.
	 */
	private int						hitIndex;
	/**
	 * lastIndex and idleTime detect a second tap on the same item within 500 units of accumulated
	 * rawDelta.
	 */
	private int						lastIndex;
	private int						idleTime;
	private int						startIndex;
	private boolean					touchActive;
	private boolean					dragging;
	private int						dragTime;
	private int						touchStartX;
	private int						touchStartY;
	/**
	 * Horizontal offset in the node at which the scroll position is drawn; configure sets it to
	 * half the width.
	 */
	int								centerOffset;
	/**
	 * Each axis sums the absolute per-frame movement, so back-and-forth motion counts toward the
	 * tap limit.
	 */
	private int						dragDistanceX;
	private int						dragDistanceY;
	/**
	 * Layout-relative end of the last item's trailing spacing, or -1 before any layout.
	 */
	private int						contentEnd;
	public int						selected;
	private ObjectList				items;
	/**
	 * Fixed-point item units: integer part is the item under the centre offset, and index plus one
	 * half is an item's centre.
	 */
	private int						position;
	private int						scrollOffset;
	private int						velocity;
	/**
	 * Ring buffer of recent drag speed samples; historyIndex is the next slot to write.
	 */
	private int[]					velocityHistory;
	private int						historyIndex;
	/**
	 * Position at which the current snap animation started, the origin for its interpolation.
	 */
	private int						dragStart;
	private int						targetPosition;
	/**
	 * animTime is the snap time remaining and animDuration its total, in rawDelta/1000 units;
	 * animTime 0 means no snap is running.
	 */
	private int						animTime;
	private int						animDuration;
	/**
	 * Set by refreshLayout to one item before the first and one after the last; enforced only
	 * while snapEnabled.
	 */
	private int						minPosition;
	private int						maxPosition;
	/**
	 * An item whose centre is half of maxDistance or more from position is drawn at its minScale.
	 */
	private int						maxDistance;
	/**
	 * Fraction of each item's fit scale used as its smallest scale.
	 */
	private int						minScale;
	/**
	 * Pixels on each side of every item, so neighbouring items are 2 * spacing apart.
	 */
	private int						spacing;
	private int						alignment;
	/**
	 * Velocity lost per time unit during a fling; 3276800 is 50 << 16.
	 */
	private int						friction = 3276800;
	/**
	 * Snap speed: animateTo divides the distance by it to get the duration.
	 */
	private int						scrollSpeed = (int) ( 0.25F * 65536F );
	/**
	 * Horizontal inset from each side for the clip rectangle and the visibility test.
	 */
	private int						padding = 0;
	private int						selectionOffset = 0;

	static
	{
		stopThreshold = (int) ( 0.1F * 65536F );
		maxAccel = 100 * 65536;
	}

	public FlowScroller( int slotCount, int flags, int x, int y, int width, int height )
	{
		super( 0, x, y, width );

		// Configure receives start index 0xffffff and spacing 8 whatever the other arguments hold.
		configure( 0xffffff, 8 );
	}

	public FlowScroller( int startIndex, int flags, int x, int y, int width, int height, int spacingPx, int extra )
	{
		super( x, y, width, height );

		// spacingPx is divided by 8 before use, so 32 gives 4 pixels on each side of an item.
		configure( startIndex, spacingPx / 0x8 );
	}

	/**
	 * Sets each item's scale bounds, which layoutItems interpolates between. With scaling on,
	 * maxScale fits the item inside the scroller and minScale is that times the minScale fraction.
	 * With scaling off both are ONE, so items keep their own size.
	 */
	private void updateItemScales()
	{
		for ( int i = 0; i < items.size(); i++ )
		{
			CarouselItem item = getItem( i );

			if ( scaleEnabled )
			{
				item.maxScale = minScaledValue( item.getWidth(), item.getHeight(), getWidth(), getHeight() );
				item.minScale = FixedMath.multiply( minScale, item.maxScale );
			}
			else
			{
				item.minScale = FixedMath.ONE;
				item.maxScale = FixedMath.ONE;
			}
		}
	}

	/**
	 * Pixel x of the first item's slot start within this node; layoutItems adds each item's
	 * running offset to it.
	 */
	private int contentOffset()
	{
		return scrollOffset + centerOffset + spacing;
	}

	/**
	 * Returns the smaller of the two ratios so the item fits in both directions. For example, item
	 * 100x50 in a 200x200 container gives ratios 2 and 4 and returns 2 in fixed point.
	 */
	public static int minScaledValue( int itemWidth, int itemHeight, int containerWidth, int containerHeight )
	{
		int xScale = FixedMath.divide( ( containerWidth * FixedMath.ONE ), ( itemWidth * FixedMath.ONE ) );
		int yScale = FixedMath.divide( ( containerHeight * FixedMath.ONE ), ( FixedMath.ONE * itemHeight ) );

		return xScale >= yScale ? yScale : xScale;
	}

	private void configure( int startIndex, int spacing )
	{
		frameRate = 14400 / Graphics.designWidth;

		// Order matters: resetItems creates the list and zeroes the motion state before the
		// settings below are applied.
		resetItems(); // initializes items, state, etc.

		this.startIndex = startIndex;
		this.scrollEnabled = true;
		this.snapEnabled = true;
		this.dragEnabled = true;
		this.spacing = spacing;
		this.centerEnabled = true;
		this.maxDistance = 262144;
		this.minScale = FixedMath.divide( FixedMath.ONE, 262144 );
		this.scaleEnabled = true;
		this.velocityHistory = new int[8];
		// Puts the scroll position at the middle of the node by default.
		this.centerOffset = getWidth() >> 1;
		this.alignment = 1;
	}

	/**
	 * Snaps position to an item centre after a drag or fling. Direction 0 picks the item under
	 * position; otherwise the sign biases the rounding. For example, position 2.6 becomes item 3
	 * for a positive direction (2.6 + 0.45 = 3.05) and item 2 for a negative one (2.6 - 0.45 =
	 * 2.15).
	 */
	private void nudge( int direction, boolean animated )
	{
		boolean overflow = true;
		// Snapping is skipped only when centring is on, the focused item is fully visible, and
		// neither end item fully fits.
		if ( !centerEnabled || !isFocusLocked() || items.size() > 0 && ( isItemPinned( 0 ) || isItemPinned( items.size() - 1 ) ) )
		{
			int base = direction == 0 ? MathUtils.clampInt( position >> 0x10, 0, items.size() - 1 ) : ( direction < 0 ? -(int) ( 0.45F * 65536F ) : (int) ( 0.45F * 65536F ) );
			int target = direction == 0 ? base : ( base + position ) >> 16;
			target = MathUtils.clampInt( target, 0, items.size() - 1 );

			boolean atEdge = false;

			if ( target == 0 || target == items.size() - 1 )
				atEdge = true;

			// overflow becomes animateTo's force flag: at an end item, or when focus is not
			// locked, the snap runs even if the target is already fully visible.
			if ( items.size() > 0 )
				overflow = atEdge || isItemPinned( 0 ) || !isFocusLocked() || !centerEnabled;
			else
				overflow = atEdge;

			animateTo( target, overflow, false );
		}
	}

	/**
	 * Scans items in order, testing the point against each item's absolute x and y with its scaled
	 * display size. Returns the first hit, or -1 if the point is outside this node's vertical band
	 * or misses every item.
	 */
	private int itemAt( int x, int y )
	{
		if ( y < getAbsoluteY() || y >= getAbsoluteY() + getHeight() )
		{
			return -1; // not within container bounds
		}

		int index = 0;
		int itemX = 0;

		while ( index < items.size() )
		{
			CarouselItem item = getItem( index );
			itemX = getItemX( index );

			int itemY = getItem( index ).getAbsoluteY();

			if ( x >= itemX && x < itemX + item.displayWidth && y >= itemY && y < itemY + item.displayHeight )
			{
				break;
			}

			index++;
		}

		if ( index >= items.size() )
		{
			return -1;
		}

		return index;
	}

	/**
	 * True when the item's left is non-negative and its left plus display width fits within this
	 * node's width; animateTo applies the same test.
	 */
	private boolean isItemPinned( int index )
	{
		CarouselItem item = getItem( index );
		if ( item.getLeft() >= 0 )
		{
			int left = item.getLeft();
			if ( left + item.getDisplayWidth() <= getWidth() )
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Converts a screen x to a fixed-point item index. Each slot is the item's display width plus
	 * spacing on both sides: the integer part is the slot index and the fraction is how far into
	 * the slot the pixel lies. For example, an item at x 100, width 50, spacing 4 has slot 96..154
	 * (span 58), so pixel 125 gives index + 29/58. Pixels left of the first slot give negative
	 * values; pixels right of the last slot give values past the last index.
	 */
	private int positionToIndex( int pixel )
	{
		int index = 0;
		int itemStart = getItemX( 0 ) - spacing;
		int itemSpan = getItemWidth( index ) + spacing * 2;

		// Check if the pixel is before the first item
		if ( pixel < itemStart )
		{
			int offsetWithin = FixedMath.divide( ( pixel - itemStart ) << 0x10, itemSpan << 0x10 );
			return offsetWithin;
		}

		// Iterate through items to find which one the pixel falls in
		while ( index < items.size() )
		{
			itemStart = getItemX( index ) - spacing;
			itemSpan = getItemWidth( index ) + spacing * 2;

			if ( pixel >= itemStart && pixel < itemStart + itemSpan )
				break;

			index++;
		}

		// If we went past all items, use the last one
		if ( index >= items.size() )
		{
			// No slot matched, and itemStart and itemSpan still hold the last item's slot, so the
			// fraction continues past it.
			index = FixedMath.ONE * ( items.size() - 1 );
			int overflowWithin = FixedMath.divide( ( pixel - itemStart ) << 0x10, itemSpan << 0x10 );
			return index + overflowWithin;
		}

		// Found the item — add offset within it
		index = index * FixedMath.ONE + FixedMath.divide( ( pixel - itemStart ) * FixedMath.ONE, itemSpan * FixedMath.ONE );
		return index;
	}

	/**
	 * Detaches and destroys every item, then drops the list. A scroller that stays in use needs a
	 * new list, as resetItems provides.
	 */
	private void clearItems()
	{
		if ( this.items != null )
		{
			for ( int i = 0; i < items.size(); i++ )
			{
				CarouselItem item = (CarouselItem) items.get( i );
				this.removeChild( item );
				item.destroy();
			}

			items.clear();
			items = null;
		}
	}

	/**
	 * Setting targetPosition too means no pending snap pulls position elsewhere; with snapEnabled
	 * the value is clamped to minPosition..maxPosition.
	 */
	private void setPosition( int value )
	{
		if ( snapEnabled )
		{
			value = MathUtils.clampInt( value, minPosition, maxPosition );
		}

		this.position = value;
		this.targetPosition = value;
	}

	/**
	 * Lays items left to right with spacing on both sides, scaling each by its distance from
	 * position. It then recomputes scrollOffset so position lands at the centre offset, and, when
	 * nothing is moving, moves focus to the item under position.
	 */
	private void layoutItems()
	{
		int offset = 0;

		for ( int i = 0; i < items.size(); i++ )
		{
			CarouselItem item = getItem( i );

			offset += spacing;

			// Scale goes from maxScale at distance 0 to minScale at half of maxDistance or more,
			// measured from the item centre i + 0.5. With the default maxDistance 262144 and
			// position 3.5, item 3 gets maxScale, item 4 (distance 1) gets halfway, and item 5
			// gets minScale.
			item.scale = FixedMath.multiply( FixedMath.ONE - MathUtils.clampInt( FixedMath.divide( Math.abs( i * FixedMath.ONE + FixedMath.ONE / 2 - position ), FixedMath.divide( maxDistance, 0x20000 ) ), 0, FixedMath.ONE ), item.maxScale - item.minScale ) + item.minScale;

			item.displayWidth = FixedMath.multiply( item.scale, FixedMath.ONE * item.getWidth() ) >> 16;
			item.displayHeight = FixedMath.multiply( item.scale, FixedMath.ONE * item.getHeight() ) >> 16;
			// Uses the scrollOffset from the previous pass; the value computed below takes effect
			// on the next call.
			item.setX( contentOffset() + offset );

			switch ( alignment )
			{
				case 0:
					item.setY( 0 );
					break;

				case 1:
					item.setY( getHeight() / 2 - item.displayHeight / 2 );
					break;

				case 2:
					item.setY( getHeight() - item.displayHeight );
					break;

				default:
					break;
			}

			// Advancing by the scaled width plus trailing spacing keeps gaps at 2 * spacing
			// whatever the scale.
			offset += item.getDisplayWidth() + spacing;
		}

		contentEnd = offset;

		int pos = position;

		if ( items.size() > 0 )
		{
			// anchorX is the anchor item's offset with the old scrollOffset removed, plus the
			// covered fraction of its spaced width. Negating it puts that point at centerOffset +
			// spacing. For example, position 2.5 with anchor x 120, width 50 and spacing 4 gives
			// shift 120 + 29 = 149.
			int anchor = MathUtils.clampInt( pos >> 0x10, 0, items.size() - 1 );
			int anchorX = getItem( anchor ).getX() - contentOffset();
			int shift = anchorX + ( FixedMath.multiply( pos - anchor * FixedMath.ONE, ( getItemWidth( anchor ) + spacing * 2 ) * FixedMath.ONE ) >> 0x10 );
			offset = 0 - shift;
		}
		else
		{
			offset = 0;
		}

		scrollOffset = offset;

		// Focus follows the item under position only when no drag, fling or snap is running and
		// the focused item is not fully visible.
		if ( !dragging && velocity == 0 && animTime == 0 )
		{
			int focus = getFocusIndex();
			int centered;

			if ( scrollEnabled && position >= 0 && position < items.size() * FixedMath.ONE )
				centered = position >> 0x10;
			else
				centered = -1;

			if ( focus != centered && centered != -1 && !isFocusLocked() )
				setFocus( centered, false );
		}
	}

	/**
	 * True when a focused item exists and is fully visible; nudge and layoutItems use this to keep
	 * that focus.
	 */
	private boolean isFocusLocked()
	{
		return hitIndex != -1 ? isItemPinned( hitIndex ) : false;
	}

	/**
	 * Returns the new count. Without relayout, the position limits and scale bounds stay as they
	 * were until refreshLayout runs.
	 */
	public final int addItem( CarouselItem item, boolean relayout )
	{
		item.scale = FixedMath.ONE;
		items.push( item );
		addChild( item );

		if ( relayout )
			refreshLayout();

		return items.size();
	}

	/**
	 * On a non-empty list, an out-of-range index is clamped to the first or last item.
	 */
	public final CarouselItem getItem( int index )
	{
		index = MathUtils.clampInt( index, 0, items.size() - 1 );
		return (CarouselItem) items.get( index );
	}

	@Override
	public final void destroy()
	{
		// Items are destroyed before the base node is torn down.
		clearItems();
		resetItems();

		velocityHistory = null;

		super.destroy();
	}

	/**
	 * Converts to fixed point; for example, 0.5 becomes 32768. Larger values shorten snap
	 * animations.
	 */
	public final void setScrollSpeed( float value )
	{
		scrollSpeed = (int) ( ( 1 * ( 1 << 16 ) ) * value );
	}

	/**
	 * Recomputes scale bounds against the new size and re-lays out; minPosition and maxPosition
	 * keep the values refreshLayout gave them.
	 */
	public final void setBounds( int x, int y, int width, int height, boolean enableScroll )
	{
		setAbsolutePosition( x, y );
		setWidth( width + 0 );
		setHeight( height );

		scrollEnabled = enableScroll;
		updateItemScales();

		layoutItems();
	}

	/**
	 * Starts an eased snap to the centre of item index. Without force it returns early if the item
	 * is fully visible. With durationZero, position jumps at once. For example, item 2 targets
	 * 32768 + 2 * 65536 = 163840.
	 */
	public final void animateTo( int index, boolean force, boolean durationZero )
	{
		if ( !scrollEnabled || items.size() <= 0 )
		{
			return;
		}

		CarouselItem item = getItem( index );

		if ( !force && item.getLeft() >= 0 )
		{
			int left = item.getLeft();

			if ( left + item.getDisplayWidth() <= getWidth() )
			{
				return;
			}
		}

		int target = 32768 + 65536 * index;
		int delta = 0;

		if ( !durationZero )
		{
			// Absolute distance over scrollSpeed; with the default 0.25, a distance of 2.5 items
			// gives 10 time units.
			delta = FixedMath.divide( position < target ? target - position : position - target, scrollSpeed );
		}

		if ( snapEnabled )
		{
			target = MathUtils.clampInt( target, minPosition, maxPosition );
		}

		// Clears any fling and records the start point so updateSelection can interpolate from
		// dragStart to targetPosition.
		velocity = 0;
		dragStart = position;
		targetPosition = target;
		animTime = delta;
		animDuration = delta;

		if ( animTime == 0 )
		{
			position = targetPosition;
		}
	}

	@Override
	public final int computeFocus()
	{
		// Runs the full per-frame update with touch handling on.
		return updateSelection( true );
	}

	public final int removeItem( int index, boolean relayout )
	{
		CarouselItem item = (CarouselItem) items.get( index );
		item.destroy();
		// The item is destroyed, which takes it out of this node's children, and dropped from the list.
		items.removeAt( index );

		if ( relayout )
		{
			refreshLayout();
		}

		return items.size();
	}

	/**
	 * Per-frame driver. If input is not consumed and flagOne is set, it starts, follows and ends
	 * drags, and may return a touched item's colour. Then, while not dragging, it advances a snap
	 * or a fling and re-lays out. Otherwise it returns the base node's result, or startIndex after
	 * a repeat tap.
	 */
	public final int updateSelection( boolean flagOne )
	{
		// selected is -1 except on the frame a drag starts, when it holds the touched item.
		selected = -1;
		int result = super.computeFocus();
		if ( items.size() > 0 )
		{
			if ( !GameConfig.inputConsumed && flagOne )
			{
				if ( ( GestureTracker.isPressed() || GestureTracker.isPressedOrHeld() ) && !dragging )
				{
					dragTime = 0;
					// A drag starts only for a press inside this node's absolute bounds. Clearing
					// velocity, animTime and history stops any running snap or fling at once.
					if ( (int) GestureTracker.getPrimaryPoint().x >= getAbsoluteX() && (int) GestureTracker.getPrimaryPoint().x < getAbsoluteX() + getWidth() && (int) GestureTracker.getPrimaryPoint().y >= getAbsoluteY() && (int) GestureTracker.getPrimaryPoint().y < getAbsoluteY() + getHeight() )
					{
						int startX = (int) GestureTracker.getPrimaryPoint().x;
						int startY = (int) GestureTracker.getPrimaryPoint().y;
						dragging = true;
						touchStartX = startX;
						touchStartY = startY;
						dragDistanceX = 0;
						dragDistanceY = 0;
						velocity = 0;
						animTime = 0;
						for ( int i = 0; i < velocityHistory.length; i++ )
						{
							velocityHistory[i] = 0;
						}

						historyIndex = 0;
						hitIndex = itemAt( startX, startY );
						selected = hitIndex;
						CarouselItem touchedItem = getItem( hitIndex );
						if ( touchedItem != null )
						{
							touchedItem.clearAnimator();
						}
					}
				}
				// Holds the drag's current point, or (-1, -1) when there is none, for the release
				// and hover hit tests below.
				Vector2 touchPoint = new Vector2( -1F, -1F );
				if ( dragging && ( GestureTracker.isPressed() || GestureTracker.isPressedOrHeld() || GestureTracker.isReleased() ) )
				{
					Vector2 primary = GestureTracker.getPrimaryPoint();
					if ( primary != null )
					{
						touchPoint.x = primary.x;
						touchPoint.y = primary.y;
						if ( GestureTracker.isPressedOrHeld() )
						{
							dragTime += (int) GameMain.rawDelta;
							int touchX = (int) touchPoint.x;
							int touchY = (int) touchPoint.y;
							// Adds the movement since the last sample, so the totals measure path
							// length on each axis.
							dragDistanceX += Math.abs( touchStartX - touchX );
							dragDistanceY += Math.abs( touchStartY - touchY );
							if ( dragEnabled )
							{

								// Difference in fixed-point item index between the previous and
								// current finger x; dragging left gives a positive delta and moves
								// toward later items.
								int delta = positionToIndex( touchStartX ) - positionToIndex( touchX );
								setPosition( position + delta );
								// step is rawDelta / 1000, so speed is position change per that
								// unit, capped at plus or minus maxAccel.
								int step = FixedMath.divide( (int) GameMain.rawDelta * FixedMath.ONE, 1000 * FixedMath.ONE );
								int speed = 0;
								if ( step != 0 && delta != 0 )
								{
									speed = FixedMath.divide( delta, step );
								}
								if ( speed > maxAccel )
								{
									speed = maxAccel;
								}
								else if ( speed < -maxAccel )
								{
									speed = -maxAccel;
								}
								velocityHistory[historyIndex] = speed;
								historyIndex++;
								if ( historyIndex >= velocityHistory.length )
								{
									historyIndex = 0;
								}
								int sum = 0;
								for ( int i = 0; i < velocityHistory.length; i++ )
								{
									sum += velocityHistory[i];
								}

								// Averages all eight slots, including the zeros left at drag
								// start, so velocity ramps up over the first samples.
								velocity = FixedMath.divide( sum, velocityHistory.length * 65536 );
							}
							// The next frame measures from here, which keeps delta incremental.
							touchStartX = touchX;
							touchStartY = touchY;
						}
					}
				}
				if ( dragging && ( GestureTracker.isReleased() || !GestureTracker.isPressedOrHeld() ) )
				{
					int releasedIndex = itemAt( (int) touchPoint.x, (int) touchPoint.y );
					// A release counts as a tap when it is slow (|velocity| below 196608), short
					// (path length squared below frameRate squared), quick (dragTime under 500)
					// and over an item. repeatTap means the same item as the last tap within 500
					// of idleTime.
					boolean slow = Math.abs( velocity ) < 196608;
					boolean shortMove = dragDistanceX * dragDistanceX + dragDistanceY * dragDistanceY < frameRate * frameRate;
					boolean quick = dragTime < 500;
					boolean repeatTap = releasedIndex == lastIndex && idleTime < 500;

					if ( slow )
					{
						velocity = 0;
					}

					boolean settle = true;

					// A first tap scrolls to its item and records it. A repeat tap keeps
					// releasedIndex for the startIndex check below. Neither tap case runs nudge.
					if ( slow && shortMove && quick && releasedIndex != -1 )
					{
						if ( repeatTap )
						{
							settle = false;
						}
						else
						{
							animateTo( releasedIndex, false, false );
							lastIndex = hitIndex;
							idleTime = 0;
							settle = false;
							releasedIndex = -1;
						}
					}
					else
					{
						releasedIndex = -1;
					}
					// velocity was zeroed above for slow releases, so nudge snaps to the item
					// under position.
					if ( slow && settle )
					{
						nudge( velocity, false );
					}
					dragging = false;

					// A repeat tap on the focused item returns startIndex, unless startIndex is
					// -1.
					if ( releasedIndex != -1 && releasedIndex == getFocusIndex() && startIndex != -1 )
					{
						result = startIndex;
					}
				}

				int hoverIndex = itemAt( (int) touchPoint.x, (int) touchPoint.y );

				if ( hoverIndex != -1 )
				{
					float magnitude = GestureTracker.getPanDelta().lengthSquared();
					CarouselItem item = getItem( hoverIndex );
					int touchMode = -1;

					// touchMode selects the colour slot to read: 0 on press, 2 while held, 1 on
					// release.
					if ( GestureTracker.isPressed() )
						touchMode = 0;
					else if ( GestureTracker.isPressedOrHeld() )
						touchMode = 2;
					else if ( GestureTracker.isReleased() )
						touchMode = 1;

					// 0xffffff means no colour. Returning here also skips this call's snap or
					// fling step and layoutItems.
					if ( touchMode != -1 && magnitude < 8F * 8F && item.getColor( touchMode ) != 0xffffff )
					{

						return item.getColor( touchMode );
					}
				}

				// Grows on every input frame and is reset by a first tap, which makes repeatTap
				// time-limited.
				idleTime += (int) GameMain.rawDelta;
			}

			if ( !dragging )
			{
				if ( animTime > 0 )
				{
					// The snap clock runs down by rawDelta / 1000 per frame, the same unit
					// animateTo used for the duration.
					animTime -= FixedMath.divide( (int) GameMain.rawDelta * FixedMath.ONE, 1000 * FixedMath.ONE );
					if ( animTime <= 0 )
					{
						position = targetPosition;
						animTime = 0;
					}
					else
					{
						int duration = animDuration;
						int elapsed = animDuration - animTime;

						if ( duration + 0 != 0 )
						{
							elapsed = elapsed + 0;
							duration += 0;
							// Sine ease-out: progress p = elapsed / duration becomes sin(p * pi /
							// 2), so motion is fast first and slows near the target; p 0.5 gives
							// about 0.707.
							int eased = (int) ( (float) Math.sin( ( ( (float) elapsed / (float) FixedMath.ONE ) / ( (float) duration / (float) FixedMath.ONE ) ) * 3.1415926535897931D / 2D ) * (float) FixedMath.ONE );
							// The eased progress moves the position from the snap start toward the target.
							position = dragStart + FixedMath.multiply( targetPosition - dragStart, eased );
						}
					}
				}
				else if ( velocity != 0 )
				{
					int vel = velocity;
					int step = FixedMath.divide( (int) GameMain.rawDelta * FixedMath.ONE, 1000 * FixedMath.ONE );
					// Integrates velocity over this frame and computes friction's loss for the
					// same step.
					int next = position + FixedMath.multiply( vel, step );
					int decel = FixedMath.multiply( step, friction );
					boolean stop = true;

					// Outside the open range minPosition..maxPosition the fling stops at once.
					// Inside it, a positive velocity continues only while friction leaves it above
					// stopThreshold.
					if ( next > minPosition && next < maxPosition )
					{
						if ( vel > stopThreshold )
						{
							if ( ( vel -= decel ) > stopThreshold )
							{
								stop = false;
							}
						}
						else if ( vel < stopThreshold && ( vel += decel ) < stopThreshold )
						{
							stop = false;
						}
					}

					// With snapEnabled, setPosition clamps, so an overshooting fling ends at the
					// limit.
					setPosition( next );
					if ( stop )
					{
						vel = 0;
						if ( scrollEnabled )
						{
							// velocity still holds the pre-stop value here, so nudge rounds toward
							// the fling's direction.
							nudge( velocity, false );
						}
					}
					velocity = vel;
				}
			}

			layoutItems();
		}
		return result;
	}

	public final void setFriction( float value )
	{
		friction = (int) ( value * 65536F );
	}

	@Override
	public final void renderTree()
	{
		// Visibility is updated against the padded span before drawing. The clip covers that span
		// over the full design height, and restoreClip must follow super.renderTree.
		updateItemVisibility();

		int renderX = getAbsoluteX() + padding;
		int renderY = 0;
		int renderWidth = getWidth() - ( padding << 1 );
		int renderHeight = Graphics.designHeight;

		SkinRenderer.drawClipped( renderX, renderY, renderWidth, renderHeight );

		super.renderTree();

		SkinRenderer.restoreClip();
	}

	/**
	 * layoutItems reads it: 0 top, 1 middle, 2 bottom; any other value leaves each item's y
	 * unchanged.
	 */
	public final void setAlignment( int value, boolean flag )
	{
		alignment = value;
	}

	public final void setEnabled( boolean value )
	{
		scrollEnabled = value;
	}

	public final int getItemX( int index )
	{
		return getItem( index ).getAbsoluteX();
	}

	/**
	 * Destroys any items and starts an empty list with position 0 and drag, fling, snap, tap and
	 * focus state cleared. startIndex, spacing and the scale settings keep their values.
	 */
	public final void resetItems()
	{
		if ( items != null )
		{
			clearItems();
		}
		items = new ObjectList();
		setPosition( 0 );
		scrollOffset = 0;
		touchActive = false;
		dragging = false;
		dragTime = 0;
		hitIndex = -1;
		lastIndex = -1;
		idleTime = 0;
		contentEnd = -1;
		velocity = 0;
		animTime = 0;
		selected = -1;
	}

	/**
	 * flag is passed as both force and durationZero: true jumps straight to the item even if it is
	 * visible, and false animates only when it is not. Nothing scrolls unless both scrolling and
	 * dragging are enabled.
	 */
	public final void setFocus( int value, boolean flag )
	{
		hitIndex = value;

		if ( scrollEnabled && dragEnabled )
		{
			animateTo( hitIndex, flag, flag );
		}
	}

	@Override
	public final void clearChildren( boolean destroy )
	{
		// resetItems destroys the items before the base class clears the children.
		resetItems();
		super.clearChildren( destroy );
	}

	public final int getItemWidth( int index )
	{
		return getItem( index ).displayWidth;
	}

	/**
	 * Allows position from one item before the first to one after the last (5 items give -1..6),
	 * then recomputes scale bounds and layout. Call it after adding or removing items without
	 * relayout.
	 */
	public final void refreshLayout()
	{
		minPosition = -FixedMath.ONE;
		maxPosition = FixedMath.ONE * ( items.size() + 1 );

		updateItemScales();

		layoutItems();
	}

	public final void setScaleEnabled( boolean b )
	{
		scaleEnabled = b;
	}

	/**
	 * Sums the slot widths (display width plus spacing on both sides) by walking fixed-point
	 * positions from 0 to the item count, one item per step, and taking the covered fraction of
	 * each slot. With three items 50 wide and spacing 4, each step covers a whole slot: 3 * 58 =
	 * 174.
	 */
	public final int getContentLength()
	{
		int total = 0;
		int accumulated = items.size() * FixedMath.ONE;
		int offset = 0;

		if ( accumulated < 0 )
		{
			offset += accumulated;
			accumulated = -accumulated;
		}

		int itemCount = items.size();
		int remaining = accumulated;
		int endPos = offset + remaining;
		int itemIndex = 0;
		int itemWidth = 0;
		int itemSpan = 0;

		// Sum the spaced widths of all items covered by the range, one item per step
		while ( offset < endPos )
		{
			itemIndex = offset >> 16;

			int width;

			if ( itemIndex < 0 )
			{
				width = getItem( 0 ).displayWidth;
			}
			else if ( itemIndex < itemCount )
			{
				width = getItem( itemIndex ).displayWidth;
			}
			else
			{
				width = getItem( itemCount - 1 ).displayWidth;
			}

			itemSpan = spacing * 2 + width;

			int start;
			int end;

			if ( offset >= 0 )
			{
				start = offset - itemIndex * FixedMath.ONE;
				end = itemIndex * FixedMath.ONE + FixedMath.ONE > endPos ? endPos - itemIndex * FixedMath.ONE : FixedMath.ONE;
			}
			else
			{
				start = offset - ( itemIndex + 1 ) * FixedMath.ONE;
				end = ( itemIndex + 1 ) * FixedMath.ONE + 0 > endPos ? ( itemIndex + 1 ) * FixedMath.ONE + endPos : 0;
			}

			if ( itemIndex * FixedMath.ONE + end > endPos )
			{
				end = endPos - itemIndex * FixedMath.ONE;
			}

			itemWidth = FixedMath.multiply( end - start, itemSpan * FixedMath.ONE );
			total = total + ( itemWidth >> 0x10 );
			offset = ( itemIndex + 1 ) * FixedMath.ONE;
		}

		return total;
	}

	public final void setSpacing( int px )
	{
		spacing = px;
	}

	public final void setDragEnabled( boolean value )
	{
		dragEnabled = value;
	}

	/**
	 * An item stays visible if its inner x span overlaps the padded view span, with touching edges
	 * counted as overlap; renderTree clips to the same span.
	 */
	public final void updateItemVisibility()
	{
		int viewLeft = getAbsoluteX() + padding;
		int viewRight = viewLeft + getWidth() - ( padding << 1 );

		for ( int i = 0; i < items.size(); i++ )
		{
			CarouselItem item = (CarouselItem) items.get( i );
			int itemLeft = item.getInnerX();
			int itemRight = itemLeft + item.getWidth();

			item.setVisible( viewLeft <= itemRight && itemLeft <= viewRight );
		}
	}

	/**
	 * Larger values widen the band of items drawn near maxScale; takes effect on the next
	 * layoutItems.
	 */
	public final void setMaxDistance( int value )
	{
		maxDistance = value;
	}

	/**
	 * Returns -1 when hitIndex is unset or past the end, for example after items were removed.
	 */
	public final int getFocusIndex()
	{
		return hitIndex >= 0 && hitIndex < items.size() ? hitIndex : -1;
	}

	public final void setCenterOffset( int value )
	{
		centerOffset = value;
	}

	public final int getSelected()
	{
		return selected;
	}

	public final void setStartIndex( int value )
	{
		startIndex = value;
	}

	public final int getItemCount()
	{
		return items.size();
	}

	/**
	 * Raw fixed-point position; position >> 16 is the item index.
	 */
	public final int getPosition3()
	{
		return position;
	}
}
