// Stand-in for the third-party com.blankj:utilcode 1.x FileUtils API (package
// com.blankj.utilcode.utils), which no registry serves in that form: the file helpers called here.
package com.blankj.utilcode.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /** The extension after the name's last dot, without the dot; "" when there is none. */
    public static String getFileExtension(String path) {
        if (path == null) {
            return null;
        }
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getFileName(String path) {
        return path == null ? null : path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    /** The files under a folder and its subfolders; null when dirPath is no folder. */
    public static List<File> listFilesInDir(String dirPath) {
        File dir = dirPath == null ? null : new File(dirPath);
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        List<File> files = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    List<File> inner = listFilesInDir(child.getPath());
                    if (inner != null) {
                        files.addAll(inner);
                    }
                } else {
                    files.add(child);
                }
            }
        }
        return files;
    }

    /** The file's length in bytes, -1 when it is missing. */
    public static long getFileLength(File file) {
        return file != null && file.exists() ? file.length() : -1;
    }

    public static long getFileLastModified(File file) {
        return file == null ? -1 : file.lastModified();
    }
}
