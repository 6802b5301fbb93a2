package com.tincent.android.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the tincent framework's file helper: making folders and writing a text file.
 */
public class TXFileUtils {

    public static void createDir(String path) {
        new File(path).mkdirs();
    }

    /** Writes text (UTF-8) to dir + name and returns that path, or null when it cannot be written. */
    public static String writeTxtToFile(String text, String dir, String name) {
        createDir(dir);
        File file = new File(dir + name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w("TXFileUtils", "write failed: " + file, e);
            return null;
        }
    }
}
