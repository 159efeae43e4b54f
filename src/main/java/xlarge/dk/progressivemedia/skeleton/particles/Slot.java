/*
 * Holds one save slot's text and integer state, which SaveData stores and compares, plus public
 * seconds, minimum, maximum and last values. formatAge turns seconds into a localized count of the
 * largest fitting unit, using singular and plural templates. getBytes gives SaveData the text as
 * bytes, or an empty array for null.
 */
package xlarge.dk.progressivemedia.skeleton.particles;

import xlarge.dk.progressivemedia.util.StringTable;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;

public final class Slot {
   /**
    * Three state names; nothing shown here reads them.
    */
   public static String[] stateNames = new String[]{"STATE_UNKNOWN", "STATE_NO", "STATE_YES"};
   public int lastValue = 0;
   public int maxValue = 0;
   public int minValue = 0;
   public int seconds = 0;
   private String text = null;
   private int state = 0;

   public final int getState() {
      return this.state;
   }

   public final void setState(int state) {
      this.state = state;
   }

   public final void setText(String text) {
      this.text = text;
   }

   public final String getText() {
      return this.text;
   }

   public final byte[] getBytes() {
      byte[] bytes;
      if (this.text != null) {
         // String.getBytes() without arguments uses the platform default charset, so the byte
         // count can differ from the character count.
         bytes = this.text.getBytes();
      } else {
         bytes = new byte[0];
      }

      return bytes;
   }

   /**
    * Non-positive seconds use a fixed string. Otherwise the units are seconds, minutes, hours,
    * days, 7-day weeks, 30-day months and 365-day years, with each count truncated. Example: 7200
    * gives 2 hours with the plural template, and 5399 gives 1 hour with the singular one.
    */
   public final String formatAge() {
      String result;
      if (this.seconds <= 0) {
         result = StringTable.getString(196615);
      } else {
         int count;
         String template;
         String countText;
         if (this.seconds < 60) {
            count = this.seconds;
            // The singular template is used only for exactly 1, here and in each larger unit.
            if (this.seconds == 1) {
               template = StringTable.getString(196616);
            } else {
               template = StringTable.getString(196617);
            }

            countText = String.valueOf(count);
            result = MathUtils.replacePlaceholder(template, countText);
         } else if (this.seconds >= 60 && this.seconds < 3600) {
            count = this.seconds / 60;
            if (count == 1) {
               template = StringTable.getString(196618);
            } else {
               template = StringTable.getString(196619);
            }

            countText = String.valueOf(count);
            result = MathUtils.replacePlaceholder(template, countText);
         } else if (this.seconds >= 3600 && this.seconds < 86400) {
            count = this.seconds / 3600;
            if (count == 1) {
               template = StringTable.getString(196620);
            } else {
               template = StringTable.getString(196621);
            }

            countText = String.valueOf(count);
            result = MathUtils.replacePlaceholder(template, countText);
         } else if (this.seconds >= 86400 && this.seconds < 604800) {
            count = this.seconds / 86400;
            if (count == 1) {
               template = StringTable.getString(196622);
            } else {
               template = StringTable.getString(196623);
            }

            countText = String.valueOf(count);
            result = MathUtils.replacePlaceholder(template, countText);
         } else if (this.seconds >= 604800 && this.seconds < 2592000) {
            count = this.seconds / 604800;
            if (count == 1) {
               template = StringTable.getString(196624);
            } else {
               template = StringTable.getString(196625);
            }

            countText = String.valueOf(count);
            result = MathUtils.replacePlaceholder(template, countText);
         } else if (this.seconds >= 2592000 && this.seconds < 31536000) {
            count = this.seconds / 2592000;
            if (count == 1) {
               template = StringTable.getString(196626);
            } else {
               template = StringTable.getString(196627);
            }

            countText = String.valueOf(count);
            result = MathUtils.replacePlaceholder(template, countText);
         } else {
            count = this.seconds / 31536000;
            if (count == 1) {
               template = StringTable.getString(196628);
            } else {
               template = StringTable.getString(196629);
            }

            countText = String.valueOf(count);
            result = MathUtils.replacePlaceholder(template, countText);
         }
      }

      return result;
   }
}
