/*
 * Runs one placed park attraction on the map: its timed nurture and collect cycle, its level
 * upgrades, its edit mode for dragging it into another ride slot or swapping slots with another
 * building, and the server requests that record each change. load or initialize reads the Ride
 * type data, builds the sprite and registers the map cells. Each frame, update scrolls the
 * UV-animated parts and then branches on state. States 20, 21 and 22 drive edit mode. Other states
 * go to updateState, whose countdown requests state 17 or 18, and the popups that setState opens
 * for those states call nurture or collect. The static instance and highlightNode belong to
 * whichever building is in edit mode, and partner links the two buildings of a swap until
 * finishPlacement.
 */
package large.dk.progressivemedia.skeleton.game.building;

import large.dk.progressivemedia.platform.audio.AudioManager;
import large.dk.progressivemedia.cache.ResourceReader;
import large.dk.progressivemedia.geometry.Vector3;
import large.dk.progressivemedia.tasks.StringResult;
import large.dk.progressivemedia.scene.AnimatedModel;
import large.dk.progressivemedia.scene.ModifierNode;
import large.dk.progressivemedia.engine.scene.SceneNode;
import large.dk.progressivemedia.engine.system.FrameClock;
import large.dk.progressivemedia.util.StringTable;
import large.dk.progressivemedia.skeleton.GameConfig;
import large.dk.progressivemedia.skeleton.GameLog;
import large.dk.progressivemedia.skeleton.GameMain;
import large.dk.progressivemedia.skeleton.LogEntry;
import large.dk.progressivemedia.skeleton.ScriptQueue;
import large.dk.progressivemedia.skeleton.TouchTracker;
import large.dk.progressivemedia.skeleton.attraction.BuildingData;
import large.dk.progressivemedia.skeleton.attraction.Gate;
import large.dk.progressivemedia.skeleton.attraction.Ride;
import large.dk.progressivemedia.skeleton.attraction.Path;
import large.dk.progressivemedia.skeleton.sound.SoundManager;
import large.dk.progressivemedia.skeleton.button.Button;
import large.dk.progressivemedia.skeleton.button.PointerArrow;
import large.dk.progressivemedia.skeleton.game.CameraController;
import large.dk.progressivemedia.skeleton.game.GameMap;
import large.dk.progressivemedia.skeleton.game.ParticleSystem;
import large.dk.progressivemedia.skeleton.game.Progression;
import large.dk.progressivemedia.skeleton.game.QuestManager;
import large.dk.progressivemedia.skeleton.building.CarouselRide;
import large.dk.progressivemedia.skeleton.building.ShopTile;
import large.dk.progressivemedia.skeleton.building.Structure;
import large.dk.progressivemedia.skeleton.building.PathTile;
import large.dk.progressivemedia.skeleton.building.Territory;
import large.dk.progressivemedia.skeleton.particles.ScaffoldRecord;
import large.dk.progressivemedia.skeleton.dialog.DialogQueue;
import large.dk.progressivemedia.skeleton.dialog.GameScreen;
import large.dk.progressivemedia.skeleton.dialog.ParkManager;
import large.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import large.dk.progressivemedia.skeleton.math.CommonUtils;
import large.dk.progressivemedia.skeleton.math.MutableInt;
import large.dk.progressivemedia.skeleton.math.Vector2;
import large.dk.progressivemedia.skeleton.requests.BuildStartRequest;
import large.dk.progressivemedia.skeleton.requests.CompleteBuildRequest;
import large.dk.progressivemedia.skeleton.requests.CompleteUpgradeRequest;
import large.dk.progressivemedia.skeleton.requests.MayhemClient;
import large.dk.progressivemedia.skeleton.requests.PlacementData;
import large.dk.progressivemedia.skeleton.requests.SellRequest;
import large.dk.progressivemedia.skeleton.requests.StartWorldInstanceTask;
import large.dk.progressivemedia.skeleton.game2.StateInGame;
import large.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import large.dk.progressivemedia.skeleton.tutorial.ActionScheduler;

/**
 * Every method here casts buildingType to Ride, so any type handed to load or initialize must be a
 * Ride or those casts throw.
 */
public class Building extends large.dk.progressivemedia.skeleton.actor.Building
{
	/**
	 * Kind code that accepts and getKind compare against; getKind's value is also the kind that
	 * the map removals in update and sell look for.
	 */
	public static int getBuildingKind()
	{
		return 32;
	}

	/**
	 * Shared by all buildings. enterEditMode creates it around the sprite node, update pulses its
	 * colour during edit states, and finishPlacement disposes it.
	 */
	private static ModifierNode highlightNode = null;

    /**
     * Set by enterEditMode and cleared by finishPlacement, so it is non-null only while a building
     * is in edit mode.
     */
    public static Building instance = null;

    /**
     * load sets 1 for the carousel-ride kind, 2 for the shop kind and 4 for anything else;
     * initialize takes buildingType.getType() instead.
     */
    public int category = -1 ;
	protected Button popup ;
    /**
     * Position of the type within its category, from ParkManager.indexOfObject.
     */
    public int variant = -1 ;
    /**
     * Values for the current level, copied from the type's capacities, counts and timers arrays;
     * initialize takes index 0 and cancelUpgrade takes index level + 1.
     */
    public int baseCredits = 0 ;
    public int baseXp = 0 ;
    public int basePaidCredits = 0 ;
    public int upgradeStep = 0 ;
    /**
     * Nurtures done in the current cycle. While it is below type.count the countdown requests
     * state 17 (nurture), and once it reaches type.count it requests state 18 (collect). collect
     * and completeBuild reset it to 0.
     */
    public int harvestCount = 0 ;
    /**
     * Length in ms of one countdown: type.index * 1000 / (type.count + 1). Example: index 300,
     * count 2 gives 300000 / 3 = 100000 ms, so the production time is split into one interval per
     * nurture plus one for the final collect.
     */
    public int cycleDuration = 0 ;
    /**
     * Milliseconds until the next prompt; it counts down only while complete is false.
     */
    public int timeLeft = 0 ;
    /**
     * Audio handles returned by SoundManager.request, with -1 meaning none; both start methods use
     * them to avoid restarting a sound that is still playing.
     */
    public int ambientEffectId = -1 ;
    public int idleEffectId = -1 ;
    /**
     * Level-up sequence for state 19: phase 0 waits over 1000 ms and spawns particles, phase 1
     * waits over 50 ms and swaps in the new model, phase 2 waits over 3000 ms and then requests
     * state 4. setState resets both fields on entry to 19.
     */
    protected int phaseTimer = 0 ;
    protected int phase = 0 ;

    /**
     * Moves the building to its next level: adds type.count to upgradeStep, loads the level + 1
     * values and starts the level-up animation before the base class runs. level must still be
     * below the last index of the type arrays.
     */
    @Override
    protected void cancelUpgrade()
	{
		Ride type = (Ride) buildingType;
		upgradeStep += type.count;

        baseCredits = type.capacities[ level + 1];
        baseXp = type.counts[ level + 1];
        basePaidCredits = type.timers[ level + 1];

        // level-up animation
        requestState( 19 );

        MayhemClient apiClient = ScriptQueue.getSession();
        String atoken = ScriptQueue.getSessionState();
        int id = getEntityId();

        StringResult sr = new StringResult();
        CompleteUpgradeRequest cr = new CompleteUpgradeRequest (apiClient, atoken,
        		id);
        // The request is registered as the result's callback, so the server reply is handed to it;
        // enqueue then sends both under the "CompleteUpgrade" name.
        sr.setCallback(cr);

        ScriptQueue.enqueue( "CompleteUpgrade",  sr,  cr );

        GameScreen.updateScrollSpeed();

		super.cancelUpgrade();
	}

	/**
	 * The type's anchor, used as the offset from the tile origin to the building's centre cell. It
	 * is a different value from getAnchor, which gives width and height.
	 */
	private Vector2 getFootprintSize() {
		return ((Ride) buildingType).anchor;
	}

