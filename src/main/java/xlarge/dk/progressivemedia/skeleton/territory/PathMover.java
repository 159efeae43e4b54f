/*
 * Moves a walker's model in steps from fromPos to targetPos, blending between them by moveProgress
 * from 0 to 1. Each call to advance adds to moveProgress. When a leg ends, the mover records that
 * leg and its facing. It then picks its next leg, either from refreshPath or by copying the leg
 * another mover last recorded. That record is what lets one mover follow another.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.gfx.cache.SampleCache;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.skeleton.entity.Walker;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;

public final class PathMover extends Walker
	{
    private Model model;
	
	public PathMover() {}
	
	public PathMover(int thisX, int thisY, int modelId, int spriteSlot)
		{
		SampleCache.pinSlot(spriteSlot, true);

        model = new Model();
		model.playWithBlend(modelId, false, 64.0f);
        model.attachTo(ParkSession.cameraController);
		// The model's y is the negated tile row times 32, while the walker positions set below
		// keep y positive.
		model.setPosition(thisX * 32, -thisY * 32, 	4.0f);	
		model.scale(0.0f, 0.0f, -90.0f);		
        model.startAnimation(spriteSlot);
        model.getController().stop();

        // Co-locate with location
		fromPos.set(thisX * 32, thisY * 32);	
        targetPos.set(thisX * 32, thisY * 32);	
		currentPos.set(thisX * 32, thisY * 32);	
        // Progress starts at 1, so the first advance call ends a leg at once and picks the next
        // one.
        moveProgress = 1.0f;
		}
	
    @Override
    public final void dispose()
    	{
        model.detach();
        model.reset();
        model = null;

        super.dispose();
    	}

	@Override
	public final void setSprite(Model $sprite)
		{
		this.model = $sprite;
		} 

	public Vector2	endSnapshot;
	public Vector2	startSnapshot;
	private int savedDirection;	
	
	public final void advance(PathMover $endSpr)
		{
		if (model != null)
			{ model.getController().stop(); }
        
         // Advance interpolation progress
        moveProgress += MathUtils.scaleXFromUnits(0.05f);
        // The clamp keeps the blend from going past targetPos.
        moveProgress = Math.min(moveProgress, 1.0f);

        // Apply interpolation
        float interp = moveProgress;
        moveTo(fromPos.x + ((targetPos.x-fromPos.x) * interp),
        		fromPos.y + ((targetPos.y-fromPos.y) * interp), true);

        // Check if we have hit target spot
        if (moveProgress >= 1.0f)
		    {
         	moveProgress = 0.0f;

		    // These copies of the finished leg and facing are what a following mover reads in its
		    // own advance call.
		    startSnapshot = new Vector2(fromPos);
		    endSnapshot = new Vector2(targetPos);
		    savedDirection = facing;
			currentPos.set(targetPos);
		
			if ($endSpr == null)
            	{ refreshPath(); }
			else
            	{
				// With a leader given, this mover replays the leader's last finished leg, so it
				// stays one leg behind.
				fromPos = new Vector2($endSpr.startSnapshot); 
				targetPos = new Vector2($endSpr.endSnapshot);
				setFacing($endSpr.savedDirection);
                }
		    }
		}

	@Override
	public final Model getSprite()
		{ return this.model; }


	@Override
	public final boolean matchesType(int type) 
		{ return type == 5 || super.matchesType(type); }
	@Override
	public final int getType() 
		{ return 5; }
    }
