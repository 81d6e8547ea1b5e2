/*
 * Finds files for a file picker and formats their sizes. Most category lookups build a MediaStore
 * selection from the MediaFile type tables. The selection is an OR of "_data LIKE ?" or "mime_type
 * =?" terms, and getFiles runs it against the external files table, newest first, one page at a
 * time, turning each usable row into a FileInfo. The two no-argument lookups list fixed folders on
 * disk instead and sort the results by modification time. The scan methods hand folder contents to
 * the media scanner on a background thread so that later queries can see new files.
 */
package com.ralvalor.fileselector.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.blankj.utilcode.utils.FileUtils;
import com.ralvalor.eoa.commonutil.ArraysUtils;
import com.ralvalor.eoa.commonutil.EoaCacheFileConstant;
import com.ralvalor.eoa.commonutil.MediaFile;
import com.ralvalor.fileselector.bean.FileInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 该工具类对封装的FileUtil相关功能的一个扩充
 */
public class FileSelectorFileUtil {

    /**图片文件格式*/
    private static final String[] ImageType = {"png", "jpg", "jpeg", "bmp"};
    /**视频文件格式*/

    private static final String[] VideoType = {"mp4"};


    /**支持的文件格式，目前支持视频和图片*/
    public static boolean isSupportType(String fileName) {

        // Lowercasing first lets "PHOTO.JPG" match "jpg". The test is a plain suffix match on the
        // name.
        String type = fileName.toLowerCase();

        for (int i = 0; i < ImageType.length; i++) {
            if (type.endsWith(ImageType[i])) {
                return true;
            }
        }
        // Videos are checked only after no image suffix matched, and "mp4" is the only video
        // suffix.
        for (int i = 0; i < VideoType.length; i++) {
            if (type.endsWith(VideoType[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Applies the same lowercase suffix rule as isSupportType, but only against the image
     * suffixes.
     */
    public static boolean isImageType(String fileName) {
        String type = fileName.toLowerCase();
        for (int i = 0; i < ImageType.length; i++) {
            if (type.endsWith(ImageType[i])) {
                return true;
            }
        }
        return false;
    }


    /**
     * 格式化后的文件大小
     *
     * @param fileSize 文件大小
     * @return 带单位的文件大小
     */
    public static String formatFromSize(long fileSize) {

        // Zero returns early because the "#.00" pattern has no forced integer digit, so formatting
        // 0.0 would give ".00 B".
        if (fileSize == 0) {
            return "0 B";
        }


        String fileSizeString;
        // "#.00" always prints two decimals. For example, 500 becomes "500.00 B", and 1536 is
        // divided by 1024 to 1.5 and printed as "1.50 KB".
        DecimalFormat df = new DecimalFormat("#.00");
        if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + " B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024.0) + " KB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / (1024.0 * 1024.0)) + " MB";
        } else {
            fileSizeString = df.format((double) fileSize / (1024.0 * 1024.0 * 1024.0)) + " GB";
        }
        return fileSizeString;
    }


    @NonNull
    public static File getDiskCacheDir(Context context, String uniqueName)
    {
        String cachePath = null;
        // The external cache is tried when external storage is mounted, or when it is built in
        // rather than removable.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable())
        {
            File externalCacheDir = context.getExternalCacheDir();
            // getExternalCacheDir can return null, for example when storage is unavailable, and
            // the internal cache directory below is then used.
            if (externalCacheDir != null)
                cachePath = externalCacheDir.getPath();
        }
        if (cachePath == null)
        {
            cachePath = context.getCacheDir().getPath();
        }
        File file = new File(cachePath+ File.separator+ uniqueName);
        // mkdir creates only the last folder, which works here because its parent is the app's
        // cache directory. The File is returned even if creation failed.
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }


    /**
     * Rows per page: 3000 for the whole-device listing, 1000 for WeiXin and keyword search, and
     * 100 for every other category.
     */
    private static final int PAGE_LIMIT_3000 = 3000;
    private static final int PAGE_LIMIT_1000 = 1000;
    private static final int PAGE_LIMIT_NORMAL = 100;

    /**
     * 获取手机所有文件
     *
     * @param currentPage 当前返回分页的页数
     * @return
     */
    public static List<FileInfo> getAllFiles(Context context, int currentPage) {
        // A null selection and null arguments apply no filter, so every row of the external files
        // table is paged through, 3000 at a time.
        return getFiles(context, null, null, PAGE_LIMIT_3000, currentPage);

    }

    public static List<FileInfo> getLocalApps(Context context, int currentPage) {

        StringBuilder selection = new StringBuilder();
        StringBuilder selectionArgs = new StringBuilder();

        HashMap<String, MediaFile.MediaFileType> fileTypeMap = MediaFile.getFileTypeMap();
        // Each matching extension adds one "_data LIKE ?" term and, in the same pass, one
        // argument. This keeps the i-th placeholder paired with the i-th argument whatever order
        // the HashMap yields.
        for (String extension : fileTypeMap.keySet()) {
            MediaFile.MediaFileType mediaFileType = fileTypeMap.get(extension);
            if (MediaFile.isAppFileType(mediaFileType.fileType)) {
                if (selection.length() != 0) {
                    selection.append(" OR ");
                    selectionArgs.append(",");
                }
                selection.append("_data LIKE ? ");
                // "%" plus the extension matches any path ending in it. SQLite's LIKE ignores
                // ASCII case, so ".APK" also matches "%apk".
                selectionArgs.append("%").append(extension);
            }
        }

        // The arguments are joined with commas and split back apart. "%apk" alone gives one
        // argument, and "%a,%b" gives two, so an extension must not contain a comma.
        return getFiles(context, selection.toString(), selectionArgs.toString().split(","), currentPage);
    }

    /**
     * 获取本地文档文件（doc, ppt, xls, pdf）
     *
     * @param currentPage 当前返回分页的页数
     * @return doc, ppt, xls, pdf
     */
    public static List<FileInfo> getLocalDocuments(Context context, int currentPage) {
        StringBuilder selection = new StringBuilder();
        StringBuilder selectionArgs = new StringBuilder();

        HashMap<String, MediaFile.MediaFileType> fileTypeMap = MediaFile.getFileTypeMap();
        for (String extension : fileTypeMap.keySet()) {
            MediaFile.MediaFileType mediaFileType = fileTypeMap.get(extension);
            // Only extensions that MediaFile classes as documents are added. The query string is
            // built exactly as in getLocalApps.
            if (MediaFile.isDocFileType(mediaFileType.fileType)) {
                if (selection.length() != 0) {
                    selection.append(" OR ");
                    selectionArgs.append(",");
                }
                selection.append("_data LIKE ? ");
                selectionArgs.append("%").append(extension);
            }
        }

        return getFiles(context, selection.toString(), selectionArgs.toString().split(","), currentPage);
    }

    /**
     * 获取本地视频和音频文件（mp3,mp4等文件）
     *
     * @return voice & video
     */
    public static List<FileInfo> getLocalVideosAndAudios(Context context, int currentPage) {

        StringBuilder selection = new StringBuilder();
        StringBuilder selectionArgs = new StringBuilder();

        // The keys here are MIME types, not extensions, so each term is an exact "mime_type =?"
        // match rather than a path pattern.
        HashMap<String, Integer> mimeTypeMap = MediaFile.getMimeTypeMap();
        for (String mimeType : mimeTypeMap.keySet()) {
            int fileType = mimeTypeMap.get(mimeType);
            if (MediaFile.isVideoFileType(fileType) || MediaFile.isAudioFileType(fileType)) {

                if (selection.length() != 0) {
                    selection.append(" OR ");
                    selectionArgs.append(",");
                }
                // Exact equality means a file whose stored MIME type is missing or not in the map
                // is never returned by this query.
                selection.append("mime_type =? ");
                selectionArgs.append(mimeType);
            }
        }

        return getFiles(context, selection.toString(), selectionArgs.toString().split(","), currentPage);
    }


    /**
     * 获取本地图片文件
     *
     * @return images
     */
    public static List<FileInfo> getLocalImages(Context context, int currentPage) {
        StringBuilder selection = new StringBuilder();
        StringBuilder selectionArgs = new StringBuilder();

        HashMap<String, Integer> mimeTypeMap = MediaFile.getMimeTypeMap();
        for (String mimeType : mimeTypeMap.keySet()) {
            int fileType = mimeTypeMap.get(mimeType);
            // Only MIME types that MediaFile classes as images are collected. The OR and argument
            // pairing are the same as for videos and audio.
            if (MediaFile.isImageFileType(fileType)) {
                if (selection.length() != 0) {
                    selection.append(" OR ");
                    selectionArgs.append(",");
                }
                selection.append("mime_type =? ");
                selectionArgs.append(mimeType);
            }
        }
        return getFiles(context, selection.toString(), selectionArgs.toString().split(","), currentPage);
    }

    /**
     * 获取微信文件
     *
     * @return 按修改时间倒序的文件列表
     */
    public static List<FileInfo> getLocalWeiXins() {

        List<FileInfo> fileList = new ArrayList<>();
        //微信的文件
        List<File> files = new ArrayList<>();
        // The folders are fixed under the external storage root. This version reads the disk
        // directly and does not use MediaStore, so files the scanner has not indexed are still
        // found.
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg";
        String[] paths = {
                dirPath + "/Download",
                dirPath + "/WeiXin"
        };
        for (String path : paths) {
            List<File> tempFiles = FileUtils.listFilesInDir(path);
            // Folders that are missing or empty are skipped, so one absent folder does not stop
            // the other from being read.
            if (!ArraysUtils.isListEmpty(tempFiles)) {
                files.addAll(tempFiles);
            }
        }

        if (ArraysUtils.isListEmpty(files)) {
            return fileList;
        }


        for (File file : files) {

            long fileLength = FileUtils.getFileLength(file);
            // Zero-length files are dropped, as getFiles does for rows whose size is zero.
            if (fileLength <= 0) {
                continue;
            }
            MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(file.getPath());

            // Files of a type unknown to MediaFile are dropped, except names ending in "apk.1",
            // which are kept.
            if (mediaFileType == null && !file.getPath().endsWith("apk.1")) {
                continue;
            }
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFileLength(fileLength);
            fileInfo.setFileName(file.getName());
            fileInfo.setFilePath(file.getPath());
            fileInfo.setLastModified(FileUtils.getFileLastModified(file));
            fileInfo.setFileType(FileInfo.FILE_TYPE_FILE);
            fileList.add(fileInfo);

        }

        // Comparing o2 to o1 sorts in descending order, so the most recently modified file comes
        // first.
        Collections.sort(fileList, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                return Long.compare(o2.getLastModified(), o1.getLastModified());
            }
        });

        return fileList;
    }

    public static List<FileInfo> getLocalFilesOA() {

        List<FileInfo> fileList = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // Only the one download folder returned by EoaCacheFileConstant is listed. The filtering
        // and newest-first sorting then match getLocalWeiXins().
        String dirPath = EoaCacheFileConstant.getOACacheFileDownLoadPath();

        List<File> tempFiles = FileUtils.listFilesInDir(dirPath);
        if (!ArraysUtils.isListEmpty(tempFiles)) {
            files.addAll(tempFiles);
        }

        if (ArraysUtils.isListEmpty(files)) {
            return fileList;
        }


        for (File file : files) {

            long fileLength = FileUtils.getFileLength(file);
            if (fileLength <= 0) {
                continue;
            }
            MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(file.getPath());

            if (mediaFileType == null && !file.getPath().endsWith("apk.1")) {
                continue;
            }
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFileLength(fileLength);
            fileInfo.setFileName(file.getName());
            fileInfo.setFilePath(file.getPath());
            fileInfo.setLastModified(FileUtils.getFileLastModified(file));
            fileInfo.setFileType(FileInfo.FILE_TYPE_FILE);
            fileList.add(fileInfo);

        }

        Collections.sort(fileList, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                return Long.compare(o2.getLastModified(), o1.getLastModified());
            }
        });