    /**
     * Walks the child nodes depth first and wraps each node whose type id equals the CRC16 of
     * "FFTransformNode" in a ModifierNode with zero offset. It does not descend into a node it has
     * wrapped, so transform nodes nested under another one are left as they are.
     */
    public static void initTransformNodes ( SceneNode node )
    {
    	int numChildren = node.getChildCount();

    	for ( int i = 0 ; i < numChildren ; i++ )
    	{
    		SceneNode childNode = node.getChild( i );

    		if ( childNode.getTypeId() == ResourceReader.crc16( "FFTransformNode" ) ) {
    			ModifierNode mn = new ModifierNode( null );
    			mn.absorb( childNode );
    			mn.setOffset( 0.0f, 0.0f );
    		}
    		else {
        		initTransformNodes( childNode );
    		}
    	}
    }

	/**
	 * Scaffold info is only built while a long cycle is partly run: not complete, timeLeft between
	 * 0 and cycleDuration (exclusive of both) and a cycle over 60 s. Otherwise the base class's
	 * record is used. Example: timeLeft 42500 gives secondsLeft 42.
	 */
	@Override
	public final ScaffoldRecord getBuildInfo()
	{
		Ride type = (Ride) buildingType;
		ScaffoldRecord si ;
		if (!complete && timeLeft > 0 && timeLeft != cycleDuration && cycleDuration > 60000)
		{
			si = new ScaffoldRecord();
			si.secondsLeft = Math.max( 0, timeLeft / 1000 ) ;

			// The label and type follow the same order as the countdown. Nurtures still owed give
			// string 131072 and type 0; a building accepting kind 14 gives 131074 and type 2;
			// anything else gives 131073 and type 1.
			if (harvestCount < type.count)
			{
				si.label = CommonUtils.replaceFirstPlaceholder( StringTable.getString(131072), StringTable.getString(type.state) ) ;
				si.type = 0;
			}
			else if (accepts(14))
			{
				si.label = CommonUtils.replaceFirstPlaceholder( StringTable.getString(131074), StringTable.getString(type.state) ) ;
				si.type = 2;
			}
			else
			{
				si.label = CommonUtils.replaceFirstPlaceholder( StringTable.getString(131073), StringTable.getString(type.state) ) ;
				si.type = 1;
			}
		}
		else
		{
			si = super.getBuildInfo();
		}
		return si;
	}

	/**
	 * With timeLeft at 0, the next updateState that passes its guard sees timeLeft <= 0 and raises
	 * the prompt at once, whether or not complete is set.
	 */
	public final void resetTimer()
	{
		timeLeft = 0;
	}

    /**
     * Tile origin plus the footprint anchor. The map uses this cell as the key for road
     * connections in refreshFootprint, detach and canPlace.
     */
    public final Vector2 getCenter()
    {
    	return new Vector2 (
    			tileX + getFootprintSize().x,
    			tileY + getFootprintSize().y );
    }

    /**
     * The type's mode value, which canPlace compares with GameMap.connectionBits for the incoming
     * direction.
     */
    public final int getBuildingId()
    {
    	return ((Ride) buildingType).mode;
    }

	/**
	 * Called from update for every state except 20, 21 and 22, and only when the tutorial is off.
	 * It returns the popup's button event for this frame.
	 */
	public int updateState()
	{
		// Count down towards the next nurture / collect prompt
        if ( isBuilt() && remainingTime == 0 && state != 17 && state != 18 )
        {
	        if ( !complete ) {
	        	// Elapsed time is scaled by GameConfig.speed. Example: a 16 ms frame at speed 2
	        	// takes 32 ms off the timer.
	        	timeLeft = (int) ( timeLeft - GameMain.prevFrameTime * GameConfig.speed );
	        }

			if (timeLeft <= 0)
			{
				// The timer is reloaded before the state request, so the next cycle starts at the
				// moment the prompt appears.
				timeLeft = cycleDuration;

				Ride type = (Ride) buildingType;
				if (harvestCount < type.count)
				{
					requestState( 17 );
				}
				else
				{
					requestState( 18 );
				}
			}
        }

		// Marks "no event" when there is no popup or the tutorial is on. update's edit branch uses
		// 16777214 for the same case.
		int buttonPressed = 16777215 ;
        if( popup != null && !TutorialScript.tutorialOn )
		{
			buttonPressed = popup.updateAndGetEvent();

			// The event for this frame has already been read, so a popup that has faded out can be
			// disposed of here without losing a click.
			if( popup.isFadedOut() )
			{
				popup.dispose();
				popup = null;
			}
		}

		switch (state)
		{
		case 17:
			// Event 0 is the one set on the nurture popup in setState. It only counts when the
			// game state is 1 or 20.
			if ( buttonPressed == 0 && ( StateInGame.getCurrentState() == 1 || StateInGame.getCurrentState() == 20 ) )
			{
                nurture ( );
			}
			break;

		case 18:
			// Event 1 comes from the popup made in createPopup.
			if ( buttonPressed == 1 && ( StateInGame.getCurrentState() == 1 || StateInGame.getCurrentState() == 20 ) )
			{
				collect( false );
			}
			break;

		case 19:
			phaseTimer += (int) GameMain.effectiveDelta;
            if ( phase == 0 && phaseTimer > 1000 )
            {
            	phase++;
                phaseTimer = 0;

    			Vector3 pos = new Vector3 ( mainSprite.getCenter() ) ;
    			pos.add( sprite.getCenter() );
                pos.y -= 16.0F;
                pos.z += 0.0F;
                ParticleSystem.spawnWithParams( pos, 0 , 4, 0 , 15, 25, true );
                // Each phase change breaks out of the switch, so at most one phase advances per
                // frame.
                break;
            }
            // phaseTimer is not reset on this step, so phase 2's 3000 ms wait is measured from the
            // end of phase 0 and includes phase 1's 50 ms.
            if ( phase == 1 && phaseTimer > 50 )
            {
            	updateMainSprite( level );
            	phase++;
            	break;
            }
            if ( phase == 2 && phaseTimer > 3000 )
            {
            	requestState( 4 );
            }
			break;

		default:
			break;
		}

		return buttonPressed;
	}

	public final boolean nurture()
	{
        boolean nurtured = false;
		// A nurture costs GameConfig.restockCost, and the check is made only when that cost is
		// positive. If the player cannot pay, a purchase prompt for the shortfall is shown, and
		// the popup is disabled, which assumes the popup is non-null.
		if ( GameConfig.restockCost > 0 && Progression.getXpPoints(true) < GameConfig.restockCost )
	    {
			DialogQueue.showPanel(
					CommonUtils.replaceFirstPlaceholder( StringTable.getString( 0x190006 ) , "$" + GameConfig.restockCost )
					, StringTable.getString( 0x190004 ), new MutableInt( GameConfig.restockCost - Progression.getXpPoints(true) ) , 0 , true , 0x55 );

	        popup.setActive(false);
	    }
	    else
	    {
	    	// The cost goes through addXpChecked as a negative amount. Then the nurture count goes
	    	// up, a fresh cycle starts and the popup closes before the quests are updated and the
	    	// server is told.
	    	Progression.addXpChecked( -GameConfig.restockCost, false );

	    	harvestCount++;

	    	timeLeft = cycleDuration;

	    	hidePopup();

	    	QuestManager.fixedUpdateQuests();

	    	requestState( 4 );

			// The server gets the multiplier plus 1 and the type's display name.
			ScriptQueue.getSession().completeNurture( getEntityId() , Progression.multiplier + 1.0F , StringTable.getString( buildingType.state ) );

			Vector3 pos = sprite.getCenter();

			// Rewards spawn at most GameConfig.maxLives particles, but each particle call carries
			// the full amount. Example: a reward of 12 with maxLives 5 gives 5 particles worth 12
			// in total.
			if ( GameConfig.restockRewardXp > 0 )
			{
                ParticleSystem.spawn( pos , Math.min( GameConfig.restockRewardXp , GameConfig.maxLives ), 1, GameConfig.restockRewardXp );
				PMiPSP.EventXPGained( GameConfig.restockRewardXp , "Nurtured " + StringTable.getString( buildingType.state ) , Progression.getLevel() );
			}

			if ( GameConfig.restockRewardCash > 0 )
			{
                ParticleSystem.spawn( pos , Math.min( GameConfig.restockRewardCash , GameConfig.maxLives ), 2, GameConfig.restockRewardCash );
				PMiPSP.EventEarnedFreeCredits( GameConfig.restockRewardCash, "Nurtured " + StringTable.getString( buildingType.state ) );
			}

			nurtured = true ;
	    }

        return nurtured;
    }

