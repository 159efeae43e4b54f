package xlarge.dk.progressivemedia.scene;

import xlarge.dk.progressivemedia.cache.ArchiveReader;
import xlarge.dk.progressivemedia.device.FrameTimer;
import xlarge.dk.progressivemedia.gfx.cache.SampleCache;
import xlarge.dk.progressivemedia.math.Matrix4;

/**
 * AnimController is a node holding the playback state for a 3D model's
 * animation clip.
 *
 * It does not own or load the model: it simply tracks which clip is active,
 * which frame is currently active, how many frames the clip contains, and
 * whether playback is paused or looping.
 *
 * TransformNode calls {@code sample(meshIndex, matrix)} to pull the transform
 * for the active frame from {@code SampleCache}.
 *
 * Playback advancement is driven by FrameTimer. Use pause() to freeze,
 * play() to select a clip and start frame, and setFrame() to jump.
 *
 * @see SampleCache
 */

public final class AnimController extends SceneNode
{
	/**
	 * Type id is resolved once, when the class loads.
	 */
	private static int typeId9 = ArchiveReader.crc16("FFAnimController");
	
    /**
     * -1 means no clip; isPlaying() tests exactly this.
     */
    private int clipId = -1;
    private int frame = 0;
    private int lastFrame = 0;
	private int frameCount;
	private boolean paused = false;
	private boolean looping = true;
	private int initialFrame;
	private AnimEventNode eventNode;
	
	public AnimController(SceneNode parent)
    { 
        super(parent);
        frameCount = 0;
    }
    
	@Override
	public final int getTypeId()
	{
		return typeId9;
	}

	public final int setFrame(int frame)
	{
		// Wrap negative frames by adding frameCount
		while(frame < 0 && frameCount > 0)	
			frame += frameCount;
		
		return this.frame = frame;
	}
	
	/**
	 * Select a clip and begin playback from {@code frame}.
	 * If {@code clip} is -1 the controller is stopped (isPlaying() == false).
	 *
	 * @param clip   id of the animation clip, or -1 to stop.
	 * @param frame  starting frame.
	 * @param looped true to loop, false to stop at the last frame.
	 */
    public final void play(int clip, int frame, boolean looped)
    {
    	// Replacing the clip detaches and destroys any event node, since its timeline was sized
    	// for the old clip.
    	if (eventNode != null)
    	{
    		eventNode.detach();
    		eventNode.destroy();
    		eventNode = null;
    	}
    	this.clipId = clip;
        this.frame = frame;
        initialFrame = frame;
    	this.looping = looped;
    	// A -1 clip leaves frameCount unchanged.
    	if (clip != -1)
    		this.frameCount = SampleCache.getScaledMax(clip);
    }
        
    /**
     * Fills {@code out} with the transform for {@code boneIndex} at the current frame.
     * Called by TransformNode.setVisible() when a matching AnimController is active.
     * @param boneIndex  index of the bone to sample.
     * @param out        matrix that receives the resulting transform.
     */
    public final void sample(int boneIndex, Matrix4 out)
    {
        int activeFrame = frame;
        // Negative frames are clamped to 0 before sampling.
        activeFrame = Math.max(activeFrame, 0);
        SampleCache.fillFrame(clipId, boneIndex, activeFrame, out);
    	
    }
    
    public final void setEventNode(AnimEventNode animEventNode)
    {
    	if (eventNode != null)
    	{
    		eventNode.detach();
    		eventNode.destroy();
    		eventNode = null;
    	}
    	eventNode = animEventNode;
    }

    /**
     * Freezes playback with true and resumes it with false.
     */
	public final void pause(boolean now)
    {
    	paused = now;
    }
    
	public final int advanceFrame(int amount)
	{
        frame = frame + amount;	
        // Non-looping playback clamps at frameCount - SampleCache.scale, the last sampled frame.
        if (looping == false && frame > frameCount - SampleCache.scale)
            setFrame(frameCount - SampleCache.scale);
        return frame;
    }
    
    @Override
    public final void setVisible(boolean visible)
    {
    	// Recording lastFrame first lets isFrameChanged() report whether this call advanced the
    	// frame.
    	lastFrame = frame;
        if (isPlaying())
        {
        	if (!SampleCache.isLoaded(clipId))
        	{
        		// While the clip loads, children are still drawn with this controller on the
        		// effect stack, but the frame does not advance.
        		this.visible = true;

		        SceneManager.addEffect(this);
    	        super.setVisible(this.visible);
        		SceneManager.popEffect();
        		return;
        	}
        	
        	// advance Frame
        	if (!paused && !SceneManager.pendingAction)
        	{
        		// The FrameTimer step is shifted right by 16 to drop its low 16 bits and keep the
        		// whole-frame part.
        		frame += FrameTimer.getStep() >> 16;
	            if (looping == false && frame > frameCount - SampleCache.scale)
	                frame = frameCount - SampleCache.scale;        		
        	}
	        this.visible = true;
	        
	        GroupNode grp = SceneManager.getTopGroup();
	        if (!grp.getNode().useRadius)
	        {
	        	// The result is discarded, so this call has no visible effect here.
	        	grp.children.size();
	        }
        }
        else
        {
        	this.visible = visible;
        }
        
        // The effect is pushed so descendant TransformNodes find this controller through
        // getTopEffect.
        SceneManager.addEffect(this);
        super.setVisible(this.visible);
        SceneManager.popEffect();
        if (isPlaying())
        {
	        GroupNode topGroup = SceneManager.getTopGroup();
    	    topGroup.getNode().refreshBounds();
        }	        
    }

    public final int getLoopedFrame()
    {
        // Example: frame 65 with frameCount 30 gives 35? No: 65 % 30 gives 5; frameCount 0 returns
        // 0 to avoid division by zero.
        return frameCount == 0 ? 0 : frame % frameCount;
    }
    
    @Override
    public final int getId()
    {
        return clipId;
    }

    public final int getFramesLeft()
    {
        // A stopped controller reports 1 frame left.
        if (clipId == -1) return 1;
        int maxFrames = SampleCache.getScaledMax(clipId) - SampleCache.scale;
        if (frame >= maxFrames)
            return frame - maxFrames > 1 ? frame - maxFrames : 1;
        return 0;
    }
    
    public final boolean isPlaying()
    {
        return clipId != -1;
    }

    public final boolean isFrameChanged()
    {
        return frame != lastFrame;
    }

    public final void advanceTime()
    {
    	lastFrame = frame;
        if (isPlaying() && SampleCache.isLoaded(clipId))
        {
	        if (!paused && !SceneManager.pendingAction)
	        {
	            int elapsed = FrameTimer.getStep() >> 16;
	            // Negative steps are clamped, so this path never moves backward.
	            if (elapsed < 0)
	                elapsed = 0;      
	            
	            frame += elapsed;
	            if (!looping)
	            {
	                if (frame > frameCount - SampleCache.scale)
	                    frame = frameCount - SampleCache.scale;
	            }         
	        }
	    }
    }

    public final int getFrameCount()
    {
        return frameCount;
    }

	public final boolean isLooping()
	{
        return looping;
    }

	public final void stop() 
	{
    	// Only clearing the clip id stops playback; frame and the event node are kept.
    	this.clipId = -1;
	}
    
}
