/*
 * Keeps frame lists keyed by a short id and builds bodies from them. framesById scans the shared
 * list and, on a miss, loads a SkinData from the bundle and appends it. createSkin feeds every
 * frame of a kind into a new PeopleBody, then attaches the body to the given parent.
 */
package normal.dk.progressivemedia.skeleton.skin;

import normal.dk.progressivemedia.cache.BundleReader;
import normal.dk.progressivemedia.scene.ObjectList;
import normal.dk.progressivemedia.engine.scene.SceneNode;
import normal.dk.progressivemedia.skeleton.gamemap.PeopleBody;

public final class SkinCache
{
  public static ObjectList cache;
  
  public static PeopleBody createSkin(short kind, SceneNode parentNode, boolean useParentTransform)
  {
	PeopleBody newSkin = new PeopleBody();
	int[] frames = framesById(kind);
    for (int i = 0; i < frames.length; i++)
    {
    	newSkin.playBlended(frames[i], useParentTransform, 16.0F);
    }
	newSkin.attachTo(parentNode);
  	return newSkin;
  }
  
  public static int[] framesByName(String name) {
    return framesById(BundleReader.crc16(name));
  }
  
  public static int[] framesById(short key)
  {
    int[] actSet;
    
    // Linear scan where the first matching key wins, so a key is read from the bundle only once
    // while its entry stays in the list.
    for (int i = 0; i < cache.size(); ++i) {
      SkinData animEntry = (SkinData)cache.get(i);
      if (animEntry.key == key) {
        actSet = animEntry.frames;
        return actSet;
      }
    }
    
    SkinData animEntry = new SkinData(key);
    cache.add(animEntry);
    actSet = animEntry.frames;
    return actSet;
  }
}
