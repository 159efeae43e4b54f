/*
 * Runs a trash bin building (type 31) that switches between a normal and a dirty look and lets the
 * player pay to empty it. setup stores both looks and links the bin to a target Territory.
 * startEmptying switches to the dirty look and opens a StateButton. update polls that button each
 * frame. On activation it either blocks during the tutorial, offers a top-up when points fall
 * short, or charges, rewards, queues an EmptyTrashRequest and restores the normal look.
 * updateOverlay keeps the button at the bin's screen position, and detach tears down the model,
 * the target and the button.
 */
package xlarge.dk.progressivemedia.skeleton.territory;

import xlarge.dk.progressivemedia.gfx.Graphics;
import xlarge.dk.progressivemedia.math.Vector3;
import xlarge.dk.progressivemedia.scene.Model;
import xlarge.dk.progressivemedia.lib.task.AsyncTask2;
import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.GameConfig;
import xlarge.dk.progressivemedia.skeleton.TaskQueue;
import xlarge.dk.progressivemedia.skeleton.entity.Building;
import xlarge.dk.progressivemedia.skeleton.entity2.Decoration;
import xlarge.dk.progressivemedia.skeleton.ingame.ParkSession;
import xlarge.dk.progressivemedia.skeleton.ipsp.PMiPSP;
import xlarge.dk.progressivemedia.skeleton.particle.ParticleManager;
import xlarge.dk.progressivemedia.skeleton.particle.Progression;
import xlarge.dk.progressivemedia.skeleton.invite.InviteSummaryScreen;
import xlarge.dk.progressivemedia.skeleton.requests.EmptyTrashRequest;
import xlarge.dk.progressivemedia.skeleton.requests.ParkService;
import xlarge.dk.progressivemedia.skeleton.tutorial.ScriptManager;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;
import xlarge.dk.progressivemedia.skeleton.util.MutableInt;
import xlarge.dk.progressivemedia.skeleton.util.Vector2;
import xlarge.dk.progressivemedia.skeleton.widget.StateButton;
import xlarge.dk.progressivemedia.skeleton.tutorial.TutorialScript;
import xlarge.dk.progressivemedia.skeleton.game.actions.GameState;

