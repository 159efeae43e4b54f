/*
 * Keeps replacement image bytes per texture index. The bytes are read first from an app-private
 * file named "PMMutable" plus the index, and otherwise from an in-memory singly linked list headed
 * by cacheHead. TextureManager writes that file and calls storeMutable only when the write fails.
 * deleteMutable removes the file, or the list entry when no file was deleted.
 */
package normal.dk.progressivemedia.font;

import dk.torlatro.android.PMActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class MutableTextureStore {
   /**
    * Head of the in-memory list; each texture index appears at most once because storeMutable
    * updates an existing node instead of adding another.
    */
   static CacheNode cacheHead;

   static void storeMutable(int textureIndex, byte[] data) {

      CacheNode cacheNode=cacheHead;
      while(cacheNode != null) {
         if(cacheNode.frameId == textureIndex) {
            cacheNode.data = data;
            return;
         }
         cacheNode=	cacheNode.next;
      }
      cacheNode=new CacheNode();
      cacheNode.frameId=textureIndex;
      cacheNode.data=data;
      cacheNode.next=cacheHead;
      cacheHead=cacheNode;

   }

   public static byte[] loadMutable(int textureIndex) {
      byte[] data = null;
      InputStream inputStream=null;

      String fileName = "PMMutable" + textureIndex;
      String[] fileNameArr = PMActivity.instance.fileList();
      // Only an exact name match is read; with no such file, data stays null and the cached copy
      // is returned.
      for (String name : fileNameArr) {
         if (name.equals(fileName)) {
            try {
               byte[] temp = new byte[65536];
               ByteArrayOutputStream stream = new ByteArrayOutputStream(65536);
               inputStream = PMActivity.instance.openFileInput(fileName);
               while (true) {
                  int l = inputStream.read(temp, 0, 65536);
                  // read returns -1 at end of stream; an existing but empty file yields an empty
                  // array, not null, so the list is not consulted.
                  if (l <= 0) {
                     break;
                  }
                  stream.write(temp, 0, l);
               }
               data = stream.toByteArray();
            } catch (Exception ex) {
               // Unreadable file; fall back to the in-memory copy below
            } finally {
               if (inputStream != null) {
                  try {
                     inputStream.close();
                  } catch (Exception e) {
                  }
               }
            }
         }
      }
      return data == null ? findCached(textureIndex) : data;
   }

   public static void deleteMutable(int textureIndex) {
      // The list entry is removed only when deleteFile reports that no file was deleted; a
      // successful file delete leaves any list entry in place.
      if (!PMActivity.instance.deleteFile("PMMutable" + textureIndex)) {
         removeCached(textureIndex);
      }
   }

   private static byte[] findCached(int textureIndex) {
      byte[] data = null;
      CacheNode cacheNode = cacheHead;
      while (cacheNode != null) {
         if (cacheNode.frameId == textureIndex) {

            return cacheNode.data;
         }
         cacheNode = cacheNode.next;
      }

      return data;
   }

   private static void removeCached(int textureIndex) {
      if (cacheHead != null) {
         if (cacheHead.frameId == textureIndex) {
            cacheHead = cacheHead.next;
         } else {
            // Walks with a trailing node so a match can be unlinked from its predecessor; a match
            // at the head is handled above.
            for (CacheNode cacheNode = cacheHead; cacheNode.next != null; cacheNode = cacheNode.next) {
               if (cacheNode.next.frameId == textureIndex) {
                  cacheNode.next = cacheNode.next.next;
                  return;
               }
            }
         }
      }
   }
}
