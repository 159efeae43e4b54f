/*
 * Stand-in for Google's APK expansion library class
 * com.android.vending.expansion.zipfile.ZipResourceFile (outside code, not in this repository): a
 * small working replacement that reads the expansion zip with java.util.zip, with only the members
 * that PMActivity calls. A patch file's entries stand over the main file's.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile
{
	private final ArrayList<ZipFile> zips = new ArrayList<ZipFile>();
	private final HashMap<String, File> extracted = new HashMap<String, File>();

	public ZipResourceFile(String zipFileName) throws IOException
	{
		addPatchFile(zipFileName);
	}

	void addPatchFile(String zipFileName) throws IOException
	{
		zips.add(0, new ZipFile(zipFileName));
	}

	private ZipFile find(String assetPath)
	{
		for (ZipFile z : zips)
			if (z.getEntry(assetPath) != null) return z;
		return null;
	}

	/**
	 * Returns null when no file holds the entry.
	 */
	public InputStream getInputStream(String assetPath) throws IOException
	{
		ZipFile z = find(assetPath);
		return (z == null) ? null : z.getInputStream(z.getEntry(assetPath));
	}

	/**
	 * The entry is copied once to a temporary file, which the descriptor covers whole. Returns null
	 * when no file holds the entry.
	 */
	public synchronized AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException
	{
		File f = extracted.get(assetPath);
		if (f == null)
		{
			ZipFile z = find(assetPath);
			if (z == null) return null;
			ZipEntry e = z.getEntry(assetPath);
			// Google's class gives a descriptor into the zip itself at a stored entry's offset,
			// and null for a compressed entry; this stub copies any entry, compressed or not, to a
			// temporary file instead.
			f = File.createTempFile("zrf", null);
			f.deleteOnExit();
			InputStream in = z.getInputStream(e);
			OutputStream out = new FileOutputStream(f);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			out.close();
			in.close();
			extracted.put(assetPath, f);
		}
		return new AssetFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), 0, f.length());
	}
}
