/*
 * Node that draws a nine-patch frame over its bounds, swapping to alternateFrames while a touch
 * hover is active, and that can glide between two keyframe positions held by an Animator.
 * computeFocus does the per-frame work: it advances the animator, copies its point into the node
 * position, and turns touch state into one of the colors entries. createAnimator must run before
 * any slot, selection or state call, since those read positionAnimator without a null check.
 */
package xlarge.dk.progressivemedia.skeleton.widget;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.GameMain;
import xlarge.dk.progressivemedia.skeleton.GestureTracker;
import xlarge.dk.progressivemedia.skeleton.util.Animator;
import xlarge.dk.progressivemedia.skeleton.util.PointValue;

public class SpriteWidget extends Node 
{

	
	/**
	 * Keyframe indices assigned by createAnimator.
	 */
	public int slotIndex;
	public int secondarySlot;
	
	/**
	 * Shift and enlarge the drawn frame and outline relative to the node bounds.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	private int extraWidth = 0;
	private int extraHeight = 0;
	
	private int[] frames;
    private int[] alternateFrames;
	
    private boolean lockInput = false;
    private boolean hoverActive = false;
    
    /**
     * 0-255 alpha for drawFrame9; both constructors pass 255.
     */
    private int frameAlpha;
    
	private Animator positionAnimator = null;

	
    
    public SpriteWidget(boolean lockInput, int[] frames, int slotIndex, int x, int y, int width, int height) 
	{
		super(x, y, width, height);
		
		setup(lockInput, frames, null, 255);
	}

    
	public SpriteWidget(boolean lockInput, int[] frames, int[] alternateFrames, int slotIndex, int x, int y, int width, int height) 
	{
		super(x, y, width, height);
		
		setup(lockInput, frames, alternateFrames, 255);
	}

	
	
	private void setup(boolean lockInput, int[] frames, int[] alternateFrames, int alpha) 
	{
		this.lockInput = lockInput;
		this.frames = frames;
		this.alternateFrames = alternateFrames;
		this.frameAlpha = alpha;
	}

	
	private void applyAnimatorPosition() 
	{
		setX(((PointValue) positionAnimator.getCurrent()).x);
		setY(((PointValue) positionAnimator.getCurrent()).y);
	}

	
	@Override
	public void destroy() 
	{
		// The animator is disposed and dropped before the parent tears the node down.
		if(positionAnimator != null) 
		{	
			positionAnimator.dispose();
			positionAnimator = null;
		}
		
		super.destroy();
	}

	
	/**
	 * Edits the primary keyframe only; the node moves once setSelected is called.
	 */
	public final void setSlotPosition(int x, int y) 
	{
		((PointValue) positionAnimator.getKeyframe(slotIndex)).x = x;
		((PointValue) positionAnimator.getKeyframe(slotIndex)).y = y;
	}

	
	public final void setOffsets(int offsetX, int offsetY, int extraWidth, int extraHeight) 
	{
		this.offsetX = 0;
		this.offsetY = offsetY;
		this.extraWidth = 0;
		this.extraHeight = extraHeight;
	}
	
	
	@Override
	public int computeFocus() 
	{
		// 16777214 and 16777215 (0xFFFFFE, 0xFFFFFF) mean the parent reported nothing; any other
		// parent value is returned unchanged.
		int firstResult = super.computeFocus();
		int secondResult = 16777214;
		int activeInteraction = firstResult;
		
		if(positionAnimator != null) 
		{
			// The time step is frameTime divided by 1000, so 16 becomes 0.016.
			positionAnimator.update(GameMain.frameTime / 1000.0f);
			applyAnimatorPosition();
		}
		
		// Hover starts on a frame where input is free, the parent had nothing and isOnScreen
		// holds; that frame yields colors[0].
		if(!GameConfig.inputConsumed && (activeInteraction == 16777214 || activeInteraction == 16777215) && isOnScreen()) 
		{
			hoverActive = true;
			secondResult = colors[0];
		}
		
		if (hoverActive) 
		{
			// Hover lasts while the gesture is pressed, held or just released. On later frames a
			// release yields colors[2], and a press or hold yields colors[1].
			if (!GestureTracker.isReleased() && !GestureTracker.isPressedOrHeld()) 
			{
                hoverActive = false;					
			} 
			else 
			{
				if(secondResult == 16777214) 
				{
					if(GestureTracker.isReleased()) 
					{
						secondResult = colors[2];
					} 
					else if(GestureTracker.isPressedOrHeld()) 
					{
						secondResult = colors[1];
					}				
				}
			
				// With lockInput set, holding the touch sets GameConfig.inputConsumed, which blocks
				// other widgets' input.
				if(lockInput) 
				{
					GameConfig.inputConsumed = true;					
				}
			}
		}
		
		return activeInteraction != 16777214 && activeInteraction != 16777215 ? activeInteraction : secondResult;
	}

	
	public final PointValue getSlot(int index) 
	{
		return (PointValue) positionAnimator.getKeyframe(index);
	}

	
	public final void setSecondaryPosition(int _dx, int dy) 
	{
		((PointValue) positionAnimator.getKeyframe(secondarySlot)).x = _dx;
		((PointValue) positionAnimator.getKeyframe(secondarySlot)).y = dy;
	}

	
	public final void setSelected(boolean teleport) 
	{
		if(teleport) 
		{
			positionAnimator.jumpTo(slotIndex);
			applyAnimatorPosition();			
		} 
		else 
		{
			// Without teleport the animator glides there, with half the design height as its
			// second argument.
			positionAnimator.animateTo(slotIndex, Graphics.designHeight >> 1);
		}
	}

	
	@Override
	public void renderTree() 
	{
        int[] tile = null;
		// alternateFrames are used only while hover is active; with no array set, only the outline
		// and children are drawn.
		if(hoverActive && alternateFrames != null) 
		{
			tile = alternateFrames;
		} 
		else 
		{
			tile = frames;
		}
   
		if(tile != null) 
		{
	        SkinRenderer.drawFrame9(tile, frameAlpha, offsetX + getAbsoluteX(), offsetY + getAbsoluteY(), extraWidth + getWidth(), extraHeight + getHeight());
	    }
	    
		if(drawOutlines) 
		{
			Graphics.drawRect(offsetX + getAbsoluteX(), offsetY + getAbsoluteY(), extraWidth + getWidth(), extraHeight + getHeight());
		}

		super.renderTree();
	}

	
	public final void setSecondaryState(boolean teleport) 
	{
		// Same as setSelected, but for the secondary keyframe.
		if(teleport) 
		{
			positionAnimator.jumpTo(secondarySlot);
			applyAnimatorPosition();
		} 
		else 
		{
			positionAnimator.animateTo(secondarySlot, Graphics.designHeight >> 1);
		}
	}

	
	// Creates the position animator with two keyframes at the current location.
	public final void createAnimator() 
	{
		positionAnimator = new Animator();
		// Nothing moves until a keyframe is edited and then selected.
		positionAnimator.init(new PointValue());
		slotIndex = positionAnimator.addKeyframe(new PointValue(getX(), getY()));
		secondarySlot = positionAnimator.addKeyframe(new PointValue(getX(), getY()));
	}

	
	public final boolean isSecondaryActive() 
	{
		// Compares the animator's target index with the secondary slot.
		return positionAnimator.getTargetIndex() == secondarySlot;
	}

	
	public final boolean isAnimating() 
	{
		return positionAnimator.isFinished();
	}

	
}
