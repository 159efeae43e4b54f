/*
 * Stores whole byte arrays in the app's private files and reads them back through the activity
 * instance. Reads return null and writes do nothing visible when an IOException occurs.
 */
package normal.dk.progressivemedia.cache;

import android.content.Context;

import dk.torlatro.android.PMActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileStore
{

	private static String resourceDir = "./resources/";
	private static String saveFolder = "PMDATA";

	/**
	 * playerNr is not used; the data is written under name alone.
	 */
	public static void saveFile(byte[] data, int playerNr, String name)
	{
		writeFile(data, name);
	}
   

	public static void writeFile(byte[] buffer, String filename){

		try {
			// MODE_PRIVATE replaces any existing file of that name instead of appending to it.
			FileOutputStream fos = PMActivity.instance.openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(buffer);
			fos.close();
		} catch (IOException e) {
		}
    }
    
	public static byte[] readFile(String filename){
		try {
			byte[] buffer = null;
			FileInputStream fis = PMActivity.instance.openFileInput(filename);
  	        byte[] b = new byte[512];
  	        int len = 0;
  	        
  	        ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
  	        // read returns -1 at the end of the file, so a 1300-byte file arrives as chunks of
  	        // 512, 512 and 276.
  	        while((len = fis.read(b)) >= 0)
  	                bos.write(b, 0, len);
  	        
			fis.close();
  	        buffer = bos.toByteArray();
  	        return buffer;
		} catch (IOException e) {
		}
		return null;
    }
	
	public static boolean fileExists(String filename){
		boolean retvalue = false;
		// A file exists only if its name equals one listed in the app's private file list exactly.
		String[] fileNames = PMActivity.instance.fileList();
		for(int i = 0; i < fileNames.length; i++)
			if(fileNames[i].equals(filename))
			{
				retvalue = true;
				break;
			}
		return retvalue;
	}

}
