/*
 * Keeps a fixed pool of up to eight MediaPlayers, addressed by slot index. initPool must run
 * first; until then most calls do nothing and load returns -1. load takes the first free slot,
 * opens the asset by its lowercased file name, then sets the source and prepares it. pauseAll
 * records which players were playing so that resumeAll restarts only those.
 */
package large.dk.progressivemedia.platform.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import dk.torlatro.android.PMActivity;

import java.io.IOException;

public final class MediaPool {
	
	private static boolean verbose = true;
	public static final int MAX_PLAYERS = 8;
	
	public static int load(final String filename) {
		return loadFromAssets(filename, 0);
	}
	
	private static int loadFromAssets(final String filename, final int sourceType) {
		if (players != null) {
			int slot = -1;
			
			
			// Takes the first empty slot; if all eight are taken, slot stays -1 and that is
			// returned.
			for (int i = 0; i < MediaPool.MAX_PLAYERS; i++) {
				if (players[i] == null) {
					slot = i;
					break;
				}
			}

			if (slot != -1) {
				// Drops any directory part, so "sfx/Music.OGG" becomes "Music.OGG" and then
				// "music.ogg"; a name with no '/' is kept whole.
				final String assetName = filename.substring(filename.lastIndexOf('/') + 1, filename.length());

				try {
					final AssetFileDescriptor fd = PMActivity.instance.getAssetFileDescriptor(assetName.toLowerCase());

					players[slot] = new MediaPlayer();
					players[slot].setOnErrorListener(new MediaPlayer.OnErrorListener() {
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// After an error the player is reset and reopened from the same
							// descriptor, so the slot stays usable.
							mp.reset();
							try {
								mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
								mp.prepare();
							} catch (IOException error) {
							} catch (IllegalStateException error) {
							} catch (IllegalArgumentException error) {
							}
							return false;
						}
					});
					players[slot].setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				} catch (IllegalStateException error) {
					// releasePlayer nulls the slot, which the check below uses to return -1.
					releasePlayer(slot);
				} catch (IOException error) {
					releasePlayer(slot);
				} catch (IllegalArgumentException error) {
					releasePlayer(slot);
				} catch (SecurityException error) {
					releasePlayer(slot);
				}

				// A player whose source or prepare failed is released, and -1 is returned.
				if (players[slot] != null) {
					try {
						players[slot].prepare();
					} catch (IOException error) {
						releasePlayer(slot);
						return -1;
					}
					players[slot].setLooping(false);
				} else {
					return -1;
				}
			}

			return slot;
		}
		
		return -1;
	}
	
	public static void setVolume(final int slot, final int volume) {
		if (players != null) {
			// Volume is fixed-point with 65536 as full, so 32768 gives 0.5; values above or below
			// the range are clamped to 1.0 or 0.0.
			float vol = volume / 65536.0f;
			
			vol = Math.min(Math.max(vol, 0.0f), 1.0f);
			
			if (verbose) {
			}
			// The slot must hold a player, since there is no null check for it.
			players[slot].setVolume(vol, vol);
		}		
	}
	
	public static void releasePlayer(int i) {
		if (players != null) {
			if (players[i] != null) {
				if (verbose) {
				}
				
				players[i].release();
				players[i] = null;
			}
		}		
	}
	
	public static void startPlayer(final int slot) {
		if (players != null) {
			if (verbose) {
			}

			players[slot].start();
		}		
	}
	
	public static boolean isPlaying(final int slot) {
		// Returns false before initPool; otherwise the slot must hold a player.
		return (players == null) ? false : players[slot].isPlaying();
	}
	
	static boolean[] playing;
	
	public static void pauseAll() {
		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					// Records the state for each loaded slot so resumeAll knows which ones to
					// restart.
					playing[i] = isPlaying(i);
				
					if (playing[i]) {
						if (verbose) {
						}
						players[i].pause();
					}
				}
			}						
		}		
	}
	
	public static void pausePlayer(int i) {
		if (players != null) {
			if (players[i].isPlaying()) {
				players[i].pause();
			}
		}		
	}
	
	public static void resumeAll() {
		if (players != null) {
			for (int i = 0; i < players.length; i++) {				
				if (players[i] != null) {
					// Only players that pauseAll found playing are started again.
					if (playing[i]) {
						players[i].start();
					}
				}
			}						
		}		
	}

	static MediaPlayer[] players;
	
	/**
	 * Must run before any other call, since until then players is null.
	 */
	public static void initPool() {
		players = new MediaPlayer[MAX_PLAYERS];
		playing = new boolean[MAX_PLAYERS];
	}
}
