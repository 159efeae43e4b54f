/*
 * Runs a horizontally scrolling carousel of CarouselItem children that follows touch drags, flings
 * with deceleration and eases into snaps that centre an item. Each call to updateState reads the
 * touch, then advances either a snap or a fling, then calls layoutItems. layoutItems zooms each
 * item by its distance from scrollPos, places it, and works out the strip offset that centres
 * scrollPos at viewCenter. scrollPos counts items in 16.16 fixed point (65536 per item), and most
 * methods share that value with velocity and the snap fields. updateLayout or setViewport must run
 * after items change so that scales, scroll limits and positions are valid.
 */
package large.dk.progressivemedia.skeleton.button;

import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public final class CarouselView extends SceneNode
{
	/**
	 * Maximum summed finger travel, in pixels, for a release to still count as a tap; it is
	 * compared squared against the drag distances.
	 */
	private static int frameRateTicks;
	/**
	 * Fling speed, in items per second, that a positive fling must stay above to keep moving
	 * rather than end and snap.
	 */
	private static final int stopThreshold = (int)(0.1f * 65536);
	/**
	 * Cap on each drag velocity sample: 100 items per second in either direction.
	 */
	private static final int maxVelocity = (int)(100.0f * 65536);

	private boolean enabled;
	private boolean clampToRange;
	private boolean dragEnabled;
	private boolean scaleItems;
	private boolean autoSnap;

	/**
	 * Item hit at the last touch-down, or -1 after a miss or a reset; getFocusedIndex filters out
	 * values outside the list.
	 */
	private int focusIndex;
	/**
	 * With focusHoldTicks, this recognises a second tap on the same item within 500 rawDelta
	 * ticks, which confirms the selection instead of scrolling again.
	 */
	private int lastFocusIndex;
	private int focusHoldTicks;
	private int defaultFocus;

	private boolean dirty;
	private boolean touchActive;
	private int touchTicks;
	private int touchStartX;
	private int touchStartY;

	/**
	 * View-relative x at which the item under scrollPos is centred; it starts at half the width
	 * and setViewport does not change it.
	 */
	int viewCenter;

	private int dragDistanceX;
	private int dragDistanceY;

	private int contentEnd;
	/**
	 * Cleared to -1 at the start of every updateState and set to the touched item only on the
	 * update where a touch begins.
	 */
	public int focusResult;

	private large.dk.progressivemedia.scene.ObjectList items;

	/**
	 * An item's centre sits at index * 65536 + 32768, which is where scrollToItem aims.
	 */
	private int scrollPos;
	/**
	 * Pixel shift of the item strip; layoutItems computes it and applies it on its next call.
	 */
	private int scrollOffset;
	/**
	 * Fling speed in fixed-point items per second; positive values move toward higher indices.
	 */
	private int velocity;

	/**
	 * Ring buffer of the last 8 drag velocity samples; their mean becomes the fling velocity.
	 */
	private int[] velocityHistory;
	private int historyIndex;

	/**
	 * scrollPos eases from snapFrom to snapTarget while snapRemaining counts down from
	 * snapDuration, in the rawDelta/1000 units that each update subtracts.
	 */
	private int snapFrom;
	private int snapTarget;
	private int snapRemaining;
	private int snapDuration;

	/**
	 * Fling deceleration, by default 50 items per second per second, scaled by the frame time on
	 * each update.
	 */
	private int decayLimit = (int)(50.0f * 65536);

	/**
	 * Scroll limits; updateLayout sets them one item beyond each end.
	 */
	private int minPos;
	private int maxPos;
	/**
	 * Zoom falloff width in item units: an item half this far from scrollPos is drawn at minScale.
	 */
	private int viewBandSize;
	/**
	 * Reciprocal of viewBandSize computed only in initState, so a later setViewBand leaves
	 * minScale's ratio unchanged.
	 */
	private int zoomRange;
	private int itemSpacing;
	/**
	 * Vertical placement in layoutItems: 0 top, 1 centred, 2 bottom; any other value leaves y
	 * untouched.
	 */
	private int alignMode;

	/**
	 * Snap duration per item of distance; 0.25 makes a two-item snap last 0.5.
	 */
	private int scaleFactor = (int)(0.25f * 65536);
	private int paddingInset = 0;

	private int spareCounter = 0;

	public CarouselView(int unused, int unused2, int x, int y, int width, int unused3)
	{
		super(0, x, y, width);
		// Default focus result 16777215 and 6 pixels of spacing on each side of every item.
		initState(16777215, 6);
	}

	public CarouselView(int clearColor, int unused, int x, int y, int width, int height, int itemWidth, int unused2)
	{
		super(x, y, width, height);
		// Spacing is an eighth of itemWidth, so 96 gives 12 pixels on each side of every item.
		initState(clearColor, itemWidth / 8);
	}

	/**
	 * For each item, fitScale is the largest uniform scale that fits it inside the view, and
	 * minScale is zoomRange times that; with scaling off both are 1.0, so items never zoom.
	 */
	private void updateScales()
	{
		for(int index = 0; index < items.size(); ++index)
		{
			CarouselItem item = getItem(index);

			if(scaleItems)
			{
				item.fitScale = CarouselView.clampDistance(item.getWidth(), item.getHeight(), getWidth(), getHeight());
				item.minScale = large.dk.progressivemedia.util.FixedMath.multiply(zoomRange, item.fitScale);
			}
			else
			{
				item.minScale = 65536;
				item.fitScale = 65536;
			}
		}
	}

	/**
	 * Left edge of the item strip in item coordinates, where the first item's leading spacing
	 * begins.
	 */
	private int contentStart()
	{
		return scrollOffset + viewCenter + itemSpacing;
	}

	/**
	 * Takes the smaller of the two axis ratios so the item fits both ways: a 100x50 item in a
	 * 200x200 view gives 2.0 by width and 4.0 by height, so the result is 2.0.
	 */
	public static int clampDistance(int itemWidth, int itemHeight, int maxWidth, int maxHeight)
	{
		int potentialScaleX = large.dk.progressivemedia.util.FixedMath.divide(maxWidth << 16, itemWidth << 16);
		int potentialScaleY = large.dk.progressivemedia.util.FixedMath.divide(maxHeight << 16, itemHeight << 16);

		return potentialScaleX >= potentialScaleY ? potentialScaleY : potentialScaleX;
	}

	/**
	 * Resets the carousel and applies the default settings.
	 * @param color The default focus result.
	 * @param spacing The spacing between items.
	 */
	private void initState(int color, int spacing)
	{
		// Stored in a static field, so every carousel shares the tap-movement threshold set by the
		// most recent instance.
		frameRateTicks = 14400 / large.dk.progressivemedia.render.TextRenderer.designWidth;
		resetItems();

		defaultFocus = color;
		enabled = true;
		clampToRange = true;
		dragEnabled = true;
		itemSpacing = spacing;
		autoSnap = true;
		// With a band of 4.0 and the resulting zoomRange of 0.25, items two or more units from
		// scrollPos shrink to a quarter of their fitted scale.
		viewBandSize = 65536 * 4;
		zoomRange = large.dk.progressivemedia.util.FixedMath.divide(65536, viewBandSize);
		scaleItems = true;
		velocityHistory = new int[8];
		viewCenter = getWidth() >> 1;
		alignMode = 1;
	}

	/**
	 * Acts only when auto-snap is off, the focused item is not wholly visible, or the first or
	 * last item is wholly visible. A zero direction picks the item whose slot holds scrollPos (2.7
	 * gives item 2); otherwise scrollPos is pushed 0.45 items in that direction before flooring,
	 * so 2.7 moving forward gives 3.
	 */
	private void snapToNearest(int direction, boolean forceCenterCheck)
	{
		boolean autoOrEdge = true;

		if(!autoSnap || !hasFocusedItem() || (items.size() > 0 && (fitsInView(0) || fitsInView(items.size() - 1))))
		{
			int targetIndex = CommonUtils.clampInt(direction == 0 ? CommonUtils.clampInt(scrollPos >> 16, 0, items.size() - 1) : (direction < 0 ? -(int)(0.45f * 65536) : (int)(0.45f * 65536)) + scrollPos >> 16, 0, items.size() - 1);

			boolean isEndIndex = targetIndex == 0 || targetIndex == items.size() - 1;

			if(items.size() > 0)
			{
				// A forced scroll centres the target even when it is already fully visible; this
				// happens at the ends, when the first item fits, or when no visible focus or
				// auto-snap holds the view.
				autoOrEdge = isEndIndex || fitsInView(0) || !hasFocusedItem() || !autoSnap;
			}
			else
			{
				autoOrEdge = isEndIndex;
			}

			scrollToItem(targetIndex, autoOrEdge, false);
		}
	}

	/**
	 * Returns the first item whose scaled absolute rectangle contains the point, or -1; points
	 * outside the view's vertical band are rejected before any item is checked.
	 */
	private int itemAt(int x, int y)
	{
		int absY = getAbsoluteY();
		int foundIndex;

		if(y < absY || y >= absY + getHeight())
		{
			foundIndex = -1;
		}
		else
		{
			for(int index = 0; index < items.size(); ++index)
			{
				CarouselItem item = getItem(index);
				int itemLeft = getItemX(index);
				int itemTop = getItem(index).getAbsoluteY();

				if(x >= itemLeft && x < itemLeft + item.scaledWidth && y >= itemTop && y < itemTop + item.scaledHeight)
				{
					return index;
				}
			}

			foundIndex = -1;
		}

		return foundIndex;
	}

	private boolean fitsInView(int index)
	{
		// True when the item's left edge and scaled right edge both lie between 0 and the view
		// width.
		CarouselItem item = getItem(index);
		boolean locked = item.getLeft() >= 0 && item.getLeft() + item.getScaledWidth() <= getWidth();

		return locked;
	}

	/**
	 * Converts a screen x coordinate into a fixed-point item position.
	 */
	private int positionToIndex(int pos)
	{
		// Each slot starts one spacing left of its item and is its scaled width plus two spacings
		// wide; the result is the slot index plus the fraction across it. A slot starting at 90
		// that is 120 wide gives index + 0.5 for pos 150. Left of slot 0 the fraction goes
		// negative, and past the last slot it extrapolates from that slot's width.
		int result;
		int x = getItemX(0) - itemSpacing;
		int width = getItemHeight(0) + (itemSpacing << 1);

		if(pos >= x)
		{
			for(int index = 0; index < items.size(); ++index)
			{
				x = getItemX(index) - itemSpacing;
				width = getItemHeight(index) + (itemSpacing << 1);

				if(pos >= x && pos < x + width)
				{
					return index * 65536 + large.dk.progressivemedia.util.FixedMath.divide((pos - x) * 65536, width * 65536);
				}
			}

			int lastBase = (items.size() - 1) * 65536;

			result = lastBase + large.dk.progressivemedia.util.FixedMath.divide((pos - x) * 65536, width * 65536);
		}
		else
		{
			result = large.dk.progressivemedia.util.FixedMath.divide((pos - x) * 65536, width * 65536);
		}

		return result;
	}

	/**
	 * Detaches each item from the scene and disposes it before dropping the list; resetItems must
	 * supply a new list before items is used again.
	 */
	private void clearItems()
	{
		if(items != null)
		{
			for(int index = 0; index < items.size(); ++index)
			{
				CarouselItem item = (CarouselItem)items.get(index);

				removeChild(item);
				item.dispose();
			}

			items.clear();
			items = null;
		}
	}

	/**
	 * Moving snapTarget as well means a running snap now ends at the new position.
	 */
	private void setScrollPos(int pos)
	{
		if(clampToRange)
		{
			pos = CommonUtils.clampInt(pos, minPos, maxPos);
		}

		scrollPos = pos;
		snapTarget = pos;
	}

	/**
	 * Scales and places each item using the cached scrollOffset, recomputes scrollOffset from
	 * scrollPos, then, when idle, moves focus to the item under scrollPos.
	 */
	private void layoutItems()
	{
		int runningWidth = 0;
		int startX;
		int itemStartX;

		for(int index = 0; index < items.size(); ++index)
		{
			CarouselItem item = getItem(index);
			itemStartX = runningWidth + itemSpacing;

			int scanline = index * 65536;
			// Distance from the item's centre to scrollPos, divided by half the band and clamped
			// to 1.0, blends the scale from fitScale down to minScale. With a band of 4.0, an item
			// one unit away gets 0.5, so its scale is minScale + 0.5 * (fitScale - minScale).
			int invZoomRadius = large.dk.progressivemedia.util.FixedMath.divide(viewBandSize, 131072);
			invZoomRadius = large.dk.progressivemedia.util.FixedMath.divide(Math.abs(scanline + 32768 - scrollPos), invZoomRadius);
			invZoomRadius = CommonUtils.clampInt(invZoomRadius, 0, 65536);

			item.currentScale = large.dk.progressivemedia.util.FixedMath.multiply(65536 - invZoomRadius, item.fitScale - item.minScale) + item.minScale;
			item.scaledWidth = large.dk.progressivemedia.util.FixedMath.multiply(item.currentScale, item.getWidth() * 65536) >> 16;
			item.scaledHeight = large.dk.progressivemedia.util.FixedMath.multiply(item.currentScale, item.getHeight() * 65536) >> 16;

			item.setX(contentStart() + itemStartX);

			switch(alignMode)
			{
				case 0:
				{
					item.setY(0);
				}
				break;
				case 1:
				{
					item.setY(getHeight() / 2 - item.scaledHeight / 2);
				}
				break;
				case 2:
				{
					item.setY(getHeight() - item.scaledHeight);
				}
				break;
				default:
			}

			// Slots sit edge to edge, each taking the scaled width plus spacing on both sides.
			runningWidth = itemStartX + item.getScaledWidth() + itemSpacing;
		}

		contentEnd = runningWidth;

		startX = scrollPos;
		itemStartX = 0;

		if(items.size() > 0)
		{
			// Places scrollPos at the view centre. With spacing 10 and 100-pixel items, item 1
			// starts at offset 130; scrollPos 1.5 adds half of its 120-pixel slot, so scrollOffset
			// is -190, and the next layout puts item 1 at viewCenter - 50, centred.
			int currentIndex = CommonUtils.clampInt(startX >> 16, 0, items.size() - 1);
			int offset = getItem(currentIndex).getX() - contentStart();
			int fraction = startX - currentIndex * 65536;
			int width = getItemHeight(currentIndex) + (itemSpacing << 1);
			width *= 65536;
			itemStartX = large.dk.progressivemedia.util.FixedMath.multiply(fraction, width) >> 16;
			itemStartX = -(itemStartX + offset);
		}

		scrollOffset = itemStartX;

		// Focus follows the scroll only with no touch, fling or snap in progress, and only when
		// the current focus is not already wholly in view.
		if(!touchActive && velocity == 0 && snapRemaining == 0)
		{
			int currentFocusIndex = getFocusedIndex();
			int newFocusIndex = -1;

			if(enabled && this.scrollPos >= 0 && this.scrollPos < items.size() * 65536)
			{
				newFocusIndex = this.scrollPos >> 16;
			}

			if(!(currentFocusIndex == newFocusIndex || newFocusIndex == -1))
			{
				if(!(hasFocusedItem()))
				{
					focusItem(newFocusIndex, false);
				}
			}
		}
	}

	/**
	 * True only for a focused item that is wholly in view; this decides whether the current focus
	 * still holds.
	 */
	private boolean hasFocusedItem()
	{
		return focusIndex != -1 ? fitsInView(focusIndex) : false;
	}

	/**
	 * Adds an item to the scrollable list.
	 * @return The number of items.
	 */
	public final int addItem(CarouselItem item, boolean updateBounds)
	{
		// Passing false for updateBounds defers scaling and placement; until a layout runs, the
		// new item keeps the scaled size -1 set by CarouselItem.
		item.currentScale = 65536;

		items.push(item);

		addChild(item);

		if(updateBounds)
		{
			updateLayout();
		}

		return items.size();
	}

	public final CarouselItem getItem(int i)
	{
		// Out-of-range indexes return the first or last item instead of failing.
		int safeIndex = CommonUtils.clampInt(i, 0, items.size() - 1);

		return (CarouselItem)items.get(safeIndex);
	}

	@Override
	public final void dispose()
	{
		clearItems();
		resetItems();
		velocityHistory = null;
		super.dispose();
	}

	public final void setScale(float s)
	{
		scaleFactor = (int)(s * 65536);
	}

	public final void setViewport(int x, int y, int width, int height, boolean flag)
	{
		// Sets the enabled flag as well as the geometry, then rescales and lays out; the scroll
		// limits stay as updateLayout last set them.
		setAbsolutePosition(x, y);
		setWidth(width);
		setHeight(height);
		enabled = flag;
		updateScales();
		layoutItems();
	}

	public final void scrollToItem(int targetIndex, boolean force, boolean instant)
	{
		if(enabled && items.size() > 0)
		{
			CarouselItem target = getItem(targetIndex);

			// An unforced call moves only when the target sticks out past either side of the view.
			if(force || target.getLeft() < 0 || target.getLeft() + target.getScaledWidth() > getWidth())
			{
				int targetPos = 32768 + 65536 * targetIndex;

				int duration;
				int finalTarget;

				if(instant)
				{
					duration = 0;
				}
				else
				{
					// Duration is the distance in items times scaleFactor: moving from 0.5 to 2.5
					// with 0.25 gives 0.5.
					duration = large.dk.progressivemedia.util.FixedMath.multiply(scrollPos < targetPos ? targetPos - scrollPos : scrollPos - targetPos, scaleFactor);
				}

				// The target is clamped but the duration uses the unclamped distance.
				finalTarget = clampToRange ? CommonUtils.clampInt(targetPos, minPos, maxPos) : targetPos;

				velocity = 0;
				snapFrom = scrollPos;
				snapTarget = finalTarget;
				snapRemaining = duration;
				snapDuration = duration;

				// An instant or zero-distance move lands at once, with no easing updates needed.
				if(duration == 0)
				{
					scrollPos = snapTarget;
				}
			}
		}
	}

	@Override
	public final int updateAndGetEvent()
	{
		// Always reads touch input; updateState(false) animates without it.
		return updateState(true);
	}

	public final int removeItem(int index, boolean updateBounds)
	{
		((CarouselItem)items.get(index)).dispose();
		// Passing true recomputes the scroll range and layout for the shorter list.
		items.removeAt(index);

		if(updateBounds)
		{
			updateLayout();
		}

		return items.size();
	}

	/**
	 * Returns the base node's event, the default focus result when a tap confirms the focused
	 * item, or an item's own event code. Touch input runs first, then one of snap or fling
	 * advances, then layout.
	 */
	public final int updateState(boolean allowInput)
	{
		int stateColor;
		boolean finalSubPixel = true;
		int nextVelocity = 0;
		int nextIndex;

		focusResult = -1;

		stateColor = super.updateAndGetEvent();

		if(items.size() > 0)
		{
			// Touch handling is skipped while GameConfig.inputClaimed is set or input is
			// disallowed; the animation below still runs.
			if(!GameConfig.inputClaimed && allowInput)
			{
				// A touch is tracked only if it starts inside the view; starting a drag cancels
				// any fling or snap and clears the velocity samples.
				if((TouchTracker.isTouchStarted() || TouchTracker.isTouchActive()) && !touchActive)
				{
					touchTicks = 0;

					if((int)TouchTracker.getCurrentPos().x >= getAbsoluteX() && (int)TouchTracker.getCurrentPos().x < getAbsoluteX() + getWidth()
					&& (int)TouchTracker.getCurrentPos().y >= getAbsoluteY() && (int)TouchTracker.getCurrentPos().y < getAbsoluteY() + getHeight())
					{
						int initialFlingX = (int)TouchTracker.getCurrentPos().x;
						int initialFlingY = (int)TouchTracker.getCurrentPos().y;

						touchActive = true;
						touchStartX = initialFlingX;
						touchStartY = initialFlingY;
						dragDistanceX = 0;
						dragDistanceY = 0;
						velocity = 0;
						snapRemaining = 0;

						for(nextIndex = 0; nextIndex < velocityHistory.length; ++nextIndex)
						{
							velocityHistory[nextIndex] = 0;
						}

						historyIndex = 0;
						focusIndex = itemAt(initialFlingX, initialFlingY);
						focusResult = focusIndex;

						// getItem clamps its index, so a miss of -1 resolves to item 0 here
						// rather than to null.
						CarouselItem focusItem = getItem(focusIndex);

						if(focusItem != null)
						{
							focusItem.clearArrow();
						}
					}
				}

				// Stays at (-1, -1) when this update has no tracked touch position.
				large.dk.progressivemedia.skeleton.math.Vector2 touchCurrent = new large.dk.progressivemedia.skeleton.math.Vector2(-1.0f, -1.0f);

				if(touchActive && (TouchTracker.isTouchStarted() || TouchTracker.isTouchActive() || TouchTracker.isTouchReleased()))
				{
					large.dk.progressivemedia.skeleton.math.Vector2 currentPos = TouchTracker.getCurrentPos();

					if(currentPos != null)
					{
						touchCurrent.x = currentPos.x;
						touchCurrent.y = currentPos.y;

						// Content follows the finger: scrollPos moves by the item distance between
						// the last and current x. The velocity sample is that distance over
						// rawDelta/1000, so 0.05 items in 16 gives 3.125 items per second.
						if(TouchTracker.isTouchActive())
						{
							touchTicks += (int)GameMain.rawDelta;

							int currentX = (int)touchCurrent.x;
							int currentY = (int)touchCurrent.y;

							dragDistanceX += Math.abs(touchStartX - currentX);
							dragDistanceY += Math.abs(touchStartY - currentY);

							if(dragEnabled)
							{
								int diff = positionToIndex(touchStartX) - positionToIndex(currentX);

								setScrollPos(scrollPos + diff);
								int timeStep = large.dk.progressivemedia.util.FixedMath.divide((int)GameMain.rawDelta * 65536, 65536000);
								nextIndex = (timeStep != 0 && diff != 0) ? large.dk.progressivemedia.util.FixedMath.divide(diff, timeStep) : 0;

								if(nextIndex > maxVelocity)
								{
									nextIndex = maxVelocity;
								}
								else if(nextIndex < -maxVelocity)
								{
										nextIndex = -maxVelocity;
								}

								velocityHistory[historyIndex] = nextIndex;
								++historyIndex;

								if(historyIndex >= velocityHistory.length)
								{
									historyIndex = 0;
								}

								nextIndex = 0;

								for(diff = 0; diff < velocityHistory.length; ++diff)
								{
									nextIndex += velocityHistory[diff];
								}

								// Sum of the eight samples divided by 8 in fixed point, their
								// mean.
								velocity = large.dk.progressivemedia.util.FixedMath.divide(nextIndex, velocityHistory.length * 65536);
							}

							// Resetting the start point each update makes diff incremental and
							// makes dragDistance sum the travel of each update.
							touchStartX = currentX;
							touchStartY = currentY;
						}
					}
				}

				// On release the code decides between a tap, a fling and a snap.
				if(touchActive && (TouchTracker.isTouchReleased() || !TouchTracker.isTouchActive()))
				{
					boolean selectionPending = true;
					int hitIndex = itemAt((int)touchCurrent.x, (int)touchCurrent.y);
					// 196608 is 3.0 items per second; slower releases drop their velocity
					// entirely.
					boolean lowVelocity = Math.abs(velocity) < 196608;
					// A squared comparison needs no square root; with a 30-pixel threshold, a
					// summed travel of 29 pixels along one axis still counts.
					boolean minimalDrag = dragDistanceX * dragDistanceX + dragDistanceY * dragDistanceY < frameRateTicks * frameRateTicks;
					boolean shortTap = touchTicks < 500;
					boolean sameFocus = hitIndex == lastFocusIndex && focusHoldTicks < 500;

					if(lowVelocity)
					{
						velocity = 0;
					}

					// A first tap on an item scrolls it into view and arms the second-tap window;
					// a repeat tap within the window keeps hitIndex so the confirmation below can
					// fire.
					if(lowVelocity && minimalDrag && shortTap && hitIndex != -1)
					{
						if(sameFocus)
						{
							selectionPending = false;
						}
						else
						{
							scrollToItem(hitIndex, false, false);
							lastFocusIndex = focusIndex;
							focusHoldTicks = 0;
							selectionPending = false;
							hitIndex = -1;
						}
					}
					else
					{
						hitIndex = -1;
					}

					// Releases that were neither a tap nor fast enough to fling snap with
					// direction 0, because velocity was just cleared.
					if(lowVelocity && selectionPending)
					{
						snapToNearest(velocity, false);
					}

					touchActive = false;

					if(hitIndex != -1 && hitIndex == getFocusedIndex() && defaultFocus != -1)
					{
						stateColor = defaultFocus;
					}
				}

				// Item event codes: 0 on touch start, 2 while active, 1 on release. A code is
				// returned only for a touch delta shorter than 8 pixels and a code other than
				// 16777215. Returning here skips fling, snap and layout for this update.
				int hit = itemAt((int)touchCurrent.x, (int)touchCurrent.y);

				if(hit != -1)
				{
					float dragScale = TouchTracker.getTouchDelta().lengthSquared();
					CarouselItem item = getItem(hit);
					int touchType = -1;

					if(TouchTracker.isTouchStarted())
					{
						touchType = 0;
					}
					else if(TouchTracker.isTouchActive())
					{
						touchType = 2;
					}
					else if(TouchTracker.isTouchReleased())
					{
						touchType = 1;
					}

					if(touchType != -1 && dragScale < 64.0f && item.getEventCode(touchType) != 16777215)
					{
						return item.getEventCode(touchType);
					}
				}

				focusHoldTicks += (int)GameMain.rawDelta;
			}

			// Animation runs only while no touch is held, and a running snap takes priority over a
			// fling.
			if(!touchActive)
			{
				if(snapRemaining > 0)
				{
					snapRemaining -= large.dk.progressivemedia.util.FixedMath.divide((int)GameMain.rawDelta * 65536, 65536000);

					if(snapRemaining > 0)
					{
						// Sine ease-out: halfway through the duration the position has covered
						// sin(pi/4), about 71% of the distance.
						int total = snapDuration;
						int input = snapDuration - snapRemaining;

						if(total + 0 != 0)
						{
							input += 0;
							total += 0;
							// eased progress moves the position from the snap start toward the target
							int eased = (int)((float)Math.sin(input / 65536.0f / (total / 65536.0f) * 3.141592653589793 / 2.0) * 65536.0f);
							scrollPos = snapFrom + large.dk.progressivemedia.util.FixedMath.multiply(snapTarget - snapFrom, eased);
						}
					}
					else
					{
						// The last step lands exactly on the target so no rounding error remains.
						scrollPos = snapTarget;
						snapRemaining = 0;
					}
				}
				else if(velocity != 0)
				{
					nextIndex = velocity;
					// Frame time in seconds, assuming rawDelta counts milliseconds; 16 gives about
					// 0.016.
					int timeStep = large.dk.progressivemedia.util.FixedMath.divide((int)GameMain.rawDelta * 65536, 65536000);

					int newPos = scrollPos + large.dk.progressivemedia.util.FixedMath.multiply(nextIndex, timeStep);
					int dragForce = large.dk.progressivemedia.util.FixedMath.multiply(timeStep, decayLimit);
					// Drag applies only strictly inside the scroll range; at a limit finalSubPixel
					// stays true, so the fling ends and snaps.
					boolean inRange = newPos > minPos && newPos < maxPos;

					if(inRange)
					{
						// A positive fling loses dragForce on each update and keeps going only
						// while it stays above 0.1 items per second.
						if(nextIndex > stopThreshold)
						{
							nextIndex -= dragForce;

							if(nextIndex > stopThreshold)
							{
								finalSubPixel = false;
							}
						}
						else if(nextIndex < stopThreshold)
						{
							nextIndex += dragForce;

							if(nextIndex < stopThreshold)
							{
								finalSubPixel = false;
							}
						}
					}

					setScrollPos(newPos);

					// When the fling ends it snaps, using the pre-decay velocity as the direction;
					// velocity then becomes 0.
					if(finalSubPixel)
					{
						if(enabled)
						{
							snapToNearest(velocity, false);
						}
					}
					else
					{
						nextVelocity = nextIndex;
					}

					velocity = nextVelocity;
				}
			}

			// Layout runs on every update that has items, even when nothing moved.
			layoutItems();
		}

		return stateColor;
	}

	/**
	 * Sets the fling decay value.
	 */
	public final void setFlingLimit(float distance)
	{
		decayLimit = (int)(distance * 65536);
	}

	@Override
	public final void tickChildren()
	{
		// Visibility is refreshed before the children draw, clipped to the view minus paddingInset
		// on each side over the full design height. The clip is restored afterwards.
		updateVisibility();
		MenuLayout.clipToRegion(getAbsoluteX() + paddingInset, 0, getWidth() - (paddingInset << 1), large.dk.progressivemedia.render.TextRenderer.designHeight);
		super.tickChildren();
		MenuLayout.restoreClip();
	}

	public final void resetAlignment(int velocityX, boolean snapYToo)
	{
		// Always restores vertical centring; both arguments are ignored.
		alignMode = 1;
	}

	public final void setEnabled(boolean enabledState)
	{
		enabled = enabledState;
	}

	public final int getItemX(int index)
	{
		return getItem(index).getAbsoluteX();
	}

	public final void resetItems()
	{
		if(items != null)
		{
			clearItems();
		}

		// Scroll limits keep their old values, so setScrollPos(0) clamps against them.
		items = new large.dk.progressivemedia.scene.ObjectList();
		setScrollPos(0);
		scrollOffset = 0;
		dirty = false;
		touchActive = false;
		touchTicks = 0;
		focusIndex = -1;
		lastFocusIndex = -1;
		focusHoldTicks = 0;
		contentEnd = -1;
		velocity = 0;
		snapRemaining = 0;
		focusResult = -1;
	}

	public final void focusItem(int index, boolean forceMove)
	{
		// A forced focus jumps instantly; an unforced one animates, and only if the item sticks
		// out of the view.
		focusIndex = index;

		if(enabled && dragEnabled)
		{
			scrollToItem(focusIndex, forceMove, forceMove);
		}
	}

	@Override
	public final void destroyChildren(boolean arg)
	{
		resetItems();
		super.destroyChildren(arg);
	}

	/**
	 * Returns the scaled width of the item at the given index.
	 */
	public final int getItemHeight(int index)
	{
		return getItem(index).scaledWidth;
	}

	/**
	 * Recomputes the scroll range and lays out the items again.
	 */
	public final void updateLayout()
	{
		// Allows scrolling one item past each end: 3 items give a range of -1.0 to 4.0.
		minPos = -65536;
		maxPos = (items.size() + 1) * 65536;

		updateScales();
		layoutItems();
	}

	public final void disableScaling(boolean enabled)
	{
		// Turns scaling off regardless of the argument; takes effect at the next updateLayout or
		// setViewport.
		scaleItems = false;
	}

	/**
	 * Sums the widths of all item slots, including spacing.
	 */
	public final int contentWidth()
	{
		// Walks from 0 to the item count one slot at a time; each full slot adds its scaled width
		// plus two spacings, so three 100-pixel items with spacing 10 give 360.
		int contentWidth = 0;
		int span = items.size() * 65536;

		int start;
		int totalSpan;

		if(span < 0)
		{
			start = span + 0;
			totalSpan = -span;
		}
		else
		{
			start = 0;
			totalSpan = span;
		}

		int count = items.size();
		int rangeEnd = start + totalSpan;
		int currentIndex;

		for(int loopStart = start; loopStart < rangeEnd; loopStart = (currentIndex + 1) * 65536)
		{
			currentIndex = loopStart >> 16;
			int fullWidth = currentIndex < 0 ? getItem(0).scaledWidth : currentIndex < count ? getItem(currentIndex).scaledWidth : getItem(count - 1).scaledWidth;
			fullWidth = fullWidth + (itemSpacing << 1);
			int localStart;
			int localSpan;

			if(loopStart < 0)
			{
				localStart = loopStart - (currentIndex + 1) * 65536;

				if((currentIndex + 1) * 65536 + 0 > rangeEnd)
				{
					localSpan = (currentIndex + 1) * 65536 + rangeEnd;
				}
				else
				{
					localSpan = 0;
				}
			}
			else
			{
				localStart = loopStart - currentIndex * 65536;

				if(currentIndex * 65536 + 65536 > rangeEnd)
				{
					localSpan = rangeEnd - currentIndex * 65536;
				}
				else
				{
					localSpan = 65536;
				}
			}

			if(currentIndex * 65536 + localSpan > rangeEnd)
			{
				localSpan = rangeEnd - currentIndex * 65536;
			}

			contentWidth += large.dk.progressivemedia.util.FixedMath.multiply(localSpan - localStart, fullWidth * 65536) >> 16;
		}

		return contentWidth;
	}

	/**
	 * Sets the spacing between items.
	 */
	public final void setItemSpacing(int spacing)
	{
		itemSpacing = spacing;
	}

	/**
	 * Enables drag interaction.
	 */
	public final void setDragEnabled(boolean enabled)
	{
		dragEnabled = enabled;
	}

	public final void updateVisibility()
	{
		// An item stays visible while any part of its unscaled width, in absolute x, overlaps the
		// padded view span.
		int viewLeft = getAbsoluteX() + paddingInset;
		int viewRight = getWidth() + viewLeft - (paddingInset << 1);

		for(int index = 0; index < items.size(); ++index)
		{
			CarouselItem item = (CarouselItem)items.get(index);
			int left = item.getAbsoluteLeft();

			item.setVisible(viewLeft <= item.getWidth() + left && left <= viewRight);
		}
	}

	/**
	 * Defines the view band size.
	 */
	public final void setViewBand(int band)
	{
		viewBandSize = band;
	}

	/**
	 * Returns the index of the focused item, if any.
	 * @return The focused index or -1.
	 */
	public final int getFocusedIndex()
	{
		// Guards against a stale focusIndex after items are removed.
		return (focusIndex >= 0 && focusIndex < items.size()) ? focusIndex : -1;
	}

	/**
	 * Sets the center offset.
	 */
	public final void setCenterOffset(int offset)
	{
		viewCenter = offset;
	}

	/**
	 * Returns the focus result, if any.
	 * @return The focused result or -1.
	 */
	public final int getFocusResult()
	{
		return focusResult;
	}

	/**
	 * Sets the default focus result.
	 * @param color The default focus result.
	 */
	public final void setDefaultFocus(int color)
	{
		defaultFocus = color;
	}

	/**
	 * Gets the total number of items.
	 * @return The total number of items.
	 */
	public final int getItemCount()
	{
		return items.size();
	}

	public final int getScrollPos()
	{
		return scrollPos;
	}
}
