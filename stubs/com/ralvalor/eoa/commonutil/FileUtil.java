// Stand-in for the maker's utility library com.ralvalor.eoa.commonutil: opening a file with
// another app, and counting a folder's entries.
package com.ralvalor.eoa.commonutil;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class FileUtil {
    /** Starts a viewing Intent for the file with its MIME type; a hint when it is gone or no app can open it. */
    public static void openFileAndHint(Context context, String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        MediaFile.MediaFileType type = MediaFile.getFileType(path);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type.mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /** The number of entries in a folder's listing (null counts as none). */
    public static int calcDirectorFiles(File[] files) {
        return files == null ? 0 : files.length;
    }
}
