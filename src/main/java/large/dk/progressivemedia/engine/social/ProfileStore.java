/*
 * Writes every profile to a binary record file. Each profile is written as its name, then its
 * permissions and then its synced items, each group behind a short count. The method is
 * synchronized so that saves started from different SyncTask threads cannot interleave their
 * writes.
 */
package large.dk.progressivemedia.engine.social;

import java.io.IOException;

import large.dk.progressivemedia.cache.RecordWriter;

public final class ProfileStore {

	
	public final synchronized void save(Profile[] profiles) {
		
		// If the file cannot be opened, nothing is saved and the call just returns.
		RecordWriter writer = RecordWriter.open("pmprofiles.bin");
		if (writer == null) {
			return;
		}
		writer.writeShort((short) profiles.length);
		for (int i = 0; i < profiles.length; i++) {
			writer.writeUTF(profiles[i].getName());
			
			Permission[] permissions = profiles[i].getPermissions();
			writer.writeShort((short) permissions.length);
			for (int k = 0; k < permissions.length; k++) {
				writer.writeUTF(permissions[k].name);
				writer.writeShort((short) permissions[k].level);
			}
			
			ProfileItem[] items = profiles[i].getItems();
			// Only synced items are written, so they are counted first because the count has to
			// come before the records. For example, three items with two synced write 2 followed
			// by two name-and-timestamp pairs.
			short length = 0;
			for (int j = 0; j < items.length; j++) {
				if (items[j].synced) {
					length++;			
				}
			}
			
			writer.writeShort(length);
			
			for (int j = 0; j < items.length; j++) {
				if (!items[j].synced) continue;
				writer.writeUTF(items[j].name);
				long timestamp = items[j].timestamp;
				try {
					// An IOException here is ignored, and writing goes on with the next item.
					writer.out.writeLong(timestamp);
				} catch (IOException e) {
				}
			}
		}
		try {
			writer.out.close();
		} catch (IOException e) {
		}
	}
	
}