        return fileList;
    }

    /**
     * 获取微信文件
     *
     * @param currentPage 当前返回分页的页数
     * @return file list
     */
    public static List<FileInfo> getLocalWeiXins(Context context, int currentPage) {
        String selection = "_data LIKE ? ";
        // The trailing "%" makes the pattern a path prefix, so files in any folder below MicroMsg
        // match. Results come 1000 per page.
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg/%";
        String[] selectionArgs = {dirPath};
        return getFiles(context, selection, selectionArgs, PAGE_LIMIT_1000, currentPage);
    }

    /**
     * 获取其他文档类型文件（zip,rar等文件）
     *
     * @param currentPage 当前返回分页的页数
     * @return zip, rar
     */
    public static List<FileInfo> getOtherFiles(Context context, int currentPage) {
        StringBuilder selection = new StringBuilder();
        StringBuilder selectionArgs = new StringBuilder();

        HashMap<String, MediaFile.MediaFileType> fileTypeMap = MediaFile.getFileTypeMap();
        for (String extension : fileTypeMap.keySet()) {
            MediaFile.MediaFileType mediaFileType = fileTypeMap.get(extension);
            if (MediaFile.isZipFileType(mediaFileType.fileType)) {
                if (selection.length() != 0) {
                    selection.append(" OR ");
                    selectionArgs.append(",");
                }
                selection.append("_data LIKE ? ");
                selectionArgs.append("%").append(extension);
            }
        }
        return getFiles(context, selection.toString(), selectionArgs.toString().split(","), currentPage);
    }


    /**
     * 根据关键字模糊搜索文件
     *
     * @param currentPage 当前返回分页的页数
     * @return file list
     */
    public static List<FileInfo> searchFiles(Context context, String key, int currentPage) {
        String selection = "_data LIKE ? ";
        // The key is wrapped as "%key%" and matched anywhere in the full path, including folder
        // names. Any "%" or "_" inside the key also acts as a LIKE wildcard.
        String[] selectionArgs = {"%" + key + "%"};
        return getFiles(context, selection, selectionArgs, PAGE_LIMIT_1000, currentPage);
    }

    /**
     * Supplies the default page size of 100 for the category lookups.
     */
    public static List<FileInfo> getFiles(Context context, String selection, String[] selectionArgs, int currentPage) {
        return getFiles(context, selection, selectionArgs, PAGE_LIMIT_NORMAL, currentPage);
    }

    /**
     * 按照最新排序获取当前selection条件下的第currentPage分页的limit条数据
     *
     * @param selection 查询条件
     * @param selectionArgs 查询条件参数
     * @param limit 每页条数
     * @param currentPage 当前返回分页的页数
     * @return file list
     */
    public static List<FileInfo> getFiles(Context context, String selection, String[] selectionArgs, int limit, int currentPage) {
        List<FileInfo> fileList = new ArrayList<>();
        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED};

        /**
         * 每页大小为limit
         * 每次查询的offset = currentPage * limit
         */
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " desc LIMIT " + limit + " OFFSET " + (limit * currentPage);

        // The "external" volume URI covers all files MediaStore has indexed on shared storage, not
        // only media files.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Files.getContentUri("external"),
                projection,
                selection,
                selectionArgs,
                sortOrder);

        // A null cursor means the query could not run, and the caller gets an empty list rather
        // than an exception.
        if (cursor == null) {
            return fileList;
        }
        while (cursor.moveToNext()) {
            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
            long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
            // DATE_MODIFIED is stored in seconds. Multiplying by 1000 gives milliseconds, the same
            // unit the disk-listing methods record.
            long dateTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)) * 1000;
            // Rows with an empty path are skipped along with zero-size ones, because no File can
            // be built from them.
            if (fileSize <= 0 || TextUtils.isEmpty(filePath)) {
                /** 过滤0的文件 */
                continue;
            }

            MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(filePath);
            // This is the same type filter as the disk-listing methods: unknown types are dropped,
            // except names ending in "apk.1".
            if (mediaFileType == null && !filePath.endsWith("apk.1")) {
                continue;
            }

            File file = new File(filePath);
            File fileParent = file.getParentFile();
            // Index rows can outlive their files, so a row is skipped when its file is gone,
            // unreadable or has no parent. The filtering happens after LIMIT, so a page can hold
            // fewer than limit entries even when later pages still have rows.
            if (fileParent == null || !file.exists() || !file.canRead()) {
                continue;
            }

            FileInfo fileInfo = new FileInfo();
            fileInfo.setFileLength(fileSize);
            fileInfo.setFileName(FileUtils.getFileName(filePath));
            fileInfo.setFilePath(filePath);
            fileInfo.setLastModified(dateTime);
            fileInfo.setFileType(FileInfo.FILE_TYPE_FILE);
            fileList.add(fileInfo);
        }
        // The cursor is closed only after every row has been read into FileInfo objects, and
        // nothing the caller gets depends on it.
        cursor.close();

        return fileList;
    }


    public static void scanWeiXin(Context context, MediaScannerConnection.OnScanCompletedListener scanCompletedListener) {
        // These are the same two folders that getLocalWeiXins() lists. Scanning them makes their
        // files visible to the paged MediaStore WeiXin query.
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg/";
        String[] paths = {
                dirPath + "Download",
                dirPath + "WeiXin"};

        // No MIME types are given, so the scanner tells each path's type from its extension.
        scanTrees(context,paths,
                new MediaScannerConnection.OnScanCompletedListener() {
                    /**
                     *
                     * @param path 扫描的路径
                     * @param uri 返回文件的url路径
                     */
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // scanFile reports each path separately. The caller's listener is
                        // forwarded only the callback for the last path, the WeiXin directory,
                        // which is scanned after all the files; the other callbacks are dropped.
                        if (!paths[paths.length -1].equals(path)) {
                            return;
                        }
                        // A null listener is allowed, and the scan still runs with its result
                        // unreported.
                        if (scanCompletedListener != null) {
                            scanCompletedListener.onScanCompleted(path, uri);
                        }
                    }
                });
    }

    public static void scanFile(Context context, MediaScannerConnection.OnScanCompletedListener scanCompletedListener) {

        // Scanning the storage root through scanTrees reaches only the root's listed files and the
        // root itself, not a full recursive index.
        String[] paths = {Environment.getExternalStorageDirectory().getPath()};
        // The application context is passed here, not the caller's context, and the whole external
        // storage root is scanned. No MIME types are given, so the scanner tells each path's type
        // itself.
        scanTrees(context.getApplicationContext(),paths, scanCompletedListener );
    }

    /**
     * The scanner indexes only the paths it is given and does not walk into folders, so the files
     * under the folders are listed (on a worker thread, as a storage can hold many files) and
     * scanned, followed by the folders themselves in their order.
     */
    private static void scanTrees(final Context context, final String[] dirs, final MediaScannerConnection.OnScanCompletedListener scanCompletedListener) {
        // The method returns before scanning begins, and results arrive only through the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> paths = new ArrayList<>();
                for (String dir : dirs) {
                    List<File> files = FileUtils.listFilesInDir(dir);
                    // listFilesInDir may return null, for example for a missing folder, and that
                    // folder then adds only itself.
                    if (files != null) {
                        for (File file : files) {
                            paths.add(file.getPath());
                        }
                    }
                }
                Collections.addAll(paths, dirs);
                // The listener is passed straight to the scanner, so it is called once for each
                // entry in paths.
                MediaScannerConnection.scanFile(context, paths.toArray(new String[paths.size()]), null, scanCompletedListener);
            }
        }).start();
    }

}
