/*
 * Places, restores and re-themes the statue that anchors a theme territory slot. registerSlot
 * handles a new placement: it centres the footprint on the selected slot and charges for it or
 * uses a voucher. It then queues a CreateThemeStatueTask, marks the map tiles and attaches the
 * statue to the slot's Territory. load rebuilds the same links from a saved TaggedValue without
 * charging or sending requests. changeTheme swaps the model and territory walls, charges the new
 * theme's cost, notifies every shop and queues a SwapStatueRequest.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.gfx.Font;
import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.entity.Building;
import xlarge.dk.progressivemedia.skeleton.entity2.Sign;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.CameraController;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.ParticleManager;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.QuestManager;
import xlarge.dk.progressivemedia.skeleton.actions.ParkManager;
import xlarge.dk.progressivemedia.skeleton.requests.CreateThemeStatueTask;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.requests.SwapStatueRequest;
import xlarge.dk.progressivemedia.skeleton.requests.TaggedValue;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;

public final class ThemeStatue
extends Building
{

	/**
	 * Within this class only load assigns this, from whether the territory reports all children
	 * done after rebuilding.
	 */
	public boolean ready = false;



	/**
	 * Returns the same type code 27 that getType and matchesType use.
	 */
	public static int isBuilding()
	{
		return 27;
	}



	@Override
	public final boolean matchesType(final int type)
	{
		return type == 27 || super.matchesType(type);
	}


	@Override
	public final int getType()
	{
		return 27;
	}


	@Override
	public final void setPendingState(final int newState)
	{
		super.setPendingState(newState);
	}


	@Override
	public final void registerSlot()
	{
		ParkSession.addBuilding(this);

		QuestManager.dispatchHEvent((Sign)config);

		// The selected theme id becomes this statue's slot; it keys the territory lookup, the
		// create request and the script cancellation below.
		slot = GameMap.getSelectedThemeId();

		Vector2 selectedSlotPos = null;

		// DETERMINE IF A SLOT GOT SELECTED
		if ( GameMap.getSelectedThemeId() != -1 )
		{
			selectedSlotPos = GameMap.getThemeSlotPosition( GameMap.selectedSlotIndex );
		}

		// WAS A SLOT SELECTED?
		if ( selectedSlotPos != null )
		{
			// SET CENTER OF BUILDING (TILES ARE 32 UNITS WIDE)
			setTile( (int)selectedSlotPos.x - (config.level >> 1), (int)selectedSlotPos.y - (config.maxLevel >> 1) );

			// Worked example: level 4, maxLevel 2 and slot position (10,6) give tile (8,5), then x
			// = 256 + 64 = 320 and y = -(160 + 32) = -192; the shift applies after the multiply.
			setPosition( (tileX * 32) + (config.level * 32 >> 1),
						-((tileY * 32) + (config.maxLevel * 32 >> 1)),
						0.1f );
		}

		// Runs after the tile and position are set, so the base registration sees the final
		// placement.
		super.registerSlot();

		// Without vouchers both cost amounts are charged locally before the server request is
		// queued; with a voucher neither charge nor request happens here.
		if ( !config.hasVouchers() )
		{
			//Spend on local game data
			if ( config.getState() > 0 )
			{
				// The getState amount is deducted and reported as free credits spent; the getTimer
				// amount below goes through addPoints and is reported as paid credits.
				Progression.addPointsOrDeduct( -config.getState(), false );
				PMiPSP.EventSpentFreeCredits( config.getState(), "Bought " + StringTable.getString( config.typeKey ), Progression.getLevel() );
			}

			if ( config.getTimer() > 0 )
			{
				Progression.addPoints( -config.getTimer() );
				PMiPSP.EventSpentPaidCredits( config.getTimer(), "Bought " + StringTable.getString( config.typeKey ), Progression.getLevel() );
			}

			// CREATE A REQUEST TO BUY THE ITEM
			{
				ParkService session = TaskQueue.getSessionState();
				int id = getObjectId();
				int slot = this.slot;
				String label = config.label;
				AsyncTask2 task = new AsyncTask2();
				// The request carries this object's id, the slot and the theme label so the server
				// can record the purchase.
				CreateThemeStatueTask request = new CreateThemeStatueTask( session, id, slot, label );
				task.setExecutor(request);
				TaskQueue.enqueue("BuildThemeStatue", task, request);
			}
		}
		else
		{
			// USE VOUCHER
			config.useVoucher();
		}

		//Set tile area

		Vector2 entityDims = getAnchor();

		// Claims every tile of the level by maxLevel footprint from getAnchor, starting at the
		// top-left tile.
		for ( int x_off = 0; x_off < entityDims.x; x_off++ )
		{
			for ( int off_y = 0; off_y < entityDims.y; off_y++ )
			{
				GameMap.addObject( tileX + x_off, tileY + off_y, this );
			}
		}

		setPendingState( 4 );



		Sign statue = (Sign)config;

		// SELECT INTERNAL TILE
		if ( statue.slotIndex != -1 )
		{
			selectTile( statue.slotIndex, 0, true, false );
		}



		// GET THE THEME AREA OF THIS SLOT
		Territory theme = GameMap.findThemeSlotById(slot);

		// ADD THIS STATUE AS A CHILD
		theme.attach(this);

		// Attaching first lets the slot's rides be assigned and hidden using the updated
		// territory.
		GameMap.assignRidesToSlot( theme );

		GameMap.hideRidesWithState( theme.getUnitType() );




		// CANCEL EVENT LISTENERS FOR THIS SLOT
		ScriptManager.cancelByKindAndId( 5474, slot );

		playPlacementEffect();
	}



	/**
	 * Spawns placement particles at the model, then picks camera shot 388/28 only when zoom equals
	 * exactly 900.0f, and 389/29 otherwise.
	 */
	private void playPlacementEffect()
	{
		// SPAWN PLACEMENT EFFECTS
		ParticleManager.spawn( animation.getWorldPosition(), 0, 1, 0 );

		// CHOOSE THE SHOT BY CAMERA ZOOM
		if (CameraController.zoom == 900.0f)
		{
			ParkSession.engine.beginShot(animation.getWorldPosition(), 388, 28, true);
		}
		else
		{
			ParkSession.engine.beginShot(animation.getWorldPosition(), 389, 29, true);
		}
	}



	/**
	 * Looks sign up in ParkManager.walls by reference; if it is absent, themeIndex keeps its
	 * previous value while config still changes.
	 */
	private void selectTheme(Sign sign)
	{
		config = sign;

		for ( int i = 0; i < ParkManager.walls.length; i++ )
		{
			if ( ParkManager.walls[ i ] == sign )
			{
				themeIndex = i;

				break;
			}
		}
	}




	/**
	 * Restore path: the tag names the theme and the value is the slot id; costs, requests and
	 * placement effects are not applied here.
	 */
	public final void load( TaggedValue tagValue )
	{
		id = tagValue.id;

		// Keeps later ids above every loaded one, e.g. loading id 7 while nextId is 3 raises it to
		// 8.
		nextId = Math.max( nextId, id + 1 );

		slot = tagValue.value;

		Territory theme = GameMap.findThemeSlotById(slot);

		// ADD THIS STATUE AS A CHILD
		theme.attach(this);

		// Resolves the saved tag to an index into ParkManager.walls, which then supplies config.
		themeIndex = ParkManager.indexOfName( 5, tagValue.tag );

		config = ParkManager.walls[ themeIndex ];

		animation = new Model();
		animation.play(config.mapModel);

		Vector2 tilePos		= theme.getTilePosition();

		if (tilePos != null)
		{
			tileX = (int)tilePos.x;
			tileY = (int)tilePos.y;

			Vector2 entityAnchor = getAnchor();

			// The same centring as registerSlot, but with dimensions read through getAnchor, so
			// config must already be set above.
			setTile( (int)tilePos.x - ((int)entityAnchor.x >> 1), (int)tilePos.y - ((int)entityAnchor.y >> 1) );

			float anchor_x = (tileX * 32) + ((int)entityAnchor.x * 32 >> 1);
			int anchor_y = (tileY * 32) + ((int)entityAnchor.y * 32 >> 1);

			setPosition(anchor_x, -anchor_y, 0.1f);
		}

		animation.attachTo( ParkSession.cameraController );

		ParkSession.addBuilding( this );

		Vector2 areaSize = getAnchor();

		for ( int x_offset = 0; x_offset < areaSize.x; x_offset++ )
		{
			for ( int y_offset = 0; y_offset < areaSize.y; y_offset++ )
			{
				GameMap.addObject( tileX + x_offset, tileY + y_offset, this );
			}
		}


		Sign wall = (Sign)config;

		// SELECT INTERNAL TILE
		if ( wall.slotIndex != -1 )
		{
			selectTile( wall.slotIndex, 0, true, false );
		}




		// Rebuilds the territory before the ready check so allChildrenDone reflects this statue's
		// restored state.
		theme.build( -1, false );

		super.setPendingState( 4 );



		ready = theme.allChildrenDone();
	}



	// SWAP THEME TILES CONFIGS
	public final void changeTheme(Sign newTheme)
	{
		// The old theme is kept only so quest handlers can be moved from it to the new one at the
		// end.
		Sign oldTheme = (Sign)config;

		selectTheme( newTheme );

		// The new model is placed at the old model's world position and attached before the old
		// one is detached, so the statue keeps its spot.
		Model statue = new Model();
		statue.playLooped(newTheme.mapModel, false);
		statue.setPositionVector(animation.getWorldPosition());
		statue.attachTo( ParkSession.cameraController );

		animation.detach();
		animation.reset();
		animation = statue;

		// REBUILD TERRITORY WITH NEW THEME
		Territory theme = GameMap.findThemeSlotById(slot);

		// Walls are cleared and rebuilt so the territory takes on the new theme.
		theme.clearWalls( true );

		theme.build(-1, true);

		theme.playSound();


		GameMap.hideRidesWithState( slot );

		ParkSession.refreshTileStates(slot);



		//Spend on local game data
		if ( config.getState() > 0 )
		{
			// selectTheme already replaced config, so these charges and the logged label belong to
			// the new theme.
			Progression.addPointsOrDeduct( -config.getState(), false );
			PMiPSP.EventSpentFreeCredits( config.getState(), "Change Theme to " + StringTable.getString( config.typeKey ), Progression.getLevel() );
		}

		if ( config.getTimer() > 0 )
		{
			Progression.addPoints( -config.getTimer() );
			PMiPSP.EventSpentPaidCredits( config.getTimer(), "Change Theme to " + StringTable.getString( config.typeKey ), Progression.getLevel() );
		}


		// NOTIFY ALL BUILDINGS OF THE NEW THEME
		for ( int index = 0; index < ParkSession.getShopCount(); index++ )
		{
			// Every shop is told of the new theme along with the territory's unit type.
			ShopBuilding belonging = ParkSession.getShop( index );

			belonging.onStateChanged( newTheme, theme.getUnitType() );
		}



		// SELECT INTERNAL TILE
		if ( newTheme.slotIndex != -1 )
		{
			selectTile( newTheme.slotIndex, 0, true, false );
		}



		// SEND REQUEST TO REPLACE STATUE
		{
			ParkService session = TaskQueue.getSessionState();
			int oldId = getObjectId();
			String newName = newTheme.label;
			AsyncTask2 task = new AsyncTask2();
			// Only the object id and the new label are sent; the slot is unchanged by a swap.
			SwapStatueRequest request = new SwapStatueRequest( session, oldId, newName );
			task.setExecutor(request);
			TaskQueue.enqueue("ChangeThemeStatue", task, request);
		}

		QuestManager.replaceHEventHandlers(oldTheme, newTheme);

		playPlacementEffect();
	}



	public final Sign getTheme()
	{
		return (Sign)config;
	}


	public final boolean isReady()
	{
		return ready;
	}



	@Override
	public final Vector2 getAnchor()
	{
		// Width comes from config.level and height from config.maxLevel; the result is null when
		// no config is set.
		Vector2 dims = null;

		if ( config != null )
		{
			dims = new Vector2();

			dims.set( (float)config.level, (float)config.maxLevel );
		}

		return dims;
	}



	public final void placeAt( Sign newTheme, int canX, int canY )
	{
		// Places the model with -1,-1 as the tile arguments; the given coordinates are not passed
		// on.
		super.place( newTheme.level, newTheme.maxLevel, -1, -1, newTheme.mapModel, false );

		selectTheme( newTheme );
	}


	@Override
	public final int update(  )
	{
		return super.update();
	}


	@Override
	public final int computeTileOffset(int canX)
	{
		// Draws three debug lines, advancing the coordinate by Font.ascent[12] each time, and
		// returns it so the caller can continue after them; it needs config set because dims is
		// read.
		Vector2 dims = getAnchor();

		Graphics.drawText(2, canX, "TerritoryBuilding:", 0);

		canX += Font.ascent[12];

		Graphics.drawText(2, canX, "dimensions -> " + (int)dims.x + ", " + (int)dims.y, 0);

		canX += Font.ascent[12];

		Graphics.drawText(2, canX, "position -> " + tileX + ", " + tileY, 0);

		canX += Font.ascent[12];

		return canX;
	}






	/**
	 * Index of the current theme in ParkManager.walls, set by selectTheme and load.
	 */
	public int themeIndex;

}
