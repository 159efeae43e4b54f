package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.skeleton.actions.GameHud;
import xlarge.dk.progressivemedia.skeleton.actions.ParkManager;
import xlarge.dk.progressivemedia.skeleton.dialogs.CounterPopup;
import xlarge.dk.progressivemedia.skeleton.entity.Building;
import xlarge.dk.progressivemedia.skeleton.entity2.Counter;
import xlarge.dk.progressivemedia.skeleton.particle.GameMap;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.particle.QuestManager;
import xlarge.dk.progressivemedia.skeleton.particle.Quest;
import xlarge.dk.progressivemedia.skeleton.particles.ScaffoldTask;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.xml.XmlParser;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public final class GridBoard extends Building
	{

	// Pairs of sprite ids: each even entry is replaced by the entry after it
	public static final int[] tileIds = new int[] {
		 252, 253,
		 254, 255,
		 259, 260,
		 261, 262,
		 266, 267,
		 268, 269,
	};
	/**
	 * Rows are tile slots 0 to 4 and columns are tile types; placeTile reads the sprite id as
	 * neighbourTable[tileIdx][tileType], so tileType must be 0 to 3.
	 */
	public static int[][] neighbourTable = {	
		{ -1, 264, 271, 257},
		{ -1, 265, 272, 258},
		{ -1, 259, 266, 252},
		{ -1, 261, 268, 254},
		{ -1, 263, 270, 256},
	};

 	public GridBoard() 
 		{}

	public ScaffoldTask[] tiles;
	protected Model model;
	
	/**
	 * Sends the encoded tile state to the task queue
	 */
	public static void saveState()
		{
		TaskQueue.getSessionState().modifyParkOffice(TaskQueue.getSessionId(), 
				GameMap.parkOffice.encodeState());
		}

	private void unlockTile(int idx, boolean silent)
		{
		tiles[idx].locked = false;
		if (!silent)
			{ 
			String title = StringTable.getString(0x000C0000 + idx); 			
			String text = StringTable.getString(0x000B0040); 	
			GameState.enqueue(new CounterPopup(187, true, 
				title, text, 0, true));			
			}
		}
	
	/**
	 * Returns the column holding the sprite id, or -1 when the row has none.
	 */
	public static int indexOfNeighbour(int tileIdx, int type)
		{
		for (int i = 0; i < neighbourTable[tileIdx].length; ++i)
			{ if (type == neighbourTable[tileIdx][i]) { return i; } }
		return -1;		
		}
	
	public int pendingShape = -1;
	/** Returns item index configured for tileID */
	private static int mapTileId(int origId)
		{
		for (int i = 0; i < tileIds.length; i += 2)
			{ if (origId == tileIds[i]) { origId = tileIds[i+1]; break; } }
		return origId;
		}
	
	/**
	 *  Places the building at the selected theme slot and attaches the home tile
	 */
	public final void isBuilding()
		{
		this.slot = GameMap.getSelectedThemeId();	

		// Stays null when no theme is selected, and then the building keeps its current tile and
		// position.
		Vector2 slot = null;
		if (GameMap.getSelectedThemeId() != -1)
			{ 
			slot = GameMap.getThemeSlotPosition(
					GameMap.selectedSlotIndex); 
			}		
		if (slot != null)
			{ 
			// The offsets line the slot position up with the 8x6 footprint given in init.
			setTile((int)slot.x - 4, (int)slot.y - 3); 
			setPosition(tileX * 32 + 128, 	
				-(tileY * 32 + 96),  			
				0.1f);			
            }

		// Tile 2 always gets the home sprite here, even without a slot.
		tiles[2].attach(homeIndex, 
    		ParkSession.cameraController, this.animation.getPosition());		
		}
	
	
	/** Encodes current building state */
	public final String encodeState()
		{
		// Each of the five entries is the chosen tile type if one is set, -1 if unlocked with no
		// type, or -2 if still locked; for example "0,-1,-2,2,-2,".
		String out = "";
		for (int i = 0; i < 5; ++i)
			{
			out += (tiles[i].index >= 0 ? 
				tiles[i].index : !tiles[i].locked ? -1 : -2) + ",";
			}
		return out;
		}

	public final void unlockReadyTiles()
		{
		boolean modified = false;
		for (int i = 0; i < 5; ++i)
			{
			ScaffoldTask task = tiles[i];			
			if (task.locked)
				{ 				
				if (task.owner == null ||
						task.owner.isVerified()) 
					{ 	
					// Register ended unlocking stage
					unlockTile(i, ParkSession.flushingQuests); 
			        modified = true;
					}
				}
			}
        
        // Saved only when a tile changed, so an unchanged pass sends nothing.
        if (modified)
           { saveState(); }
		}


    public final void buildModel()
        {
        model = new Model();
        model.playLooped(681, false);

        model.attachTo(ParkSession.cameraController);	
        model.startAnimation(166);

        getAnchor();
        final float x = tileX * 32 + 128;
        final float y = -(tileY * 32 + 96);
        model.setPosition(x, y,		25.0f * 2.0f); 
       
        }

    @Override
    public final void detach()
        {
        if (tiles != null)
            {
            for (int i = 0; i < 5; ++i)
                {
                ScaffoldTask tile = tiles[i];
                if (tile.sprite != null)
                    { tile.detach(); }
                tiles[i] = null;
                }
            }
        tiles = null;

        if (model != null)
            {
            model.detach();
            model.reset();
            model = null;
            }
        super.detach();
        }

    public int homeIndex = -1;
	
	/** Restores building state from an encoded string */
	public final void loadState(String state)
		{
		// At least five values are needed, because entries 0 to 4 are read below.
		String[] objs = XmlParser.splitCsv(state);
		int[] scaffolds = new int[objs.length];
		for (int i = 0; i < objs.length; ++i)
			{ scaffolds[i] = XmlParser.parseInt(objs[i]); }			
		 
		Territory slot = GameMap.getMainThemeSlot(0);
		GameMap.selectedSlotIndex = 0;
		init(ParkManager.decorations[0], 
				slot.getX(), slot.getY());
		isBuilding();
			
		// Any value but -2 means the tile had finished unlocking, so it is unlocked again without a
		// popup.
		for (int i = 0; i < 5; ++i)
			{ if (scaffolds[i] != -2) { unlockTile(i, true); } }
		// Configure subscribed tiles
		if (scaffolds[2] == -1 || scaffolds[2] == -2)
			{ tiles[2].attach(homeIndex, 
    			ParkSession.cameraController, animation.getPosition()); }
		// Every saved part is placed, whichever floor holds it; floor 2 shows the home sprite
		// above only while it holds none.
			{
			for (int i = 0; i < 5; ++i)
				{
				if (scaffolds[i] != -1 && scaffolds[i] != -2)
					{ placeTile(i + 0, scaffolds[i]); }
				}
			}	

		// Finally, register self as owner of all cells which it occupies
		for (int x = 0; x < slot.getWidth(); ++x)
			{
			for (int y = 0; y < slot.getHeight(); ++y)
				{ GameMap.addObject(slot.getX() + x, slot.getY() + y, this); }
			} 
		}
		
	/*
	 * Initializes building of this type
	 */
	public final void init(Counter status, int tilesX, int tilesY)
		{
		// The 8x6 footprint matches the cell loop in loadState and the offsets in isBuilding.
		super.place(8, 6, tilesX, tilesY, 274, true);
		this.tiles = new ScaffoldTask[5];	
		for (int i = 0; i < 5; ++i)
			{ tiles[i] = new ScaffoldTask(); } 
		this.config = status; this.homeIndex = status.subObjects; 

		// Quest ids by slot: 128, 129, 127, 130, 131; slot 2 uses 127.
		tiles[0].owner = QuestManager.findQuestById(128);
		tiles[1].owner = QuestManager.findQuestById(129);
		tiles[2].owner = QuestManager.findQuestById(127);
		tiles[3].owner = QuestManager.findQuestById(130);
		tiles[4].owner = QuestManager.findQuestById(131);	

		// Skipped while a dialog is pending or the tutorial is active
		if (!(ParkSession.dialogPending			
            || TutorialScript.tutorialActive))
			{
			for (int i = 0; i < 5; ++i) 
				{ QuestManager.activateQuest(tiles[i].owner, false); }
			}
		}

	@Override
	public final boolean matchesType(int type)
		{ return type == 8 || super.matchesType(type); }	
	@Override
	public final int getType()
		{ return 8; }
	
    /** Selects type of tile for a particular slot */    
	public final void placeTile(int tileIdx, int tileType)
        {
		ScaffoldTask task = tiles[tileIdx];
		// The type is stored before the sprites are rebuilt, so encodeState reports it even if
		// attaching fails.
		tiles[tileIdx].index = tileType;
		// get sub-item
		int itemId = neighbourTable[tileIdx][tileType];
			
		if (task.hasSprite())
			{ task.detach(); }
		switch (tileIdx)
			{
			// A sprite on tile 2 switches to its paired variant when tile 3 is usable, and
			// likewise tile 3 when tile 4 is.
			case 2:
				if (canUseTile(3))
					{ itemId = mapTileId(itemId); }
				break;
				
			case 3: 
				if (canUseTile(4))
					{ itemId = mapTileId(itemId); }
				break;
			}
		task.attach(itemId, 
			ParkSession.cameraController, animation.getPosition());
		
		// Reconfigure dependent tiles
        int extra1 = -1;
		int extra2 = -1;		
		switch (tileIdx)
			{
			// Placing tile 3 or 4 can switch the sprite on the tile below it, which is rebuilt
			// only when mapTileId gives a different id.
			case 3: 
			
				extra1 = tiles[2].spriteId;
				extra1 = mapTileId(extra1);
                
				if (extra1 == tiles[2].spriteId)
				   {
                   extra1 = -1;
				   extra2 = -1;
				   }
				 else
				   { extra2 = 2; }
				break;
				
			case 4: 
				extra1 = tiles[3].spriteId;
				extra1 = mapTileId(extra1);
                
				if (extra1 == tiles[3].spriteId)
				   {
                   extra1 = -1;
				   extra2 = -1;
				   }				   
				 else
				 	{ extra2 = 3; }
				break;
			}
			
		if (extra2 != -1)
			{ 
			// Detach previous sprite
			tiles[extra2].detach(); 
			// Attach updated sprite
			tiles[extra2].attach(extra1, 
    			ParkSession.cameraController, animation.getPosition()); 
			}
			
		// Finally update animation state
		if (tileIdx == 3 || tileIdx == 4)
			{ return; }
				
		// Neither tile 0 nor tile 1 attached
		final int stdShape = 274;
		// Only tile 1 attached
		final int highTowerShape = 276;
		// Only tile 0 attached
		final int lowTowerShape = 275;
		// Tiles 0 and 1 both attached
		final int fullShape = 277;
		int shapeType = -1;
		if (!tiles[1].hasSprite() && !tiles[0].hasSprite())
			{ shapeType = stdShape; }
		else
		if (tiles[1].hasSprite() && !tiles[0].hasSprite())
			{ shapeType = highTowerShape; }
		else
		if (!tiles[1].hasSprite() && tiles[0].hasSprite())
			{ shapeType = lowTowerShape; }
		else
		if (tiles[1].hasSprite() && tiles[0].hasSprite())
			{ shapeType = fullShape; }
			
		// Reset animation
		if (shapeType != pendingShape &&
			 pendingShape != shapeType)
			{
			// Actually activate new model
			Model mdl = new Model();
			mdl.play(shapeType);

			mdl.attachTo(ParkSession.cameraController);	
			mdl.setPositionVector(animation.getPosition());					
			// Detach existing mdl
			animation.detach();
			animation.reset();

			// Register current frame and register its attachment
			animation = mdl;
			pendingShape = shapeType;
			}
		}
	
	/** Returns tile at particular index */
	public final Quest getTileModel(int idx)
		{ return tiles[idx].owner; }
	
	/** Returns true if the tile has no quest or its quest is verified */
	public final boolean isTileDone(int idx)
		{
		Quest m = getTileModel(idx);
		return (m == null || m.isVerified());
		}

	/** Returns true if tile can be mutated */
	public final boolean canUseTile(int idx)
		{
		// Tile 2 holding the home sprite counts as unused, and so does any tile with spriteId -1.
		return (idx != 2 || tiles[2].spriteId != homeIndex) &&
			 tiles[idx].spriteId != -1;
		}
		
	/** Retrieves tile type for a specific index */
	public final int getTileType(int idx)
		{
		return tiles[idx].index;
		}

	/** Switches the session state and removes the building's extra model once the tutorial is done */
	@Override
	public final void openMenu()
		{
		// The menu opens only after the tutorial is done and while no tutorial is running.
		if (!Progression.tutorialDone
			|| TutorialScript.tutorialActive)
			{ return; }	

		ParkSession.pushState(16);
		GameHud.switchPage(7, -1);
		
		// The extra model from buildModel is removed only on the first open, because it is then
		// set to null.
		if (model != null)
            {
            model.detach();
            model.reset();
            model = null;
		    ScriptManager.updateAll();	            
            }
 		}
	}