    /**
     * Rebuilds the shadow model for the current slot. The slot width picks the variant (6 gives 1,
     * 16 gives 2, anything else 0). The territory level picks the sprite table: levels 1 to 4 use
     * C to F, 5 uses B, 6 to 9 use G to J, 11 uses K, and any other level uses A.
     */
    public final void updateShadow ( )
    {
    	int shadowIndex = 0;

        // The slot id must resolve to a slot, since its width and territory are read with no null
        // check.
        Structure tile = GameMap.getRideSlotById( slot );

        switch ( tile.getWidth() )
        {
            case 6:
            	shadowIndex = 1;
                break;

            case 16:
            	shadowIndex = 2;
                break;

            default:
                break;
        }

    	int index;

        switch ( tile.getTerritoryLevel() )
        {
            case 1:
            	index = GameMap.decorationSpritesC[shadowIndex];
                break;

            case 2:
            	index = GameMap.decorationSpritesD[shadowIndex];
                break;

            case 3:
            	index = GameMap.decorationSpritesE[shadowIndex];
                break;

            case 4:
            	index = GameMap.decorationSpritesF[shadowIndex];
                break;

            case 5:
            	index = GameMap.decorationSpritesB[shadowIndex];
                break;

            case 6:
            	index = GameMap.decorationSpritesG[shadowIndex];
                break;

            case 7:
            	index = GameMap.decorationSpritesH[shadowIndex];
                break;

            case 8:
            	index = GameMap.decorationSpritesI[shadowIndex];
                break;

            case 9:
            	index = GameMap.decorationSpritesJ[shadowIndex];
                break;

            case 11:
            	index = GameMap.decorationSpritesK[shadowIndex];
                break;

            default:
            	index = GameMap.decorationSpritesA[shadowIndex];
                break;
        }

        // The old shadow is detached and cleared before it is replaced, so repeated calls do not
        // stack models.
        if (shadowSprite != null)
        {
            shadowSprite.detach();
            shadowSprite.clear();
        }

        shadowSprite = new AnimatedModel();
        shadowSprite.start( index );
        // It is attached to sprite.head, so it moves with the main sprite.
        shadowSprite.attachTo( sprite.head );
    }

    /**
     * Replaces the level model with one chosen by territory level, using the same mapping as
     * updateShadow. upgradeLevel indexes the wall sprite tables directly, so it must be within
     * their bounds.
     */
    public void updateMainSprite( int upgradeLevel )
    {
        if (mainSprite != null)
        {
            mainSprite.detach();
            mainSprite.clear();
        }

    	int index;

        switch ( GameMap.getRideSlotById( slot ).getTerritoryLevel() )
        {
            case 1:
            	index = GameMap.wallSpritesC[upgradeLevel];
                break;

            case 2:
            	index = GameMap.wallSpritesD[upgradeLevel];
                break;

            case 3:
            	index = GameMap.wallSpritesE[upgradeLevel];
                break;

            case 4:
            	index = GameMap.wallSpritesF[upgradeLevel];
                break;

            case 5:
            	index = GameMap.wallSpritesB[upgradeLevel];
                break;

            case 6:
            	index = GameMap.wallSpritesG[upgradeLevel];
                break;

            case 7:
            	index = GameMap.wallSpritesH[upgradeLevel];
                break;

            case 8:
            	index = GameMap.wallSpritesI[upgradeLevel];
                break;

            case 9:
            	index = GameMap.wallSpritesJ[upgradeLevel];
                break;

            case 11:
            	index = GameMap.wallSpritesK[upgradeLevel];
                break;

            default:
            	index = GameMap.wallSpritesA[upgradeLevel];
                break;
        }

        mainSprite = new AnimatedModel();
        mainSprite.startAnim( index, true );
        // The new model copies the building sprite's state and is then shifted by anchor * 32
        // minus half the size in pixels, plus 16, with y negated. Example: anchor (2,2) and size
        // (4,4) give x = 64 - 64 + 16 = 16 and y = -16.
        mainSprite.copyFrom( sprite );

        Vector2 footPrint = getAnchor();
        mainSprite.translate( (int) getFootprintSize().x * 32 - footPrint.x * 32.0F / 2.0F + 16.0F,
        		-( (int) getFootprintSize().y * 32 - footPrint.y * 32.0F / 2.0F + 16.0F ), 0.1F );
    }

	/**
	 * Returns width and height in tiles, or null with no type. Callers in this class use the
	 * result directly, so buildingType must be set before any of them runs.
	 */
	@Override
	public final Vector2 getAnchor()
	{
		return ( buildingType != null ) ? new Vector2 ( buildingType.width , buildingType.height ) : null;
	}

    /**
     * Pays to finish the nurture stage at once. An unbuilt building shows an error; too little
     * money shows a purchase panel for the shortfall; otherwise the building goes straight to the
     * collect state and the overlay price is taken through addXp.
     */
    public final void skipProfiteering()
    {
        if ( !isBuilt() )
        {
            DialogQueue.showErrorDialog( StringTable.getString( 0xB0005 ), StringTable.getString( 0xB0044 ), null, -1 , 0 , false );
        }
        else if ( Progression.getMoneyPoints(true) < buildingType.overlay )
        {
            DialogQueue.showPanel( StringTable.getString( 0xB0035 ), StringTable.getString( 0xB0000 ), new MutableInt( buildingType.overlay - Progression.getMoneyPoints(true) ), 0, true, 0x55 );
        }
        else
        {
        	SoundManager.loadSlot( 124 );
        	requestState( 18 );

        	Progression.addXp( -buildingType.overlay );
        	PMiPSP.EventSpentPaidCredits( buildingType.overlay , "Skipped Profiteering" , Progression.getLevel() );

        	// The server is told that the nurture stage is finished, with an empty second
        	// argument.
        	ScriptQueue.getSession().finishNurture( getEntityId(), "" );
        }
    }

    /**
     * Builds the collect popup (image 212) that reports event 1 through updateAndGetEvent. It is
     * placed at the building's current screen position, and draw keeps it there.
     */
    public void createPopup ()
    {
        ActionScheduler.scheduleTimedJob( -10694 , getEntityId() );
    	popup = new Button( false, null, 212, 210, 210, 210, 0 , 0 );

    	popup.setPosition( getScreenPosition() );
    	popup.setEvent( 1 , 1 , 0x52 );
    }

	public final void hidePopup() {
		if ( popup != null )
		{
			popup.dispose();
			popup = null;
		}
	}

	/**
	 * Gain from the next upgrade, or 0 from level 3 on, where isSelectable allows no more
	 * upgrades. Example: capacities {100, 150, ...} at level 0 give 50. The two methods below work
	 * the same way on counts and timers.
	 */
	public final int getCreditsGain()
    {
 		Ride type = (Ride) buildingType;

        return level < 3 ? ( type.capacities[ level + 1] - type.capacities[level] ) : 0;
    }

    public final int getXpGain()
    {
 		Ride type = (Ride) buildingType;

        return level < 3 ? (type.counts[level+1] - type.counts[level]) : 0;
    }

    public final int getPaidCreditsGain()
    {
 		Ride type = (Ride) buildingType;

        return level < 3 ? (type.timers[level+1] - type.timers[level] ) : 0;
    }

	public final void applyPopupStyle() {
		if (popup != null )
		{
			popup.showArrow( PointerArrow.TYPE_BOTTOM );
		}
	}

	public final void refreshOverlay()
	{
		if (buildTimer != null) {
			buildTimer.refresh();
		}
	}

