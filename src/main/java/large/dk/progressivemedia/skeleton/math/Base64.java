/*
 * Converts bytes to and from standard Base64 text using the 64-character table and '=' padding.
 * encode works in 3-byte groups and decode in 4-character groups, and neither method keeps state
 * between calls.
 */
package large.dk.progressivemedia.skeleton.math;

public final class Base64 {
   private static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
   private static String NEWLINE = "\n";

   public static String encode(byte[] data, boolean lineWrap) {
      // Zero bytes pad the input to a multiple of three; 2 input bytes give paddingNeeded 1, so 3
      // padded bytes and 4 output characters.
      int paddingNeeded = (3 - data.length % 3) % 3;
      byte[] padded = new byte[data.length + paddingNeeded];
      System.arraycopy(data, 0, padded, 0, data.length);
      char[] query = new char[padded.length * 4 / 3];
      int qi = 0;
      int si = 0;

      while (si < padded.length) {
         // Packs three bytes into a 24-bit value, then the four shifts below each take 6 bits,
         // most significant first.
         int value = ((padded[si++] & 255) << 16) + ((padded[si++] & 255) << 8) + (padded[si++] & 255);
         query[qi++] = ALPHABET.charAt(value >> 18 & 63);
         query[qi++] = ALPHABET.charAt(value >> 12 & 63);
         query[qi++] = ALPHABET.charAt(value >> 6 & 63);
         query[qi++] = ALPHABET.charAt(value & 63);
      }

      String result = new String(query);
      // The last paddingNeeded characters come from the zero padding and are replaced by the same
      // number of '='.
      result = result.substring(0, result.length() - paddingNeeded) + "==".substring(0, paddingNeeded);
      return result;
   }

   public static byte[] decode(String encoded, boolean stripNewlines) {
      byte[] result;
      if (encoded.length() == 0) {
         result = new byte[0];
      } else {
         char[] base64Alphabet = new char[3];
         char[] base64Quantum = new char[4];
         // With stripNewlines set, every "\n" is removed first so wrapped text decodes as one run.
         if (stripNewlines) {
            int startIndex = encoded.indexOf(NEWLINE);

            while (startIndex != -1) {
               encoded = encoded.substring(0, startIndex) + encoded.substring(startIndex + NEWLINE.length());
               startIndex = encoded.indexOf(NEWLINE);
            }
         }

         // Count trailing '=' padding characters.
         int padLength;
         for (padLength = 0; encoded.charAt(encoded.length() - 1 - padLength) == '='; padLength++) {
         }

         int len = encoded.length() - padLength;
         // Output size comes from the unpadded length: a 4-character input with one '=' has len 3,
         // so 3*3/4 = 2 bytes.
         result = new byte[len * 3 / 4];
         int encodedIndex = 0;
         int quantumIndex = 0;
         int deIndex = 0;

         // Collects characters until the unpadded count is used up, an '=' appears, or a character
         // outside the table is met.
         while (len != 0 && encoded.charAt(encodedIndex) != '=' && ALPHABET.indexOf(encoded.charAt(encodedIndex)) != -1) {
            base64Quantum[quantumIndex++] = encoded.charAt(encodedIndex++);
            len--;
            if (quantumIndex == 4) {
               for (int i = 0; i < 4; i++) {
                  // Each character becomes its 6-bit index in the table before the bits are
                  // regrouped into three bytes.
                  base64Quantum[i] = (char)ALPHABET.indexOf(base64Quantum[i]);
               }

               base64Alphabet[0] = (char)(base64Quantum[0] << 2);
               base64Alphabet[0] = (char)(base64Alphabet[0] + ((base64Quantum[1] & 48) >> 4));
               base64Alphabet[1] = (char)((base64Quantum[1] & 15) << 4);
               base64Alphabet[1] = (char)(base64Alphabet[1] + ((base64Quantum[2] & 60) >> 2));
               base64Alphabet[2] = (char)((base64Quantum[2] & 3) << 6);
               base64Alphabet[2] = (char)(base64Alphabet[2] + base64Quantum[3]);

               for (int i = 0; i < 3; i++) {
                  result[deIndex++] = (byte)base64Alphabet[i];
               }

               quantumIndex = 0;
            }
         }

         // A leftover group of 2 or 3 characters yields quantumIndex - 1 bytes, so 3 characters
         // give 2 bytes.
         if (quantumIndex != 0) {
            for (int i = quantumIndex; i < 4; i++) {
               base64Quantum[i] = 0;
            }

            for (int i = 0; i < 4; i++) {
               base64Quantum[i] = (char)ALPHABET.indexOf(base64Quantum[i]);
            }

            base64Alphabet[0] = (char)(base64Quantum[0] << 2);
            base64Alphabet[0] = (char)(base64Alphabet[0] + ((base64Quantum[1] & 48) >> 4));
            base64Alphabet[1] = (char)((base64Quantum[1] & 15) << 4);
            base64Alphabet[1] = (char)(base64Alphabet[1] + ((base64Quantum[2] & 60) >> 2));
            base64Alphabet[2] = (char)((base64Quantum[2] & 3) << 6);
            base64Alphabet[2] = (char)(base64Alphabet[2] + base64Quantum[3]);

            for (int i = 0; i < quantumIndex - 1; i++) {
               result[deIndex++] = (byte)base64Alphabet[i];
            }
         }
      }

      return result;
   }
}
