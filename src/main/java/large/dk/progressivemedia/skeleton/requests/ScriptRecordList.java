package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.xml.XmlParser;

public final class ScriptRecordList {

	static ScriptState[] records = null;
	static int count = 0;
	
	public static void reset() {
		records = new ScriptState[10];
		count = 0;
	}
	
	public static void load(XmlParser data) {
		if (data == null) return;
		
		if (count == records.length) {
			// Capacity doubles when the array is full, for example from 10 to 20. max(1, ...) lets
			// an array that getAll() trimmed to zero grow to 1.
			ScriptState[] buf = new ScriptState[Math.max(1, records.length * 2)];
			for (int i = 0; i < records.length; i++)
				buf[i] = records[i];
			records = buf;
		}
		int index = count++;
		ScriptState record;
		if (data == null) {
			record = null;
		}
		else {
			record = new ScriptState();
			while (data.advance()) {
				String name = data.getName();
				if (name.equals("scriptData")) {
					// scriptData is a comma list of integers, so "4,0,12" becomes {4, 0, 12}; any
					// non-integer entry throws NumberFormatException.
					String[] values = XmlParser.splitCommas(data.getContent());
					record.scriptData = new int[values.length];
					for (int i = 0; i < record.scriptData.length; i++)
						record.scriptData[i] = Integer.parseInt(values[i]);
				}
				else if (name.equals("offset")) {
					record.offset = Integer.parseInt(data.getContent());
				}
				else if (name.equals("paused")) {
					record.paused = Integer.parseInt(data.getContent());
				}
				else if (name.equals("pauseType")) {
					record.pauseType = Integer.parseInt(data.getContent());
				}
				else if (name.equals("pauseData")) {
					record.pauseData = Integer.parseInt(data.getContent());
				}
				else if (name.equals("time")) {
					record.time = Integer.parseInt(data.getContent());
				}
				else if (name.equals("param")) {
					record.param = Integer.parseInt(data.getContent());
				}
			}
		}
		records[index] = record;
	}
	
	public static ScriptState[] getAll() {
		if (count < records.length) {
			ScriptState[] buf = new ScriptState[count];
			for (int i = 0; i < count; i++)
				buf[i] = records[i];
			records = buf;
		}
		return records;
	}
	
}
