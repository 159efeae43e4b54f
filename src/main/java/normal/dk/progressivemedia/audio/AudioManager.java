/*
 * Static front end for sound. Most calls forward to PMAudioAPI, and some narrow the index to
 * short. init sets up an AudioTrack, a shared sample buffer and an AudioWorker thread that calls
 * flushBuffer over and over. flushBuffer fills the buffer from PMAudioAPI and writes it to the
 * track. pause, resume and destroy act on the worker and track that init created.
 */
package normal.dk.progressivemedia.audio;

import android.media.AudioTrack;

import dk.torlatro.android.PMAudioAPI;
import dk.torlatro.android.PMOS;

public final class AudioManager
{
    public static AudioWorker worker;
    private static short[] buffer;
    private static AudioTrack track;
    private static boolean enabled = true;
    private static boolean started = false;

    public static int playSound(int index, int volume)
    {
        // Returns -1 instead of a play result when enabled is false.
        return !enabled ? -1 : PMAudioAPI.Play((short)index, volume);
    }

    public static void pause()
    {
        if (worker != null)
        {
            worker.requestPause();
        }

        if (track != null)
        {
            track.pause();
        }
    }

    public static boolean load(int index)
    {
        return PMAudioAPI.Load((short)index);
    }

    public static void resume()
    {
        if (worker != null)
        {
            worker.requestResume();
        }

        if (track != null)
        {
            track.play();
        }
    }

    public static void unload(int index)
    {
        PMAudioAPI.Unload((short)index);
    }

    public static boolean setVolume(int index, int volume)
    {
        return PMAudioAPI.SetVolume(index, volume);
    }

    public static boolean init()
    {
        boolean result = true;
        int channelConfig;

        if (PMOS.API_LEVEL < 5)
        {
            channelConfig = 3;
        }
        else
        {
            channelConfig = 12;
        }

        // The same channelConfig feeds both getMinBufferSize and the AudioTrack, so the buffer
        // size fits the track's layout.
        int bufferSize = AudioTrack.getMinBufferSize(22050, channelConfig, 2);
        // getMinBufferSize reports bytes and each short holds two, so 4096 bytes gives 2048
        // shorts.
        buffer = new short[bufferSize >> 1];
        track = new AudioTrack(3, 22050, channelConfig, 2, bufferSize, 1);
        PMAudioAPI.Initialize("audio_normal.pac", bufferSize);
        worker = new AudioWorker();
        worker.start();
        return result;
    }

    public static boolean stop(int index)
    {
        return PMAudioAPI.Stop(index);
    }

    public static void destroy()
    {
        // requestStop blocks until the worker loop has exited, so Destroy never runs while
        // flushBuffer is mid-call.
        worker.requestStop();
        PMAudioAPI.Destroy();
    }

    public static boolean stopAllOf(int index)
    {
        return PMAudioAPI.StopAllOf((short)index);
    }

    public static int getState(int index)
    {
        return PMAudioAPI.GetState(index);
    }

    public static boolean refresh()
    {
        // Ends the current pass, updates, then begins the next, returning what Begin reports.
        PMAudioAPI.End();
        PMAudioAPI.Update();
        return PMAudioAPI.Begin();
    }

    public static void flushBuffer()
    {
        PMAudioAPI.UpdateAsync(buffer);
        track.write(buffer, 0, buffer.length);

        // Playback starts after the first buffer is written, and only once, since started is never
        // reset. Later restarts go through resume.
        if (!started && track.getState() == AudioTrack.STATE_INITIALIZED)
        {
            track.play();
            started = true;
        }
    }

    public static boolean isPlayingAny(int index)
    {
        return PMAudioAPI.IsPlayingAnyOf((short)index);
    }

    public static void stopAll()
    {
        PMAudioAPI.StopAll();
    }
}
