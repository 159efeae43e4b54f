/*
 * Serialises every profile to the profile data file in this order: a short profile count, then for
 * each profile its UTF name, a short item count and each item's UTF name and short count, then a
 * short dirty count and each dirty setting's UTF key and long value. Settings that are not dirty
 * are left out.
 */
package xlarge.dk.progressivemedia.profile;

import java.io.IOException;

import xlarge.dk.progressivemedia.cache.DataFileWriter;

//--------------------------------------------------------------------------------------------
/**
 * Writes profiles, their items and their dirty settings to the profile file.
 *
 */
public final class ProfileWriter  {
	
	public final synchronized void save (final Profile[] profiles)  {
		
		// If the file cannot be opened, nothing is written.
		DataFileWriter out = DataFileWriter.open("pmprofiles.bin");
		
		if (out != null)  {
		
			// Counts are cast to short, so values above 32767 wrap.
			out.writeShort((short)profiles.length);
			
			for (int pi = 0 ; pi < profiles.length ; ++ pi)  {
			
				out.writeUTF(profiles[pi].getName());
				
				ProfileItem items[] = profiles[pi].getItems();
				out.writeShort( (short)items.length);
				
				for (int i = 0 ; i < items.length ; ++i)  {
					out.writeUTF(items[i].name);
					out.writeShort( (short)items[i].count);
				}
				
				Setting settings[] = profiles[pi].getSettings();
				
				short dirty = 0;
				
				// Dirty settings are counted first, so the count can precede their key and value
				// pairs.
				for (int i = 0 ; i < settings.length ; ++i)
					if (settings[i].dirty)
						++dirty;
						
				out.writeShort( (short)dirty);
	
				for (int i = 0 ; i < settings.length ; ++i)  {
					if (settings[i].dirty)  {
						out.writeUTF(settings[i].key);
						final long val = settings[i].value;
						try {
							// The long is written through the underlying stream, and a failed
							// write is swallowed, leaving the file short.
							out.out.writeLong(val);
						} catch (IOException e) {
						}
					}
				}
			}
			
			try {
				// Closing also goes through the underlying stream, and any close failure is
				// ignored.
				out.out.close();
			} catch (IOException e) {
				
			}
		}
	}
}
