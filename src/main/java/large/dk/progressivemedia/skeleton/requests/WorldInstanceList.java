package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.xml.XmlParser;

public final class WorldInstanceList {

	static PlacementData[] records = null;
	static int count = 0;
	
	public static void reset() {
		records = new PlacementData[10];
		count = 0;
	}
	
	public static void load(XmlParser data) {
		if (data == null) return;
		
		if (count == records.length) {
			// Growth doubles capacity, for example from 10 to 20, and max(1, ...) handles an array
			// that getAll() trimmed to zero.
			PlacementData[] buf = new PlacementData[Math.max(1, records.length * 2)];
			for (int i = 0; i < records.length; i++)
				buf[i] = records[i];
			records = buf;
		}
		int index = count++;
		PlacementData record;
		if (data == null) {
			record = null;
		}
		else {
			record = new PlacementData();
			while (data.advance()) {
				String name = data.getName();
				if (name.equals("localId")) {
					record.localId = Integer.parseInt(data.getContent());
				}
				else if (name.equals("slotId")) {
					record.slotId = Integer.parseInt(data.getContent());
				}
				else if (name.equals("instanceType")) {
					record.instanceType = Integer.parseInt(data.getContent());
				}
				else if (name.equals("entityId")) {
					record.entityId = data.getContent();
				}
				else if (name.equals("nurtureClicks")) {
					record.nurtureClicks = Integer.parseInt(data.getContent());
				}
				else if (name.equals("objectState")) {
					record.objectState = Integer.parseInt(data.getContent());
				}
				else if (name.equals("upgradeLevel")) {
					record.upgradeLevel = Integer.parseInt(data.getContent());
				}
				else if (name.equals("buildTime")) {
					record.buildTime = Long.parseLong(data.getContent());
					// Any negative build time collapses to -1, so -500 becomes -1; the nurture and
					// upgrade times below follow the same rule.
					if (record.buildTime < 0L) record.buildTime = -1L;
				}
				else if (name.equals("nurtureTime")) {
					record.nurtureTime = Long.parseLong(data.getContent());
					if (record.nurtureTime < 0L) record.nurtureTime = -1L;
				}
				else if (name.equals("upgradeTime")) {
					record.upgradeTime = Long.parseLong(data.getContent());
					if (record.upgradeTime < 0L) record.upgradeTime = -1L;
				}
				else if (name.equals("nurturePauseTime")) {
					record.nurturePauseTime = Long.parseLong(data.getContent());
					// A positive value in any of the three pause times marks the record paused;
					// zero or a negative value leaves the flag unchanged.
					if (record.nurturePauseTime > 0L) record.paused = true;
				}
				else if (name.equals("upgradePauseTime")) {
					record.upgradePauseTime = Long.parseLong(data.getContent());
					if (record.upgradePauseTime > 0L) record.paused = true;
				}
				else if (name.equals("buildPauseTime")) {
					record.buildPauseTime = Long.parseLong(data.getContent());
					if (record.buildPauseTime > 0L) record.paused = true;
				}
			}
			// object state 3 takes the paused times, clears the pause and steps the upgrade level back;
			// otherwise a paused object takes all of its paused times
			if (record.objectState == 3) {
				// Pause times are applied after the loop, so child order does not matter. In this
				// branch upgradeTime keeps its sent value, and an upgradeLevel of 4 becomes 3.
				record.paused = false;
				record.nurtureTime = record.nurturePauseTime;
				record.buildTime = record.buildPauseTime;
				record.upgradeLevel--;
			}
			else if (record.paused) {
				// A nurturePauseTime of 300 replaces any sent nurtureTime with 300. A pause time
				// that was not sent replaces its timer with the value PlacementData starts with.
				record.nurtureTime = record.nurturePauseTime;
				record.buildTime = record.buildPauseTime;
				record.upgradeTime = record.upgradePauseTime;
			}
		}
		records[index] = record;
	}
	
	public static PlacementData[] getAll() {
		if (count < records.length) {
			PlacementData[] buf = new PlacementData[count];
			for (int i = 0; i < count; i++)
				buf[i] = records[i];
			records = buf;
		}
		return records;
	}
	
}
