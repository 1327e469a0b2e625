/*
 * Static helpers for text files in the app's private file area, plus a temp-file writer in the
 * external cache. readFile and writeFile do the I/O; readConfig, readGuid, writeConfig and
 * writeGuid only fix the file names. Writes are handed to a UiTask and not waited on, while reads
 * are synchronous. A read issued right after a write can therefore still see the old contents.
 */
package app.entity.view;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public abstract class FileStore {
    public static boolean fileExists(Context context, String filename) {
        File file = context.getFileStreamPath(filename);
        return file != null && file.exists();
    }

    /**
     * Returns "" for a null context, a missing file or a read error, so callers cannot tell an
     * empty file from a failure.
     */
    public static String readFile(String fileName, Context context) {

        String ret = "";
        if (context == null)
            return "";

        if(!fileExists(context, fileName))
            return "";

        try (InputStream inputStream = context.openFileInput(fileName)) {

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine strips line breaks and nothing re-adds them. A file holding "a" and "b"
                // on two lines comes back as "ab".
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (Exception e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;


    }

    public static String readConfig(Context context) {
        return readFile("config.txt", context);
    }

    public static String readGuid(Context context) {
        return readFile("guid.txt", context);
    }

    /**
     * The write is started through execute and this method does not wait for it. MODE_PRIVATE
     * replaces any existing file of that name. Failures are only logged.
     */
    public static void writeFile(String fileName, String text, Context context) {
        new UiTask(null) {
            @Override
            public void runInBackground() {
                try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, context.MODE_PRIVATE))) {

                    outputStreamWriter.write(text);
                    outputStreamWriter.close();

                } catch (Exception e) {
                    Log.e("Exception", "File write failed: " + e.toString());
                }
            }
        }.execute();
    }

    public static void writeConfig(String text, Context context) {
        writeFile("config.txt", text, context);
    }

    public static void writeGuid(String text, Context context) {
        writeFile("guid.txt", text, context);
    }

    /**
     * The text is encoded as Java's "utf-16" charset, which writes a byte-order mark. Returns null
     * if creating or writing the file throws an IOException. If getExternalCacheDir returns null,
     * File.createTempFile falls back to the default temp directory.
     */
    public static File createTempFile(String prefix, String suffix, String text, Context context) {
        try {
            File temp = File.createTempFile(prefix, suffix, context.getExternalCacheDir());
            try (FileOutputStream fileWriter = new FileOutputStream(temp)) {
                fileWriter.write(text.getBytes(Charset.forName("utf-16")));
                fileWriter.close();
            }
            return temp;
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
        return null;
    }

}
