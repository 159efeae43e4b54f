/*
 * Wraps a buffered DataOutputStream on a private app file so values are written in Java's
 * big-endian and modified-UTF formats; open returns null when the file cannot be created, and
 * write errors are ignored.
 */
package large.dk.progressivemedia.cache;

import dk.torlatro.android.PMActivity;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RecordWriter {

    /**
     * Written bytes stay in the buffer until this stream is flushed or closed.
     */
    public DataOutputStream out;

    private RecordWriter(DataOutputStream out) {
        this.out = out;
    }

    public static RecordWriter open(String file) {
        try {
            DataOutputStream dos = new DataOutputStream(
                    new BufferedOutputStream(PMActivity.instance.openFileOutput(file, PMActivity.MODE_PRIVATE)));
            return new RecordWriter(dos);
        } catch (IOException e) {
        }
        return null;
    }

    public final void writeShort(short value) {
        try {
            out.writeShort(value);
        } catch (IOException e) {
        }
    }

    public final void writeUTF(String value) {
        try {
            out.writeUTF(value);
        } catch (IOException e) {
        }
    }
}
