/*
 * Reads the file system for the selector. getFileList turns one readable directory into a sorted
 * FileInfo list, optionally with a return entry for that directory. getStorageDirectories collects
 * readable storage roots, with the primary one first. The other helpers format modification times
 * and convert dip to pixels for list rows.
 */
package com.ralvalor.fileselector.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ralvalor.eoa.commonutil.ArraysUtils;
import com.ralvalor.eoa.commonutil.FileUtil;
import com.ralvalor.fileselector.bean.FileInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件管理器获取数据工具类
 * <p/>
 */
public class Utils {

    /**
     * 根据传入的路径获取该目录下所有的文件列表
     * 只获取不为空的文件列表
     *
     * @param path 目录路径
     * @param isAddReturnData 是否在列表首位添加返回项
     * @return 文件列表，路径为空或不可读时返回null
     */
    public static List<FileInfo> getFileList(String path, boolean isAddReturnData) {
        // A null or empty path returns null, not an empty list, so callers must check for null
        // before using the result.
        if (TextUtils.isEmpty(path)) {
            return null;
        }


        File f = new File(path);
        // A path that is missing or unreadable gives null, the same as an empty path.
        if (!f.exists() || !f.canRead()) {
            return null;
        }

        List<FileInfo> files = new ArrayList<>();
        FileInfo fileInfo;
        // listFiles() returns null when f is not a directory or cannot be listed; the isArrayEmpty
        // check below handles that.
        File[] listFiles = f.listFiles();

        /** 根据遍历的文件列表封装需要的信息 */
        if (f.isDirectory() && !ArraysUtils.isArrayEmpty(listFiles)) {
            for (File file : listFiles) {
                // Entries whose length() is 0 are dropped. java.io.File leaves length()
                // unspecified for directories, so a directory reporting 0 is skipped too.
                if (file == null || !file.exists() || !file.canRead() || file.length() <= 0) {
                    continue;
                }
                fileInfo = new FileInfo();

                File[] childListFiles = file.listFiles();

                if (file.isDirectory()) {
                    // 目录
                    fileInfo.setFileType(FileInfo.FILE_TYPE_FOLDER);
                    fileInfo.setChildFileCount(FileUtil.calcDirectorFiles(childListFiles));
                } else {
                    // 文件
                    fileInfo.setFileType(FileInfo.FILE_TYPE_FILE);
                }
                fileInfo.setFileName(file.getName());
                fileInfo.setFileLength(file.length());
                fileInfo.setLastModified(file.lastModified());

                fileInfo.setFilePath(file.getAbsolutePath());
                files.add(fileInfo);
            }
        }

        /** 添加返回信息 */
        if (isAddReturnData) {
            fileInfo = new FileInfo();
            // The return entry carries the listed directory's own path, not its parent's, and sets
            // no name or length.
            fileInfo.setFileType(FileInfo.FILE_TYPE_RETURN);
            fileInfo.setFilePath(f.getAbsolutePath());
            // The return entry goes in at index 0, but the sort below reorders the list, so where
            // it ends up depends on FileInfo's compareTo.
            files.add(0, fileInfo);
        }

        /** 针对获取到的文件列表做一次排序处理 */
        Collections.sort(files);

        return files;
    }

    /**
     * 获取设备的存储根目录，内置存储在前，只返回存在且可读的目录
     */
    public static List<String> getStorageDirectories(Context context) {
        List<String> paths = new ArrayList<>();
        // The primary external storage is added first, so when it is readable it is always at
        // index 0.
        addStorage(paths, Environment.getExternalStorageDirectory());
        // 第一项是内置存储上的应用目录，其后是外置存储卷上的，形如 <根目录>/Android/data/<包名>/files，截取出根目录
        File[] dirs = context.getExternalFilesDirs(null);
        // Index 0 is skipped because it lies on the primary storage already added above.
        for (int i = 1; i < dirs.length; i++) {
            // A null entry, for a volume that is not available, becomes an empty path whose
            // indexOf is -1, so it is skipped; index > 0 also rejects a match at position 0. For
            // example, /storage/ab12/Android/data/x/files is cut to /storage/ab12.
            String path = dirs[i] == null ? "" : dirs[i].getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            if (index > 0) {
                addStorage(paths, new File(path.substring(0, index)));
            }
        }
        return paths;
    }

    private static void addStorage(List<String> paths, File root) {
        // Comparing absolute paths keeps a volume that resolves to an already added root from
        // appearing twice.
        if (root != null && root.exists() && root.canRead() && !paths.contains(root.getAbsolutePath())) {
            paths.add(root.getAbsolutePath());
        }
    }

    /**
     * 存储切换列表使用的存储路径，同 getStorageDirectories
     */
    public static List<String> getStoragesPath(Context context) {
        return getStorageDirectories(context);
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 列表项显示的修改时间，如 2019-05-20 14:30
     */
    public static String getDateTime(long time) {
        // A new SimpleDateFormat is built on every call, and it formats in the device's default
        // locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static int dip2px(int dip, Context context) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dip at density 1.5 gives
        // 15.5, cast to 15, and 3 dip gives 4.5 + 0.5 = 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
