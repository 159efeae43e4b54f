/*
 * Reads one frame list from the bundle: it seeks to the key, reads a count, then reads that many
 * ints and releases the reader.
 */
package normal.dk.progressivemedia.skeleton.skin;

import normal.dk.progressivemedia.cache.BundleReader;

public final class SkinData
{
  public short key;
  public int[] frames;
  
  public SkinData(short key)
  {
    load(key);
  }
  
  private void load(short key)
  {
    this.key = key;
    BundleReader.seekTo(key);
    
    int n = BundleReader.readInt();
    frames = new int[n];
    
    for (int i = 0; i < n; i++) {
      frames[i] = BundleReader.readInt();
    }
    
    BundleReader.release();
  }
}
