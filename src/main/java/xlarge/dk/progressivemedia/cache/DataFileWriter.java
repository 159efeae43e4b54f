/*
 * Wraps a buffered DataOutputStream on a private app file opened through PMActivity, so shorts and
 * UTF strings can be written with I/O errors ignored.
 */
package xlarge.dk.progressivemedia.cache;

import android.content.Context;

import dk.torlatro.android.PMActivity;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataFileWriter {

    public DataOutputStream out;

    private DataFileWriter(DataOutputStream out) {
        this.out = out;
    }

    /**
     * Returns null when the file cannot be opened. Output is buffered, so data reaches the file
     * only after the public out field is flushed or closed.
     */
    public static DataFileWriter open(String resource) {
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(PMActivity.instance.openFileOutput(resource, Context.MODE_PRIVATE)));
            return new DataFileWriter(out);
        } catch (IOException ex) {
            return null;
        }

    }

    public final void writeShort(short i) {
        try {
            out.writeShort(i);

        } catch (IOException ex) {
        }

    }

    public final void writeUTF(String s) {
        try {
            out.writeUTF(s);
        } catch (IOException ex) {
        }
    }
}
