package xlarge.dk.progressivemedia.scene;

/**
 * Timeline drives a collection of TimelineEvents by accumulating elapsed time
 * and firing each event whose offset is crossed during a tick.
 *
 * Used by AnimEventNode, which calls advance() with the frame delta of its
 * parent AnimController.
 *
 * Durations are stored multiplied by 1000. When the timeline wraps around,
 * events up to the end fire before those from the start.
 */
public final class Timeline
{
	public float time = 0.0F;
	public float duration;
	public float invDuration;
	public ObjectList events;
	public int playMode;
	public boolean registered;
	public int direction;
	public boolean finished;
	
    public Timeline(float duration, int playMode, boolean register)
    {
    	// Seconds are stored scaled by 1000, so a duration of 0.5 becomes 500 and invDuration
    	// becomes 0.002.
    	this.duration = duration * 1000.0F;
    	invDuration = 1.0F / this.duration;
    	events = new ObjectList();
    	this.playMode = playMode;
    	registered = register;
    	direction = 0;
    	finished = false;
    }
    
    public final void advance(float amount) 
    {
    	int i;
    	
    	float last = time;
    	// direction is 0 when playing forward; any other value plays in reverse and the step is
    	// negated.
    	float amt = direction != 0 ? -amount : amount;
    	time += amt;

    	if (time < 0.0F) {
    		// XOR with -1 flips direction between 0 and -1 when time runs below zero, and time is
    		// clamped to 0.
    		direction ^= -1;
    		time = 0.0F;
    		last = 0.0F;
    	} 
    	    	
		// Events are compared against time in the same scaled units as duration.
		if (time > duration) {			
    		if (playMode == 1) {
    			// Stop
    			if (registered)
    				TimelineRegistry.unregister(this);
    			finished = true;
    			// Every handler is reset on stop, whether or not its offset was crossed this tick.
    			i=0;
				for (; i < events.size(); i++) {
    				Component comp = ((TimelineEvent)events.get(i)).handler;
		    		comp.reset();
    			}
    			return;
    		}
    		 else if (playMode == 3) {
	    		// Play forwards, then backwards, then repeat
	    		direction ^= -1;
	    		// Time is clamped to duration and direction flips, so the next tick runs backward.
	    		last = time = duration;
	    	} else {
	    		// Wrap around: events up to the end fire first, then are checked from the start
	    		if (direction == 0) {
	    			for (i = 0; i < events.size(); i++) {
	    				TimelineEvent event = (TimelineEvent)events.get(i);
	    				if (event.time >= last && event.time <= duration)
	    					event.handler.reset();
	    			}
	    		}
	    		time -= duration;
	    		last = 0.0F;
    		}
    	}
		i=0;
    	for(; i < events.size(); i++) 
    	{

    		TimelineEvent event = (TimelineEvent)events.get(i);
    		if (direction == 0) {
	    		// Forward window is half open [last, time): an event at exactly time fires on the
	    		// next tick.
	    		if (event.time >= last && event.time < time) 
	    		{
		    		Component comp = event.handler;
		    		comp.reset();
	    		}	    		
    		} else {
    			
    			// Reverse window is (time, last], the mirror of the forward window, so no event
    			// fires twice at a boundary.
    			if (event.time > time && event.time <= last) {
		    		Component comp = event.handler;
		    		comp.reset();
    			}
    		}	    			
    	}        
    }
    
}