	/**
	 * Starts a random idle sound unless the type has none, the building is not audible, or the
	 * previous handle is still in audio state 4, 3 or 0. An entry of -1 in targets means silence
	 * for that pick.
	 */
	public final void startIdleEffect()
    {
 		Ride type = (Ride) buildingType;

        if ( type.targets.length <= 0 ) return;
        if ( !SoundManager.isAudible( sprite.getCenter() ) ) return;
        if ( idleEffectId != -1 )
        {
            int state = AudioManager.getState( idleEffectId );
            if (state == 4 || state == 3 || state == 0 )
            {
               return;
            }
        }
        int effect = type.targets[ CommonUtils.randomInRange( 0, type.targets.length - 1 ) ];
        if (effect != -1)
        {
    		sprite.getCenter();
        	idleEffectId = SoundManager.request( false, effect, sprite.head );
        }
    }

	/**
	 * Puts this building into edit mode. It sets the shared instance and highlight and keeps the
	 * current state so finishPlacement can restore it. It must run before update reaches states 20
	 * or 21, which use highlightNode without a null check.
	 */
	public final void enterEditMode()
	{
		onModeChanged( true );

		instance = this ;

		highlightNode = new ModifierNode( null );
		highlightNode.absorb( sprite.node );
		highlightNode.setIndex( 0xFFFFFF00 );

		previousState = getState();
		requestState( 20 );
	}

	/**
	 * Model for the current level, drawn offset from sprite and rebuilt by updateMainSprite.
	 */
	protected AnimatedModel mainSprite;

	/**
	 * Touch point minus the sprite centre at pickup, so the building keeps its grip point under
	 * the finger instead of jumping to it.
	 */
	private Vector3 dragOffset = new Vector3();

	protected AnimatedModel shadowSprite;

	/**
	 * animStart and animTarget are the ends of a smoothstep slide; animProgress goes from 0 to 1
	 * at effectiveDelta / 500 per frame, about 500 ms in total.
	 */
	private Vector3 animTarget = new Vector3();

	private Vector3 animStart = new Vector3();

	private float animProgress = 0.0F ;

	/**
	 * True while a dropped building slides to its snapped slot in state 20; when the slide ends,
	 * the confirm popup is built.
	 */
	private boolean animating = false ;

	/**
	 * Building in the target slot of a swap. It slides along with this one and has finishPlacement
	 * called on it when this building's placement ends.
	 */
	private Building partner = null ;

	/**
	 * State to go back to after edit mode or after a partner's slide back; -1 means none, and
	 * finishPlacement then uses state 4.
	 */
	private int previousState = -1;

	/**
	 * Slot id picked when the building is dropped, applied when event 3 (move) is confirmed.
	 */
	private int pendingTileId = -1;

	/**
	 * One entry per weights entry, indexed alongside weights and offsets; an entry is null when
	 * its tag is not found in the model.
	 */
	private ModifierNode[] childNodes = null;

	/**
	 * Clears the shadow, level model and main sprite, removes the road links at the centre cell
	 * and stops the idle sound before the base class detaches.
	 */
	@Override
	public void detach() {
		if ( shadowSprite != null ) {
    		shadowSprite.detach();
    		shadowSprite.clear();
    		shadowSprite = null;
    	}

    	if (mainSprite != null) {
    		mainSprite.detach();
    		mainSprite.clear();
    		mainSprite = null;
    	}

    	GameMap.removeConnections( (int) getCenter().x, (int) getCenter().y );

		if ( sprite != null ) {
			sprite.detach();
			sprite.clear();
			sprite = null;
		}

		if ( idleEffectId != -1 )
	    {
	        AudioManager.stop( idleEffectId );
	        idleEffectId = -1;
	    }

		super.detach();
	}

	/**
	 * Sets the building up from a Ride type. With withPapers false the instance is treated as new:
	 * category, variant, level-0 values, upgradeStep and state 0 are set. With withPapers true
	 * those fields are left as they were.
	 */
	public void initialize(Ride buildingType, int variant, int upgradeStep, boolean withPapers )
	{
		super.placeAt( buildingType.width , buildingType.height, variant, upgradeStep, buildingType.subObjects , false );

		this.buildingType = buildingType;

    	popup = null;

        // The same cycle formula as load; with count 0 the whole type.index becomes a single
        // cycle.
        cycleDuration = buildingType.index * 1000 / (buildingType.count + 1);

        if ( !withPapers )
        {
	        this.category = buildingType.getType();
	        this.variant = ParkManager.indexOfObject( category, buildingType );

	        baseCredits = buildingType.capacities[0] ;
	        baseXp = buildingType.counts[0] ;
	        basePaidCredits = buildingType.timers[0];

	        this.upgradeStep = buildingType.index;

	        this.state = 0 ;
        }

        if ( buildingType.weights == null || buildingType.weights.length == 0 ) return;
        // map every UV-animated part of the model to its own modifier node

        childNodes = new ModifierNode[buildingType.weights.length];

    	for ( int i = 0 ; i < buildingType.weights.length; i++ )
    	{
    		// Tags come from AnimatedModel.uvAnimKeys by the same index, so that array needs at
    		// least as many entries as weights.
    		SceneNode nodePiece = sprite.node.findByTag( AnimatedModel.uvAnimKeys[i] );

    		if ( nodePiece != null ) {
    			childNodes[i] = new ModifierNode( null );
    			childNodes[i].absorb( nodePiece );
    			childNodes[i].setOffset( 0.0f, 0.0f );

    			initTransformNodes( nodePiece );
    		}
    	}
	}

	public void onEvent(Gate e, int type)
	{
		// subclasses react to events here
	}

	/**
	 * Rebuilds a building from saved placement data. It finds the type by entity id, claims the
	 * slot, places the sprite, restores the nurture count and timer, builds the UV nodes, and then
	 * lets the base class load before the footprint is registered.
	 */
	@Override
	public void load( PlacementData building ) {

		if (accepts( CarouselRide.getRideKind() ) ) {
			category = 1;
		}
		else if (accepts( ShopTile.getShopKind() ) ) {
			category = 2;
		}
		else {
			category = 4;
		}

		Ride type = (Ride) ParkManager.findByName(building.entityId);
		this.buildingType = type;
        this.slot = building.slotId;
        Structure tile = GameMap.getRideSlotById( slot );

        tile.claim(this);

        sprite = new AnimatedModel();
        sprite.start( buildingType.subObjects );

        Vector2 center = tile.getTilePos();

        if ( center != null )
        {
	        tileX = (int) center.x;
	        tileY = (int) center.y;

	        Vector2 footPrint = getAnchor();

	        // The move target is the slot's centre tile minus half the footprint, rounded down by
	        // the shift.
	        moveTo( (int) center.x - ( (int) footPrint.x >> 1 ), (int) center.y - ( (int) footPrint.y >> 1 ) );

	    	// Pixel position is the tile times 32 plus half the footprint width, with y negated.
	    	// Example: tile (10,4) and footprint (4,2) give x = 320 + 64 = 384 and y = -(32 + 128)
	    	// = -160.
	    	float tilePosX = tileX * 32 + ( (int) footPrint.x * 32 >> 1 );
	    	int tilePosY = tileY * 32 ;

	        moveSprite( tilePosX , -( ( (int) footPrint.y * 32 >> 1 ) + tilePosY ) , 0.1f );
        }

        // In objectState 1 or 2 the sprite is not attached to the scene here.
        if ( building.objectState != 1 && building.objectState != 2 )
        {
	        sprite.attachTo( StateInGame.scene );
        }

        harvestCount = building.nurtureClicks;
        cycleDuration = type.index * 1000 / (type.count + 1);
        // The saved nurtureTime is in seconds and is turned into ms, with negatives clamped to 0.
        timeLeft = Math.max( 0, (int) building.nurtureTime * 1000 );

        if ( type.weights != null && type.weights.length != 0 )
        {
	        // map every UV-animated part of the model to its own modifier node
	        childNodes = new ModifierNode[type.weights.length];

	    	for ( int i = 0 ; i < type.weights.length ; i++ )
	    	{
	    		SceneNode nodePiece = sprite.node.findByTag( AnimatedModel.uvAnimKeys[i] );
	    		if ( nodePiece != null ) {
	    			childNodes[i] = new ModifierNode( null );
	    			childNodes[i].absorb( nodePiece );
	    			childNodes[i].setOffset( 0.0f, 0.0f );

	    			initTransformNodes( nodePiece );
	    		}
	    	}
        }
		variant = ParkManager.indexOfObject( category , type );

		super.load( building );

		refreshFootprint();
	}

