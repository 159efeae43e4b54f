/*
 * Reads, writes and checks for whole files in the app's private storage through PMActivity. A
 * write replaces the file's contents with the given bytes, a read collects the file into one
 * array, and exists compares the name against the activity's file list. I/O errors are swallowed,
 * so callers only see a null read result.
 */
package large.dk.progressivemedia.cache;

import dk.torlatro.android.PMActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileStore {

    private static String dataTag = "PMDATA";
    private static String resourceDir = "./resources/";

    public static void writeBytes(byte[] data, int cap, String name) {
        writeBytes(data, name);
    }

    public static void writeBytes(byte[] data, String name) {
        try {
            FileOutputStream fos = PMActivity.instance.openFileOutput(name, PMActivity.MODE_PRIVATE);
            fos.write(data);
            fos.close();
        } catch (IOException e) {
        }
    }

    public static byte[] readBytes(String name) {
        byte[] tmp = null;
        try {
            FileInputStream fis = PMActivity.instance.openFileInput(name);

            byte[] buf = new byte[512];
            ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
            int read = 0;
            // Copies in 512-byte blocks until read reports end of stream with -1.
            while ((read = fis.read(buf)) >= 0) {
                baos.write(buf, 0, read);
            }
            fis.close();
            return baos.toByteArray();
        } catch (IOException e) {
        }
        // null here means the file could not be opened or read.
        return tmp;
    }

    public static boolean exists(String name) {
        boolean tmp = false;
        String[] files = PMActivity.instance.fileList();
        for (int i = 0; i < files.length; i++) {
            if (files[i].equals(name)) {
                tmp = true;
                break;
            }
        }
        return tmp;
    }
}
