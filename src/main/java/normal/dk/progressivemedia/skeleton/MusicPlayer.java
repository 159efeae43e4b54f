/*
 * Plays a fixed list of three music files in rotation, through sound handles that init loads.
 * musicActive, set by play and stop, works with disableCount and playbackSuppressed to decide
 * whether updatePlayback starts, advances or pauses a track. Once the current track is no longer
 * playing, updatePlayback moves to the next one, wrapping after the last. init must come before
 * the other methods because they index trackHandles, and release sets that array to null again.
 */
package normal.dk.progressivemedia.skeleton;

import normal.dk.progressivemedia.audio.SoundEffects;

public final class MusicPlayer
{
	static int currentTrack;
	static int volume;
	static boolean musicActive;
	static int disableCount;
	static boolean playbackSuppressed;
	
	static boolean initialised;
	public static String[] trackFiles =
		{
		"audio_music_track_1.mp3",
		"audio_music_track_2.mp3",
		"audio_music_track_3.mp3"
		};
	
	public static int[] trackHandles;
	
	public static void init()
	{	
		
		SoundEffects.init();
		
		trackHandles = new int[trackFiles.length];
		for (int i = 0; i < trackHandles.length; i++)
		{
			trackHandles[i] = SoundEffects
					.load(trackFiles[i]);
		}
		currentTrack = -1;
		// Volume starts at 32768 and is applied to each track as updatePlayback starts it.
		volume = 32768;
		musicActive = false;
		disableCount = 0;
		
		initialised = true;
	}
	
	private static boolean isEnabled()
	{
		return disableCount == 0;
	}

	public static void setVolume(int value)
	{
		// Only a track that is playing right now gets the new value at once; any other track
		// receives the stored volume when updatePlayback starts it.
		if (value != volume)
		{
			volume = value;
			if (currentTrack != -1)
			{
				if (SoundEffects.isPlaying(trackHandles[currentTrack]))
				{
					SoundEffects.setVolume(
						trackHandles[currentTrack],
						value);
				}
			}
		}
	}

	public static void release()
	{
		for (int i = 0; i < trackHandles.length; i++)
			{
				SoundEffects.release(
					trackHandles[i]);
			}
		trackHandles = null;
		initialised = false;
	}

	public static void updatePlayback()
	{		
		if (isEnabled())
		{
			if (musicActive && !playbackSuppressed)
			{
				if (trackHandles.length > 0)
				{
					boolean flag = currentTrack == -1;
					if (!flag)
					{
						flag =
							isEnabled()
							&& currentTrack != -1
							&& !SoundEffects
									.isPlaying(
										trackHandles[currentTrack]);
					}
					if (flag)
					{
						if(currentTrack != -1)
						{
							SoundEffects.pause(trackHandles[currentTrack]);
						}
						if (playbackSuppressed)
						{
							return;
						}
						// Round robin: from -1 the first track is 0, and with three tracks, track
						// 2 wraps to 0.
						currentTrack++;
						currentTrack =
							currentTrack % trackHandles.length;
						SoundEffects.setVolume(
							trackHandles[currentTrack],
							volume);
						SoundEffects
								.play(trackHandles[currentTrack]);
					}
				}
			}
			else
			{
				if (currentTrack != -1
					&& SoundEffects
							.isPlaying(
								trackHandles[currentTrack]))
				{
					SoundEffects.pause(
						trackHandles[currentTrack]);
				}
			}
		}
	}
	
	public static void play()
	{
		if (musicActive == false)
		{
			// Only resumes a track already chosen; if none is, updatePlayback starts track 0 once
			// musicActive is true.
			if (currentTrack != -1 && !playbackSuppressed)
			{
				SoundEffects.play(trackHandles[currentTrack]);
			}
			musicActive = true;
		}
	}
	
	public static void stop()
	{
		if (musicActive)
		{
			
			if (currentTrack != -1)
				SoundEffects.pause(trackHandles[currentTrack]);
			musicActive = false;
		}
	}
	
	public static boolean isPlaying()
	{
		return musicActive && !playbackSuppressed;
	}
}
