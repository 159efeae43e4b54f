/*
 * Holds two text-and-state slots plus a version, and converts them to and from a marker-framed
 * big-endian byte record. Callers address the slots by id: 3 for primary and 4 for secondary. Any
 * other id reads as null or 0 and is ignored by the setters. The setters raise dirty only on a
 * real change, while load overwrites fields without touching dirty. toBytes writes the same layout
 * that load reads back.
 */
package xlarge.dk.progressivemedia.skeleton.particles;

import xlarge.dk.progressivemedia.skeleton.NullSafeComparator;
import xlarge.dk.progressivemedia.skeleton.util.MathUtils;

public final class SaveData {
   public int version = 0;
   /**
    * Set by setSlotValue and setSlotName when a value changes; nothing shown here clears it.
    */
   public boolean dirty;
   public Slot primary = new Slot();
   public Slot secondary = new Slot();

   public final String getSlotName(int slotId) {
      String text;
      switch (slotId) {
         case 3:
            text = this.primary.getText();
            break;
         case 4:
            text = this.secondary.getText();
            break;
         default:
            text = null;
      }

      return text;
   }

   public final void setSlotValue(int slotId, int value) {
      switch (slotId) {
         case 3:
            if (this.primary.getState() != value) {
               this.primary.setState(value);
               this.dirty = true;
            }
            break;
         case 4:
            if (this.secondary.getState() != value) {
               this.secondary.setState(value);
               this.dirty = true;
            }
      }

   }

   /**
    * Trims the name first, so "Bob " and "Bob" compare equal. A changed name also resets that
    * slot's state to 0. Id 3 falls into the default label only to break.
    */
   public final void setSlotName(int slotId, String name) {
      String trimmed = name;
      if (name != null) {
         trimmed = name.trim();
      }

      switch (slotId) {
         case 3:
            if (NullSafeComparator.compare(this.primary.getText(), trimmed) != 0) {
               this.primary.setText(trimmed);
               this.primary.setState(0);
               this.dirty = true;
            }
         default:
            break;
         case 4:
            if (NullSafeComparator.compare(this.secondary.getText(), trimmed) != 0) {
               this.secondary.setText(trimmed);
               this.secondary.setState(0);
               this.dirty = true;
            }
      }

   }

   /**
    * Reads in this order: marker, four skipped bytes, version, primary state, secondary state,
    * then each text as a four-byte length followed by that many bytes, then the closing marker.
    * Fields are overwritten as they are read, so a record whose closing marker does not match
    * still leaves them changed while returning false.
    */
   public final boolean load(byte[] data) {
      boolean valid = false;
      int offset = 0;
      int next = offset + 4;
      // The record is framed by the same marker at its start and its end
      if (MathUtils.readBigEndianInt(data, offset) == -749882561) {
         // Skips the word at offset 4, where toBytes writes the constant 1, so the version comes
         // from offset 8.
         offset = next + 4;
         this.version = MathUtils.readBigEndianInt(data, offset);
         this.primary.setState(MathUtils.readBigEndianInt(data, offset + 4));
         this.secondary.setState(MathUtils.readBigEndianInt(data, offset + 8));
         offset += 12;
         int length = MathUtils.readBigEndianInt(data, offset);
         offset += 4;
         this.primary.setText(MathUtils.bytesToString(data, offset, length));
         offset += length;
         length = MathUtils.readBigEndianInt(data, offset);
         offset += 4;
         this.secondary.setText(MathUtils.bytesToString(data, offset, length));
         offset += length;
         if (MathUtils.readBigEndianInt(data, offset) == -749882561) {
            valid = true;
         }
      }

      return valid;
   }

   /**
    * Returns the whole 8192-byte buffer, not just the used prefix. Example: primary "ab" and an
    * empty secondary put the primary length at 20, its bytes at 24 and 25, the secondary length at
    * 26 and the closing marker at 30.
    */
   public final byte[] toBytes() {
      byte[] buffer = new byte[8192];
      MathUtils.writeBigEndianInt(-749882561, buffer, 0);
      MathUtils.writeBigEndianInt(1, buffer, 4);
      MathUtils.writeBigEndianInt(this.version, buffer, 8);
      MathUtils.writeBigEndianInt(this.primary.getState(), buffer, 12);
      MathUtils.writeBigEndianInt(this.secondary.getState(), buffer, 16);
      int i = 20;
      byte[] primaryBytes = this.primary.getBytes();
      byte[] secondaryBytes = this.secondary.getBytes();
      MathUtils.writeBigEndianInt(primaryBytes.length, buffer, i);
      int dest = i + 4;

      for(i = 0; i < primaryBytes.length; ++dest) {
         buffer[dest] = primaryBytes[i];
         ++i;
      }

      MathUtils.writeBigEndianInt(secondaryBytes.length, buffer, dest);
      int end = dest + 4;

      for(i = 0; i < secondaryBytes.length; ++end) {
         buffer[end] = secondaryBytes[i];
         ++i;
      }

      MathUtils.writeBigEndianInt(-749882561, buffer, end);
      return buffer;
   }

   /**
    * Returns 0 for any id other than 3 or 4, which cannot be told apart from a slot whose state is
    * 0.
    */
   public final int getSlotValue(int slotId) {
      int value;
      switch (slotId) {
         case 3:
            value = this.primary.getState();
            return value;
         case 4:
            value = this.secondary.getState();
            return value;
         default:
            value = 0;
            return value;
      }
   }

   /**
    * Returns the live Slot, so changes made through it do not set dirty.
    */
   public final Slot getSlot(int slotId) {
      Slot slot;
      switch (slotId) {
         case 3:
            slot = this.primary;
            break;
         case 4:
            slot = this.secondary;
            break;
         default:
            slot = null;
      }

      return slot;
   }
}
