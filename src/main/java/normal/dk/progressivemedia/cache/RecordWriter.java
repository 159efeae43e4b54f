package normal.dk.progressivemedia.cache;

import android.content.Context;

import dk.torlatro.android.PMActivity;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class that can be used to write different formats to a file.
 * 
 */
public final class RecordWriter 
{

 	/** The output stream being used.  */
 	public DataOutputStream out;

    /** Private constructor  */
    private RecordWriter(DataOutputStream output) 
    {
    	// Instances are made only by open, which returns null when the file cannot be created.
    	out = output;
    }

    /**
	 * Open a DataOutputStream that can be used to write.
	 */
    public static RecordWriter open(String recordname)
    {
    	try
        {
    		// Output is buffered, so bytes reach the file only once out is flushed or closed by
    		// the caller.
    		DataOutputStream stream = new DataOutputStream(new BufferedOutputStream(PMActivity.instance.openFileOutput(recordname, Context.MODE_PRIVATE)));
    		return new RecordWriter(stream);
        } 
        catch (IOException err) 
        {
        	return null;
        }
    }
    
    /**
	 * Write a short on the stream
	 * @param i The short to write
	 */
    public final void writeShort(short i)
    {
    	try 
        {
        	// Write errors are ignored, so a failed write is not reported.
        	out.writeShort(i);
	    } 
        catch (IOException err) {}
    }

    /** Writes a string to the file
	 * @param s The string to write
	 */
    public final void writeUtf(String s)
    {
    	try
        {
        	out.writeUTF(s);
        }
        catch(IOException err) {}
    }
}
