/*
 * Gathers attraction index numbers from XML into a growable static array, then maps each index to
 * an entity id. The three static fields are shared state. reset must run before loadIndices so the
 * arrays exist, and resolveNames works on the indices gathered since the last reset.
 */
package xlarge.dk.progressivemedia.skeleton.requests;

import xlarge.dk.progressivemedia.xml.XmlParser;

public final class AttractionCache {
   static int[] attractionIndices = null;
   static String[] attractionNames = null;
   static int count = 0;

   public static void reset() {
      attractionNames = new String[10];
      attractionIndices = new int[10];
      count = 0;
   }

   public static void loadIndices( XmlParser node ) {
      if ( node == null ) {
         return;
      }

      while ( node.advance() ) {
         if ( node.getTagName().equals( "attractionIndex" )) {
            // If the array is full, expand it by doubling its previous size.
            if ( count == attractionIndices.length ) {
               // Math.max lets an empty array still grow, as after resolveNames trims a count of 0
               // to length 0: 0 becomes 1, while 10 becomes 20.
               int[] expanded = new int[Math.max(1, 2 * attractionIndices.length)];
               for ( int i = 0; i < attractionIndices.length; ++i ) {
                  expanded[i] = attractionIndices[i];
               }
               attractionIndices = expanded;
            }
            attractionIndices[count++] = Integer.parseInt( node.getContent() );
         }
      }
   }

   /**
    * Each index gets the entityId of the first definition with the same index, or stays null if
    * none matches. The returned array is also kept in attractionNames.
    */
   public static String[] resolveNames( EntityDefinition[] entityDefinitions ) {
      // Trim the index array to the number of stored entries.
      if ( count < attractionIndices.length ) {
         int[] temp;
         temp = new int[count];
         for ( int i = 0; i < count; ++i ) {
            temp[i] = attractionIndices[i];
         }
         attractionIndices = temp;
      }
      attractionNames = new String[attractionIndices.length];
      for ( int i = 0; i < attractionIndices.length; ++i ) {
         for ( int j = 0; j < entityDefinitions.length; ++j ) {
            if ( entityDefinitions[j].index == attractionIndices[i] ) {
               attractionNames[i] = entityDefinitions[j].entityId;
               break;
            }
         }
      }

      return attractionNames;
   }
}
