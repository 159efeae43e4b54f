/*
 * Writes all profiles to "pmprofiles.bin" through RecordWriter in a fixed binary layout. Being
 * synchronized keeps two concurrent saves from running at the same time.
 */
package normal.dk.progressivemedia.profile;

import java.io.IOException;

import normal.dk.progressivemedia.cache.RecordWriter;

public final class ProfileStore {
    /**
     * Layout: profile count, then per profile its name, its attribute count and pairs, and its
     * dirty item count and (name, score) pairs.
     */
    public final synchronized void save(Profile[] profiles) {
        RecordWriter writer = RecordWriter.open("pmprofiles.bin");
        // If the file cannot be opened, nothing is saved and no error is reported.
        if(writer == null) return;

        // Counts and attribute values are cast to short, so values above 32767 wrap.
        writer.writeShort((short) profiles.length);
        for(int i = 0; i < profiles.length; i++) {
            writer.writeUtf(profiles[i].getName());

            ProfileAttribute[] attribs = profiles[i].getAttributes();
            writer.writeShort((short) attribs.length);
            for(int j = 0; j < attribs.length; j++) {
                writer.writeUtf(attribs[j].name);
                writer.writeShort((short) attribs[j].value);
            }

            ProfileItem[] items = profiles[i].getItems();
            // Dirty items are counted first because the count precedes the pairs; both loops use
            // the same test, so the count matches the pairs written.
            short changes = 0;
            for(int j = 0; j < items.length; j++) {
                if(!items[j].dirty) continue;
                changes++;
            }
            writer.writeShort(changes);

            for(int j = 0; j < items.length; j++) {
                if(!items[j].dirty) continue;
                writer.writeUtf(items[j].name);
                try {
                    // The score goes straight to the underlying stream as an 8-byte long; write
                    // errors are ignored.
                    writer.out.writeLong(items[j].score);
                } catch (IOException e) {
                }
            }
        }
        try
        {
            writer.out.close();
        } catch (IOException e) {
        }
    }
}