public final class TrashBin
extends Building
{

	public Territory targetTile;

	private int[] amounts = new int[2];

	private int[] levels = new int[2];

	private int lookIndex;

	private StateButton dialog;

	/**
	 * Shared by all bins and recomputed by each constructor from the design height, e.g. a height
	 * of 480 gives -40 * 480 / 320 = -60.
	 */
	private static int baseOffset;

	public TrashBin()
	{
		baseOffset = ((0 * Graphics.designHeight) + (-40 * Graphics.designHeight)) / 320;
	}

	/**
	 * Replaces any current model with a fresh one for the current look, centred on the bin's first
	 * tile, e.g. tileX 3 gives x = 96 + 16 = 112.
	 */
	private void refreshSprite()
	{
		if (animation != null)
		{
			// REMOVE FROM SCENE
			animation.getWorldPosition();
			animation.detach();
			animation.reset();
			animation = null;
		}
		// INITIAL LOOP SCENE
		animation = new Model();
		// lookIndex picks 0 for the normal anim or 1 for the dirty anim, as stored by setup.
		animation.playWithBlend(amounts[lookIndex], true, 16.0f);
		animation.attachTo(ParkSession.cameraController);
		animation.setPosition((tileX * 32) + 16.0f, -(tileY * 32 + 16), 0.0f);
		// A sequence is started only when the level is not -1.
		if (levels[ lookIndex ] != -1)
		{
			animation.startAnimation(levels[lookIndex]);
		}
	}

	@Override
	public final int getOverlayValue()
	{
		// While the emptying button exists, its normal image takes precedence over the base
		// overlay.
		if (dialog != null)
		{
			return dialog.getNormalImage();
		}
		return super.getOverlayValue();
	}

	public final boolean isBuilding()
	{
		// Ready to act only when not already emptying and the target area is finished or built (hasModels).
		boolean cleaning = lookIndex == 1;

		// Needs targetTile from setup; a bin with the dirty look is never reported ready.
		if ( !cleaning && ( targetTile.allChildrenDone() || targetTile.hasModels() ) )
		{
			return true;
		}

		return false;
	}

	public final void startEmptying()
	{
		lookIndex = 1;
		refreshSprite();

		if ( TutorialScript.tutorialActive )
		{
			// The action code recorded here (4 in the tutorial, 0 otherwise) is undone with the
			// same code in update once payment succeeds.
			Progression.recordAction( 4 );
		}
		else
		{
			Progression.recordAction( 0 );
		}

		dialog = new StateButton(true, null, 211, 210, 210, 210, 0, 0);
		dialog.setColorStop(1, 0, 105);
		dialog.setPosition(getScreenPosition());

		// Cancels script listeners of kind -3444 keyed to this bin's object id.
		ScriptManager.cancelByKindAndId(-3444, getObjectId());
	}


	@Override
	public final void detach()
	{
		// Assumes a model exists, as setup and refreshSprite provide.
		animation.detach();
		animation.reset();
		animation = null;

		targetTile = null;

		if (dialog != null)
		{
			dialog.destroy();
		}

		super.detach();
	}


	public final void setup(Decoration decoration, int posx, int posy, Territory slot, int normalAnim, int normalLevel, int dirtyAnim, int dirtyLevel)
	{
		super.place(decoration.level, decoration.maxLevel, posx, posy, normalAnim, true);

		config = decoration;

		setTile(posx, posy);

		Vector2 dims = new Vector2();

		dims.set((float)config.level, (float)config.maxLevel);

		// Worked example: level 2, maxLevel 2 at tile (5,7) gives px = 160 + 32 = 192 and y =
		// -(224 + 32) = -256, the centre of the footprint.
		float px = (tileX * 32) + ((dims.x * 32.0f) / 2.0f);
		float py = (tileY * 32);

		setPosition(px, -(py + ((dims.y * 32.0f) / 2.0f)), 0.0f);

		targetTile = slot;

		// Index 0 is the normal look and index 1 the dirty look; lookIndex selects between them.
		amounts[0] = normalAnim;
		amounts[1] = dirtyAnim;

		levels[0] = normalLevel;
		levels[1] = dirtyLevel;

		// Starts with no button and the normal look; the model from place stands until
		// refreshSprite first runs.
		dialog = null;

		lookIndex = 0;
	}


	@Override
	public final boolean matchesType(int type)
	{
		return type == 31 || super.matchesType(type);
	}


	@Override
	public final int getType()
	{
		return 31;
	}


	@Override
	public final Vector2 getAnchor()
	{
		Vector2 dims = null;

		if (config != null)
		{
			dims = new Vector2();

			dims.set((float)config.level, (float)config.maxLevel);
		}

		return dims;
	}

	@Override
	public final int update()
	{
		final int result = super.update();

		if (dialog != null)
		{
			// A focus result of 0 starts the handling; each branch that does not pay releases the
			// button so it can be pressed again.
			if (dialog.computeFocus() == 0)
			{
				// TUTORIAL HANDLING
				if (TutorialScript.tutorialActive && InviteSummaryScreen.sentCount <= 0)
				{
					GameState.createWidget(StringTable.getString(65539), StringTable.getString(720934), null, 0, -1, true);

					dialog.setPressed(false);
				}
				// PAYMENT
				else if (GameConfig.emptyTrashCost > 0 && Progression.getPoints(true) < GameConfig.emptyTrashCost)
				{
					// The top-up offer carries the shortfall, e.g. a cost of 50 with 30 points
					// passes 20.
					GameState.showChoice(MathUtils.replacePlaceholder(StringTable.getString(1638407), "$" + GameConfig.emptyTrashCost),
							StringTable.getString(1638403), new MutableInt(GameConfig.emptyTrashCost - Progression.getPoints(true)), 0, true, 85);

					dialog.setPressed(false);
				}
				else
				{
					// With a zero cost this deducts nothing, and the reward and request still
					// follow.
					Progression.addPointsOrDeduct(-GameConfig.emptyTrashCost, false);

					if (TutorialScript.tutorialActive)
					{
						Progression.undoAction( 4 );
					}
					else
					{
						Progression.undoAction( 0 );
					}

					final Vector3 pos = animation.getWorldPosition();

					// ADD XP
					if (GameConfig.trashCollectRewardXp > 0)
					{
						// The particle count is capped at maxRetries, while the full XP amount is
						// still passed along and logged.
						ParticleManager.spawn(pos, Math.min(GameConfig.trashCollectRewardXp, GameConfig.maxRetries), 1, GameConfig.trashCollectRewardXp);

						PMiPSP.EventXPGained( GameConfig.trashCollectRewardXp, "Emptied Trash", Progression.getLevel() );
					}

					// ADD CASH
					if (GameConfig.trashCollectRewardCash > 0)
					{
						ParticleManager.spawn(pos, Math.min(GameConfig.trashCollectRewardCash, GameConfig.maxRetries), 2, GameConfig.trashCollectRewardCash);

						PMiPSP.EventEarnedFreeCredits( GameConfig.trashCollectRewardCash, "Emptied Trash" );
					}


					// SEND REQUEST
					{
						ParkService	session = TaskQueue.getSessionState();
						AsyncTask2 task = new AsyncTask2();
						EmptyTrashRequest request = new EmptyTrashRequest( session );
						task.setExecutor(request);
						// Unlike the statue requests, this enqueue passes an extra true flag.
						TaskQueue.enqueue("EmptiedTrash", task, request, true);
					}




					if ( TutorialScript.tutorialActive )
					{
						// In the tutorial each emptying uses up one of sentCount, and the new
						// count is reported for the player's own user id.
						InviteSummaryScreen.sentCount--;
						TaskQueue.getSessionState().interactedWithFriend( GameConfig.userId, InviteSummaryScreen.sentCount );
					}


					lookIndex = 0;
					refreshSprite();
				}
			}

			// Checked on every update whether or not the button was pressed, so a faded button is
			// always released here.
			if (dialog.isFadedOut())
			{
				dialog.destroy();
				dialog = null;
			}
		}

		return result;
	}


	@Override
	public final void updateOverlay()
	{
		if (dialog != null)
		{
			// The button follows the bin's current screen position before its own update runs.
			dialog.setPosition(getScreenPosition());

			dialog.update();
		}
	}


}
