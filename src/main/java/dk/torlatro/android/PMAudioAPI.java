/*
 * Keeps all state in static fields and makes every public method synchronized on the class, so
 * control calls and UpdateAsync never overlap even when they come from different threads.
 * Initialize reads only the pack header; Load fetches one sound's samples on demand by reopening
 * the pack and skipping to them; Play queues a voice that End promotes to playing, UpdateAsync
 * advances and mixes it, and Update removes it once stopped or finished. Destroy drops the pack
 * data and voices, after which Load, Play and Begin fail until Initialize runs again.
 */
package dk.torlatro.android;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Mixer for the game's sound effects. Sounds are read from a pack through
 * PMActivity.openReadAsset, and UpdateAsync mixes the playing ones into the caller's buffer,
 * which the caller writes to its AudioTrack (22050 Hz, 16-bit, interleaved stereo).
 *
 * Pack layout, big-endian as DataInputStream reads it: int sound count, one int sample count a
 * sound, then the sounds' samples in order, 16-bit mono at 22050 Hz.
 *
 * Play returns a handle; GetState gives 0 while the sound waits for the frame to end, 3 while it
 * plays, 1 once stopped, 2 once finished, -1 for a handle that is gone. End starts the sounds
 * played during the frame together, Update frees the stopped and finished ones, Begin opens the
 * next frame. Volumes run from 0 to 255.
 */
public class PMAudioAPI
{
	/**
	 * One playing instance of a sound; several voices may share the same sound.
	 */
	private static class Voice
	{
		int handle;
		short sound;
		int volume;
		/**
		 * Index of the next mono sample to mix, advanced by UpdateAsync.
		 */
		int position;
		/**
		 * Uses the state codes listed in the class comment; Stop and StopAll set 1 from any state.
		 */
		int state;
	}

	private static String packName;
	private static int[] lengths;
	private static short[][] samples;
	private static int[] mix;
	private static ArrayList voices = new ArrayList();
	/**
	 * Handles count up from 0 across the process and are not reset by Initialize or Destroy, so an
	 * old handle does not match a new voice.
	 */
	private static int nextHandle = 0;

	public static synchronized void Initialize(String pack, int bufferSize)
	{
		packName = pack;
		voices.clear();
		// bufferSize is treated as bytes and halved to 16-bit samples, e.g. 4096 gives 2048 ints;
		// UpdateAsync enlarges mix if a buffer needs more.
		mix = new int[bufferSize >> 1];
		try
		{
			// Only the header is read here: the sound count and one length per sound.
			DataInputStream in = new DataInputStream(new BufferedInputStream(PMActivity.instance.openReadAsset(pack), 8192));
			int count = in.readInt();
			lengths = new int[count];
			for (int i = 0; i < count; i++) lengths[i] = in.readInt();
			in.close();
			// One slot per sound, all null until Load fills them.
			samples = new short[count][];
		}
		catch (IOException e)
		{
			// Without the pack every Load fails and nothing plays.
			Log.e(PMActivity.LOG_TAG, "PMAudioAPI: cannot read " + pack + ": " + e);
			lengths = null;
			samples = null;
		}
	}

	public static synchronized boolean Load(short sound)
	{
		// Fails when no pack header was read or the sound index is outside the pack.
		if ((samples == null) || (sound < 0) || (sound >= samples.length)) return false;
		// A sound already loaded is not read again.
		if (samples[sound] != null) return true;
		try
		{
			DataInputStream in = new DataInputStream(new BufferedInputStream(PMActivity.instance.openReadAsset(packName), 8192));
			// With lengths {100, 50, 80}, sound 2 starts after 4 + 3*4 header bytes plus 2*100 +
			// 2*50 sample bytes, so skip is 316.
			long skip = 4 + 4L * lengths.length;
			for (int i = 0; i < sound; i++) skip += 2L * lengths[i];
			// skip may move fewer bytes than asked, so it repeats; a return of 0 or less is
			// treated as the end of the data.
			while (skip > 0)
			{
				long n = in.skip(skip);
				if (n <= 0) throw new EOFException();
				skip -= n;
			}
			// A pack shorter than its header promises makes readShort throw EOFException, an
			// IOException, so the method logs and returns false.
			short[] data = new short[lengths[sound]];
			for (int i = 0; i < data.length; i++) data[i] = in.readShort();
			in.close();
			// Stored only after the full read, so a failure leaves the slot null.
			samples[sound] = data;
			return true;
		}
		catch (IOException e)
		{
			Log.e(PMActivity.LOG_TAG, "PMAudioAPI: cannot load sound " + sound + ": " + e);
			return false;
		}
	}

