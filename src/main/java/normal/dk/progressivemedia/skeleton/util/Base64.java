/*
 * Converts between byte arrays and Base64 text over the 64-character table ending in '+' and '/'.
 * Encoding zero-pads the input to a multiple of three bytes, turns each 24-bit group into four
 * characters, then swaps the characters that came from padding for '='; decoding regroups four
 * 6-bit indices into three bytes.
 */
package normal.dk.progressivemedia.skeleton.util;

public final class Base64 {

   private static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
   private static String NEWLINE = "\n";


   public static String encode(byte[] data, boolean lineBreaks) {
      // Bytes needed to reach a multiple of three: 4 bytes need 2, 6 need 0.
      int padding = (3 - data.length % 3) % 3;
      byte[] padded = new byte[data.length + padding];
      System.arraycopy(data, 0, padded, 0, data.length);
      char[] chars = new char[4 * padded.length / 3];
      int outPos = 0;

      for(int i = 0; i < padded.length; i += 3) {
         // Adding 256 and masking with 255 gives the unsigned value 0..255, keeping sign bits out
         // of the combined group.
         int b0 = padded[i] + 256 & 255;
         int b1 = padded[i + 1] + 256 & 255;
         int b2 = padded[i + 2] + 256 & 255;
         int triple = (b0 << 16) + (b1 << 8) + b2;
         chars[outPos++] = ALPHABET.charAt(triple >> 18 & 63);
         chars[outPos++] = ALPHABET.charAt(triple >> 12 & 63);
         chars[outPos++] = ALPHABET.charAt(triple >> 6 & 63);
         chars[outPos++] = ALPHABET.charAt(triple & 63);
      }

      String encoded = new String(chars);
      // Example: 4 input bytes produce 8 characters, of which the last 2 are replaced by "==".
      return encoded.substring(0, encoded.length() - padding) + "==".substring(0, padding);
   }

   public static byte[] decode(String text, boolean stripNewlines) {
      byte[] decoded;
      // Returned early because the padding scan below reads the last character, which an empty
      // string lacks.
      if(text.length() == 0) {
         decoded = new byte[0];
      } else {
         char[] triple = new char[3];
         char[] quad = new char[4];
         if(stripNewlines) {
            for(int index = text.indexOf(NEWLINE); index != -1; index = text.indexOf(NEWLINE)) {
               text = text.substring(0, index) + text.substring(index + NEWLINE.length());
            }
         }

         int padding;
         for(padding = 0; text.charAt(text.length() - 1 - padding) == 61; ++padding) {
            ;
         }

         // Four characters carry three bytes: "QQ==" leaves 2 significant characters and room for
         // 3*2/4 = 1 byte.
         byte[] output = new byte[3 * (text.length() - padding) / 4];
         int remaining = text.length() - padding;
         int inPos = 0;
         int quadCount = 0;
         int outPos = 0;

         // Stops at the first '=' or character outside the table, or once every non-padding
         // character is consumed.
         for(; remaining-- != 0 && text.charAt(inPos) != 61 && ALPHABET.indexOf(text.charAt(inPos)) != -1; ++inPos) {
            quad[quadCount++] = text.charAt(inPos);
            if(quadCount == 4) {
               for(int k = 0; k < 4; ++k) {
                  quad[k] = (char)ALPHABET.indexOf(quad[k]);
               }

               triple[0] = (char)((quad[0] << 2) + ((quad[1] & 48) >> 4));
               triple[1] = (char)(((quad[1] & 15) << 4) + ((quad[2] & 60) >> 2));
               triple[2] = (char)(((quad[2] & 3) << 6) + quad[3]);

               for(int k = 0; k < 3; ++k) {
                  output[outPos++] = (byte)triple[k];
               }

               quadCount = 0;
            }
         }

         // a partial final group yields quadCount - 1 bytes
         if(quadCount != 0) {
            // Filler slots only let the shared arithmetic run; every byte kept depends on real
            // characters alone.
            for(int k = quadCount; k < 4; ++k) {
               quad[k] = 0;
            }

            for(int k = 0; k < 4; ++k) {
               quad[k] = (char)ALPHABET.indexOf(quad[k]);
            }

            triple[0] = (char)((quad[0] << 2) + ((quad[1] & 48) >> 4));
            triple[1] = (char)(((quad[1] & 15) << 4) + ((quad[2] & 60) >> 2));
            triple[2] = (char)(((quad[2] & 3) << 6) + quad[3]);

            for(int k = 0; k < quadCount - 1; ++k) {
               output[outPos++] = (byte)triple[k];
            }
         }

         decoded = output;
      }

      return decoded;
   }
}
