/*
 * Streams audio mixed by the native PMAudioAPI into an AudioTrack at 22050 Hz, 16-bit stereo. init
 * creates the sample buffer and the track and starts an AudioThread, whose loop calls pumpAudio
 * over and over. The remaining methods pass slot or channel calls straight to PMAudioAPI. init
 * must run before pumpAudio, pause, resume or destroy touch the track or thread.
 */
package large.dk.progressivemedia.platform.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;

import dk.torlatro.android.PMAudioAPI;
import dk.torlatro.android.PMOS;

public final class AudioManager {

	public static AudioThread thread;
	private static AudioTrack track;
	private static short[] buffer;
	private static boolean enabled = true;
	private static boolean started = false;

	public static int play( int soundSlot, int loops ) {
		// Returns -1 instead of a channel when playback is disabled.
		if( enabled ) {
			return PMAudioAPI.Play( (short)soundSlot, loops );
		}
		
		return -1;
	}

	public static void pause() {
		if( thread != null ) {
			thread.pausePlayback();
		}
		
		if( track != null ) {
			track.pause();
		}
	}

	public static boolean load( int soundSlot ) {
		return PMAudioAPI.Load( (short)soundSlot );
	}

	public static void resume() {
		if( thread != null ) {
			thread.resumePlayback();
		}
		
		if( track != null ) {
			track.play();
		}
	}

	public static void unload( int soundSlot ) {
		PMAudioAPI.Unload( (short)soundSlot );
	}
	
	public static boolean setVolume( int channel, int volume ){
		return PMAudioAPI.SetVolume(channel, volume);
	}

	public static boolean init() {
		int channels;

		// Below API level 5, the older stereo constant is used.
		if( PMOS.API_LEVEL < 5 ) {
			channels = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		} else {
			channels = AudioFormat.CHANNEL_OUT_STEREO;
		}

		int bufferSize = AudioTrack.getMinBufferSize(22050, channels, AudioFormat.ENCODING_PCM_16BIT);
		// getMinBufferSize is in bytes and samples are 16-bit, so 4096 bytes gives 2048 shorts, or
		// 1024 stereo frames.
		buffer = new short[bufferSize >> 1];
		track = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, 22050, channels, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		// The native mixer gets the same byte size as the track buffer.
		PMAudioAPI.Initialize("audio_large.pac", bufferSize);

		thread = new AudioThread();
		thread.start();
		return true;
	}

	public static boolean stop( int channel ) {
		return PMAudioAPI.Stop( channel );
	}

	public static void destroy() {
		// stopPlayback blocks until the thread's loop has exited, so pumpAudio no longer runs when
		// the native side is destroyed.
		thread.stopPlayback();
		PMAudioAPI.Destroy();
	}

	public static boolean stopAllOf( int soundSlot ) {
		return PMAudioAPI.StopAllOf( (short)soundSlot );
	}

	public static int getState( int channel ) {
		return PMAudioAPI.GetState(channel);
	}
	
	public static boolean beginFrame() {
		// Ends the previous frame, updates, and then begins the next one, in that order.
		PMAudioAPI.End();
		PMAudioAPI.Update();
		return PMAudioAPI.Begin();
	}
	
	public static void pumpAudio() {
		PMAudioAPI.UpdateAsync( buffer );
		track.write( buffer, 0, buffer.length );
		// Playback starts only after the first write, so the track already holds data; the flag
		// keeps later pumps from calling play again.
		if (started == false && track.getState() == AudioTrack.STATE_INITIALIZED) {
			track.play();
			started = true;
		}
	}
	
	public static boolean isPlayingAnyOf( int sound ) {
		return PMAudioAPI.IsPlayingAnyOf( (short)sound );
	}
	
	public static void stopAll() {
		PMAudioAPI.StopAll();
	}
}
