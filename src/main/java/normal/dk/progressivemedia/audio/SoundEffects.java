/*
 * Manages eight MediaPlayer slots for sound assets, addressed by the slot index that load returns.
 * init must run first; until then each method does nothing, returns -1 or returns false. load
 * fills the first empty slot, opens the asset named by the lowercased file name, prepares it and
 * returns the slot. It returns -1 when no slot is free or setup fails. pauseAll records which
 * players were playing so that resumeAll restarts only those.
 */
package normal.dk.progressivemedia.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import dk.torlatro.android.PMActivity;

import java.io.IOException;

public final class SoundEffects
{
    /**
     * A null entry is a free slot that load may fill.
     */
    static MediaPlayer[] players;
    /**
     * Per-slot flag set by pauseAll: true when that player was playing at the moment of the pause.
     */
    static boolean[] paused;
    private static boolean logEnabled = true;

    public static int load(String filename)
    {
        return loadPlayer(filename, 0);
    }

    private static int loadPlayer(String filename, @SuppressWarnings("unused") int i)
    {
        if (players != null)
        {
            // Scans for the first free slot. When all eight are taken the loop ends and -1 is
            // returned.
            for (int j = 0; j < 8; ++j)
            {
                if (players[j] == null)
                {
                    // Keeps only the text after the last '/'. For example, "sfx/Hit.OGG" becomes
                    // "Hit.OGG" and is lowercased to "hit.ogg". With no slash, lastIndexOf gives
                    // -1, so the whole name is kept.
                    String str = filename.substring(filename.lastIndexOf('/') + 1, filename.length());

                    try
                    {
                        final AssetFileDescriptor assetfiledescriptor = PMActivity.instance.getAssetFileDescriptor(str.toLowerCase());
                        players[j] = new MediaPlayer();
                        // On error the player is reset, given its data source again and
                        // prepared again.
                        players[j].setOnErrorListener(new android.media.MediaPlayer.OnErrorListener()
                        {
                            @Override
                            public boolean onError(MediaPlayer mediaplayer, int k, int l)
                            {
                                mediaplayer.reset();

                                try
                                {
                                    mediaplayer.setDataSource(assetfiledescriptor.getFileDescriptor(), assetfiledescriptor.getStartOffset(), assetfiledescriptor.getLength());
                                    mediaplayer.prepare();
                                }
                                catch (IOException _ex)
                                {
                                }

                                // Returning false reports the error to MediaPlayer as not handled.
                                return false;
                            }
                        });
                        players[j].setDataSource(assetfiledescriptor.getFileDescriptor(), assetfiledescriptor.getStartOffset(), assetfiledescriptor.getLength());
                    }
                    catch (IllegalStateException _ex)
                    {
                        // Any setup exception releases the player and nulls its slot, so the check
                        // below returns -1.
                        release(j);
                    }
                    catch (IOException _ex)
                    {
                        release(j);
                    }
                    catch (IllegalArgumentException _ex)
                    {
                        release(j);
                    }
                    catch (SecurityException _ex)
                    {
                        release(j);
                    }

                    // A player whose source or prepare failed is released, and -1 is returned.
                    if (players[j] != null)
                    {
                        try
                        {
                            players[j].prepare();
                        }
                        catch (IOException _ex)
                        {
                            release(j);
                            return -1;
                        }

                        // Each start plays the sound once rather than looping it.
                        players[j].setLooping(false);
                        return j;
                    }
                    else
                    {
                        return -1;
                    }
                }
            }

            return -1;
        }
        else
        {
            return -1;
        }
    }

    public static void init()
    {
        players = new MediaPlayer[8];
        paused = new boolean[8];
    }

    public static void play(int index)
    {
        if (players != null)
        {
            if (logEnabled)
            {
            }

            players[index].start();
        }
    }

    public static void setVolume(int index, int volume)
    {
        if (players != null)
        {
            // Maps volume to a gain from 0 to 1, with 65536 as full. For example, 32768 gives 0.5,
            // negatives clamp to 0 and values above 65536 clamp to 1. The same gain goes to both
            // channels.
            float f = Math.min(Math.max((float)volume / 65536F, 0.0F), 1.0F);

            if (logEnabled)
            {
            }

            players[index].setVolume(f, f);
        }
    }

    public static void pauseAll()
    {
        if (players != null)
        {
            for (int i = 0; i < 8; ++i)
            {
                if (players[i] != null)
                {
                    // Records each slot's playing state, so a player that was already stopped is
                    // not restarted by resumeAll.
                    paused[i] = isPlaying(i);

                    if (paused[i])
                    {
                        if (logEnabled)
                        {
                        }

                        players[i].pause();
                    }
                }
            }
        }
    }

    public static void pause(int index)
    {
        // Unlike pauseAll, this does not set paused, so resumeAll restarts this player only if an
        // earlier pauseAll marked it.
        if (players != null && players[index].isPlaying())
        {
            players[index].pause();
        }
    }

    public static void resumeAll()
    {
        if (players != null)
        {
            for (int i = 0; i < 8; ++i)
            {
                // paused is not cleared here, so calling resumeAll again calls start on the same
                // players again.
                if (players[i] != null && paused[i])
                {
                    players[i].start();
                }
            }
        }
    }

    public static boolean isPlaying(int index)
    {
        return players != null ? players[index].isPlaying() : false;
    }

    public static void release(int index)
    {
        if (players != null && players[index] != null)
        {
            if (logEnabled)
            {
            }

            players[index].release();
            // Nulling the slot after release lets a later load reuse it.
            players[index] = null;
        }
    }
}