	/**
	 * True for this class's kind 32 or for any kind the base class accepts.
	 */
	@Override
	public boolean accepts ( int kind ) {
		return getBuildingKind() == kind || super.accepts(kind);
	}

	/**
	 * Links a path connector only when the connector is open, (x, y) is the building's centre cell
	 * and the connection bit for the direction equals getBuildingId. The connector then gets that
	 * bit shifted left by the type's subtype; otherwise nothing changes and false is returned.
	 */
	@Override
	public final boolean canPlace( int direction, int x, int y, int distance, PathTile connector )
	{
		boolean connected;
		if ( connector.isOpenTile() && x == (int) getCenter().x && y == (int) getCenter().y
				&& GameMap.connectionBits[direction] == getBuildingId() )
		{
			connector.onStep( GameMap.connectionBits[direction] << buildingType.getSubType() );
			connected = true;
		}
		else
		{
			connected = false;
		}
		return connected;
	}

	@Override
    public int getKind() {
		return getBuildingKind();
	}

    /**
     * Ends edit mode. It snaps the sprite to its slot's world position, restores the saved state
     * (or 4), clears the shared instance and highlight, rebuilds the level model and shadow, and
     * reattaches the sprite. onUndo also moves the camera back to the slot.
     */
    public void finishPlacement( boolean onUndo )
    {
    	sprite.node.markDirty(true);

    	Vector3 worldPos = GameMap.getRideSlotById(slot).getWorldPos();

    	moveSprite( worldPos.x, worldPos.y, worldPos.z );

    	if ( onUndo )
    	{
    		StateInGame.engine.focusOn( worldPos.x, worldPos.y, worldPos.z, CameraController.distance, false );
    	}

       	// Checked before requestState, so getState still reports the edit state here.
       	if ( getState() == 20 && popup != null )
       	{
       		popup.dispose();
       		popup = null;
       	}

    	if (previousState == -1)
    		requestState( 4 );
    	else {
    		requestState( previousState );
    		previousState = -1;
    	}

        instance = null ;

		if ( highlightNode != null ) {
			highlightNode.dispose();
			highlightNode = null;
		}

		GameScreen.switchPanel( 0, -1 );

		updateMainSprite( level );
		updateShadow();

    	if (sprite.getNode() != null) {
    		sprite.detach();
    		sprite.attachTo( StateInGame.scene );
    	}
    	animating = false;
    	// The partner is finished with onUndo false, so the camera follows this building only;
    	// partner is cleared afterwards.
    	if (partner != null) {
    		partner.finishPlacement( false );
    		partner = null;
    	}
    }

    /**
     * Registers the building on every cell of its footprint from (tileX, tileY), rebuilds its
     * models, then links roads around the centre cell.
     */
    private void refreshFootprint ( )
    {
    	Vector2 footPrint = getAnchor();

    	for (int x = 0; x < footPrint.x; ++x)
        {
            for (int y = 0; y < footPrint.y; ++y)
            {
            	GameMap.addItem( tileX + x, tileY + y, this);
            }
        }

		updateMainSprite( level );
    	updateShadow();

        GameMap.connectRoadNeighbours( (int) getCenter().x, (int) getCenter().y );
    }

    /**
     * Pays out the cycle: credits scaled by the multiplier, plus the current level's counts and
     * timers values. It then resets the nurture count, starts a new cycle and tells the server.
     * Example: baseCredits 200 and multiplier 0.5 pay 300. The force argument is not read.
     */
    public void collect( boolean force )
    {
    	int credits = getScaledCredits( true );
        hidePopup();

        Vector3 position = sprite.getCenter();

		Ride type = (Ride) buildingType;

        // Credits always show 5 particles; the other two rewards show up to 5 and carry their full
        // amounts.
        ParticleSystem.spawn( position , 5, 2, credits );
        ParticleSystem.spawn( position, Math.min( 5, type.counts[level]), 1, type.counts[ level ] );
        ParticleSystem.spawn( position, Math.min( 5, type.timers[level]), 3, type.timers[ level ] );

		PMiPSP.EventEarnedFreeCredits( credits, "Collect from " + StringTable.getString(type.state) );
		PMiPSP.EventXPGained( type.counts[ level] , "Collect from " + StringTable.getString(type.state) , Progression.getLevel() );
		PMiPSP.EventEarnedPaidCredits( type.timers[ level], "Collect from " + StringTable.getString(type.state) );

        harvestCount = 0;

        timeLeft = cycleDuration;

        QuestManager.markPendingAll();

        requestState( 4 );
		ScriptQueue.getSession().completeNurture( getEntityId() , Progression.multiplier + 1.0F , StringTable.getString( type.state ) );
    }

    /**
     * this.state still holds the old state until super.setState runs at the end, so the first
     * switch handles leaving a state and the second tests the old state where it needs to.
     */
    @Override
    protected void setState(int state)
    {
        // Leaving a prompt state (17 or 18) disposes of its popup, so a popup never outlives its
        // prompt.
        switch (this.state) {
            case 17:
            case 18:
                if(popup != null)
    			{
    				popup.dispose();
    				popup = null;
    			}
            	break;

            default:
            	break;
        }

        switch ( state )
        {
        	case 5 :
        		onModeChanged( false );
        		break;
        	case 6 :
        		onModeChanged( true );
        		break;
        	// Nurture popup (image 214) reporting event 0, which updateState turns into a nurture
        	// call.
        	case 17 :
        		ActionScheduler.scheduleTimedJob( 386 , getEntityId() );
        		popup = new Button( false, null, 214, 210, 210, 210, 0 , 0 );

        		popup.setPosition( getScreenPosition() );
        		popup.setEvent( 1 , 0 , 0x52 );
        		break;
        	case 18:
            	createPopup ( );
            	break;

        	case 19:
        	{
        		phase = 0;
        		phaseTimer = 0;
        		Vector3 cameraPos =
        			new Vector3 ( sprite.getCenter().x + mainSprite.getCenter().x,
        					sprite.getCenter().y + mainSprite.getCenter().y,
        					sprite.getCenter().z + mainSprite.getCenter().z );

        		// Only a change to level 1 plays the camera sequence, and its variant depends on
        		// whether the camera distance is exactly 900.
        		if (level == 1 ) {
        			if (CameraController.distance == 900.0F) {
        				StateInGame.engine.beginSequence( cameraPos, 390, 30, true );
        				break;
        			}
        			StateInGame.engine.beginSequence( cameraPos, 391, 31, true );
        		}
        		break;
        	}
        	case 20:
        	{
        		// dropping the building after dragging: snap to the nearest free slot of the same size
        		if ( this.state == 21 )
               	{
               		Vector3 pickupPosition = sprite.getCenter();
               		Vector3 direction = new Vector3 ();
               		int shortestDistanceID = -1 ;
               		float distanceComponent = Float.MAX_VALUE;

               		for ( int i = 0 ; i < GameMap.rideSlots.length; i++ ) {
               	    	Structure otherSpot = GameMap.rideSlots[i];
               	    	// Candidates are slots that report isBuilt or the building's own slot, and
               	    	// they must also match the footprint width. The closest one is kept by
               	    	// squared distance to the pickup point.
               	    	if ( !otherSpot.isBuilt() && otherSpot.getBuildingId() != slot ) {
               				continue;
               			}

               			if (otherSpot.getWidth() != (int) getAnchor().x ) {
               				continue;
               			}

               			direction.copy( otherSpot.getWorldPos() );
               			direction.subtract( pickupPosition );

               			float distance = direction.lengthSquared();
               			if ( distance < distanceComponent) {
               				shortestDistanceID = i;
               				distanceComponent = distance;
               			}
               		}

               		Territory currentLand = GameMap.getThemeSlotAt(pickupPosition);
               		// True when the drop point lies on a territory slot that is built.
               		boolean canReachHome = currentLand != null && currentLand.isBuilt();

               		if (shortestDistanceID!=-1) {
               			Structure target = GameMap.rideSlots[shortestDistanceID];

               			pendingTileId = target.getBuildingId();

               			// A snap is taken if the nearest slot is within 512 units (262144
               			// squared), is the building's own slot, or the drop lies outside built
               			// territory. Otherwise no slide starts, though pendingTileId is already
               			// set.
               			if ( distanceComponent < 262144.0F || ( target.getBuildingId() == slot ) || !canReachHome ) {

                        	Vector3 targetPos = target.getWorldPos();

	    	        		animStart.copy( sprite.getCenter() );
	    	        		animTarget.copy( targetPos );

	    	        		StateInGame.engine.focusOn(
	    	        				targetPos.x, targetPos.y, targetPos.z, CameraController.distance, false );
	    	        		animProgress = 0.0F;
	    	        		animating = true;

                        	// if this tile is occupied, swap places with its building
	    	        		if ( target.isIdle() && target.getOwnerRef() != this ) {
	    	        			Building other = (Building) target.getOwnerRef();

	    	        			target.getWorldPos();
	    	                 	other.animStart.copy( other.sprite.getCenter() );
	    	        			Vector2 footPrint = getAnchor();
	    	                 	other.animTarget.set( tileX * 32 + ( (int) footPrint.x * 32 >> 1 ),
		                                 -(float) ( ( (int) footPrint.y * 32 >> 1 ) + tileY * 32 ), 0.1f );

	        					partner = other;

	        					if ( partner.getState() != 22 ) {
	        						partner.previousState = partner.getState();
	        					}
	    	        		}
               			}
               		}
               	}
                // Runs on every entry to state 20, with or without a drop.
                AudioManager.stop( ambientEffectId );
        		break;
        	}
        	case 22:
        		onModeChanged( true );
        		break;

        	default:
        		break;
        }

        super.setState( state );
    }

