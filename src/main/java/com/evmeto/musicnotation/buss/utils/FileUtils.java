/*
 * Resolves a picked URI to a readable file path in stages. File URIs are returned as they are, and
 * document URIs are decoded according to their provider authority. Other content URIs are queried
 * for their data column, and any case that yields no readable path ends in copyToCache.
 * getDataColumn and copyToCache are the private helpers behind this chain, and each closes its
 * cursor and streams in a finally block. getFileString stands apart: it reads a whole file into a
 * UTF-8 string.
 */
package com.evmeto.musicnotation.buss.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: turning a picked content/file URI into a file path, and reading a text file.
 */
public class FileUtils {

    /**
     * Returns the file path behind a file:// or content:// URI (as given by ACTION_GET_CONTENT).
     * When the provider has no real file path, the content is copied into the app's cache folder
     * under its display name and that copy's path is returned. Null when nothing can be read.
     */
    public static String getPhotoPathFromContentUri(Activity activity, Uri uri) {
        // A null URI gives nothing to resolve, and copyToCache could not query it.
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Document ids take the form type:rest. For example, "image:42" splits into ["image",
        // "42"] and "primary:Music/a.txt" splits into ["primary", "Music/a.txt"].
        if (DocumentsContract.isDocumentUri(activity, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume maps to a path. Other volumes leave path null and fall
                // through to the copy.
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A "raw:" id carries the path after its four-character prefix, so
                // "raw:/storage/x.txt" gives "/storage/x.txt".
                if (docId.startsWith("raw:")) {
                    path = docId.substring(4);
                } else if (TextUtils.isDigitsOnly(docId)) {
                    path = getDataColumn(activity, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // Any type other than image or video is looked up in the audio table.
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // split[1] is the row id within that table, matched through the _ID selection.
                path = getDataColumn(activity, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(activity, uri, null, null);
        }
        // A found path is still tested with canRead, because the data column may name a file this
        // app cannot open. In that case the copy is used.
        if (path == null || !new File(path).canRead()) {
            path = copyToCache(activity, uri);
        }
        return path;
    }

    /**
     * Returns the _data column of the first matching row. It returns null when the query throws,
     * or when there is no cursor, no row or no such column.
     */
    private static String getDataColumn(Activity activity, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the column is absent.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Providers without a _data column (or without permission) fall back to a copy.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Copies the content of the URI into the cache directory and returns the copy's absolute path.
     * It returns null when no stream opens or the copy fails.
     */
    private static String copyToCache(Activity activity, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            // The name is optional; the URI's last segment is used instead.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(name)) {
            // Without a display name, the URI's last path segment is used, or the current time in
            // milliseconds when there is none.
            name = uri.getLastPathSegment() == null ? String.valueOf(System.currentTimeMillis()) : new File(uri.getLastPathSegment()).getName();
        }
        // Only the last path component of the name is kept, so the copy sits directly in the cache
        // directory. A cached file of the same name is overwritten.
        File file = new File(activity.getCacheDir(), new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            // A null stream means there is nothing to copy.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing happens in finally, so the streams are closed on the success, IOException
            // and early-return paths alike.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads a whole text file as UTF-8. Returns null when it cannot be read.
     */
    public static String getFileString(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded only after the whole file is read, so a multi-byte UTF-8
            // character split across two buffer reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
