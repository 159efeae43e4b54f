/*
 * Drives an AnimTimer from its parent AnimController's looped frame, so timer triggers fire as the
 * animation plays. The constructor attaches itself to the parent, replacing any earlier event
 * node, and sizes the timer from the parent's length at that moment.
 */
package normal.dk.progressivemedia.scene;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.engine.scene.SceneNode;

public final class AnimEventNode extends SceneNode
{
	private static int TYPE_ID = BundleReader.crc16( "FFAnimEventNode" );
	AnimTimer timer;
	int lastFrame;

	public AnimEventNode( AnimController parent )
	{
		super( parent );

		parent.setEventNode( this );
		// Dividing by 1000 cancels the scaling inside AnimTimer, so duration equals the length;
		// mode 2 wraps at the end, and the timer is not registered.
		this.timer = new AnimTimer( parent.getLength() / 1000F, 2, false );
		this.lastFrame = 0;
	}

	@Override
	public final int getType()
	{
		return TYPE_ID;
	}

	@Override
	public final void release()
	{
		AnimTimer t = this.timer;

		for ( int i = 0; i < t.triggers.size(); i++ )
		{
			TimerTrigger trigger = ( TimerTrigger ) t.triggers.get( i );

			trigger.callback.parent = null;
			trigger.callback.handler = null;
			trigger.callback = null;
			t.triggers.set( i,  null );
		}

		t.triggers.clear();

		if ( t.registered )
		{
			TimerRegistry.remove( t );
		}

		this.timer = null;
		super.release();
	}

	@Override
	public final void setVisible( boolean visibility )
	{
		AnimController parent = ( AnimController ) this.getParent();

		int frame = parent.getLoopedFrame();
		// The delta is in the frame's milliseconds, the timer's own units. When the loop wraps it
		// goes negative, which moves the timer back.
		float delta = frame - this.lastFrame;

		this.timer.advance( delta );
		this.lastFrame = parent.getLoopedFrame();
	}

	public final AnimTimer getTimer()
	{
		return this.timer;
	}
}
