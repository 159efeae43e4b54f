/*
 * Keeps a total and two countdowns addressed by type ids 3 and 4, and reads or writes them as one
 * binary record. Setters raise `dirty` only when a stored value actually changes; nothing here
 * clears it. The record is a marker, a version 1, the total, the two values, two length-prefixed
 * tags and the marker again.
 */
package large.dk.progressivemedia.skeleton.particles;

import large.dk.progressivemedia.skeleton.NullSafeComparer;
import large.dk.progressivemedia.skeleton.math.CommonUtils;

public final class ScaffoldData
{
	public int total = 0;
	public Countdown timerOne;
	public Countdown timerTwo;
	public boolean dirty = false;
	
	public ScaffoldData()
	{
		timerOne = new Countdown();
		timerTwo = new Countdown();
	}
	
	/**
	 * Ids other than 3 and 4 give null, as in the other lookups below.
	 */
	public final String getTag(int typeid)
	{
		switch (typeid)
		{
			case 3:
				return timerOne.getTag();
			case 4:
				return timerTwo.getTag();
		}
		return null;
	}
	
	/**
	 * Unknown types are ignored.
	 */
	public final void setTimerValue(int type, int value)
	{
		switch (type)
		{
			case 3:
				if (timerOne.getValue() != value)
				{
					timerOne.setValue(value);
					dirty = true;
				}
				break;
			case 4:
				if (timerTwo.getValue() != value)
				{
					timerTwo.setValue(value);
					dirty = true;
				}
				break;
		}
	}
	
	/**
	 * A trimmed tag that differs, compared so that two nulls match, replaces the old one and
	 * resets that timer's value to 0.
	 */
	public final void setTimerTag(int type, String value)
	{
		if (value != null)
			value = value.trim();
		switch (type)
		{
			case 3:
				if (NullSafeComparer.compareNullSafe(timerOne.getTag(), value) != 0)
				{
					timerOne.setTag(value);
					timerOne.setValue(0);
					dirty = true;
				}
				break;
			case 4:
				if (NullSafeComparer.compareNullSafe(timerTwo.getTag(), value) != 0)
				{
					timerTwo.setTag(value);
					timerTwo.setValue(0);
					dirty = true;
				}
				break;
		}
	}
	
	/**
	 * Offsets are: marker 0, version 4 (not checked), total 8, values 12 and 16, first length 20.
	 * With tags "ab" and empty, the second length is at 26 and the closing marker at 30. Fields
	 * are overwritten as they are read, even when the closing marker then fails and false is
	 * returned.
	 */
	public final boolean load(byte[] data)
	{
		int offset = 0;
		// the same magic value opens and closes the record
		if (CommonUtils.readInt(data, 0) == -749882561)
		{
			offset += 8;
			total = CommonUtils.readInt(data, offset);
			offset += 4;
			timerOne.setValue(CommonUtils.readInt(data, offset));
			offset += 4;
			timerTwo.setValue(CommonUtils.readInt(data, offset));
			offset += 4;
			int dataLen = CommonUtils.readInt(data, offset);
			offset += 4;
			timerOne.setTag(CommonUtils.bytesToString(data, offset, dataLen));
			offset += dataLen;
			dataLen = CommonUtils.readInt(data, offset);
			offset += 4;
			timerTwo.setTag(CommonUtils.bytesToString(data, offset, dataLen));
			offset += dataLen;
			if (CommonUtils.readInt(data, offset) == -749882561)
				return true;
		}
		return false;
	}
	
	/**
	 * Writes 32 bytes plus both tag lengths into a fixed 8192-byte buffer; the bytes after the
	 * closing marker stay zero.
	 */
	public final byte[] save()
	{
		int offset = 0;
		byte[] buffer = new byte[8192];
		CommonUtils.writeInt(-749882561, buffer, offset);
		offset += 4;
		CommonUtils.writeInt(1, buffer, offset);
		offset += 4;
		CommonUtils.writeInt(total, buffer, offset);
		offset += 4;
		CommonUtils.writeInt(timerOne.getValue(), buffer, offset);
		offset += 4;
		CommonUtils.writeInt(timerTwo.getValue(), buffer, offset);
		offset += 4;
		byte[] timerOneData = timerOne.toBytes();
		byte[] timerTwoData = timerTwo.toBytes();
		CommonUtils.writeInt(timerOneData.length, buffer, offset);
		offset += 4;
		for (int i = 0; i < timerOneData.length; ++i)
			buffer[offset++] = timerOneData[i];
		CommonUtils.writeInt(timerTwoData.length, buffer, offset);
		offset += 4;
		for (int i = 0; i < timerTwoData.length; ++i)
			buffer[offset++] = timerTwoData[i];
		CommonUtils.writeInt(-749882561, buffer, offset);
		return buffer;
	}
	
	public final int getTimerValue(int id)
	{
		switch (id)
		{
			case 3:
				return timerOne.getValue();
			case 4:
				return timerTwo.getValue();
		}
		return 0;
	}
	
	public final Countdown getTimer(int id)
	{
		switch (id)
		{
			case 3:
				return timerOne;
			case 4:
				return timerTwo;
		}
		return null;
	}
}