	public void onModeChanged( boolean repositioning )
	{
	}

    /**
     * Example: multiplier 0.25 and baseCredits 80 give (int)(1.25 * 80) = 100; the cast drops any
     * fraction.
     */
    public final int getScaledCredits( boolean target )
    {
        float multi = target ? 1.0F + Progression.multiplier : 1.0F;
        return (int) (multi * baseCredits);
    }

	/**
	 * Pays for a newly placed building, or uses a voucher if the type has one. It then registers
	 * the footprint, detaches the sprite, enters state 1 and queues a StartBuild request that
	 * carries the grant flag and this building.
	 */
	@Override
	public void togglePlacement()
	{
		super.togglePlacement();

        boolean grant = buildingType.hasVouchers();

        if ( !grant )
        {
            if ( buildingType.getQueued() > 0 )
            {
            	Progression.addXpChecked( -buildingType.getQueued(), false );
            	PMiPSP.EventSpentFreeCredits( buildingType.getQueued() , "Bought " + StringTable.getString(buildingType.state) , Progression.getLevel() );
            }

            if ( buildingType.getBusy() > 0 )
            {
            	Progression.addXp( -buildingType.getBusy() );
            	PMiPSP.EventSpentPaidCredits( buildingType.getBusy() , "Bought " + StringTable.getString(buildingType.state) , Progression.getLevel() );
            }
        }
        else
        {
            buildingType.useVoucher();
        }

        refreshFootprint();
        SoundManager.loadSlot( 86 );

        sprite.detach();

        requestState( 1 );

        MayhemClient apiClient = ScriptQueue.getSession();
        String atoken = ScriptQueue.getSessionState();
        int id = getEntityId();
        int kind = getKind();
        String asset = buildingType.label;

        StringResult sr = new StringResult();
        BuildStartRequest br = new BuildStartRequest ( apiClient, atoken, id,
        				this.slot, kind, asset, grant, this );
        sr.setCallback(br);

        ScriptQueue.enqueue( "StartBuild", sr, br );
	}

	/**
	 * timeLeft moves only while the cycle runs (not complete) and is clamped at 0, so the next
	 * updateState raises the prompt.
	 */
	@Override
	public final void reduceTime( int seconds )
	{
		super.reduceTime( seconds );

        if (!complete)
        {
            timeLeft = Math.max( 0, timeLeft - seconds );
        }
	}

    /**
     * With enqueue true, a random ambient sound is started at the sprite, but only when audible,
     * and its handle is kept. With enqueue false, the effect goes to SoundManager.loadSlot and no
     * handle is kept. A still-playing handle (state 4, 3 or 0) stops either path.
     */
    public final void startAmbientEffect( boolean enqueue )
    {
        if ( ambientEffectId != -1 )
        {
            int state = AudioManager.getState( ambientEffectId );
            if (state == 4 || state == 3 || state == 0 )
            {
               return;
            }
        }

    	Ride type = (Ride) buildingType;

        if ( type.ids.length <= 0 ) return;
        if ( enqueue && !SoundManager.isAudible( sprite.getCenter() ) ) return;

        int effect = type.ids[ CommonUtils.randomInRange( 0, type.ids.length - 1 ) ];
        if (effect != -1)
        {
	        if ( enqueue )
	        {
	    		sprite.getCenter();
	        	ambientEffectId = SoundManager.request( false, effect, sprite.head );
	        }
	        else
	        {
	        	SoundManager.loadSlot( effect );
	        }
        }
    }

    /**
     * On build completion it sends the quest event for the building's kind, starts the first
     * cycle, shows the level-0 rewards (unscaled credits plus counts and timers), and queues
     * CompleteBuild before the base class runs.
     */
    @Override
    protected void completeBuild()
    {
		if (accepts( CarouselRide.getRideKind() ) ) {
			QuestManager.dispatchEventE( (BuildingData) buildingType );
		}
		else if (accepts( ShopTile.getShopKind() ) ) {
			QuestManager.dispatchEventF( (Path) buildingType );
		}

        timeLeft = cycleDuration;

        harvestCount = 0;

		Ride type = (Ride) buildingType;

        int xp = getScaledCredits( false ) ;
		int cash = type.counts[ level ];
		int gold = type.timers[ level ];

        Vector3 position = sprite.getCenter();

        ParticleSystem.spawn( position , 5, 2, Math.abs( xp ) );
        ParticleSystem.spawn( position, Math.min( 5, cash), 1, cash );
        ParticleSystem.spawn( position, Math.min( 5, gold), 3, gold );

		PMiPSP.EventEarnedFreeCredits( xp, StringTable.getString(buildingType.state) + " Built" );
		PMiPSP.EventXPGained( cash , "Built " + StringTable.getString(buildingType.state) , Progression.getLevel() );
		PMiPSP.EventEarnedPaidCredits( gold, StringTable.getString(buildingType.state) + " Built" );

		MayhemClient apiClient = ScriptQueue.getSession();
	    String atoken = ScriptQueue.getSessionState();
	    int id = getEntityId();

	    StringResult sr = new StringResult();
	    CompleteBuildRequest cr = new CompleteBuildRequest (apiClient, atoken,
	        				id );
	    sr.setCallback(cr);

	    ScriptQueue.enqueue( "CompleteBuild", sr, cr );

		super.completeBuild();
    }

