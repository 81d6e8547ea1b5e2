/*
 * Finds files for a picker and formats their sizes. Most list methods build a MediaStore selection
 * and hand it to getFiles. The selection is either OR-joined LIKE patterns over the file path or
 * mime_type equality. getFiles pages the external files table newest first and turns each row that
 * passes its checks into a FileInfo. getLocalFilesOA and the no-argument getLocalWeiXins list
 * folders directly instead, with the same length and type checks. scanWeiXin and scanFile have the
 * media scanner index files so that the MediaStore queries can return them.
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
import com.ralvalor.fileselector.bean.FileInfo;
import com.ralvalor.eoa.commonutil.MediaFile;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FileSelectorFileUtil {

    /**
     * Rows fetched per page: 3000 for getAllFiles, 1000 for the WeiXin and search queries, and 100
     * for every other getFiles caller. Pages are zero-based, so page n skips limit * n rows.
     */
    private static final int PAGE_LIMIT_3000 = 3000;
    private static final int PAGE_LIMIT_1000 = 1000;
    private static final int PAGE_LIMIT_NORMAL = 100;

    /**
     * Suffixes for isSupportType and isImageType, compared against the lowercased path with no
     * dot, so 'a.JPEG' matches 'jpeg'.
     */
    private static final String[] ImageType = {"png", "jpg", "jpeg", "bmp"};

    private static final String[] VideoType = {"mp4"};

    /**
     * True when the path ends with any image or video suffix above; videos are checked only after
     * no image suffix matched. A null path throws on toLowerCase.
     */
    public static boolean isSupportType(String filePath) {
        filePath = filePath.toLowerCase();
        for (int i = 0; i < ImageType.length; i++) {
            if (filePath.endsWith(ImageType[i])) {
                return true;
            }
        }
        for (int i = 0; i < VideoType.length; i++) {
            if (filePath.endsWith(VideoType[i])) {
                return true;
            }
        }


        return false;
    }

    /**
     * Same suffix test as isSupportType, restricted to ImageType, so an mp4 path returns false.
     */
    public static boolean isImageType(String filePath) {
        filePath = filePath.toLowerCase();
        for (int i = 0; i < ImageType.length; i++) {
            if (filePath.endsWith(ImageType[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * 格式化文件大小
     *
     * @param fileSize
     * @return
     */
    public static String formatFromSize(long fileSize) {
        String fileSizeString = "0 B";
        // Zero returns early as '0 B', because '#.00' would format a zero value as '.00'.
        if (fileSize == 0) {
            return fileSizeString;
        }
        // Gives two fixed decimals, and the value is divided by the unit's power of 1024. Example:
        // 1536 is not under 1024 but is under 1048576, so 1536 / 1024 = 1.5 gives '1.50 KB'; 500
        // gives '500.00 B'.
        DecimalFormat df = new DecimalFormat("#.00");
        if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + " B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + " KB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + " MB";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + " GB";
        }
        return fileSizeString;
    }


    @NonNull
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath = null;
        // The external cache is tried when external storage is mounted or built in.
        // getExternalCacheDir can still return null, so the internal cache is the fallback below.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                cachePath = externalCacheDir.getPath();
            }
        }
        if (cachePath == null) {
            cachePath = context.getCacheDir().getPath();
        }
        File file = new File(cachePath + File.separator + uniqueName);
        if (!file.exists()) {
            // Only the last path level is created, and the same File is returned whether or not
            // this succeeds.
            file.mkdir();
        }
        return file;
    }

    /**
     * 获取全部文件
     *
     * @param context
     * @return
     */
    public static List<FileInfo> getAllFiles(Context context, int currentPage) {
        // A null selection and null arguments leave MediaStore unfiltered, so every indexed
        // external file that passes getFiles' checks is listed, 3000 per page.
        return getFiles(context, null, null, PAGE_LIMIT_3000, currentPage);
    }


    public static List<FileInfo> getLocalApps(Context context, int currentPage) {
        // Builds one '_data LIKE ?' per map key whose type MediaFile counts as an app, joined by
        // OR. Each has a matching '%key' argument, so the path must end with the key. Arguments
        // are gathered comma-separated and split back, so their count matches the '?' count while
        // no key contains a comma. Example: keys a and b give '_data LIKE ? OR _data LIKE ? ' with
        // ['%a', '%b'].
        StringBuilder selection = new StringBuilder();
        StringBuilder selectionArgs = new StringBuilder();
        HashMap<String, MediaFile.MediaFileType> map = MediaFile.getFileTypeMap();
        for (String key : map.keySet()) {
            MediaFile.MediaFileType mediaFileType = map.get(key);
            int fileType = mediaFileType.fileType;
            if (!MediaFile.isAppFileType(fileType)) {
                continue;
            }
            if (selection.length() != 0) {
                selection.append(" OR ");
                selectionArgs.append(",");
            }
            selection.append(MediaStore.Files.FileColumns.DATA + " LIKE ? ");
            selectionArgs.append("%").append(key);
        }
        return getFiles(context, selection.toString(), selectionArgs.toString().split(","), currentPage);
    }

    public static List<FileInfo> getLocalDocuments(Context context, int currentPage) {
        // Same pattern as getLocalApps, keeping map keys whose type MediaFile counts as a
        // document.
        StringBuilder selection = new StringBuilder();
        StringBuilder selectionArgs = new StringBuilder();
        HashMap<String, MediaFile.MediaFileType> map = MediaFile.getFileTypeMap();
        for (String key : map.keySet()) {
            MediaFile.MediaFileType mediaFileType = map.get(key);
            int fileType = mediaFileType.fileType;
            if (!MediaFile.isDocFileType(fileType)) {
                continue;
            }
            if (selection.length() != 0) {
                selection.append(" OR ");
                selectionArgs.append(",");
            }
            selection.append(MediaStore.Files.FileColumns.DATA + " LIKE ? ");
            selectionArgs.append("%").append(key);
        }
        return getFiles(context, selection.toString(), selectionArgs.toString().split(","), currentPage);
    }

    public static List<FileInfo> getLocalVideosAndAudios(Context context, int currentPage) {
        // Matches mime_type exactly instead of the path, using the MIME map keys whose type is
        // video or audio. Arguments are joined and split as in getLocalApps.
        StringBuilder selection = new StringBuilder();
        StringBuilder selectionArgs = new StringBuilder();
        HashMap<String, Integer> map = MediaFile.getMimeTypeMap();
        for (String key : map.keySet()) {
            int fileType = map.get(key);
            if (!MediaFile.isVideoFileType(fileType) && !MediaFile.isAudioFileType(fileType)) {
                continue;
            }
            if (selection.length() != 0) {
                selection.append(" OR ");
                selectionArgs.append(",");
            }
            selection.append("mime_type =? ");
            selectionArgs.append(key);
        }
        return getFiles(context, selection.toString(), selectionArgs.toString().split(","), currentPage);
    }

    public static List<FileInfo> getLocalImages(Context context, int currentPage) {
        // Same as getLocalVideosAndAudios, keeping only MIME keys whose type is an image.
        StringBuilder selection = new StringBuilder();
        StringBuilder selectionArgs = new StringBuilder();
        HashMap<String, Integer> map = MediaFile.getMimeTypeMap();
        for (String key : map.keySet()) {
            int fileType = map.get(key);
            if (!MediaFile.isImageFileType(fileType)) {
                continue;
            }
            if (selection.length() != 0) {
                selection.append(" OR ");
                selectionArgs.append(",");
            }
            selection.append("mime_type =? ");
            selectionArgs.append(key);
        }
        return getFiles(context, selection.toString(), selectionArgs.toString().split(","), currentPage);
    }

    /**
     * 获取OA下载目录的文件
     */
    public static List<FileInfo> getLocalFilesOA() {
        // Lists the OA download folder directly instead of querying MediaStore, so files the
        // scanner has not indexed still appear; there is no paging.
        List<FileInfo> fileList = new ArrayList<>();
        List<File> files = new ArrayList<>();
        String dirPath = EoaCacheFileConstant.getOACacheFileDownLoadPath();
        List<File> fileTemp = FileUtils.listFilesInDir(dirPath);
        if (!ArraysUtils.isListEmpty(fileTemp)) {
            files.addAll(fileTemp);
        }

        if (ArraysUtils.isListEmpty(files)) {
            return fileList;
        }
        for (File file : files) {
            long fileLength = FileUtils.getFileLength(file);
            // Empty files are skipped, as in getFiles.
            if (fileLength <= 0) {
                continue;
            }
            MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(file.getPath());
            // Files of a type MediaFile does not know are dropped, except paths ending in 'apk.1'.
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

        // Newest first: comparing o2 to o1 reverses the order, so a file modified at 200 comes
        // before one modified at 100.
        Collections.sort(fileList, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                return Long.compare(o2.getLastModified(), o1.getLastModified());
            }
        });
        return fileList;
    }

    /**
     * 获取微信下载目录的文件
     */
    public static List<FileInfo> getLocalWeiXins() {
        // Gathers the Download and WeiXin folders under tencent/MicroMsg on external storage into
        // one list. It then filters and sorts that list exactly as getLocalFilesOA does.
        List<FileInfo> fileList = new ArrayList<>();
        List<File> files = new ArrayList<>();
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg";
        String[] strings = new String[]{dirPath + "/Download", dirPath + "/WeiXin"};
        for (String path : strings) {
            List<File> fileTemp = FileUtils.listFilesInDir(path);
            if (!ArraysUtils.isListEmpty(fileTemp)) {
                files.addAll(fileTemp);
            }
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

    public static List<FileInfo> getLocalWeiXins(Context context, int currentPage) {
        // Matches any path under tencent/MicroMsg, including deeper subfolders, since the '%'
        // after the slash matches any rest of the path; 1000 per page.
        String selection = MediaStore.Files.FileColumns.DATA + " LIKE ? ";
        String strArr = Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg/%";
        String[] selectionArgs = new String[]{strArr};
        return getFiles(context, selection, selectionArgs, PAGE_LIMIT_1000, currentPage);
    }

    public static List<FileInfo> getOtherFiles(Context context, int currentPage) {
        // Same pattern as getLocalApps, keeping map keys whose type MediaFile counts as zip.
        StringBuilder selection = new StringBuilder();
        StringBuilder selectionArgs = new StringBuilder();
        HashMap<String, MediaFile.MediaFileType> map = MediaFile.getFileTypeMap();
        for (String key : map.keySet()) {
            MediaFile.MediaFileType mediaFileType = map.get(key);
            int fileType = mediaFileType.fileType;
            if (!MediaFile.isZipFileType(fileType)) {
                continue;
            }
            if (selection.length() != 0) {
                selection.append(" OR ");
                selectionArgs.append(",");
            }
            selection.append(MediaStore.Files.FileColumns.DATA + " LIKE ? ");
            selectionArgs.append("%").append(key);
        }
        return getFiles(context, selection.toString(), selectionArgs.toString().split(","), currentPage);
    }


    /**
     * 搜索文件
     *
     * @param context
     * @param searchKey
     * @param currentPage
     * @return
     */
    public static List<FileInfo> searchFiles(Context context, String searchKey, int currentPage) {
        // The key may appear anywhere in the full path, so a match on a folder name lists every
        // file under that folder; 1000 per page.
        String selection = MediaStore.Files.FileColumns.DATA + " LIKE ? ";
        String strArr = "%" + searchKey + "%";
        String[] selectionArgs = new String[]{strArr};
        return getFiles(context, selection, selectionArgs, PAGE_LIMIT_1000, currentPage);
    }

    /**
     * Paged query with the default 100 rows per page.
     */
    public static List<FileInfo> getFiles(Context context, String selection, String[] selectionArgs, int currentPage) {
        return getFiles(context, selection, selectionArgs, PAGE_LIMIT_NORMAL, currentPage);
    }

    public static List<FileInfo> getFiles(Context context, String selection, String[] selectionArgs, int limit, int currentPage) {
        List<FileInfo> fileList = new ArrayList<>();
        final String[] projections = new String[]{MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED
        };

        // LIMIT and OFFSET ride on the sort clause. Example: limit 100 and page 2 give
        // 'date_modified desc LIMIT 100 OFFSET 200', which is rows 201 to 300, newest first.
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " desc LIMIT " + limit + " OFFSET " + (limit * currentPage);
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                projections, selection, selectionArgs,
                sortOrder);
        // A null cursor yields an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                // MediaStore stores date_modified in seconds, and multiplying by 1000 gives
                // milliseconds for FileInfo.
                long dateTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)) * 1000;
                // Rows without a size or path are skipped, so a page can return fewer than limit
                // items. A short or empty page therefore does not by itself mean the last page.
                if (fileSize <= 0 || TextUtils.isEmpty(filePath)) {
                    continue;
                }
                MediaFile.MediaFileType mediaFileType = MediaFile.getFileType(filePath);
                // Same type rule as the folder listings: unknown types are dropped, except paths
                // ending in 'apk.1'.
                if (mediaFileType == null && !filePath.endsWith("apk.1")) {
                    continue;
                }
                File file = new File(filePath);
                File parentFile = file.getParentFile();
                if (parentFile == null) {
                    continue;
                }
                // Rows whose file is gone or unreadable are dropped here.
                if (!file.exists() || !file.canRead()) {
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
            // The cursor is closed only after all rows are read.
            cursor.close();
        }

        return fileList;
    }

    /**
     * The scan callback fires once per path. Only the call for the last entry, the WeiXin folder,
     * which is scanned after all the files, is passed on to the caller's listener. The caller's
     * listener may be null.
     */
    public static void scanWeiXin(Context context, MediaScannerConnection.OnScanCompletedListener scanCompletedListener) {
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/MicroMsg/";
        final String[] paths = new String[]{dirPath + "Download", dirPath + "WeiXin"};
        // No MIME types are given, so the scanner tells each path's type from its extension.
        scanTrees(context, paths, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (paths[paths.length - 1].equals(path) && scanCompletedListener != null) {
                    scanCompletedListener.onScanCompleted(path, uri);
                }
            }
        });
    }

    /**
     * Scans the whole external storage root: the files listed under it first, then the root
     * itself. The caller's listener gets a callback for every path, not just the last.
     */
    public static void scanFile(Context context, MediaScannerConnection.OnScanCompletedListener scanCompletedListener) {
        String[] paths = new String[]{Environment.getExternalStorageDirectory().getPath()};
        // No MIME types are given, so the scanner tells each path's type itself.
        scanTrees(context.getApplicationContext(), paths, scanCompletedListener);
    }

    /**
     * The scanner indexes only the paths it is given and does not walk into folders, so the files
     * under the folders are listed (on a worker thread, as a storage can hold many files) and
     * scanned, followed by the folders themselves in their order.
     */
    private static void scanTrees(final Context context, final String[] dirs, final MediaScannerConnection.OnScanCompletedListener scanCompletedListener) {
        // A new thread is started per call and is not joined. scanTrees returns at once, and
        // results arrive only through the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> paths = new ArrayList<>();
                for (String dir : dirs) {
                    // A folder whose listing is null adds no files, but the folder itself is still
                    // scanned below.
                    List<File> files = FileUtils.listFilesInDir(dir);
                    if (files != null) {
                        for (File file : files) {
                            paths.add(file.getPath());
                        }
                    }
                }
                Collections.addAll(paths, dirs);
                MediaScannerConnection.scanFile(context, paths.toArray(new String[paths.size()]), null, scanCompletedListener);
            }
        }).start();
    }

}
