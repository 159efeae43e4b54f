/*
 * Tracks playback of one paged animation for a subtree of scene nodes. play picks an animation and
 * reads its length from PageCache. Each setVisible or step visit then moves frame forward by the
 * smoothed clock delta unless the controller is paused, the pages are unloaded or the scene
 * manager is busy. lastFrame is copied before each advance, so hasChanged tells whether that visit
 * moved the frame.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.device.FrameClock;
import normal.dk.progressivemedia.math.Matrix2;
import normal.dk.progressivemedia.mesh.PageCache;
import normal.dk.progressivemedia.engine.scene.SceneNode;

public final class AnimController extends SceneNode
{
	private static int TYPE_ID = BundleReader.crc16( "FFAnimController" );
	private int   startFrame;
	private AnimEventNode eventNode;
	private int     animId;
	private int  frame;
	private int    lastFrame;
	private int  length;
	private boolean paused;
	private boolean looping;

	public AnimController( SceneNode parent )
	{
		super( parent );

		this.animId    =  -1;
		this.frame     =   0;
		this.lastFrame =   0;
		this.length    =   0;
		this.paused    = false;
		this.looping   = true;
	}

	@Override
	public final int getType()
	{
		return TYPE_ID;
	}

	/**
	 * Wraps negative frames up by adding length; with length 0 a negative frame is kept as it is.
	 * Positive frames are not wrapped.
	 */
	public final int seek( int frame )
	{
		int currentFrame = frame;

		// Adds whole lengths until the frame is non-negative, e.g. -250 with length 1000 becomes
		// 750.
		while ( currentFrame < 0 && this.length > 0 )
		{
			currentFrame += this.length;
		}

		this.frame = currentFrame;

		return this.frame;
	}

	public final void play( int animId, int startFrame, boolean loop )
	{
		// Drops the attached event node before switching, so an event node must be built after
		// play.
		if ( eventNode != null )
		{
			eventNode.remove();
			eventNode.release();
			eventNode = null;
		}

		this.animId     = animId;
		this.frame      = startFrame;
		this.startFrame = startFrame;
		this.looping    = loop;

		// With animId -1 the previous animation's length is kept.
		if ( animId != -1 )
		{
			this.length = PageCache.slotBytes( animId );
		}
	}

	public final void applyAnimation( int index, Matrix2 dst )
	{
		PageCache.fetchInto( this.animId, index, Math.max( this.frame, 0 ), dst );
	}

	public final void setEventNode( AnimEventNode animEventNode )
	{
		if ( this.eventNode != null )
		{
			this.eventNode.remove();
			this.eventNode.release();
			this.eventNode = null;
		}

		this.eventNode = animEventNode;
	}

	public final void pause( boolean state )
	{
		// true pauses and false resumes.
		this.paused = state;
	}

	public final int advance( int delta )
	{
		this.frame += delta;

		// Non-looping playback stops at length minus sampleRate; with length 1000 and a sampleRate
		// of 40, frame 990 is pulled back to 960.
		if ( !this.looping && this.frame > this.length - PageCache.sampleRate )
		{
			this.seek( this.length - PageCache.sampleRate );
		}

		return this.frame;
	}

	@Override
	public final void setVisible( boolean visibility )
	{
		// Saved before any advance so hasChanged compares against the frame from before this
		// visit.
		this.lastFrame = this.frame;

		if ( this.isPlaying() )
		{
			// While pages are not loaded, children are still drawn under this layer, but the frame
			// does not advance and the top group's node bounds are not updated.
			if ( !PageCache.isLoaded( this.animId ) )
			{
				this.visible = true;
				SceneManager.pushLayer( this );
				super.setVisible( this.visible );
				SceneManager.popLayer();
				return;
			}

			if ( !this.paused && !SceneManager.busy )
			{
				// Shifting right by 16 drops the low 16 bits of the delta, e.g. 0x00218000 gives
				// 33.
				this.frame += FrameClock.getSmoothedDelta() >> 16;

				if ( !this.looping && this.frame > this.length - PageCache.sampleRate )
				{
					this.frame = this.length - PageCache.sampleRate;
				}
			}

			this.visible = true;

			// The top group's state is reset unless the group node is scaled.
			if ( !SceneManager.getTopGroup().getNode().scaled )
			{
				SceneManager.getTopGroup().state.reset();
			}
		}
		else
		{
			this.visible = visibility;
		}

		// Children such as TransformNode find this controller as SceneManager's top layer only
		// between push and pop.
		SceneManager.pushLayer( this );
		super.setVisible( this.visible );
		SceneManager.popLayer();

		if ( this.isPlaying() )
		{
			SceneManager.getTopGroup().getNode().updateBounds();
		}
	}

	public final int getLoopedFrame()
	{
		// Java remainder keeps the sign, so frame 2500 with length 1000 gives 500 and frame -200
		// gives -200.
		return this.length == 0 ? 0 : this.frame % this.length;
	}

	@Override
	public final int getNodeId()
	{
		return this.animId;
	}

	public final int getMaxFrame()
	{
		// Gives 1 when nothing is playing and 0 before the end point; past it, gives the
		// overshoot, at least 1. With an end of 960, frame 900 gives 0, 960 gives 1 and 975 gives
		// 15.
		int maxFrame = 1;

		if ( this.animId != -1 )
		{
			maxFrame = PageCache.slotBytes( this.animId ) - PageCache.sampleRate;
			maxFrame = ( this.frame >= maxFrame ) ? Math.max( this.frame - maxFrame, 1 ) : 0;
		}

		return maxFrame;
	}

	public final boolean isPlaying()
	{
		return this.animId != -1;
	}

	public final boolean hasChanged()
	{
		return this.frame != this.lastFrame;
	}

	public final void step()
	{
		this.lastFrame = this.frame;

		if ( this.isPlaying() &&
				 PageCache.isLoaded( this.animId )  &&
				 !this.paused                         &&
				 !SceneManager.busy )
		{
			// Unlike setVisible, clamps the delta at zero, so step never moves the frame
			// backwards.
			this.frame += Math.max( FrameClock.getSmoothedDelta() >> 16, 0 );

			if ( !this.looping && this.frame > this.length - PageCache.sampleRate )
			{
				this.frame = this.length - PageCache.sampleRate;
			}
		}
	}

	public final int getLength()
	{
		return this.length;
	}

	public final boolean isLooping()
	{
		return this.looping;
	}

	public final void stop()
	{
		// Only clears animId; length and the event node stay.
		this.animId = -1;
	}
}