    /**
     * Besides its check, this starts an upgrade. A selectable building that can pay type.flags has
     * the cost taken, starts the upgrade, claims this frame's input and queues StartUpgrade, then
     * returns true. Not enough points shows a shortfall panel; not selectable shows an error; both
     * return false.
     */
    @Override
    public final boolean isRepairable()
    {
    	boolean IS_REPAIRABLE = false;
        if ( isSelectable() )
        {
	    	Ride type = (Ride) buildingType;

            if ( type.flags <= Progression.getXpPoints(true) )
            {
            	Progression.addXpChecked( -type.flags, false );

            	PMiPSP.EventSpentFreeCredits( type.flags , "Upgrade " + StringTable.getString(type.state), Progression.getLevel() );
                startUpgrade();

                GameConfig.inputClaimed = true;

                MayhemClient apiClient = ScriptQueue.getSession();
                String atoken = ScriptQueue.getSessionState();
                int id = getEntityId();

                StringResult sr = new StringResult();
                StartWorldInstanceTask sr1 = new StartWorldInstanceTask (apiClient, atoken,
                				id);
                sr.setCallback(sr1);

                ScriptQueue.enqueue( "StartUpgrade", sr, sr1 );

                IS_REPAIRABLE = true ;
            }
            else
            {
                DialogQueue.showPanel( StringTable.getString( 0x160003 ), StringTable.getString( 0x160002 ), new MutableInt( type.flags - Progression.getXpPoints(true) ), 0, true, 0x55 );
            }
        }
        else
        {
            DialogQueue.showErrorDialog( StringTable.getString( 0xB0006 ), StringTable.getString( 0xB0044 ), null, -1, 0 , false );
        }

		return IS_REPAIRABLE;
    }

	@Override
	public final void openMenu()
	{
		super.openMenu();
	}

	/**
	 * Order of precedence: build timer label, then popup image, then the base value.
	 */
	@Override
	public final int getEffectProgress()
	{
		return buildTimer != null ? buildTimer.getLabelId() :
        	( popup != null ? popup.getBaseImage() : super.getEffectProgress() );
	}

	/**
	 * Queues the SellAttraction request before the base refresh runs.
	 */
	@Override
	public void refresh()
	{
        MayhemClient apiClient = ScriptQueue.getSession();
        String atoken = ScriptQueue.getSessionState();
        int id = getEntityId();

        StringResult sr = new StringResult();
        SellRequest sr1 = new SellRequest (apiClient, atoken, id);

        sr.setCallback(sr1);

        ScriptQueue.enqueue( "SellAttraction", sr, sr1 );

		super.refresh();
	}

	/**
	 * Only when the base class agrees to skip does the level-up animation start and the skip get
	 * logged.
	 */
	@Override
	public final boolean skipUpgrade()
	{
		if ( !super.skipUpgrade() ) {
			return false;
		}

		requestState( 19 );

	    GameLog.log( new LogEntry( 1L, "Skip upgrade" ) );

		return true;
	}

	@Override
    protected final void onCancel()
    {
        // Raises the level by one.
        level += 1;
    }

	@Override
    public boolean isSelectable()
    {
        // Upgrades need no build time left, a level below 3, the feature flag and a finished
        // build.
        return remainingTime == 0 && level < 3 && Progression.featureOneOn && isBuilt();
    }

