package large.dk.progressivemedia.skeleton.requests;

import large.dk.progressivemedia.xml.XmlParser;

public final class PositionRecordList {

	static ErrorInfo[] records = null;
	static int count = 0;
	
	public static void reset() {
		records = new ErrorInfo[10];
		count = 0;
	}
	
	public static void load(XmlParser data) {
		if (data == null) return;
		
		if (count == records.length) {
			// Doubling keeps appends cheap. max(1, ...) covers a zero-length array left by
			// getAll() with no records, growing it to 1.
			ErrorInfo[] buf = new ErrorInfo[Math.max(1, records.length * 2)];
			for (int i = 0; i < records.length; i++)
				buf[i] = records[i];
			records = buf;
		}
		int index = count++;
		ErrorInfo record;
		if (data == null) {
			record = null;
		}
		else {
			record = new ErrorInfo();
			while (data.advance()) {
				String name = data.getName();
				if (name.equals("positionId")) {
					record.code = Integer.parseInt(data.getContent());
				}
				else if (name.equals("employeeId")) {
					record.message = data.getContent();
				}
			}
		}
		records[index] = record;
	}
	
	public static ErrorInfo[] getAll() {
		if (count < records.length) {
			ErrorInfo[] buf = new ErrorInfo[count];
			for (int i = 0; i < count; i++)
				buf[i] = records[i];
			records = buf;
		}
		return records;
	}
	
}
