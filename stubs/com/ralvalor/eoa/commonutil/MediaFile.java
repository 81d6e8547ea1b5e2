// Stand-in for the maker's utility library com.ralvalor.eoa.commonutil: file kinds by extension
// and MIME type (image, video, audio, document, zip, app), from its own tables.
package com.ralvalor.eoa.commonutil;

import java.util.HashMap;
import java.util.Locale;

public class MediaFile {
    public static final int TYPE_IMAGE = 1, TYPE_VIDEO = 2, TYPE_AUDIO = 3, TYPE_DOC = 4, TYPE_ZIP = 5, TYPE_APP = 6;

    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    private static final HashMap<String, MediaFileType> FILE_TYPES = new HashMap<>();
    private static final HashMap<String, Integer> MIME_TYPES = new HashMap<>();

    private static void add(int type, String mime, String... extensions) {
        for (String ext : extensions) {
            FILE_TYPES.put(ext, new MediaFileType(type, mime));
        }
        MIME_TYPES.put(mime, type);
    }

    static {
        add(TYPE_IMAGE, "image/jpeg", "jpg", "jpeg");
        add(TYPE_IMAGE, "image/png", "png");
        add(TYPE_IMAGE, "image/gif", "gif");
        add(TYPE_IMAGE, "image/bmp", "bmp");
        add(TYPE_IMAGE, "image/webp", "webp");
        add(TYPE_VIDEO, "video/mp4", "mp4", "m4v");
        add(TYPE_VIDEO, "video/3gpp", "3gp");
        add(TYPE_VIDEO, "video/x-matroska", "mkv");
        add(TYPE_VIDEO, "video/avi", "avi");
        add(TYPE_VIDEO, "video/quicktime", "mov");
        add(TYPE_VIDEO, "video/x-ms-wmv", "wmv");
        add(TYPE_VIDEO, "video/mpeg", "mpg", "mpeg");
        add(TYPE_AUDIO, "audio/mpeg", "mp3");
        add(TYPE_AUDIO, "audio/x-wav", "wav");
        add(TYPE_AUDIO, "audio/aac", "aac");
        add(TYPE_AUDIO, "audio/mp4", "m4a");
        add(TYPE_AUDIO, "audio/amr", "amr");
        add(TYPE_AUDIO, "audio/flac", "flac");
        add(TYPE_AUDIO, "audio/ogg", "ogg");
        add(TYPE_AUDIO, "audio/x-ms-wma", "wma");
        add(TYPE_DOC, "application/msword", "doc");
        add(TYPE_DOC, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        add(TYPE_DOC, "application/vnd.ms-excel", "xls");
        add(TYPE_DOC, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        add(TYPE_DOC, "application/vnd.ms-powerpoint", "ppt");
        add(TYPE_DOC, "application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        add(TYPE_DOC, "application/pdf", "pdf");
        add(TYPE_DOC, "text/plain", "txt");
        add(TYPE_ZIP, "application/zip", "zip");
        add(TYPE_ZIP, "application/x-rar-compressed", "rar");
        add(TYPE_ZIP, "application/x-7z-compressed", "7z");
        add(TYPE_APP, "application/vnd.android.package-archive", "apk");
    }

    /** The kind of the file by its extension (any case), or null when the table does not hold it. */
    public static MediaFileType getFileType(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        return dot < 0 ? null : FILE_TYPES.get(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    public static HashMap<String, MediaFileType> getFileTypeMap() {
        return FILE_TYPES;
    }

    public static HashMap<String, Integer> getMimeTypeMap() {
        return MIME_TYPES;
    }

    private static boolean is(String path, int type) {
        MediaFileType t = getFileType(path);
        return t != null && t.fileType == type;
    }

    public static boolean isImageFileType(int fileType) {
        return fileType == TYPE_IMAGE;
    }

    public static boolean isImageFileType(String path) {
        return is(path, TYPE_IMAGE);
    }

    public static boolean isVideoFileType(int fileType) {
        return fileType == TYPE_VIDEO;
    }

    public static boolean isVideoFileType(String path) {
        return is(path, TYPE_VIDEO);
    }

    public static boolean isAudioFileType(int fileType) {
        return fileType == TYPE_AUDIO;
    }

    public static boolean isAudioFileType(String path) {
        return is(path, TYPE_AUDIO);
    }

    public static boolean isDocFileType(int fileType) {
        return fileType == TYPE_DOC;
    }

    public static boolean isZipFileType(int fileType) {
        return fileType == TYPE_ZIP;
    }

    public static boolean isAppFileType(int fileType) {
        return fileType == TYPE_APP;
    }
}
