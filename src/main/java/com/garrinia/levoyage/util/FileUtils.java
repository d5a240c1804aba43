/*
 * Wraps java.io file operations: existence checks, file and directory creation, stream copying and
 * filtered deletion. The Context overloads resolve names inside the app's internal files directory
 * and delegate to the path-based overloads, where a null path means the name is used as given.
 */
package com.garrinia.levoyage.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean fileExists(String name, Context pContext) {
        File folder = FileUtils.getApplicationDirectory(pContext);
        return FileUtils.fileExists(folder.getAbsolutePath(), name);
    }

    public static boolean fileExists(String path, String name) {
        return (path != null ? new File(path, name) : new File(name)).exists();
    }

    public static File createFile(String name, Context pContext) throws IOException {
        File folder = FileUtils.getApplicationDirectory(pContext);
        return FileUtils.createFile(folder.getAbsolutePath(), name);
    }

    public static File createFile(String path, String name) throws IOException {
        File aFile = path != null ? new File(path, name) : new File(name);
        // An existing file is returned as it is, without truncation.
        if (!aFile.exists()) {
            aFile.createNewFile();
        }
        return aFile;
    }

    public static File createDirectory(String name, Context pContext) throws IOException {
        File folder = pContext.getFilesDir();
        return FileUtils.createDirectory(folder.getAbsolutePath(), name);
    }

    public static File createDirectory(String path, String name) throws IOException {
        File aFile = path != null ? new File(path, name) : new File(name);
        if (!aFile.exists()) {
            // mkdirs also creates any missing parent directories.
            aFile.mkdirs();
        }
        return aFile;
    }

    public static File getApplicationDirectory(Context mContext) {
        return mContext.getFilesDir();
    }

    public static void copy(final String pSource, final OutputStream pOutput) throws IOException {
        FileUtils.copy(pSource, pOutput, "UTF-8");
    }

    public static void copy(final String pSource, final OutputStream pOutput, final String encoding) throws IOException {
        // The string is encoded with the named charset; an unknown charset name throws
        // UnsupportedEncodingException, which is an IOException.
        FileUtils.copy(new ByteArrayInputStream(pSource.getBytes(encoding)), pOutput);
    }

    public static void copy(final InputStream pInput, final OutputStream pOutput) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        // read returns -1 at end of stream; each pass writes exactly len bytes, because a read may
        // fill less than the 1024-byte buffer.
        while ((len = pInput.read(buffer)) > -1) {
            pOutput.write(buffer, 0, len);
        }
        // Both streams are closed once copying ends, so callers must not reuse them; an exception
        // inside the loop skips these closes.
        pInput.close();
        pOutput.close();
    }

    /**
     * Delete some files in a directory
     *
     * @param pDirectory the path of the directory
     * @param pFilter    the filter to choose files to delete
     */
    public static void deleteFilesFromDirectory(final String pDirectory, final FilenameFilter pFilter) {
        File directory = new File(pDirectory);

        // A missing path or a plain file makes this a no-op; listFiles returns null on an I/O
        // error, and only direct entries accepted by the filter are deleted.
        if (directory.isDirectory()) {
            File[] files = directory.listFiles(pFilter);

            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }
}