	public static synchronized void Unload(short sound)
	{
		// The sound's voices are marked stopped first, so UpdateAsync, which mixes only state 3,
		// no longer reads data whose slot is cleared next.
		StopAllOf(sound);
		if ((samples != null) && (sound >= 0) && (sound < samples.length)) samples[sound] = null;
	}

	public static synchronized int Play(short sound, int volume)
	{
		// Returns -1 for an unloaded or out-of-range sound; the volume is stored as given, not
		// limited to 0-255.
		if ((samples == null) || (sound < 0) || (sound >= samples.length) || (samples[sound] == null)) return -1;
		Voice v = new Voice();
		v.handle = nextHandle++;
		v.sound = sound;
		v.volume = volume;
		// Waits in state 0 until End, so all sounds played in one frame start on the same mix
		// call.
		v.state = 0;
		voices.add(v);
		return v.handle;
	}

	private static Voice find(int handle)
	{
		// Linear scan; every caller is synchronized, so the list cannot change during the search.
		for (Object o : voices)
			if (((Voice)o).handle == handle) return (Voice)o;
		return null;
	}

	public static synchronized boolean Stop(int handle)
	{
		Voice v = find(handle);
		if (v == null) return false;
		// Marks any state, finished included; the voice stays findable until the next Update
		// removes it.
		v.state = 1;
		return true;
	}

	public static synchronized void StopAll()
	{
		for (Object o : voices) ((Voice)o).state = 1;
	}

	public static synchronized boolean StopAllOf(short sound)
	{
		boolean stopped = false;
		for (Object o : voices)
		{
			Voice v = (Voice)o;
			// Only waiting or playing voices are stopped; the result says whether any voice
			// changed.
			if ((v.sound == sound) && ((v.state == 0) || (v.state == 3)))
			{
				v.state = 1;
				stopped = true;
			}
		}
		return stopped;
	}

	public static synchronized boolean IsPlayingAnyOf(short sound)
	{
		for (Object o : voices)
		{
			Voice v = (Voice)o;
			if ((v.sound == sound) && ((v.state == 0) || (v.state == 3))) return true;
		}
		return false;
	}

	public static synchronized boolean SetVolume(int handle, int volume)
	{
		Voice v = find(handle);
		if (v == null) return false;
		v.volume = volume;
		return true;
	}

	public static synchronized int GetState(int handle)
	{
		Voice v = find(handle);
		return (v == null) ? -1 : v.state;
	}

	public static synchronized boolean Begin()
	{
		// Reports only whether a pack header is loaded; it changes no state.
		return samples != null;
	}

	public static synchronized void End()
	{
		// Promotes every waiting voice; voices in any other state are untouched.
		for (Object o : voices)
			if (((Voice)o).state == 0) ((Voice)o).state = 3;
	}

	public static synchronized void Update()
	{
		// Walks backwards so that removing by index does not skip the following voice.
		for (int i = voices.size() - 1; i >= 0; i--)
		{
			int state = ((Voice)voices.get(i)).state;
			if ((state == 1) || (state == 2)) voices.remove(i);
		}
	}

	/**
	 * Mixes the playing sounds into buffer, the same mono sample on left and right.
	 */
	public static synchronized void UpdateAsync(short[] buffer)
	{
		// mix grows to the buffer size when needed and never shrinks.
		if ((mix == null) || (mix.length < buffer.length)) mix = new int[buffer.length];
		// Only the part that this buffer uses is cleared.
		Arrays.fill(mix, 0, buffer.length, 0);
		for (Object o : voices)
		{
			Voice v = (Voice)o;
			if (v.state != 3) continue;
			short[] data = samples[v.sound];
			int i = 0;
			// Each mono sample fills one left/right pair, so a 1024-short buffer takes 512 samples
			// from each voice; with an odd length the last slot stays silent.
			for (; (i + 1 < buffer.length) && (v.position < data.length); i += 2, v.position++)
			{
				// Volume 128 turns a sample of 1000 into 128000 / 255 = 501, the integer division
				// dropping the fraction.
				int s = data[v.position] * v.volume / 255;
				mix[i] += s;
				mix[i + 1] += s;
			}
			// A voice that runs out is marked finished in the same call, and the rest of its share
			// of the buffer stays silent.
			if (v.position >= data.length) v.state = 2;
		}
		// Sums are clamped to the 16-bit range, so two full-volume samples of 20000 give 32767
		// rather than wrapping to a negative value.
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = (short)Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mix[i]));
	}

	public static synchronized void Destroy()
	{
		// packName and nextHandle are kept; only the pack data, the voices and the mix buffer are
		// dropped.
		voices.clear();
		samples = null;
		lengths = null;
		mix = null;
	}
}
