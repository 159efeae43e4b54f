/*
 * Saves and loads whole byte arrays as private files in the app's internal storage through
 * PMActivity, and checks whether such a file exists by scanning the app's file list.
 */
package xlarge.dk.progressivemedia.cache;

import android.content.Context;

import dk.torlatro.android.PMActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileStore {

    private static String resourceDir = "./resources/";
    private static String dataFolder = "PMDATA";

    /**
     * id is unused; this overload writes exactly as write(buffer, fileName) does.
     */
    public static void write(byte buffer[], int id, String fileName) {

        write(buffer, fileName);
    }

    public static void write(byte buffer[], String fileName) {
        try {
            // MODE_PRIVATE replaces any existing file of that name.
            FileOutputStream tmpOut = PMActivity.instance.openFileOutput(fileName, Context.MODE_PRIVATE);
            tmpOut.write(buffer);
            tmpOut.close();
        } catch (IOException ex) {
        }

    }

    /**
     * Reads the whole file in 512-byte chunks and returns null when it is missing or unreadable,
     * or an empty array for an empty file.
     */
    public static byte[] read(String fileName) {
        byte[] output = null;

        try {
            FileInputStream fis = PMActivity.instance.openFileInput(fileName);

            byte[] buf = new byte[512];

            ByteArrayOutputStream baos = new ByteArrayOutputStream(buf.length);
            for (int read = 0; (read = fis.read(buf)) >= 0;) {
                baos.write(buf, 0, read);
            }

            fis.close();
            output = baos.toByteArray();
        } catch (IOException ex) {
        }

        return output;
    }

    /**
     * Names must match exactly, including case.
     */
    public static boolean exists(String fileName) {
        boolean res = false;

        String[] list = PMActivity.instance.fileList();
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(fileName)) {
                res = true;
                break;
            }
        }


        return res;
    }


}
