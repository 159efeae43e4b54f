/*
 * Manages up to eight MediaPlayer slots for asset sounds. load fills the first free slot and
 * returns its index, or -1 when initialize has not run, no slot is free or setup fails. That index
 * then drives play, pause, setVolume, isPlaying and release. pauseAll records which players were
 * playing in wasPlaying, so resumeAll restarts only those.
 */
package xlarge.dk.progressivemedia.lib.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import dk.torlatro.android.PMActivity;

import java.io.IOException;

public final class SoundPlayers
{
	private static final int NUM_SOUNDS = 8;

	private static final float MAX_SOUND_VALUE = 65536.0f;

	static MediaPlayer[] players;

	static boolean[] wasPlaying;

	private static boolean enabled = true;

	public static int load(final String fileName)
	{
		return loadFromAssets(fileName, 0);
	}

	private static int loadFromAssets(final String path, final int offset)
	{
		if (players == null)
		{
			return -1;
		}

		// The first null slot is taken, and the method returns during that iteration whether setup
		// succeeds or not, so a failure never moves on to a later slot.
		for (int player = 0; player < NUM_SOUNDS; player++)
		{
			if (players[player] == null)
			{
				// Only the last path part is used, lowercased: 'Sounds/Click.OGG' loads
				// 'click.ogg', and a path with no '/' gives -1 here and keeps the whole name.
				final int now = path.lastIndexOf('/');
				final String fileName = path.substring(now + 1, path.length());

				try
				{
					final AssetFileDescriptor afd = PMActivity.instance.getAssetFileDescriptor(fileName.toLowerCase());

					players[player] = new MediaPlayer();
					// On a player error the listener resets the player and prepares it again from
					// the same descriptor, ignoring any failure; returning false leaves the error
					// marked unhandled.
					players[player].setOnErrorListener(new MediaPlayer.OnErrorListener()
					{
						@Override
						public final boolean onError(final MediaPlayer mp, final int what, final int extra)
						{
							mp.reset();
							try
							{
								mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
								mp.prepare();
							} catch (IOException e)
							{
							} catch (IllegalStateException e)
							{
							} catch (IllegalArgumentException e)
							{
							}
							return false;
						}
					});

					players[player].setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} catch (IllegalStateException e)
				{
					release(player);
				} catch (IOException e)
				{
					release(player);
				} catch (IllegalArgumentException e)
				{
					release(player);
				} catch (SecurityException e)
				{
					release(player);
				}

				// The slot is null if any step above threw; a failed prepare also frees the
				// slot and returns -1.
				if (players[player] == null)
				{
					return -1;

				}
				try
				{
					players[player].prepare();
				} catch (IOException e)
				{
					release(player);
					return -1;
				}

				players[player].setLooping(false);
				return player;
			}
		}

		return -1;
	}

	public static void initialize()
	{
		players = new MediaPlayer[NUM_SOUNDS];
		wasPlaying = new boolean[NUM_SOUNDS];
	}

	public static void play(final int player)
	{
		if (players != null)
		{
			// play, pause, setVolume and isPlaying expect an index of a loaded slot; they check
			// only that initialize has run.
			players[player].start();
		}
	}

	public static void setVolume(final int player, final int amount)
	{
		if (players != null)
		{
			// Maps amount over 65536 to a gain clamped to 0..1: 32768 gives 0.5, a negative value
			// gives 0, and 65536 or more gives 1.
			final float volume = Math.min(Math.max(amount / MAX_SOUND_VALUE, 0.0f), 1.0f);
			players[player].setVolume(volume, volume);
		}
	}

	public static void pauseAll()
	{
		if (players != null)
		{
			for (int sound = 0; sound < NUM_SOUNDS; sound++)
			{
				if (players[sound] != null)
				{
					// Set for every loaded slot, so a player that was not playing gets false and
					// resumeAll leaves it alone.
					wasPlaying[sound] = isPlaying(sound);
					if (wasPlaying[sound])
					{
						players[sound].pause();
					}
				}
			}
		}
	}

	public static void pause(final int player)
	{
		if (players != null)
		{
			if (players[player].isPlaying())
			{
				players[player].pause();
			}
		}
	}

	public static void resumeAll()
	{
		if (players != null)
		{
			for (int sound = 0; sound < NUM_SOUNDS; sound++)
			{
				if (players[sound] != null)
				{
					if (wasPlaying[sound])
					{
						players[sound].start();
					}
				}
			}
		}
	}

	public static boolean isPlaying(final int player)
	{
		if (players == null)
		{
			return false;
		}
		return players[player].isPlaying();
	}

	public static void release(final int player)
	{
		if (players != null)
		{
			if (players[player] != null)
			{
				players[player].release();
				players[player] = null;
			}
		}
	}
}
