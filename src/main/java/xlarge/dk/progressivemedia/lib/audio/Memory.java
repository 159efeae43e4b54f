/*
 * Static front end to PMAudioAPI and a single streaming AudioTrack. init sizes a 22050 Hz 16-bit
 * stereo buffer, creates the track, initializes PMAudioAPI with the package file and starts a
 * MixerThread. That thread loops on writeBuffer, which mixes into the shared buffer and pushes it
 * to the track. pause and resume halt or restart the thread and the track together, and destroy
 * stops the thread before PMAudioAPI is torn down. init must come before writeBuffer and destroy.
 */
package xlarge.dk.progressivemedia.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import dk.torlatro.android.PMAudioAPI;
import dk.torlatro.android.PMOS;

public final class Memory
{
	private static boolean enabled = true;

	private static short[] buffer;

	private static AudioTrack track;

	public static MixerThread mixer;

	private static boolean started = false;

	public static int playSound(final int sound, final int amount)
	{
		if (!enabled)
		{
			return -1;
		}
		return PMAudioAPI.Play((short) sound, amount);
	}

	public static void pause()
	{
		if (mixer != null)
		{
			mixer.pauseMixing();
		}
		if (track != null)
		{
			track.pause();
		}
	}

	public static boolean loadSound(final int sound)
	{
		return PMAudioAPI.Load((short) sound);
	}

	public static void resume()
	{
		if (mixer != null)
		{
			mixer.resumeMixing();
		}
		if (track != null)
		{
			track.play();
		}
	}

	public static void unloadSound(final int sound)
	{
		PMAudioAPI.Unload((short) sound);
	}

	public static boolean setVolume(final int id, final int volume)
	{
		return PMAudioAPI.SetVolume(id, volume);
	}

	public static boolean init()
	{
		// Below API level 5 the older stereo constant is used, since CHANNEL_OUT_STEREO is missing
		// there.
		final int channel_config = (PMOS.API_LEVEL < 5) ? AudioFormat.CHANNEL_CONFIGURATION_STEREO
				: AudioFormat.CHANNEL_OUT_STEREO;
		final int buffer_size = AudioTrack.getMinBufferSize(22050, channel_config, AudioFormat.ENCODING_PCM_16BIT);
		// getMinBufferSize counts bytes and each 16-bit sample is two bytes, so 4096 bytes give
		// 2048 shorts; PMAudioAPI gets the byte size.
		buffer = new short[buffer_size >> 1];
		track = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, channel_config, AudioFormat.ENCODING_PCM_16BIT,
				buffer_size, AudioTrack.MODE_STREAM);

		PMAudioAPI.Initialize("audio_xlarge.pac", buffer_size);

		mixer = new MixerThread();
		mixer.start();
		return true;
	}

	public static boolean stopSound(final int sound)
	{
		return PMAudioAPI.Stop(sound);
	}

	public static void destroy()
	{
		mixer.stopMixing();
		PMAudioAPI.Destroy();
	}

	public static boolean stopAllOf(final int sound)
	{
		return PMAudioAPI.StopAllOf((short) sound);
	}

	public static int getState(final int sound)
	{
		return PMAudioAPI.GetState(sound);
	}

	/**
	 * Ends the previous mix frame, updates, then begins the next one; the result is Begin's.
	 */
	public static boolean updateFrame()
	{
		PMAudioAPI.End();
		PMAudioAPI.Update();
		return PMAudioAPI.Begin();
	}

	public static void writeBuffer()
	{
		PMAudioAPI.UpdateAsync(buffer);
		track.write(buffer, 0, buffer.length);
		// Playback starts only after the first buffer has been written, and started keeps that to
		// once; later restarts go through resume.
		if (!started && (track.getState() == AudioTrack.STATE_INITIALIZED))
		{
			track.play();
			started = true;
		}
	}

	public static boolean isPlayingAnyOf(final int sound)
	{
		return PMAudioAPI.IsPlayingAnyOf((short) sound);
	}

	public static void stopAll()
	{
		PMAudioAPI.StopAll();
	}
}