	@Override
	public int update()
	{
		int buttonPressed = super.update();

		// scroll the UV-animated parts of the model
    	if ( childNodes != null && ( buildingType.subObjects != 494 ||
    			( sprite.getState() != null && sprite.getState().hasClip() ) ) ) {

			Ride type = (Ride) buildingType;

    		for ( int i = 0 ; i < childNodes.length; i++ ) {
    			if ( childNodes[i] == null ) continue;
    			// Offsets fall by frameDelta / 1000 times the per-part speed and are wrapped once
    			// into 0 to 1. Example: 0.01 - 0.04 * 0.5 = -0.01 wraps to 0.99.
    			float u = childNodes[i].offsetX - GameMain.frameDelta / 1000.0f * type.weights[i];
    			float v = childNodes[i].offsetY - GameMain.frameDelta / 1000.0f * type.offsets[i];

    			if ( u > 1 ) {
    				u -= 1;
    			}
    			if ( v > 1 ) {
    				v -= 1;
    			}
    			if ( u < 0 ) {
    				u += 1;
    			}
    			if ( v < 0 ) {
    				v += 1;
    			}

    			childNodes[i].setOffset( u, v );
    		}
    	}

        // State 22 is a partner sliding back to its own slot, raised to z 10 while it moves; at
        // the end it returns to its saved state.
        if ( state == 22 )
        {
    		sprite.node.markDirty(true);

    		animProgress += GameMain.effectiveDelta / 500.0f;
    		animProgress = Math.min( animProgress, 1.0F );

    		new Vector3 ( sprite.getCenter() );

    		Vector3 ret = Vector3.smoothStep( animStart, animTarget, animProgress );

    		moveSprite( ret.x, ret.y, 10.0F );
    		if ( animProgress >= 1.0f ) {
    			animating = false;
    			animProgress = 0.0F;

            	requestState( previousState );
    			previousState = -1;
            }
        }
        else if ( state != 20 && state != 21 )
        {
        	if ( !TutorialScript.tutorialOn )
        		buttonPressed = updateState();
        }
        else
        {
        	// The no-event value for edit mode, kept apart from updateState's 16777215 so the
        	// pickup test below fires only on frames without a popup event.
        	int pressed = 16777214;
        	if ( popup != null && !TutorialScript.tutorialOn )
        	{
        		pressed = popup.updateAndGetEvent();
        		if ( popup.isFadedOut() )
        		{
        			popup.dispose();
        			popup = null;
        		}
        	}

    		// Event 2 confirms the swap set up on drop; slots, tiles, map cells and slot owners
    		// are all exchanged before the state is left.
    		if ( pressed == 2 ) {
    			// confirm: swap places with the partner building
    			if ( partner != null ) {
    				int swapSlot = slot;
    				int swapPartnerSlot = partner.slot;

    				partner.slot = swapSlot;
    				slot = swapPartnerSlot;

    				int pickupTileX = tileX, pickupTileY = tileY;
    				int targetTileX = partner.tileX, targetTileY = partner.tileY;

    				Vector2 footPrint = getAnchor();
    				Vector2 partnerFootPrint = partner.getAnchor();

			    	// Each footprint is cleared and filled with its own building's size; snapping
			    	// only checks that the widths are equal.
			    	for (int x = 0; x < footPrint.x; ++x)
			        {
			            for (int y = 0; y < footPrint.y; ++y)
			            {
			            	// Both footprints are cleared before either is filled again, so no
			            	// removal touches cells that were just filled for the other building.
			            	GameMap.removeItemOfType( tileX + x, tileY + y, getKind(), false );
			            }
			        }

			    	for (int x = 0; x < partnerFootPrint.x; ++x)
			        {
			            for (int y = 0; y < partnerFootPrint.y; ++y)
			            {
			            	GameMap.removeItemOfType( partner.tileX + x, partner.tileY + y, partner.getKind(), false );
			            }
			        }

			    	for (int x = 0; x < partnerFootPrint.x; ++x )
			        {
			            for (int y = 0; y < partnerFootPrint.y; ++y )
			            {
			                GameMap.addItem( pickupTileX + x, pickupTileY + y, partner );
			            }
			        }

			    	for (int x = 0; x < footPrint.x; ++x )
			        {
			            for (int y = 0; y < footPrint.y; ++y )
			            {
			                GameMap.addItem( targetTileX + x, targetTileY + y, this );
			            }
			        }

			    	tileX = targetTileX;
			    	tileY = targetTileY;

			    	partner.tileX = pickupTileX;
			    	partner.tileY = pickupTileY;

			    	GameMap.getRideSlotById( swapPartnerSlot ).setOwner( this );
			    	GameMap.getRideSlotById( swapSlot ).setOwner( partner );

			    	// The server gets this building's new slot here; no move call is made for the
			    	// partner.
			    	ScriptQueue.getSession().moveAttraction( getEntityId(), slot );
    			}

    			popup.dispose();
    			popup = null;
    			StateInGame.exitState();
    		}
    		else if ( pressed == 3 ) {
    			// confirm: move to the free slot that was picked on drop
               	int oldSlot = slot;
               	int newSlot = pendingTileId;

               	if ( oldSlot != newSlot ) {
               		slot = newSlot;
               		Vector2 footPrint = getAnchor();

	                for ( int x = 0; x < footPrint.x; ++x )
	                {
	                    for ( int y = 0; y < footPrint.y; ++y )
	                    {
	                        GameMap.removeItemOfType( tileX + x, tileY + y, getKind(), false );
	                    }
	                }

	            	Structure newTile = GameMap.getRideSlotById( slot );
	            	Structure oldTile = GameMap.getRideSlotById( oldSlot );

	            	Vector2 center = newTile.getTilePos();

	            	if ( center != null )
	            	{
	            		tileX = (int) center.x;
	            		tileY = (int) center.y;

	            		Vector2 size = getAnchor();

	            	    moveTo( (int) center.x - ( (int) size.x >> 1 ), (int) center.y - ( (int) size.y >> 1 ) );

	            		float tilePosX = tileX * 32 + ( (int) size.x * 32 >> 1 );
	            		int tilePosY = tileY * 32 ;

	            	    moveSprite( tilePosX , -( ( (int) size.y * 32 >> 1 ) + tilePosY ) , 0.1f );

	                    newTile.claim(this);
	            	}

	            	// The old slot is released after the new one is claimed; the footprint is then
	            	// filled again at the new tile origin.
	            	oldTile.detach();

	                for ( int x = 0; x < footPrint.x; ++x )
	                {
	                    for ( int y = 0; y < footPrint.y; ++y )
	                    {
	                    	GameMap.addItem( tileX + x, tileY + y, this );
	                    }
	                }
	                ScriptQueue.getSession().moveAttraction( getEntityId(), slot );
	                GameMap.connectRoadNeighbours( (int) getCenter().x, (int) getCenter().y );
               	}
    			popup.dispose();
    			popup = null;
    			StateInGame.exitState();
    		}
        	else
        	{
   			 	if ( sprite != null ) {
           			sprite.node.markDirty(true);
   			 	}

	            if ( partner != null ) {
	            	partner.sprite.node.markDirty(true);
	            }

	            // pulse the highlight colour
        		ModifierNode m = highlightNode;

                // A triangle wave with a 1600 ms period: alpha rises from 0 to 800 and falls back.
                // The colour runs from red 36, green 152, blue 16 up to 182, 255, 33, fully
                // opaque. Example: alpha 400 gives 109, 203, 24.
                int alpha = Math.abs( (int) FrameClock.getCurrentTime() ) % 1600;

                if ( alpha > 800 ) alpha = 1600 - alpha;

                int index = ( alpha * 146 / 800 + 36 << 16 ) + ( alpha * 103 / 800 + 152 << 8 );
                m.setIndex( alpha * 17 / 800 + 16 + index | 0xFF000000 );

                if ( state == 20 )
                {
                	StateInGame.engine.update();

        			if ( animating ) {
	        			animProgress += GameMain.effectiveDelta / 500.0f;
	            		animProgress = Math.min( animProgress, 1.0F );

	            		new Vector3 ( sprite.getCenter() );

	            		Vector3 ret = Vector3.smoothStep( animStart, animTarget, animProgress );

	            		moveSprite( ret.x, ret.y, 10.0F );

	            		if ( partner != null ) {
	            			new Vector3 ( partner.sprite.getCenter() );
		            		Vector3 ret2 = Vector3.smoothStep( partner.animStart, partner.animTarget, animProgress );

	            			partner.moveSprite( ret2.x, ret2.y, 10.0F );
	    				}

	            		if ( animProgress >= 1.0f ) {
	            			animating = false;
	            			animProgress = 0.0F;

                        	if ( popup != null )
                        		popup.dispose();

                        	// After the slide ends, a confirm popup (image 216) appears: event 2
                        	// when there is a partner to swap with, event 3 for a plain move.
                        	if ( partner != null ) {
        						popup = new Button( false, null, 216, 221, 221, 221, 0 , 0 );

        			        	popup.setPosition( getScreenPosition() );
        			        	popup.setEvent( 1, 2 , 0x83 );
        					}
        					else {
	        					popup = new Button( false, null, 216, 221, 221, 221, 0 , 0 );

        			        	popup.setPosition( getScreenPosition() );
        			        	popup.setEvent( 1, 3 , 0x83 );
        					}
	                    }
        			}

	        		if ( pressed == 16777214 ) {
	        			// a touch on the building itself picks it up for dragging
	        			boolean hitOnStructure;

	        	        Vector3 targetWorldNav = TouchTracker.getTouchWorldPos();

	        	        if ( targetWorldNav != null ) {
	        	        	Vector3 direction = new Vector3 ( targetWorldNav );
	        	        	Vector2 footPrint = getAnchor();

	        	        	direction.subtract( sprite.getCenter() );

	        	        	float distanceComponent = direction.lengthSquared();
	        	        	float structSize = footPrint.x * 32.0F;

	        	        	// A touch counts as a hit when it is within footprint width * 32 of
	        	        	// the sprite centre, compared squared. Example: width 3 gives radius
	        	        	// 96 and threshold 9216.
	        	        	hitOnStructure = distanceComponent < footPrint.x * 32.0F * structSize;
	        	        }
	        	        else {
	        	        	hitOnStructure = false;
	        	        }

	        			if ( hitOnStructure ) {
	        				// send the partner back to its own slot
	        				if ( partner != null ) {
	        					partner.animStart.copy( partner.sprite.getCenter() );

	        					Vector2 footPrint = partner.getAnchor();
	        					partner.animTarget.set( partner.tileX * 32 + ( (int) footPrint.x * 32 >> 1 ),
	        							-(float) ( ( (int) footPrint.y * 32 >> 1 ) + partner.tileY * 32 ), 0.1f );

	        					partner.animProgress = 0.0F;

	        					partner.onModeChanged( true );

	        					if ( partner.getState() != 22 ) {
	        						partner.previousState = partner.getState();
	        					}

	        					partner.requestState( 22 );

	        					partner = null;
	        				}

	        				dragOffset.copy( TouchTracker.getTouchWorldPos() );
	        				dragOffset.subtract( sprite.getCenter() );

	        				requestState( 21 );

	        				if ( popup != null ) {
	        					popup.dispose();
	        					popup = null;
	        				}
	        			}
	        		}
                }
                else if ( state == 21 )
                {
                	// Lifting the finger goes back to state 20, and that change from 21 is what
                	// runs the snap search in setState.
                	if ( !TouchTracker.isTouchActive() )
                	{
                		requestState( 20 );
                	}
                	else
                	{
                		// follow the finger while dragging
                		Vector3 touch = TouchTracker.getTouchWorldPos();
                		Vector3 before = new Vector3 ( sprite.getCenter() );

                		// The sprite follows the touch minus the grip offset, raised to z 10 above
                		// other models.
                		moveSprite( touch.x - dragOffset.x, touch.y - dragOffset.y, 10.0F );

                		before.copy( sprite.getCenter() );

                		GameMap.moveCameraToHover( (Vector2) null );

                		if ( popup != null && !popup.isActive() ) {
                			popup.dispose();
                			popup = null;
                		}
                	}
                }
        	}
        }

    	return buttonPressed;
	}

	/**
	 * The popup is drawn only outside the tutorial, in game state 1 or 20, and when the building
	 * is on screen; its position is updated each draw so it follows the camera.
	 */
	@Override
	public void draw()
	{
		super.draw();

		if ( popup != null && !TutorialScript.tutorialOn
				&& ( StateInGame.getCurrentState() == 1 || StateInGame.getCurrentState() == 20 ) )
		{
			Vector2 screenPosition = getScreenPosition();
			if ( isOnScreen( screenPosition ) )
			{
				popup.setPosition( screenPosition );
				popup.renderTree();
			}
		}
	}

	/**
	 * Edit mode is left before the base sell runs. Then the top item of this kind is removed from
	 * each footprint cell and the slot is updated.
	 */
	@Override
	public void sell()
	{
		if ( StateInGame.getCurrentState() == 20 )
		{
			StateInGame.exitState();
		}

		super.sell();

		onModeChanged( true );

		SoundManager.request( true, 77, sprite.head );

		int originX = tileX;
		int originY = tileY;

		Vector2 footPrint = getAnchor();
		for ( int x = 0; x < (int) footPrint.x; x++ )
		{
			for ( int y = 0; y < (int) footPrint.y; y++ )
			{
				GameMap.removeTopItem( originX + x, originY + y, getKind() );
			}
		}

		GameMap.updateRideSlotsById( slot );
	}
}
